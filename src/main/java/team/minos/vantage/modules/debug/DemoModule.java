/*
 * Defines a module with no behaviour of its own: whatever settings the constructor receives are
 * registered on it, so it only exercises the module and settings plumbing. The static samples
 * method builds a fixed set of such modules across several categories and cost levels.
 * BuiltInModules registers them only when the demo system property is set. The two nested enums
 * give choice settings their options.
 */
package team.minos.vantage.modules.debug;

import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.PerformanceCost;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;

/**
 * A generic, fully configurable demo module built from an arbitrary list of settings.
 */
public final class DemoModule extends VantageModule {
    /** Style options used by the sample settings below. */
    public enum Style {
        SIMPLE,
        BOLD,
        OUTLINE
    }

    /**
     * Four option levels, used by the quality choice of the sky sample; the choice setting takes
     * the enum class so every constant can be offered.
     */
    public enum Strength {
        LOW,
        MEDIUM,
        HIGH,
        ULTRA
    }

    /**
     * Takes the id, display name, description, category and cost badge for the base class,
     * followed by any number of settings. Every setting passed here becomes part of the module.
     */
    public DemoModule(
            final String id,
            final String name,
            final String description,
            final ModuleCategory category,
            final PerformanceCost cost,
            final Setting<?>... settings) {
        // The base class must be initialised before any setting can be registered, so this comes
        // first.
        super(id, name, description, category, cost);
        // Settings are registered in the order given. An empty varargs array yields a module with
        // no settings. Each element is a Setting with a wildcard type, which is why it goes
        // through the generic helper below.
        for (final Setting<?> setting : settings) {
            add(setting);
        }
    }

    // Captures the wildcard type so the setting can be passed to register.
    private <T> void add(final Setting<T> setting) {
        // The returned setting is not kept, because this module never reads its own values.
        register(setting);
    }

    /** Sample modules across several categories, each with a mix of setting types. */
    public static DemoModule[] samples() {
        // Returns a new array of eight new modules on every call, so each call gives fresh
        // instances with fresh settings. Setting ids only need to be distinct within one module;
        // opacity appears in two samples without conflict. Numeric factories take the id, a
        // starting value and two bounds, as in scale starting at 100 within 50 to 200. The named,
        // described and advanced calls each return the setting, which lets them chain inside the
        // argument list. Some settings omit a description, and only the clock sample marks
        // settings advanced, so both cases show up in the settings screen.
        return new DemoModule[] {
            new DemoModule(
                    "demo_clock",
                    "Demo Clock",
                    "Sample HUD element with every kind of setting.",
                    ModuleCategory.HUD,
                    PerformanceCost.LIGHT,
                    Setting.bool("show_seconds", true)
                            .named("Show seconds")
                            .described("Display seconds next to minutes."),
                    Setting.choice("style", Style.class, Style.SIMPLE)
                            .named("Style")
                            .described("How the text is drawn."),
                    Setting.integer("scale", 100, 50, 200)
                            .named("Scale %")
                            .described("Size of the element."),
                    Setting.decimal("opacity", 0.85D, 0.1D, 1.0D)
                            .named("Opacity")
                            .described("How see-through the element is."),
                    Setting.color("text_color", 0xFFFFFFFF)
                            .named("Text colour")
                            .described("Colour of the text."),
                    Setting.bool("shadow", true)
                            .named("Text shadow")
                            .described("Draw a shadow behind the text.")
                            .advanced(),
                    Setting.integer("update_ticks", 20, 1, 100)
                            .named("Update interval")
                            .described("Ticks between refreshes.")
                            .advanced()),
            new DemoModule(
                    "demo_fps",
                    "Demo FPS Counter",
                    "Another HUD sample, used to test search and scrolling.",
                    ModuleCategory.HUD,
                    PerformanceCost.LIGHT,
                    Setting.bool("background", true)
                            .named("Background")
                            .described("Draw a panel behind the text."),
                    Setting.color("accent", 0xFF4CD08A)
                            .named("Colour")),
            new DemoModule(
                    "demo_sky",
                    "Demo Sky Tint",
                    "Sample world effect with a heavy cost badge.",
                    ModuleCategory.WORLD,
                    PerformanceCost.HEAVY,
                    Setting.color("sky_color", 0xFF6FA8FF)
                            .named("Sky colour")
                            .described("Tint of the sky."),
                    Setting.decimal("sunset_strength", 1.0D, 0.0D, 2.0D)
                            .named("Sunset strength")
                            .described("How strong sunsets look."),
                    Setting.choice("quality", Strength.class, Strength.MEDIUM)
                            .named("Quality")),
            new DemoModule(
                    "demo_clouds",
                    "Demo Clouds",
                    "Sample world effect with a medium cost badge.",
                    ModuleCategory.WORLD,
                    PerformanceCost.MEDIUM,
                    Setting.integer("height", 192, 120, 320)
                            .named("Cloud height")
                            .described("Height of the cloud layer."),
                    Setting.decimal("density", 0.6D, 0.0D, 1.0D)
                            .named("Density")),
            new DemoModule(
                    "demo_particles",
                    "Demo Particles",
                    "Sample effect: amount and opacity of particles.",
                    ModuleCategory.EFFECTS,
                    PerformanceCost.MEDIUM,
                    Setting.integer("amount", 100, 0, 200)
                            .named("Amount %"),
                    Setting.decimal("opacity", 1.0D, 0.0D, 1.0D)
                            .named("Opacity")),
            new DemoModule(
                    "demo_photo",
                    "Demo Photo Grid",
                    "Sample camera helper: composition grid.",
                    ModuleCategory.CAMERA,
                    PerformanceCost.LIGHT,
                    Setting.choice("grid", Style.class, Style.OUTLINE)
                            .named("Grid type"),
                    Setting.bool("thirds", true)
                            .named("Rule of thirds")
                            .described("Show the rule-of-thirds lines.")),
            new DemoModule(
                    "demo_waypoints",
                    "Demo Waypoints",
                    "Sample navigation module.",
                    ModuleCategory.NAVIGATION,
                    PerformanceCost.LIGHT,
                    Setting.bool("show_distance", true)
                            .named("Show distance"),
                    Setting.color("marker_color", 0xFFF0B44C)
                            .named("Marker colour")),
            new DemoModule(
                    "demo_alerts",
                    "Demo Alerts",
                    "Sample notification module.",
                    ModuleCategory.NOTIFICATIONS,
                    PerformanceCost.LIGHT,
                    Setting.integer("seconds", 5, 1, 30)
                            .named("Duration (s)"),
                    Setting.bool("sound", true)
                            .named("Play sound"))
        };
    }
}
