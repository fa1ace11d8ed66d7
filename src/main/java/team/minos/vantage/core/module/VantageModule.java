package team.minos.vantage.core.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;

/**
 * A single self-contained feature.
 *
 * <p>A module declares its identity and settings, reacts to enable/disable, and
 * optionally ticks.
 */
public abstract class VantageModule {

    /**
     * An id must start with a lowercase letter followed by lowercase letters, digits or
     * underscores: "chunk_view2" passes, "2d" and "Hud" fail.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("[a-z][a-z0-9_]*");

    /**
     * The id is embedded in language keys, setting keys and the toggle binding name, so changing
     * it renames all of them.
     */
    private final String id;
    /**
     * When non-null, used as display text instead of resolving the
     * {@code vantage.module.<id>.*} language keys.
     */
    private final String name;
    private final String description;
    private final ModuleCategory category;
    private final PerformanceCost cost;
    private final List<Setting<?>> settings = new ArrayList<>();

    private ModuleManager manager;
    private boolean enabled;

    protected VantageModule(String id, ModuleCategory category, PerformanceCost cost) {
        this(id, null, null, category, cost);
    }

    protected VantageModule(String id, String name, String description,
                            ModuleCategory category, PerformanceCost cost) {
        // Null is rejected before matching, since the matcher cannot take it.
        if (id == null || !ID_PATTERN.matcher(id).matches()) {
            throw new IllegalArgumentException("Invalid module id (use lower_snake_case): " + id);
        }
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.cost = cost;
    }

    /**
     * Registers a setting, binds it to a default key if unbound, and wires its change
     * hook. Returns the setting so subclasses can assign it in one expression.
     */
    protected final <T> Setting<T> register(Setting<T> setting) {
        // Setting ids must be unique within one module.
        for (Setting<?> existing : settings) {
            if (existing.id().equals(setting.id())) {
                throw new IllegalArgumentException(
                        "Duplicate setting '" + setting.id() + "' in module " + id);
            }
        }
        // A pre-bound setting keeps its own key. Otherwise the key becomes vantage.setting.<module
        // id>.<setting id>.
        if (!setting.isBound()) {
            setting.bind("vantage.setting." + id + "." + setting.id());
        }
        // Every registered setting reports its changes through settingChanged.
        setting.setChangeHook(this::settingChanged);
        settings.add(setting);
        return setting;
    }

    /** Hook invoked just before the manager is notified that a setting changed. */
    protected void onSettingsChanged() {
    }

    private void settingChanged() {
        onSettingsChanged();
        // Before registration there is no manager, so only the module's own hook runs.
        if (manager != null) {
            manager.onSettingChanged();
        }
    }

    /** Runs once when the module turns on. */
    protected void onEnable() {
    }

    /** Runs when the module turns off. Should undo everything {@code onEnable} did. */
    protected void onDisable() {
    }

    /** Whether this module should be switched on the first time it is seen. */
    protected boolean enabledByDefault() {
        return false;
    }

    /**
     * Whether {@link #onTick} should be invoked. Passive modules return {@code false}
     * and are never ticked.
     */
    protected boolean wantsTick() {
        return false;
    }

    protected void onTick(Minecraft client) {
    }

    // --- read API ---------------------------------------------------------

    public final String id() {
        return id;
    }

    public final String name() {
        // An explicit name wins. Otherwise vantage.module.<id>.name is translated.
        return name != null ? name : Texts.tr("vantage.module." + id + ".name");
    }

    public final String description() {
        // Same precedence as name(), with an empty string passed as the fallback for the language
        // key.
        return description != null ? description
                : Texts.trOr("vantage.module." + id + ".desc", "");
    }

    public final ModuleCategory category() {
        return category;
    }

    public final PerformanceCost cost() {
        return cost;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isEnabledByDefault() {
        return enabledByDefault();
    }

    /** Looks up a setting by id, or {@code null} if no such setting exists. */
    public final Setting<?> setting(String settingId) {
        for (Setting<?> setting : settings) {
            if (setting.id().equals(settingId)) {
                return setting;
            }
        }
        return null;
    }

    public final List<Setting<?>> settings() {
        return Collections.unmodifiableList(settings);
    }

    /** Toggles through the manager so all hooks fire. */
    public final void toggle() {
        // Does nothing until the module is registered with a manager.
        if (manager != null) {
            manager.setEnabled(this, !enabled);
        }
    }

    // --- package-private wiring used by ModuleManager --------------------

    final void attach(ModuleManager manager) {
        // A module belongs to at most one manager, so a second attach throws.
        if (this.manager != null) {
            throw new IllegalStateException("Module already registered: " + id);
        }
        this.manager = manager;
    }

    /**
     * Only the manager changes this, as part of its enable and disable handling.
     */
    final void setEnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    final boolean ticks() {
        return wantsTick();
    }

    final void callEnable() {
        onEnable();
    }

    final void callDisable() {
        onDisable();
    }

    final void callTick(Minecraft client) {
        onTick(client);
    }
}
