/*
 * Stand-in for Minecraft's I18n (stubs/, not the real game).
 */
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

/** The language: every loaded mod's {@code assets/<mod id>/lang/en_us.json}. */
public final class I18n {
    private static final Map<String, String> TEXTS = new HashMap<>();

    private I18n() {
    }

    /** Loads the en_us file of each mod that has one. */
    public static void load(Collection<String> modIds) throws IOException {
        for (String id : modIds) {
            URL url = FabricLoader.classLoader().getResource("assets/" + id + "/lang/en_us.json");
            if (url == null) {
                continue;
            }
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    TEXTS.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }

    public static boolean exists(String key) {
        return TEXTS.containsKey(key);
    }

    /** The text for the key formatted with the args; a missing key gives the key itself. */
    public static String get(String key, Object... args) {
        String text = TEXTS.get(key);
        return text == null ? key : String.format(text, args);
    }
}
