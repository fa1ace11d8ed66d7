/*
 * Binds the HUD toggle to key 72, lets the readouts fill in over 20 ticks, then checks after a
 * tick each that the first press removes the FPS and XYZ lines from the screen text and the second
 * press brings them back.
 */
package team.minos.vantage.hud;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;

/** Job 13: the Toggle HUD key hides every readout and shows them again. */
class HudToggleTest {
    @Test
    void toggleHudKeyHidesAndShowsReadouts() {
        Game.run("bind key.vantage.toggle_hud 72", "tick 20");
        assertTrue(Game.screenText().contains("FPS: "));
        Game.run("key 72", "tick 1");
        String hidden = Game.screenText();
        assertFalse(hidden.contains("FPS: ") || hidden.contains("XYZ: "), hidden);
        Game.run("key 72", "tick 1");
        assertTrue(Game.screenText().contains("XYZ: "));
    }
}
