package team.minos.vantage.core.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import team.minos.vantage.Vantage;
import team.minos.vantage.core.text.Texts;

/**
 * A typed configuration value with metadata (display name, description and an
 * optional numeric range) and JSON persistence.
 *
 * @param <T> the JSON-backed value type
 */
public final class Setting<T> {

    /**
     * The kind of value a setting holds.
     */
    public enum Kind {
        BOOL,
        INT,
        DECIMAL,
        COLOR,
        CHOICE
    }

    /**
     * Shared no-op so changeHook is never null and set() can run it without a null check.
     */
    private static final Runnable NO_HOOK = () -> {
    };

    private final String id;
    private final Kind kind;
    private final Class<?> choiceType;
    private final T defaultValue;
    private final Number min;
    private final Number max;
    private final UnaryOperator<T> sanitizer;
    private final Function<T, JsonElement> writer;
    private final Function<JsonElement, T> reader;
    private final List<Consumer<T>> listeners = new ArrayList<>(0);

    private String name;
    private String description = "";
    private boolean literalName;
    private boolean literalDescription;
    private String key = "";
    private boolean advanced;
    private boolean hidden;

    private Runnable changeHook = NO_HOOK;
    private T value;

    private Setting(String id, Kind kind, Class<?> choiceType, T defaultValue, Number min, Number max,
                    UnaryOperator<T> sanitizer, Function<T, JsonElement> writer, Function<JsonElement, T> reader) {
        // Ids must start with a lowercase letter followed by lowercase letters, digits or
        // underscores: "fps_limit" passes, while "Fps", "1x", "" and null throw. The id is also
        // used in common() keys and in the prettified default name.
        if (id == null || !id.matches("[a-z][a-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid setting id: " + id);
        }
        this.id = id;
        this.kind = kind;
        this.choiceType = choiceType;
        this.name = defaultName(id);
        this.min = min;
        this.max = max;
        this.sanitizer = sanitizer;
        this.writer = writer;
        this.reader = reader;
        // The default goes through the sanitizer, so an out-of-range default is clamped. For
        // example, integer("x", 150, 0, 100) stores 100. A null default throws.
        this.defaultValue = sanitizer.apply(Objects.requireNonNull(defaultValue));
        this.value = this.defaultValue;
    }

    /** A boolean setting. */
    public static Setting<Boolean> bool(String id, boolean defaultValue) {
        return new Setting<>(id, Kind.BOOL, null, defaultValue, null, null,
                v -> v,
                JsonPrimitive::new,
                JsonElement::getAsBoolean);
    }

    /** An integer setting, clamped to [min, max]. */
    public static Setting<Integer> integer(String id, int defaultValue, int min, int max) {
        // Checked before construction so the clamp below always has a valid range; min == max is
        // allowed and pins the value.
        checkRange(min, max);
        return new Setting<>(id, Kind.INT, null, defaultValue, min, max,
                v -> Math.max(min, Math.min(max, v)),
                JsonPrimitive::new,
                JsonElement::getAsInt);
    }

    /** A decimal setting, clamped to [min, max]; NaN falls back to the default. */
    public static Setting<Double> decimal(String id, double defaultValue, double min, double max) {
        checkRange(min, max);
        return new Setting<>(id, Kind.DECIMAL, null, defaultValue, min, max,
                v -> Double.isNaN(v) ? defaultValue : Math.max(min, Math.min(max, v)),
                JsonPrimitive::new,
                JsonElement::getAsDouble);
    }

    /** A colour setting; the value is an ARGB integer. */
    public static Setting<Integer> color(String id, int defaultArgb) {
        // Written as eight hex digits with alpha first: 0xFF00FF00 becomes "#FF00FF00".
        return new Setting<>(id, Kind.COLOR, null, defaultArgb, null, null,
                v -> v,
                v -> new JsonPrimitive(String.format(Locale.ROOT, "#%08X", v)),
                Setting::parseColor);
    }

    /** A choice among an enum's constants. */
    public static <E extends Enum<E>> Setting<E> choice(String id, Class<E> type, E defaultValue) {
        // Reading trims and upper-cases the stored name, so " linear " matches LINEAR. An unknown
        // name throws, which loadJson turns into the default.
        return new Setting<>(id, Kind.CHOICE, type, defaultValue, null, null,
                v -> v == null ? defaultValue : v,
                v -> new JsonPrimitive(v.name()),
                json -> Enum.valueOf(type, json.getAsString().trim().toUpperCase(Locale.ROOT)));
    }

    private static void checkRange(double min, double max) {
        if (min > max) {
            throw new IllegalArgumentException("min > max");
        }
    }

