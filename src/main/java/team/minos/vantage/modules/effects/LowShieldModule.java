/*
 * Turns three settings into static state that the first-person renderer mixin reads: one shift
 * distance plus flags choosing whether it applies while merely holding or while blocking. The
 * values are recomputed on enable and on any setting change, and shiftFor combines them for a
 * given blocking state.
 */
package team.minos.vantage.modules.effects;

import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.PerformanceCost;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;

/**
 * Lowers the first-person held shield, separately configurable for holding and blocking.
 */
public final class LowShieldModule extends VantageModule {
    private static volatile boolean active;
    /**
     * These start true, matching the setting defaults, until the first apply copies the real
     * values.
     */
    private static volatile boolean lowerIdle = true;
    private static volatile boolean lowerBlocking = true;
    private static volatile float shift;

    private final Setting<Integer> amount = register(Setting.integer("amount", 50, 0, 100));
    private final Setting<Boolean> whenHeld = register(Setting.bool("when_held", true));
    private final Setting<Boolean> whenBlocking = register(Setting.bool("when_blocking", true));

    public LowShieldModule() {
        super("fx_low_shield", ModuleCategory.EFFECTS, PerformanceCost.LIGHT);
        // Each listener recomputes all three values, so changing any one setting while disabled
        // still takes effect on the next render after enabling.
        this.amount.addListener(value -> this.apply());
        this.whenHeld.addListener(value -> this.apply());
        this.whenBlocking.addListener(value -> this.apply());
    }

    @Override
    protected void onEnable() {
        // Values are computed before active is set, so the mixin never sees active together with
        // stale values.
        this.apply();
        active = true;
    }

    @Override
    protected void onDisable() {
        active = false;
    }

    private void apply() {
        // Amount 50 gives (50 / 100) × 0.6 = 0.3, and the maximum of 100 gives 0.6.
        shift = (this.amount.get() / 100.0F) * 0.6F;
        lowerIdle = this.whenHeld.get();
        lowerBlocking = this.whenBlocking.get();
    }

    public static boolean isActive() {
        return active;
    }

    public static float shiftFor(final boolean blocking) {
        // Blocking checks lowerBlocking and otherwise lowerIdle. A disabled case returns 0, which
        // makes the mixin skip its translation.
        return blocking ? (lowerBlocking ? shift : 0.0F) : lowerIdle ? shift : 0.0F;
    }
}
