package team.minos.vantage.core.config;

import com.google.gson.JsonObject;

/**
 * A core-owned config area persisted next to the module configs. Unknown
 * sections are preserved across saves.
 */
public interface ConfigSection {
    /** Key under {@code sections} in the config file. */
    String key();

    JsonObject toJson();

    /**
     * A runtime exception thrown here is logged by ConfigManager and marks the config dirty.
     */
    void fromJson(JsonObject json);
}
