/*
 * Checks the rules each Setting factory applies to its values. Integer and decimal settings clamp
 * into their range, both on set and on JSON load. Colour settings parse hex strings or plain
 * numbers, and choice settings match enum names loosely. Listeners run only when the stored value
 * actually changes. Each test builds its own Setting, so no state is shared between tests.
 */
package team.minos.vantage.core.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The Setting rules the config, menu and HUD rest on: reading stored values, clamping, change notification. */
class SettingTest {
    enum Mode { LINEAR, EASE_OUT }

    @Test
    void integersClampOnSetAndLoadIncludingTheDefault() {
        // The default of 150 lies above the maximum of 100 and is clamped as well, so get() starts
        // at 100. Loading 400 later also clamps to 100 and still reports success.
        Setting<Integer> s = Setting.integer("size", 150, 0, 100);
        assertEquals(100, s.get());
        s.set(-5);
        assertEquals(0, s.get());
        assertTrue(s.loadJson(new JsonPrimitive(400)));
        assertEquals(100, s.get());
    }

    @Test
    void decimalsClampAndNaNFallsBackToTheDefault() {
        Setting<Double> s = Setting.decimal("opacity", 0.5, 0.1, 1.0);
        s.set(2.0);
        assertEquals(1.0, s.get());
        // NaN is not clamped but replaced by the default. The value moves from 1.0 back to 0.5, so
        // set reports a change.
        assertTrue(s.set(Double.NaN));
        assertEquals(0.5, s.get());
        // 0.0 is below the minimum of 0.1, so the loaded value becomes 0.1.
        assertTrue(s.loadJson(new JsonPrimitive(0.0)));
        assertEquals(0.1, s.get());
    }

    @Test
    void coloursReadRgbArgbAndNumbersAndWriteArgbHex() {
        Setting<Integer> s = Setting.color("tint", 0xFFFFFFFF);
        // The surrounding spaces are trimmed, and a six-digit colour gets an opaque alpha, so
        // #00FF00 becomes 0xFF00FF00.
        assertTrue(s.loadJson(new JsonPrimitive(" #00FF00 ")));
        assertEquals(0xFF00FF00, s.get());
        assertTrue(s.loadJson(new JsonPrimitive("#80123456")));
        assertEquals(0x80123456, s.get());
        // toJson always writes eight-digit ARGB in upper-case hex, whichever form was read.
        assertEquals("#80123456", s.toJson().getAsString());
        assertTrue(s.loadJson(new JsonPrimitive(0x11223344)));
        assertEquals(0x11223344, s.get());
        // Unreadable hex returns false and resets the value to the default, not the previous
        // 0x11223344.
        assertFalse(s.loadJson(new JsonPrimitive("#GGHHII")));
        assertEquals(0xFFFFFFFF, s.get());
    }

    @Test
    void choicesIgnoreSpacesAndCaseAndUnknownNamesGiveTheDefault() {
        Setting<Mode> s = Setting.choice("mode", Mode.class, Mode.LINEAR);
        // The name is trimmed and matched without regard to case.
        assertTrue(s.loadJson(new JsonPrimitive(" ease_out ")));
        assertEquals(Mode.EASE_OUT, s.get());
        assertFalse(s.loadJson(new JsonPrimitive("bounce")));
        assertEquals(Mode.LINEAR, s.get());
    }

    @Test
    void setAnyRejectsOtherTypesWithoutChangingTheValue() {
        Setting<Integer> s = Setting.integer("count", 3, 0, 10);
        // setAny needs the exact boxed type: a Long 7 is rejected even though 7 is in range.
        assertFalse(s.setAny(7L));
        assertFalse(s.setAny("7"));
        assertFalse(s.setAny(null));
        assertEquals(3, s.get());
        assertTrue(s.setAny(7));
        assertEquals(7, s.get());
    }

    @Test
    void listenersAndHookRunOnlyOnARealChange() {
        Setting<Integer> s = Setting.integer("level", 10, 0, 10);
        List<Integer> seen = new ArrayList<>();
        int[] hooks = new int[1];
        // This first listener throws, yet set still returns normally and the later listener is
        // still called.
        s.addListener(v -> {
            throw new IllegalStateException("broken listener");
        });
        s.addListener(seen::add);
        s.setChangeHook(() -> hooks[0]++);
        // set(10) equals the current value, and set(50) clamps back to 10, so neither counts as a
        // change.
        assertFalse(s.set(10));
        assertFalse(s.set(50));
        // Loading changes the value to 2 but notifies no listener and runs no hook, so set(4) is
        // the only change either of them sees.
        s.loadJson(new JsonPrimitive(2));
        assertEquals(List.of(), seen);
        assertTrue(s.set(4));
        assertEquals(List.of(4), seen);
        assertEquals(1, hooks[0]);
    }
}
