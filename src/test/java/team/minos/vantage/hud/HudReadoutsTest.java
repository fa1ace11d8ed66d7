/*
 * Drives the game through Game.run command strings to turn on seven readouts, set up the player's
 * state and read the drawn HUD text and colours. Readouts update only on ticks, so each change of
 * state is followed by "tick 20" before anything is read. Readouts are looked up by a text prefix
 * with Game.find; the whole HUD is matched line by line from Game.screenText.
 */
package team.minos.vantage.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.GuiGraphicsExtractor.Text;

import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;

/**
 * Job 11: the HUD readouts, turned on with their toggle keys, show the player's data after ticks:
 * FPS coloured by value, ping (or its "none" text), coordinates and facing, clock, effects,
 * durability, cooldowns, the inventory grid, and the session timer only while recording.
 */
class HudReadoutsTest {
    @Test
    void readoutsShowThePlayersData() {
        String[] ids = {"hud_ping", "hud_clock", "hud_effects", "hud_durability", "hud_cooldowns", "hud_inventory", "hud_session"};
        for (int i = 0; i < ids.length; i++) {
            // Gives each readout its own key: hud_ping gets 290 and hud_session gets 296. This
            // leaves 297 free for the session key used later.
            Game.run("bind key.vantage.toggle." + ids[i] + " " + (290 + i), "key " + (290 + i));
        }
        // A ping of -1 is shown as the "N/A" text.
        Game.run("ping -1", "tick 20");
        assertEquals("Ping: N/A", Game.find("Ping: ").text());

        Game.run("tp 10 70 -3 90", "give 0 diamond_sword 1 1561 1500", "give 1 ender_pearl 16", "cooldown 1 40",
                "effect speed 1 200", "ping 120", "tick 20");
        String hud = Game.screenText();
        for (String line : new String[] {"XYZ: 10 70 -3", "Facing: West", "4%", "16", "Ping: 120 ms"}) {
            // Each expected line must end in a newline, so a prefix of a longer line does not
            // count.
            assertTrue(hud.contains(line + "\n"), line + " in\n" + hud);
        }
        assertTrue(hud.matches("(?s).*\nTime: \\d\\d:\\d\\d\n.*"), hud);
        assertTrue(hud.matches("(?s).*\nEnder Pearl: 1\\.\\ds\n.*"), hud);
        assertEquals(0xFFF0C050, Game.find("Ping: ").argb());
        Text effect = Game.find("II  0:09");
        // An effect in its last seconds is drawn in a different colour from its normal one.
        assertEquals(0xFFE5604F, effect.argb(), "low-time warning");

        Text fps = Game.find("FPS: ");
        // substring(5) skips the "FPS: " prefix to get the number.
        int n = Integer.parseInt(fps.text().substring(5));
        // The FPS colour falls into one of four bands with thresholds of 60, 30 and 15. For
        // example, 45 fps fails the first test and takes the second colour.
        assertEquals(n >= 60 ? 0xFF55E08A : n >= 30 ? 0xFFF0C050 : n >= 15 ? 0xFFF08A4C : 0xFFE5604F, fps.argb());

        assertNull(Game.find("REC"));
        // Pressing the session key starts a recording, so the REC timer appears; a second press
        // stops it and the timer goes away.
        Game.run("bind key.vantage.moments.session 297", "key 297", "tick 5");
        assertNotNull(Game.find("\u25CF REC 0:00:0"));
        Game.run("key 297", "tick 5");
        assertNull(Game.find("REC"));
    }
}
