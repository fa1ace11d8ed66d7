/*
 * Builds every built-in module and hands each one to the module manager in a single pass. Thirteen
 * modules are always registered. A heartbeat module is added in developer mode, and the sample
 * demo modules are added when a system property is set. Only the moments module needs the core and
 * moments service, which it receives through its constructor.
 */
package team.minos.vantage.modules;

import team.minos.vantage.Vantage;
import team.minos.vantage.core.VantageCore;
import team.minos.vantage.core.module.ModuleManager;
import team.minos.vantage.modules.debug.DemoModule;
import team.minos.vantage.modules.debug.HeartbeatModule;
import team.minos.vantage.modules.effects.LowFireModule;
import team.minos.vantage.modules.effects.LowShieldModule;
import team.minos.vantage.modules.hud.ClockModule;
import team.minos.vantage.modules.hud.CooldownsModule;
import team.minos.vantage.modules.hud.CoordinatesModule;
import team.minos.vantage.modules.hud.CrosshairModule;
import team.minos.vantage.modules.hud.DurabilityModule;
import team.minos.vantage.modules.hud.EffectsModule;
import team.minos.vantage.modules.hud.FpsModule;
import team.minos.vantage.modules.hud.InventoryModule;
import team.minos.vantage.modules.hud.PingModule;
import team.minos.vantage.modules.hud.SessionTimerModule;
import team.minos.vantage.modules.moments.MomentsModule;
import team.minos.vantage.moments.MomentsService;

/** Central registration point for all built-in modules. */
public final class BuiltInModules {
    private BuiltInModules() {
    }

    /**
     * Each call constructs fresh module instances, so it is meant to run once per manager. What
     * happens if two modules share an id depends on the manager.
     */
    public static void registerAll(
            final ModuleManager modules,
            final VantageCore core,
            final MomentsService moments) {
        modules.register(new FpsModule());
        modules.register(new PingModule());
        modules.register(new CoordinatesModule());
        modules.register(new ClockModule());
        modules.register(new EffectsModule());
        modules.register(new DurabilityModule());
        modules.register(new CooldownsModule());
        modules.register(new InventoryModule());
        modules.register(new SessionTimerModule());
        modules.register(new CrosshairModule());
        // The only module that takes constructor arguments; it receives the shared core and
        // moments service.
        modules.register(new MomentsModule(core, moments));
        modules.register(new LowFireModule());
        modules.register(new LowShieldModule());

        // The heartbeat module exists only in developer mode, so its settings never appear
        // otherwise.
        if (Vantage.isDeveloperMode()) {
            modules.register(new HeartbeatModule());
        }
        // Boolean.getBoolean is true only when the JVM system property vantage.demo equals true,
        // ignoring case, for example when started with -Dvantage.demo=true. Otherwise no demo
        // module is registered.
        if (Boolean.getBoolean("vantage.demo")) {
            for (final DemoModule demo : DemoModule.samples()) {
                modules.register(demo);
            }
        }
    }
}
