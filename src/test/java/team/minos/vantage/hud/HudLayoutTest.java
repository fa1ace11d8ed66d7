/*
 * Checks where HudManager.layout places the fps and coords readouts on a Canvas built over the
 * running Minecraft instance. The HUD and module managers are shared by the whole game, so setUp
 * looks up both readouts by id and turns them on. tearDown resets every readout's placement and
 * turns the two back on. layout(canvas, true) places enabled readouts even when they have no
 * content; layout(canvas, false) leaves out readouts that have no lines yet. Positions are read
 * back by index with x, y, w and h.
 */
package team.minos.vantage.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;
import team.minos.vantage.core.module.ModuleManager;
import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.ui.Canvas;

/**
 * Job 11's layout rules: readouts sharing an anchor stack in registration order with a gap, bottom
 * and centre anchors align to their edge, and a custom placement is kept on screen.
 */
class HudLayoutTest {
    private HudManager hud;
    private ModuleManager modules;
    private Canvas canvas;
    private int fps;
    private int coords;
    private int sw;
    private int sh;

    @BeforeEach
    void setUp() {
        hud = Game.core().hud();
        modules = Game.core().modules();
        canvas = new Canvas(Minecraft.getInstance());
        sw = canvas.width();
        sh = canvas.height();
        fps = index("hud_fps");
        coords = index("hud_coords");
        modules.setEnabled(hud.module(fps), true);
        modules.setEnabled(hud.module(coords), true);
    }

    @AfterEach
    void tearDown() {
        for (int i = 0; i < hud.moduleCount(); i++) {
            hud.module(i).resetPlacement();
        }
        modules.setEnabled(hud.module(fps), true);
        modules.setEnabled(hud.module(coords), true);
    }

    /**
     * Finds a readout's index by linear search and fails the test if no readout has that id.
     */
    private int index(String id) {
        for (int i = 0; i < hud.moduleCount(); i++) {
            if (hud.module(i).id().equals(id)) {
                return i;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * setting("position") is untyped, so it is cast here so that set accepts a HudAnchor.
     */
    @SuppressWarnings("unchecked")
    private void anchor(int index, HudAnchor anchor) {
        ((Setting<HudAnchor>) hud.module(index).setting("position")).set(anchor);
    }

    @Test
    void sameAnchorStacksInRegistrationOrderWithAGap() {
        // The default TOP_LEFT anchor keeps a margin of 4 from both edges. coords is registered
        // after fps, so it sits below it at 4 + h(fps) + 2.
        hud.layout(canvas, true);
        assertEquals(4, hud.x(fps));
        assertEquals(4, hud.y(fps));
        assertEquals(4, hud.x(coords));
        assertEquals(4 + hud.h(fps) + 2, hud.y(coords));

        modules.setEnabled(hud.module(fps), false);
        hud.layout(canvas, true);
        // A disabled readout is not placed and frees its slot, so coords moves up to y 4.
        assertFalse(hud.isPlaced(fps));
        assertEquals(4, hud.y(coords));
    }

    @Test
    void liveLayoutLeavesOutReadoutsWithoutContent() {
        // Freshly enabled readouts have no lines until their first refresh tick.
        modules.setEnabled(hud.module(fps), false);
        modules.setEnabled(hud.module(fps), true);
        hud.layout(canvas, false);
        assertFalse(hud.isPlaced(fps));
        Game.run("tick 2");
        hud.layout(canvas, false);
        // After the ticks, fps has lines and is placed again, which pushes coords back below it.
        assertEquals(4 + hud.h(fps) + 2, hud.y(coords));
    }

    @Test
    void bottomStackEndsAtTheMarginAndCentredStacksIgnoreIt() {
        anchor(fps, HudAnchor.BOTTOM_CENTER);
        anchor(coords, HudAnchor.BOTTOM_CENTER);
        hud.layout(canvas, true);
        // A centred anchor uses no margin on its centred axis: x = (sw - w) / 2.
        assertEquals((sw - hud.w(fps)) / 2, hud.x(fps));
        // The bottom stack grows upward from the margin: the later coords sits lowest, and fps is
        // above it by the gap of 2.
        assertEquals(sh - 4 - hud.h(coords) - 2 - hud.h(fps), hud.y(fps));
        assertEquals(sh - 4 - hud.h(coords), hud.y(coords));

        anchor(coords, HudAnchor.RIGHT);
        hud.layout(canvas, true);
        // RIGHT keeps the margin of 4 from the right edge and centres the readout vertically.
        assertEquals(sw - 4 - hud.w(coords), hud.x(coords));
        assertEquals((sh - hud.h(coords)) / 2, hud.y(coords));
    }

    @Test
    void customPlacementIsOffsetFromItsAnchorAndClampedOnScreen() {
        HudModule module = hud.module(fps);
        // The offsets are added to the position the anchor alone would give, here 10 right of and
        // 6 above the centred spot.
        module.placeCustom(HudAnchor.CENTER, 10, -6);
        hud.layout(canvas, true);
        assertEquals((sw - hud.w(fps)) / 2 + 10, hud.x(fps));
        assertEquals((sh - hud.h(fps)) / 2 - 6, hud.y(fps));
        // The custom block leaves the TOP_LEFT stack.
        assertEquals(4, hud.y(coords));

        // An offset of 50, 50 from the bottom right would leave the screen, so the readout is
        // clamped to sw - w and sh - h, with no margin.
        module.placeCustom(HudAnchor.BOTTOM_RIGHT, 50, 50);
        hud.layout(canvas, true);
        assertEquals(sw - hud.w(fps), hud.x(fps));
        assertEquals(sh - hud.h(fps), hud.y(fps));

        // CUSTOM is not kept as a base anchor and is stored as TOP_LEFT. x = -30 is clamped to 0,
        // while y = 20 is kept.
        module.placeCustom(HudAnchor.CUSTOM, -30, 20);
        hud.layout(canvas, true);
        assertEquals(HudAnchor.TOP_LEFT, module.setting("custom_anchor").get());
        assertEquals(0, hud.x(fps));
        assertEquals(20, hud.y(fps));
    }
}