    /**
     * Accepts a JSON number as-is, or a hex string with or without a leading '#'.
     */
    private static int parseColor(JsonElement element) {
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return primitive.getAsInt();
        }
        String text = primitive.getAsString().trim();
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        // 6-digit RGB implies fully opaque
        if (text.length() == 6) {
            // "#00FF00" becomes "FF00FF00", which is 0xFF00FF00.
            text = "FF" + text;
        }
        // Parsed as a long because alpha values of 80 or more exceed Integer.parseInt's range; the
        // cast keeps the low 32 bits. Non-hex text throws NumberFormatException.
        return (int) Long.parseLong(text, 16);
    }

    public String id() {
        return id;
    }

    public Kind kind() {
        return kind;
    }

    /** The translated display name, falling back to the plain name. */
    public String displayName() {
        // Unless named() was used, the prettified id is the fallback.
        return literalName ? name : Texts.trOr(key + ".name", name);
    }

    /** The translated description, or empty when none is defined. */
    public String description() {
        return literalDescription ? description : Texts.trOr(key + ".desc", "");
    }

    /**
     * Gives this setting a custom translation key, so its name and
     * description come from the language file.
     */
    public Setting<T> bind(String base) {
        this.key = base;
        return this;
    }

    /**
     * Binds this setting to a shared {@code vantage.setting.<group>.<id>} key.
     */
    public Setting<T> common(String group) {
        // Group "hud" and id "fps" give "vantage.setting.hud.fps".
        this.key = "vantage.setting." + group + "." + id;
        return this;
    }

    public boolean isBound() {
        return !key.isEmpty();
    }

    public boolean isAdvanced() {
        return advanced;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Marks this setting as hidden. */
    public Setting<T> hidden() {
        this.hidden = true;
        return this;
    }

    /** Overrides the display name with literal text. */
    public Setting<T> named(String displayName) {
        this.name = displayName;
        this.literalName = true;
        return this;
    }

    /** Sets the description with literal text. */
    public Setting<T> described(String text) {
        this.description = text;
        this.literalDescription = true;
        return this;
    }

    /** Marks this setting as advanced. */
    public Setting<T> advanced() {
        this.advanced = true;
        return this;
    }

    /** The selectable options of a choice setting (empty for any other kind). */
    public Object[] options() {
        return choiceType == null ? new Object[0] : choiceType.getEnumConstants();
    }

    /** Sets the value from a raw object, ignoring values of the wrong type. */
    public boolean setAny(Object newValue) {
        // The match uses the runtime class of the default, so an int setting accepts only Integer;
        // a Long or Double is rejected, not converted.
        if (newValue == null || !defaultValue.getClass().isInstance(newValue)) {
            return false;
        }
        @SuppressWarnings("unchecked")
        T typed = (T) newValue;
        return set(typed);
    }

    private static String defaultName(String id) {
        return Texts.prettify(id);
    }

    public T get() {
        return value;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public Number min() {
        return min;
    }

    public Number max() {
        return max;
    }

    public boolean isDefault() {
        return value.equals(defaultValue);
    }

    /**
     * Sets the value. Listeners and the change hook are only notified when
     * the value actually changed.
     *
     * @return {@code true} when the value changed
     */
    public boolean set(T newValue) {
        // Sanitized before comparing, so setting 150 on a 0..100 setting already at 100 is no
        // change.
        T sanitized = sanitizer.apply(Objects.requireNonNull(newValue));
        if (sanitized.equals(value)) {
            return false;
        }
        this.value = sanitized;
        // Listeners see the value already stored. A throwing listener is logged and skipped, so
        // the rest and the change hook still run.
        for (Consumer<T> listener : listeners) {
            try {
                listener.accept(value);
            } catch (RuntimeException e) {
                Vantage.LOGGER.error("Listener of setting '{}' failed", id, e);
            }
        }
        changeHook.run();
        return true;
    }

    public void reset() {
        set(defaultValue);
    }

    public void addListener(Consumer<T> listener) {
        this.listeners.add(listener);
    }

    /** Sets the hook called whenever {@link #set} changes the value. */
    public void setChangeHook(Runnable hook) {
        // Passing null restores the no-op hook.
        this.changeHook = hook == null ? NO_HOOK : hook;
    }

    public JsonElement toJson() {
        return writer.apply(value);
    }

    /**
     * Loads a value from JSON, falling back to the default on unreadable data.
     * Number-backed settings are clamped to their range.
     *
     * @return {@code true} when the element could be read; {@code false} means
     * the stored value was unreadable and the default is used instead
     */
    public boolean loadJson(JsonElement element) {
        try {
            // Assigns directly, so loading never notifies listeners or the change hook. Wrong JSON
            // types, bad numbers and unknown names all end in the default, replacing any current
            // value.
            this.value = sanitizer.apply(reader.apply(element));
            return true;
        } catch (RuntimeException e) {
            this.value = defaultValue;
            return false;
        }
    }
}
