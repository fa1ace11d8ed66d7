package team.minos.vantage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 1: the client entrypoint starts the core with its modules, keys, HUD hooks and config. */
class StartTest {
    @Test
    void entrypointStartsTheCore() {
        assertEquals(13, Game.core().modules().all().size());
        Game.run("tick 10");
        String keys = Game.run("keys");
        assertTrue(keys.contains("key.vantage.open_menu 229"));
        // Toggles and actions start unbound: the game's unknown key, -1.
        assertTrue(keys.contains("key.vantage.toggle.hud_fps -1") && keys.contains("key.vantage.toggle_hud -1"), keys);
        assertTrue(Game.screenText().contains("FPS: "));
    }
}
