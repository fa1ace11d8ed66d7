/*
 * Checks that the HUD and the menu show the English language file's values with their arguments
 * filled in. Expected strings are read straight from the bundled resource, so the test follows the
 * file when its wording changes. Each step moves the player or opens the menu, renders a frame,
 * then puts things back before asserting.
 */
package team.minos.vantage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/**
 * Job 22: visible strings come from assets/vantage/lang/en_us.json through the game's language
 * lookup, with the values passed as arguments in them (without it, keys fall back to "Fps",
 * "Name" and the like).
 */
class LangTextsTest {
    /**
     * Opens the resource on each call and fails with a null-pointer error if the key is absent.
     */
    private static String lang(String key) throws Exception {
        try (Reader in = new InputStreamReader(
                LangTextsTest.class.getResourceAsStream("/assets/vantage/lang/en_us.json"), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            return json.get(key).getAsString();
        }
    }

    @Test
    void hudAndMenuTextsComeFromTheLanguageFile() throws Exception {
        String fps = lang("vantage.hud.fps");
        // Keeps the FPS value's text up to its first %s and demands digits after it to the end of
        // the line; a value "X: %s" gives the pattern ^X: \d+$.
        Pattern line = Pattern.compile("(?m)^" + Pattern.quote(fps.substring(0, fps.indexOf("%s"))) + "\\d+$");
        Game.run("tp 12 70 -5", "tick 20");
        String hud = Game.screenText();
        Game.run("tp 0 64 0");
        assertTrue(line.matcher(hud).find(), hud);
        assertTrue(hud.contains(String.format(lang("vantage.hud.coords"), 12, 70, -5) + "\n"), hud);
        // 229 is the code bound to key.vantage.open_menu; the tick lets the menu open before the
        // frame is read.
        Game.run("key 229", "tick 1");
        String menu = Game.screenText();
        // Closes the menu again so later runs in this game start from the HUD.
        Game.run("key 256");
        assertTrue(menu.contains("\n" + lang("vantage.module.hud_crosshair.name") + "\n"), menu);
        assertTrue(menu.contains("\n" + lang("vantage.rail.about") + "\n"), menu);
    }
}
