/*
 * Boots the game over a config file written beforehand, then checks it end to end. The file has no
 * configVersion, so it is migrated and backed up at load. Its hud_fps and hud_clock entries must
 * show on screen, and its unknown module and section must survive the first write. The test then
 * toggles a module through a bound key and checks the file after the menu closes and after the
 * game quits.
 */
package team.minos.vantage.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;

/**
 * Job 2: the config of an earlier start is read back (migrated from an older version, backed up
 * first), kept with its unknown entries, and written every 200 ticks, when the menu closes and when
 * the game stops.
 */
class ConfigJobTest {
    private static final Path DIR = Game.dir().resolve("config/vantage");
    private static final Path FILE = DIR.resolve("config.json");

    static {
        // Runs when the class loads, before any test calls Game.get, because the config is read
        // only at boot; Game.dir makes the folder without booting.
        try {
            Files.createDirectories(DIR);
            // hud_fps off hides the FPS line, use_24h false gives an AM/PM clock, and old_module
            // and the future section are names the game does not know.
            Files.writeString(FILE, """
                    {"modules": {
                      "hud_fps": {"enabled": false, "settings": {}},
                      "hud_clock": {"enabled": true, "settings": {"use_24h": false}},
                      "old_module": {"enabled": true}},
                     "sections": {"ui": {"favorites": ["hud_ping"]}, "future": {"a": 1}}}
                    """);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void configIsReadBackMigratedAndWritten() throws Exception {
        Game.run("tick 20");
        String hud = Game.screenText();
        assertTrue(hud.matches("(?s).*Time: \\d{1,2}:\\d\\d [AP]M.*"), hud);
        assertFalse(hud.contains("FPS: "), hud);
        try (Stream<Path> files = Files.list(DIR)) {
            assertTrue(files.anyMatch(p -> p.getFileName().toString().startsWith("config.json.pre-migration-v0")));
        }

        // 20 ticks plus 179 makes 199, one short of the save interval, so the file should still be
        // the one written above.
        Game.run("tick 179");
        // A missing configVersion means the migrated config has not been written back yet.
        assertFalse(read().has("configVersion"), "written before 200 ticks");
        // The 200th tick triggers the periodic write.
        Game.run("tick 1");
        JsonObject saved = read();
        assertEquals(ConfigManager.CURRENT_VERSION, saved.get("configVersion").getAsInt());
        assertTrue(saved.getAsJsonObject("modules").has("old_module"));
        assertEquals(1, saved.getAsJsonObject("sections").getAsJsonObject("future").get("a").getAsInt());
        assertEquals("hud_ping", saved.getAsJsonObject("sections").getAsJsonObject("ui")
                .getAsJsonArray("favorites").get(0).getAsString());

        // Binds key 80 to the hud_ping toggle, presses it to switch the module on, then opens and
        // closes the menu, which should save.
        Game.run("bind key.vantage.toggle.hud_ping 80", "key 80", "tick 1", "key 229", "tick 1", "key 256");
        assertTrue(enabled(read(), "hud_ping"), "saved when the menu closes");
        // quit stops this class's game: this test is its only one.
        Game.run("key 80", "tick 1", "quit");
        assertFalse(enabled(read(), "hud_ping"), "saved when the game stops");
    }

    private static boolean enabled(JsonObject config, String module) {
        return config.getAsJsonObject("modules").getAsJsonObject(module).get("enabled").getAsBoolean();
    }

    /**
     * Parses the file afresh each call, so every check sees what is on disk at that moment.
     */
    private static JsonObject read() throws Exception {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }
}
