package team.minos.vantage.core.module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;

import team.minos.vantage.Vantage;

/**
 * Owns every registered module and mediates all state changes between them.
 *
 * <p>Fault isolation lives here — a module that throws in {@code onEnable} is kept
 * disabled, and one that throws while ticking is disabled, so a single broken
 * feature cannot cascade into the rest.
 */
public final class ModuleManager {

    /**
     * One shared empty tick list, so having no ticking modules allocates nothing.
     */
    private static final VantageModule[] NONE = new VantageModule[0];

    /** Insertion-ordered. */
    private final Map<String, VantageModule> byId = new LinkedHashMap<>();

    /** Flat array rebuilt only when the set of enabled/ticking modules changes. */
    private VantageModule[] ticking = NONE;

    private Runnable changeHook = () -> { };

    public void register(VantageModule module) {
        // Checked before attach, so a rejected duplicate is left unattached.
        if (byId.containsKey(module.id())) {
            throw new IllegalArgumentException("Duplicate module id: " + module.id());
        }
        module.attach(this);
        byId.put(module.id(), module);
    }

    public Collection<VantageModule> all() {
        return Collections.unmodifiableCollection(byId.values());
    }

    public Optional<VantageModule> get(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    public List<VantageModule> inCategory(ModuleCategory category) {
        List<VantageModule> result = new ArrayList<>();
        for (VantageModule module : byId.values()) {
            if (module.category() == category) {
                result.add(module);
            }
        }
        return result;
    }

    /** Fired on any enable/disable or setting change. */
    public void setChangeHook(Runnable hook) {
        // A null hook becomes a no-op, so changeHook never needs a null check.
        this.changeHook = hook == null ? () -> { } : hook;
    }

    void onSettingChanged() {
        changeHook.run();
    }

    /**
     * Changes a module's enabled state with full safety handling.
     *
     * @return {@code false} if the module failed to enable and was left off
     */
    public boolean setEnabled(VantageModule module, boolean enabled) {
        // A request that changes nothing reports success without running any hook.
        if (module.isEnabled() == enabled) {
            return true;
        }
        if (enabled) {
            try {
                // The enabled flag is set only after onEnable returns, so a module that throws is
                // never seen as on.
                module.callEnable();
            } catch (Exception | LinkageError e) {
                Vantage.LOGGER.error("Module '{}' failed to enable, keeping it off", module.id(), e);
                // onDisable still runs after a failed enable so partial setup can be undone. No
                // tick rebuild or change hook follows.
                safeDisable(module);
                return false;
            }
            module.setEnabledState(true);
        } else {
            // The flag is cleared before onDisable, so a throwing disable still leaves the module
            // off.
            module.setEnabledState(false);
            safeDisable(module);
        }
        rebuildTickList();
        changeHook.run();
        return true;
    }

    private void safeDisable(VantageModule module) {
        // Only Exception and LinkageError are caught. Other Errors still propagate.
        try {
            module.callDisable();
        } catch (Exception | LinkageError e) {
            // A failing disable must never take the client with it.
            Vantage.LOGGER.error("Module '{}' failed to disable cleanly", module.id(), e);
        }
    }

    private void rebuildTickList() {
        List<VantageModule> list = new ArrayList<>();
        for (VantageModule module : byId.values()) {
            // wantsTick is read only here. A module whose answer changes while enabled is picked
            // up at the next enable or disable.
            if (module.isEnabled() && module.ticks()) {
                list.add(module);
            }
        }
        ticking = list.isEmpty() ? NONE : list.toArray(new VantageModule[0]);
    }

    /** Ticks every enabled, tick-overriding module; passive modules cost nothing here. */
    public void tick(Minecraft client) {
        // Iterate a snapshot so a module disabling itself mid-tick is safe.
        VantageModule[] current = ticking;
        // A module disabled by another module during this loop still gets its tick this round,
        // because the snapshot is not updated.
        for (VantageModule module : current) {
            try {
                module.callTick(client);
            } catch (Exception | LinkageError e) {
                Vantage.LOGGER.error("Module '{}' failed while ticking and was disabled", module.id(), e);
                // This goes through the normal disable path, so onDisable and the change hook both
                // run.
                setEnabled(module, false);
            }
        }
    }
}
