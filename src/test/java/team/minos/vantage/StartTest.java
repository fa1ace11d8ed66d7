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
        assertTrue(Game.run("keys").contains("key.vantage.open_menu 229"));
        assertTrue(Game.screenText().contains("FPS: "));
    }
}
