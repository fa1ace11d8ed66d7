package team.minos.vantage.modules.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;

/**
 * Job 21: with -Dvantage.demo=true the eight sample modules are registered, fill the pages of
 * their categories, and a card's settings panel shows every kind of setting.
 */
class DemoModulesTest {
    static {
        System.setProperty("vantage.demo", "true");
    }

    @Test
    void demoModulesShowInTheirPages() {
        assertEquals(21, Game.core().modules().all().size());
        Game.run("key 229", "tick 1");
        Game.clickText("World", 0);
        String world = Game.screenText();
        assertTrue(world.contains("Demo Sky Tint\n") && world.contains("Demo Clouds\n"), world);
        assertFalse(world.contains("Demo Clock\n"), world);
        Game.clickText("Navigation", 0);
        assertTrue(Game.screenText().contains("Demo Waypoints\n"));
        Game.clickText("All", 0);
        Game.clickText("Demo Clock", 0);
        String panel = Game.screenText();
        // switch, choice, slider (integer and decimal) and colour rows
        for (String row : new String[] {"Show seconds", "Simple", "Scale %", "100", "0.85", "#FFFFFF"}) {
            assertTrue(panel.contains(row + "\n"), row + " in\n" + panel);
        }
        Game.run("key 256");
    }
}
