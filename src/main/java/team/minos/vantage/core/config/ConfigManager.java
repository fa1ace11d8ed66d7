package team.minos.vantage.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import team.minos.vantage.Vantage;
import team.minos.vantage.core.VersionInfo;
import team.minos.vantage.core.module.ModuleManager;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;

/**
 * Loads and saves the Vantage config file.
 *
 * <p>Guarantees:
 * <ul>
 *   <li>Missing or broken config never stops Vantage: a new one is created
 *       from defaults, broken files are backed up to {@code *.bak} first.</li>
 *   <li>Writes go to a temp file that is then moved over the config, atomically
 *       where the file system supports it.</li>
 *   <li>Invalid values fall back to the setting's default and mark the config
 *       dirty so the fixed value is written back.</li>
 * </ul>
 */
public final class ConfigManager {
    /** Increment and add a step to {@link ConfigMigrations} on format changes. */
    public static final int CURRENT_VERSION = 1;

    /**
     * Pretty printed for hand editing; HTML escaping is off so characters such as < and = stay
     * literal in strings.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path file;
    private final ModuleManager modules;
    private final VersionInfo version;

    /** Config sections belonging to modules that are not registered (yet). */
    private final JsonObject unknownModules = new JsonObject();

    /** Entries under {@code sections} that have no registered config section. */
    private final JsonObject unknownSections = new JsonObject();

    private final List<ConfigSection> sections = new ArrayList<>();

    /**
     * Set by markDirty and by load-time repairs; cleared only after a successful write.
     */
    private boolean dirty;

    public ConfigManager(Path file, ModuleManager modules, VersionInfo version) {
        this.file = file;
        this.modules = modules;
        this.version = version;
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * Adds a section persisted in the config under {@code sections.<key>}.
     * Register before {@link #load()} so the section receives its stored values.
     */
    public void registerSection(ConfigSection section) {
        // Duplicate keys are not rejected: loading feeds only the first match, while save() writes
        // sections in order, so the last one's toJson wins.
        sections.add(section);
    }

    /** Reads the config and applies it to the registered modules. */
    public void load() {
        // With no file, enabled-by-default modules are switched on and the config is marked dirty,
        // so the next save check creates the file.
        if (!Files.exists(file)) {
            Vantage.LOGGER.info("No config found, creating one with defaults");
            applyDefaults(new HashSet<>());
            markDirty();
            return;
        }

        JsonObject root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // An empty file or a top-level value that is not an object throws here and is handled
            // like a parse error.
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            Vantage.LOGGER.error("Config is unreadable, using defaults", e);
            // The broken file is copied before defaults apply, because the next save overwrites
            // it.
            backup("broken");
            applyDefaults(new HashSet<>());
            markDirty();
            return;
        }

        int fileVersion = readVersion(root);
        // A newer file is backed up but not marked dirty here, so it is overwritten only once
        // something else changes.
        if (fileVersion > CURRENT_VERSION) {
            Vantage.LOGGER.warn("Config version {} is newer than supported {}; loading what is understood", fileVersion, CURRENT_VERSION);
            backup("newer-v" + fileVersion);
        } else if (fileVersion < CURRENT_VERSION) {
            Vantage.LOGGER.info("Migrating config from version {} to {}", fileVersion, CURRENT_VERSION);
            backup("pre-migration-v" + fileVersion);
            root = ConfigMigrations.migrate(root, fileVersion, CURRENT_VERSION);
            // Marked dirty so the migrated structure is written back with the current version
            // number.
            markDirty();
        }

        // Modules before sections; each part skips entries it cannot read and keeps entries with
        // no registered owner.
        applyModules(root);
        applySections(root);
    }

    private void applySections(JsonObject root) {
        if (!root.has("sections") || !root.get("sections").isJsonObject()) {
            return;
        }
        JsonObject all = root.getAsJsonObject("sections");
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            ConfigSection section = null;
            for (ConfigSection candidate : sections) {
                if (candidate.key().equals(entry.getKey())) {
                    section = candidate;
                    break;
                }
            }
            if (section == null) {
                // Kept as read so save() writes it back unchanged.
                unknownSections.add(entry.getKey(), entry.getValue());
                continue;
            }
            try {
                section.fromJson(entry.getValue().getAsJsonObject());
            } catch (RuntimeException e) {
                Vantage.LOGGER.error("Could not read config section '{}', using defaults", section.key(), e);
                markDirty();
            }
        }
    }

