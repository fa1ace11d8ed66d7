/*
 * Runs the config manager against files in a temporary folder, with two small modules instead of
 * the game. Each test writes a config in a given state (missing, cut short, unversioned, newer,
 * with unknown entries, with bad values), calls load, then saveIfDirty or save, and inspects the
 * modules and the written file. Backups are counted by file name, so the reason part of the name
 * is part of what is checked.
 */
package team.minos.vantage.core.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import team.minos.vantage.core.VersionInfo;
import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.ModuleManager;
import team.minos.vantage.core.module.PerformanceCost;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;

/**
 * Job 2's rules: loading a missing, broken, older or newer config, keeping unknown modules and
 * sections on save, and repairing invalid values. No game needed.
 */
class ConfigManagerTest {
    /**
     * A fresh folder per test; nothing carries over between tests.
     */
    @TempDir
    Path dir;
    private Path file;
    private ModuleManager modules;
    private Mod onByDefault;
    private Mod offByDefault;
    private ConfigManager config;

    /** A module with one 0..10 setting (default 5). */
    static final class Mod extends VantageModule {
        final Setting<Integer> level = register(Setting.integer("level", 5, 0, 10));
        private final boolean byDefault;

        Mod(String id, boolean byDefault) {
            super(id, "Mod", "", ModuleCategory.HUD, PerformanceCost.LIGHT);
            this.byDefault = byDefault;
        }

        @Override
        protected boolean enabledByDefault() {
            return byDefault;
        }
    }

    /**
     * Two modules, one on and one off by default, so a test can tell a default from a value read
     * from the file.
     */
    @BeforeEach
    void setUp() {
        file = dir.resolve("vantage/config.json");
        modules = new ModuleManager();
        onByDefault = new Mod("on_mod", true);
        offByDefault = new Mod("off_mod", false);
        modules.register(onByDefault);
        modules.register(offByDefault);
        config = new ConfigManager(file, modules, new VersionInfo("9.9", "mc", "loader"));
    }

    private void write(String json) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    private JsonObject saved() throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Counts files named config.json. followed by the reason and ending in .bak; reasons end in a
     * dash, so "broken-" matches config.json.broken-….bak.
     */
    private long backups(String reason) throws IOException {
        try (Stream<Path> files = Files.list(file.getParent())) {
            return files.filter(p -> p.getFileName().toString().startsWith("config.json." + reason)
                    && p.getFileName().toString().endsWith(".bak")).count();
        }
    }

    @Test
    void missingFileAppliesDefaultsAndIsCreatedOnNextSave() throws IOException {
        // No file exists yet, so load can only apply each module's default.
        config.load();
        assertTrue(onByDefault.isEnabled());
        assertFalse(offByDefault.isEnabled());
        // A missing file must count as dirty, or nothing would ever be written.
        config.saveIfDirty();
        JsonObject root = saved();
        assertEquals(ConfigManager.CURRENT_VERSION, root.get("configVersion").getAsInt());
        assertTrue(root.getAsJsonObject("modules").getAsJsonObject("on_mod").get("enabled").getAsBoolean());

        // Created even when no module is on by default.
        ModuleManager allOff = new ModuleManager();
        allOff.register(new Mod("off_mod", false));
        Path other = dir.resolve("other/config.json");
        ConfigManager second = new ConfigManager(other, allOff, new VersionInfo("9.9", "mc", "loader"));
        second.load();
        second.saveIfDirty();
        assertTrue(Files.exists(other));
    }

    @Test
    void brokenFileIsBackedUpThenReplacedByDefaults() throws IOException {
        // Cut-off JSON that cannot be parsed.
        write("{ \"modules\": ");
        config.load();
        assertEquals(1, backups("broken-"));
        assertTrue(onByDefault.isEnabled());
        config.saveIfDirty();
        // off_mod's level was never in the file, so the saved 5 shows that defaults were written
        // in full.
        assertEquals(5, saved().getAsJsonObject("modules").getAsJsonObject("off_mod")
                .getAsJsonObject("settings").get("level").getAsInt());
    }

    @Test
    void olderVersionIsMigratedKeepingValuesAndRewritten() throws IOException {
        // No configVersion, so the file is treated as version 0; on_mod's entry is a string, not
        // an object.
        write("{\"modules\": {\"off_mod\": {\"enabled\": true, \"settings\": {\"level\": 7}},"
                + " \"on_mod\": \"unreadable\"}}");
        config.load();
        assertEquals(1, backups("pre-migration-v0-"));
        assertTrue(offByDefault.isEnabled());
        // Values from the old file survive migration.
        assertEquals(7, offByDefault.level.get());
        // Listed in the file, though unreadable: the default does not switch it on.
        assertFalse(onByDefault.isEnabled());
        config.saveIfDirty();
        assertEquals(ConfigManager.CURRENT_VERSION, saved().get("configVersion").getAsInt());
    }

    @Test
    void newerVersionIsBackedUpAndNotOverwrittenUntilSomethingChanges() throws IOException {
        // Version 99 is above the current one; the file also carries an unknown top-level key.
        String newer = "{\"configVersion\": 99, \"future\": true, \"modules\": {"
                + "\"on_mod\": {\"enabled\": true, \"settings\": {\"level\": 3}}, \"off_mod\": {}}}";
        write(newer);
        config.load();
        assertEquals(1, backups("newer-v99-"));
        assertEquals(3, onByDefault.level.get());
        config.saveIfDirty();
        // Loading changed nothing, so saveIfDirty leaves the newer file exactly as it was, unknown
        // key included.
        assertEquals(newer, Files.readString(file));
    }

    @Test
    void unknownModulesAndSectionsSurviveASave() throws IOException {
        // One-element array so the anonymous section can hand out the object it was given.
        JsonObject[] received = new JsonObject[1];
        config.registerSection(new ConfigSection() {
            @Override
            public String key() {
                return "mine";
            }

            @Override
            public JsonObject toJson() {
                return received[0];
            }

            @Override
            public void fromJson(JsonObject json) {
                received[0] = json;
            }
        });
        // gone_mod matches no registered module and "other" matches no registered section; both
        // must be written back unchanged.
        write("{\"configVersion\": 1, \"modules\": {\"gone_mod\": {\"enabled\": true, \"x\": 1}},"
                + " \"sections\": {\"mine\": {\"a\": 1}, \"other\": {\"b\": [2]}}}");
        config.load();
        assertEquals(1, received[0].get("a").getAsInt());
        // save, not saveIfDirty, forces the write so the kept entries can be checked.
        config.save();
        JsonObject root = saved();
        assertEquals(1, root.getAsJsonObject("modules").getAsJsonObject("gone_mod").get("x").getAsInt());
        assertEquals(2, root.getAsJsonObject("sections").getAsJsonObject("other")
                .getAsJsonArray("b").get(0).getAsInt());
        // Registered modules are written next to the unknown one.
        assertTrue(root.getAsJsonObject("modules").has("on_mod"));
    }

    @Test
    void invalidValuesFallBackToDefaultsAndAreRewritten() throws IOException {
        // "high" is not an integer, so only level is replaced; enabled true is still honoured.
        write("{\"configVersion\": 1, \"modules\": {\"off_mod\": {\"enabled\": true, \"settings\": {\"level\": \"high\"}},"
                + " \"on_mod\": {\"enabled\": true}}}");
        config.load();
        assertEquals(5, offByDefault.level.get());
        assertTrue(offByDefault.isEnabled());
        config.saveIfDirty();
        assertEquals(5, saved().getAsJsonObject("modules").getAsJsonObject("off_mod")
                .getAsJsonObject("settings").get("level").getAsInt());
    }
}
