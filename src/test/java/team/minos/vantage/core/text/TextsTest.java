/*
 * Checks how Texts falls back when lookups fail, using a map-backed backend set through the static
 * Texts.install. The installed backend is global state, so the AfterEach installs null to let the
 * next test start without one. With no backend, or with a missing key, tr prettifies the key's
 * last dot segment and trOr returns its given fallback. A backend that throws is handled like a
 * missing key.
 */
package team.minos.vantage.core.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 22's fallbacks: every string still reads sensibly when a key, the backend or a lookup fails. */
class TextsTest {
    enum Mode { LINEAR_EASE }

    /** A backend over a map, formatting like the game's language lookup; "boom" keys throw. */
    private static Texts.Backend backend(Map<String, String> texts) {
        // has() reports "boom" keys as present so that get() is reached and throws, which tests
        // the exception path rather than the missing-key path.
        return new Texts.Backend() {
            public boolean has(String key) {
                return key.startsWith("boom") || texts.containsKey(key);
            }

            public String get(String key, Object... args) {
                if (key.startsWith("boom")) {
                    throw new IllegalArgumentException(key);
                }
                // Formats the stored pattern, so "Hi %s" with "Steve" gives "Hi Steve".
                return String.format(texts.get(key), args);
            }
        };
    }

    @AfterEach
    void uninstall() {
        Texts.install(null);
    }

    @Test
    void withoutBackendKeysFallBackToTheirPrettifiedLastSegment() {
        Texts.install(null);
        assertFalse(Texts.has("vantage.hud.fps_limit"));
        // The last segment "fps_limit" becomes "Fps limit": the underscore turns into a space and
        // the first letter is capitalised. The argument 60 is dropped.
        assertEquals("Fps limit", Texts.tr("vantage.hud.fps_limit", 60));
        assertEquals("Plain", Texts.tr("plain"));
    }

    @Test
    void missingKeysUseTheFallbackAndFoundKeysTheirArguments() {
        Texts.install(backend(Map.of("vantage.hi", "Hi %s", "", "empty")));
        assertEquals("Hi Steve", Texts.tr("vantage.hi", "Steve"));
        assertEquals("fallback", Texts.trOr("vantage.missing", "fallback"));
        // The backend does hold an entry for "", yet the empty key still yields the fallback.
        assertEquals("none", Texts.trOr("", "none"));
    }

    @Test
    void aThrowingBackendFallsBack() {
        Texts.install(backend(Map.of()));
        assertEquals("Fallback", Texts.trOr("boom.key", "Fallback"));
        // "boom.some_key" throws inside the backend, so the prettified last segment "Some key" is
        // returned.
        assertEquals("Some key", Texts.tr("boom.some_key"));
    }

    @Test
    void optionLabelsUseTheTypeKeyOrThePrettifiedName() {
        Texts.install(backend(Map.of()));
        // The key is "vantage.option." plus the enum's simple name plus the constant name. With no
        // entry for it, LINEAR_EASE is prettified to "Linear ease".
        assertEquals("Linear ease", Texts.option(Mode.LINEAR_EASE));
        Texts.install(backend(Map.of("vantage.option.Mode.LINEAR_EASE", "Smooth")));
        assertEquals("Smooth", Texts.option(Mode.LINEAR_EASE));
    }
}
