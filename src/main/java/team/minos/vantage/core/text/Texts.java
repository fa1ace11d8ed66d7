package team.minos.vantage.core.text;

import java.util.Locale;

/**
 * Central accessor for localized text, resolved through a {@link Backend}
 * installed by the host.
 */
public final class Texts {

    /**
     * Null until install(); until then has() is false and every lookup returns its fallback.
     */
    private static Backend backend;

    private Texts() {
    }

    /** Installs the game-specific translation backend. */
    public static void install(Backend newBackend) {
        backend = newBackend;
    }

    /** Whether {@code key} resolves through the installed backend. */
    public static boolean has(String key) {
        // Null and empty keys never reach the backend.
        return backend != null && key != null && !key.isEmpty() && backend.has(key);
    }

    /**
     * Resolves {@code key} with optional formatting arguments. Falls back to
     * a readable form of the key's last segment, so untranslated entries
     * still render sensibly.
     */
    public static String tr(String key, Object... args) {
        // "vantage.hud.fps_limit" falls back to "Fps limit".
        return trOr(key, prettify(lastSegment(key)), args);
    }

    /** Resolves {@code key}, falling back to {@code fallback} when missing. */
    public static String trOr(String key, String fallback, Object... args) {
        if (has(key)) {
            try {
                return backend.get(key, args);
            } catch (RuntimeException e) {
                // Backend failures fall back as well.
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Label for a choice-setting option, resolved under
     * {@code vantage.option.<Type>.<NAME>} with an auto-prettified fallback.
     */
    public static String option(Enum<?> value) {
        // HudAnchor.TOP_LEFT looks up "vantage.option.HudAnchor.TOP_LEFT" and falls back to "Top
        // left".
        return trOr(
                "vantage.option." + value.getDeclaringClass().getSimpleName() + "." + value.name(),
                prettify(value.name())
        );
    }

    private static String lastSegment(String key) {
        if (key == null) {
            return "";
        }
        int dot = key.lastIndexOf('.');
        return dot >= 0 ? key.substring(dot + 1) : key;
    }

    /** Turns {@code LINEAR_EASE} into {@code Linear ease}. */
    public static String prettify(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Locale.ROOT keeps lowercasing independent of the default locale. Only the first
        // character is upper-cased again.
        String spaced = text.replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    /** Translation backend installed by the host game. */
    public interface Backend {
        boolean has(String key);

        String get(String key, Object... args);
    }
}
