package team.minos.vantage.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudManager;
import team.minos.vantage.hud.HudModule;

/**
 * Job 14's drag rules: a block dropped in the HUD editor snaps to the screen edges, the centre and
 * other blocks (or the grid with snapping off), stays on screen, and is stored as an offset from the
 * anchor of the screen third it lands in.
 */
class HudEditorSnapTest {
    private HudManager hud;
    private int fps;
    private int coords;
    private int sw;
    private int sh;

    @BeforeEach
    void openEditor() {
        hud = Game.core().hud();
        Game.run("bind key.vantage.open_hud_editor 72", "key 72", "tick 1");
        assertEquals(HudEditorScreen.class, Minecraft.getInstance().gui.screen().getClass());
        sw = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        sh = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        for (int i = 0; i < hud.moduleCount(); i++) {
            if (hud.module(i).id().equals("hud_fps")) {
                fps = i;
            } else if (hud.module(i).id().equals("hud_coords")) {
                coords = i;
            }
        }
    }

    @AfterEach
    void closeEditor() {
        Game.run("key 256");
        Game.core().ui().editorSnap.set(true);
        Game.core().ui().editorGrid.set(false);
        for (int i = 0; i < hud.moduleCount(); i++) {
            hud.module(i).resetPlacement();
        }
    }

    /** Drags block {@code index} by its top-left corner so that corner would land at x,y. */
    private HudModule drag(int index, int x, int y) {
        Game.frame();
        int fromX = hud.x(index) + 2;
        int fromY = hud.y(index) + 2;
        Game.run("drag " + fromX + " " + fromY + " " + (x + 2) + " " + (y + 2));
        return hud.module(index);
    }

    private static void assertStored(HudModule module, HudAnchor anchor, int x, int y) {
        assertEquals(HudAnchor.CUSTOM, module.anchor());
        assertEquals(anchor, module.setting("custom_anchor").get());
        assertEquals(x, module.setting("custom_x").get());
        assertEquals(y, module.setting("custom_y").get());
    }

    @Test
    void nearTheRightEdgeSnapsToTheMargin() {
        Game.frame();
        int w = hud.w(fps);
        HudModule module = drag(fps, sw - w - 4 - 3, 100);
        assertStored(module, HudAnchor.TOP_RIGHT, -4, 100);
    }

    @Test
    void nearTheCentreSnapsToTheMiddle() {
        Game.frame();
        int w = hud.w(fps);
        int h = hud.h(fps);
        HudModule module = drag(fps, (sw - w) / 2 + 3, (sh - h) / 2 - 4);
        assertStored(module, HudAnchor.CENTER, 0, 0);
    }

    @Test
    void nearAnotherBlockSnapsBesideIt() {
        Game.frame();
        int besideFps = hud.x(fps) + hud.w(fps) + 2;
        HudModule module = drag(coords, besideFps + 3, hud.y(fps) + 3);
        assertStored(module, HudAnchor.TOP_LEFT, besideFps, 4);
    }

    @Test
    void withSnappingOffTheGridRounds() {
        Game.core().ui().editorSnap.set(false);
        Game.core().ui().editorGrid.set(true);
        // 7 would snap to the 4 px margin; the grid takes it to 8 instead.
        HudModule module = drag(fps, 7, 59);
        assertStored(module, HudAnchor.TOP_LEFT, 8, 56);
    }

    @Test
    void draggedPastTheEdgeStaysOnScreen() {
        Game.frame();
        HudModule module = drag(fps, -50, sh + 50);
        assertStored(module, HudAnchor.BOTTOM_LEFT, 0, 0);
        Game.frame();
        assertEquals(sh - hud.h(fps), hud.y(fps));
    }
}
