/*
 * Turns the fire height setting into a vertical shift and a hidden flag held in static fields,
 * which other code reads through the static getters without a module reference. The values are
 * recomputed on enable and whenever the setting changes, and the active flag tells readers whether
 * to use them at all.
 */
package team.minos.vantage.modules.effects;

import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.PerformanceCost;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;

/** Lowers fire by a configurable amount, or hides it at zero height. */
public final class LowFireModule extends VantageModule {
    private static volatile boolean active;
    private static volatile float shift;
    private static volatile boolean hidden;

    private final Setting<Integer> height = register(Setting.integer("fire_height", 40, 0, 100));

    public LowFireModule() {
        super("fx_low_fire", ModuleCategory.EFFECTS, PerformanceCost.LIGHT);
        // The listener keeps shift and hidden current even while the module is disabled.
        this.height.addListener(value -> this.apply());
    }

    @Override
    protected void onEnable() {
        // apply runs before active is set, so a reader that sees active reads updated values.
        this.apply();
        active = true;
    }

    @Override
    protected void onDisable() {
        active = false;
    }

    private void apply() {
        final int value = this.height.get();
        hidden = value <= 0;
        // Height 40 gives (60 / 100) × 0.5 = 0.3, 100 gives 0, and 0 gives 0.5 but also sets
        // hidden.
        shift = ((100 - value) / 100.0F) * 0.5F;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static float shift() {
        return shift;
    }
}