    private static int readVersion(JsonObject root) {
        try {
            // A missing or non-numeric configVersion counts as version 0 and goes through
            // migration.
            return root.has("configVersion") ? root.get("configVersion").getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void applyModules(JsonObject root) {
        Set<String> seen = new HashSet<>();
        if (!root.has("modules") || !root.get("modules").isJsonObject()) {
            applyDefaults(seen);
            return;
        }
        JsonObject modulesJson = root.getAsJsonObject("modules");
        for (Map.Entry<String, JsonElement> entry : modulesJson.entrySet()) {
            // Recorded before the lookup, so a module whose entry fails to parse is not then
            // re-enabled by its default.
            seen.add(entry.getKey());
            VantageModule module = modules.get(entry.getKey()).orElse(null);
            if (module == null) {
                unknownModules.add(entry.getKey(), entry.getValue());
                continue;
            }
            try {
                applyModule(module, entry.getValue().getAsJsonObject());
            } catch (RuntimeException e) {
                Vantage.LOGGER.error("Could not read config of module '{}', using its defaults", module.id(), e);
                markDirty();
            }
        }
        applyDefaults(seen);
    }

    /**
     * Modules missing from the config activate according to their
     * {@link VantageModule#isEnabledByDefault()} — new core features arrive
     * enabled without a config migration.
     */
    private void applyDefaults(Set<String> seen) {
        for (VantageModule module : modules.all()) {
            // This only ever enables; modules present in the file, or disabled by default, keep
            // their current state.
            if (!seen.contains(module.id()) && module.isEnabledByDefault()) {
                modules.setEnabled(module, true);
                markDirty();
            }
        }
    }

    private void applyModule(VantageModule module, JsonObject json) {
        if (json.has("settings") && json.get("settings").isJsonObject()) {
            JsonObject settingsJson = json.getAsJsonObject("settings");
            for (Setting<?> setting : module.settings()) {
                // Settings missing from the file keep their current value; only present but
                // rejected values are logged and rewritten.
                if (settingsJson.has(setting.id()) && !setting.loadJson(settingsJson.get(setting.id()))) {
                    Vantage.LOGGER.warn("Invalid value for {}.{}, using default", module.id(), setting.id());
                    markDirty();
                }
            }
        }
        // Enabled state is applied after the settings
        if (json.has("enabled") && json.get("enabled").getAsBoolean()) {
            modules.setEnabled(module, true);
        }
    }

    /** Saves only when something changed since the last write. Cheap to call often. */
    public void saveIfDirty() {
        if (dirty) {
            save();
        }
    }

    /** Saves pending changes; used on shutdown. */
    public void flush() {
        saveIfDirty();
    }

    public void save() {
        JsonObject root = new JsonObject();
        root.addProperty("configVersion", CURRENT_VERSION);
        root.addProperty("modVersion", version.modVersion());

        JsonObject modulesJson = new JsonObject();
        for (VantageModule module : modules.all()) {
            JsonObject moduleJson = new JsonObject();
            moduleJson.addProperty("enabled", module.isEnabled());
            JsonObject settingsJson = new JsonObject();
            for (Setting<?> setting : module.settings()) {
                settingsJson.add(setting.id(), setting.toJson());
            }
            moduleJson.add("settings", settingsJson);
            modulesJson.add(module.id(), moduleJson);
        }
        // Keep entries of modules that are currently not registered.
        for (Map.Entry<String, JsonElement> entry : unknownModules.entrySet()) {
            // A registered module wins over a stored unknown entry with the same id.
            if (!modulesJson.has(entry.getKey())) {
                modulesJson.add(entry.getKey(), entry.getValue());
            }
        }
        root.add("modules", modulesJson);

        JsonObject sectionsJson = new JsonObject();
        for (ConfigSection section : sections) {
            sectionsJson.add(section.key(), section.toJson());
        }
        for (Map.Entry<String, JsonElement> entry : unknownSections.entrySet()) {
            if (!sectionsJson.has(entry.getKey())) {
                sectionsJson.add(entry.getKey(), entry.getValue());
            }
        }
        root.add("sections", sectionsJson);

        try {
            Files.createDirectories(file.getParent());
            // The temp file sits beside the config so the move stays on one file system.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, GSON.toJson(root), StandardCharsets.UTF_8);
            try {
                Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // Where atomic moves are unsupported, the config is replaced non-atomically.
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            dirty = false;
        } catch (IOException e) {
            // Keep dirty: the next save attempt (e.g. next interval) retries.
            Vantage.LOGGER.error("Could not save config (will retry)", e);
        }
    }

    private void backup(String reason) {
        try {
            // Named like config.json.broken-<millis>.bak, so repeated backups do not overwrite
            // each other.
            Path backup = file.resolveSibling(file.getFileName() + "." + reason + "-" + System.currentTimeMillis() + ".bak");
            Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
            Vantage.LOGGER.warn("Backed up old config to {}", backup.getFileName());
        } catch (IOException e) {
            Vantage.LOGGER.error("Could not back up the config file", e);
        }
    }
}
