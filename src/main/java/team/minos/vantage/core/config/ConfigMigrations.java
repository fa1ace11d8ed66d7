package team.minos.vantage.core.config;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Step-wise migrations of the config JSON between format versions.
 *
 * <p>{@code STEPS.get(v)} upgrades a config of version {@code v} to
 * {@code v + 1}.
 */
final class ConfigMigrations {
    private static final List<UnaryOperator<JsonObject>> STEPS = List.of(
            root -> root // v0 -> v1: structure unchanged
    );

    private ConfigMigrations() {
    }

    static JsonObject migrate(JsonObject root, int fromVersion, int toVersion) {
        JsonObject result = root;
        // Negative versions start at 0; the loop also stops at STEPS.size(), so a target beyond
        // the last step returns the last reachable version.
        for (int version = Math.max(0, fromVersion); version < toVersion && version < STEPS.size(); version++) {
            result = STEPS.get(version).apply(result);
        }
        return result;
    }
}
