/*
 * Keeps up to three saved HUD layouts, each mapping a module id to JSON copies of its placement
 * settings plus its enabled flag. Save reads every HudModule's settings through toJson into fresh
 * maps, and load writes them back by matching ids and toggles modules through the ModuleManager.
 * toJson and fromJson persist the slots as objects named slot1 to slot3, folding each module's
 * enabled flag into its settings object. Save and load run the dirty hook; fromJson does not.
 */
package team.minos.vantage.hud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import team.minos.vantage.core.config.ConfigSection;
import team.minos.vantage.core.module.ModuleManager;
import team.minos.vantage.core.setting.Setting;

/**
 * Three user-defined HUD layouts. A profile is a snapshot of every readout's placement — anchor,
 * offset, scale and enabled state — that is overwritten with {@link #save} and re-applied with
 * {@link #load}.
 */
public final class HudProfiles implements ConfigSection {

    public static final int SLOTS = 3;

    /**
     * Only these placement keys are captured, so text colour, background and opacity are never
     * changed by a profile.
     */
    private static final String[] KEYS = { "position", "custom_anchor", "custom_x", "custom_y", "scale" };

    /** One slot maps module id → stored setting snapshot. */
    private final Map<String, Map<String, JsonElement>>[] slots = new Map[SLOTS];
    /**
     * Parallel to slots: the same index holds module id to enabled flag, and both entries are set
     * together, so a non-null slot always has a non-null enabled map.
     */
    private final Map<String, Boolean>[] enabled = new Map[SLOTS];

    /**
     * A no-op default lets save and load run the hook without a null check.
     */
    private Runnable dirtyHook = () -> { };

    public HudProfiles() {
        for (int i = 0; i < SLOTS; i++) { slots[i] = null; enabled[i] = null; }
    }

    public void setDirtyHook(Runnable hook) {
        this.dirtyHook = hook == null ? () -> { } : hook;
    }

    public boolean has(int slot) {
        return slot >= 0 && slot < SLOTS && slots[slot] != null;
    }

    /** Captures the current HUD layout into {@code slot}, overwriting it. */
    public void save(int slot, HudManager hud) {
        // An out-of-range slot is ignored without any error.
        if (slot < 0 || slot >= SLOTS) return;
        Map<String, Map<String, JsonElement>> data = new HashMap<>();
        Map<String, Boolean> on = new HashMap<>();
        for (int i = 0; i < hud.moduleCount(); i++) {
            HudModule module = hud.module(i);
            Map<String, JsonElement> values = new HashMap<>();
            for (String key : KEYS) {
                Setting<?> setting = module.setting(key);
                // A module lacking a key simply omits it, so a later load leaves that setting as
                // it is.
                if (setting != null) values.put(key, setting.toJson());
            }
            data.put(module.id(), values);
            on.put(module.id(), module.isEnabled());
        }
        // Replacing the whole map drops modules that were stored earlier but are no longer
        // registered.
        slots[slot] = data;
        enabled[slot] = on;
        dirtyHook.run();
    }

    /** Applies a slot's layout. Modules are matched by id. */
    public void load(int slot, HudManager hud, ModuleManager modules) {
        // has covers both the range and an empty slot, so loading an unsaved slot does nothing.
        if (!has(slot)) return;
        for (int i = 0; i < hud.moduleCount(); i++) {
            HudModule module = hud.module(i);
            Map<String, JsonElement> values = slots[slot].get(module.id());
            // A module added after the slot was saved keeps its current layout.
            if (values == null) continue;
            for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                Setting<?> setting = module.setting(entry.getKey());
                if (setting != null) setting.loadJson(entry.getValue());
            }
            Boolean on = enabled[slot].get(module.id());
            if (on != null) modules.setEnabled(module, on);
        }
        dirtyHook.run();
    }

    @Override
    public String key() {
        return "hud_profiles";
    }

    @Override
    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == null) continue;
            JsonObject slot = new JsonObject();
            for (Map.Entry<String, Map<String, JsonElement>> module : slots[i].entrySet()) {
                JsonObject json = new JsonObject();
                for (Map.Entry<String, JsonElement> value : module.getValue().entrySet()) {
                    json.add(value.getKey(), value.getValue());
                }
                // The flag shares the module object under a name outside KEYS, so it never
                // collides with a stored setting.
                json.addProperty("enabled", enabled[i].getOrDefault(module.getKey(), false));
                slot.add(module.getKey(), json);
            }
            root.add("slot" + (i + 1), slot);
        }
        return root;
    }

    @Override
    public void fromJson(JsonObject json) {
        for (int i = 0; i < SLOTS; i++) {
            String name = "slot" + (i + 1);
            // A missing or malformed slot leaves whatever is already held in memory for that slot.
            if (!json.has(name) || !json.get(name).isJsonObject()) continue;
            Map<String, Map<String, JsonElement>> data = new HashMap<>();
            Map<String, Boolean> on = new HashMap<>();
            for (Map.Entry<String, JsonElement> module : json.getAsJsonObject(name).entrySet()) {
                if (!module.getValue().isJsonObject()) continue;
                JsonObject moduleJson = module.getValue().getAsJsonObject();
                Map<String, JsonElement> values = new HashMap<>();
                for (String key : KEYS) {
                    if (moduleJson.has(key)) values.put(key, moduleJson.get(key));
                }
                data.put(module.getKey(), values);
                // A missing flag reads as false, so loading that slot disables the module.
                on.put(module.getKey(), moduleJson.has("enabled") && moduleJson.get("enabled").getAsBoolean());
            }
            slots[i] = data;
            enabled[i] = on;
        }
    }
}
