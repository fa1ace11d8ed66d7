/*
 * Drives the HUD editor through Game's scripted commands (bind, key, tick, drag, click, scroll)
 * and checks blocks' anchors, enable state, scale and the saved config file. Each test opens the
 * editor first, and afterwards presses key 256, resets every block's placement and disables the
 * clock, so no layout or preset carries into the next test. Blocks are looked up by id on every
 * call rather than kept between tests.
 */
package team.minos.vantage.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudManager;
import team.minos.vantage.hud.HudModule;

/**
 * Job 14: the HUD editor (its key): drag a block and Escape saves it; the preset and profile slot
 * buttons; the two-click reset; scroll to scale and the Block tab's reset; no block selected, the
 * Block tab's rows take no clicks. (The snapping rules are in HudEditorSnapTest.)
 */
class HudEditorTest {
    private static HudManager hud() {
        return Game.core().hud();
    }

    /**
     * Linear search by id; an id no HUD module has fails the test with an AssertionError naming
     * it.
     */
    private static int index(String id) {
        for (int i = 0; i < hud().moduleCount(); i++) {
            if (hud().module(i).id().equals(id)) {
                return i;
            }
        }
        throw new AssertionError(id);
    }

    private static HudModule fps() {
        return hud().module(index("hud_fps"));
    }

    private static VantageModule clock() {
        return hud().module(index("hud_clock"));
    }

    @BeforeEach
    void open() {
        // Binds the editor key to code 72, lets 20 ticks pass, presses it, then runs one tick so
        // the press is handled before the screen is checked.
        Game.run("bind key.vantage.open_hud_editor 72", "tick 20", "key 72", "tick 1");
        assertTrue(Game.run("frame").startsWith("screen: HudEditorScreen"));
    }

    @AfterEach
    void close() {
        Game.run("key 256");
        for (int i = 0; i < hud().moduleCount(); i++) {
            hud().module(i).resetPlacement();
        }
        // The presets test turns the clock on, so it is switched off here.
        Game.core().modules().setEnabled(clock(), false);
    }

    @Test
    void dragBlockThenEscapeSavesTheLayout() throws Exception {
        // Grabs the FPS block at 8,8 (the same point other tests click to select it), drops it at
        // 100,250, closes with key 256 and lets 20 ticks pass before reading the HUD.
        Game.run("drag 8 8 100 250", "key 256", "tick 20");
        GuiGraphicsExtractor.Text line = Game.find("FPS: ");
        // Allows 4 px on each axis so a small shift such as snapping doesn't fail the check.
        assertTrue(Math.abs(line.x() - 99) <= 4 && Math.abs(line.y() - 248) <= 4, line.toString());
        assertEquals(HudAnchor.CUSTOM, fps().anchor());
        String config = Files.readString(Game.dir().resolve("config/vantage/config.json"));
        assertTrue(config.contains("CUSTOM"), config);
    }

    @Test
    void presetsAndProfileSlots() {
        Game.core().modules().setEnabled(clock(), true);
        // The second argument picks among several drawn "1"s: index 0 is slot 1's save, index 1
        // its load.
        Game.clickText("1", 0); // save to slot 1
        Game.clickText("Minimal", 0);
        assertFalse(clock().isEnabled());
        assertTrue(fps().isEnabled());
        Game.clickText("Corners", 0);
        assertEquals(HudAnchor.BOTTOM_LEFT, hud().module(index("hud_coords")).anchor());
        // Loading restores both the clock's enabled state and the coordinates' TOP_LEFT anchor, so
        // a slot keeps more than positions.
        Game.clickText("1", 1); // load slot 1
        assertTrue(clock().isEnabled());
        assertEquals(HudAnchor.TOP_LEFT, hud().module(index("hud_coords")).anchor());
    }

    @Test
    void resetPositionsTakesTwoClicks() {
        Game.run("drag 8 8 100 250");
        Game.clickText("Layout", 0);
        // Scrolls the Layout tab down until its reset button is on screen.
        Game.run("frame", "scroll 300 250 -20");
        Game.clickText("Reset all positions", 0);
        assertEquals(HudAnchor.CUSTOM, fps().anchor());
        Game.clickText("Click again", 0);
        assertEquals(HudAnchor.TOP_LEFT, fps().anchor());
    }

    @Test
    void selectedBlockScalesAndResets() {
        // One scroll notch over the selected block takes scale from 100 to 105.
        Game.run("click 8 8", "scroll 8 8 1");
        assertEquals(105, fps().scalePercent());
        Game.run("frame", "scroll 300 250 -20");
        Game.clickText("Reset position", 0);
        assertEquals(100, fps().scalePercent());
    }

    @Test
    void blockTabWithNoSelectionIgnoresTheLastBlocksRows() {
        // Selects the FPS block, notes where the Block tab's ">" is drawn, clicks an empty spot to
        // deselect, then clicks that old spot; the anchor must stay TOP_LEFT.
        Game.run("click 8 8");
        GuiGraphicsExtractor.Text next = Game.find(">");
        Game.run("click 100 300", "frame");
        Game.run("click " + Math.round(next.x() + 2) + " " + Math.round(next.y() + 4));
        assertEquals(HudAnchor.TOP_LEFT, fps().anchor());
    }
}
