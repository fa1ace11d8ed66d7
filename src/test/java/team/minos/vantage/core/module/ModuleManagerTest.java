/*
 * Checks that a module whose enable, disable or tick throws ends up off without affecting the
 * others or the manager. Probe counts its disable and tick calls and throws at whichever step its
 * flags select. A counter wired to the change hook shows when the manager reports a change. The
 * last test checks that registering a second module under the same id fails and keeps the first.
 */
package team.minos.vantage.core.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Module fault isolation (jobs 1 and 5 rest on it): a broken module stays off and cannot take others down. */
class ModuleManagerTest {
    private ModuleManager manager;
    /**
     * Incremented by the change hook set in setUp.
     */
    private int changes;

    /** A module that counts its calls and throws where told to. */
    static final class Probe extends VantageModule {
        boolean failEnable;
        boolean failDisable;
        boolean failTick;
        int disables;
        int ticks;

        Probe(String id) {
            super(id, "Probe", "", ModuleCategory.DEBUG, PerformanceCost.LIGHT);
        }

        @Override
        protected void onEnable() {
            if (failEnable) {
                throw new IllegalStateException("enable");
            }
        }

        @Override
        protected void onDisable() {
            // Counted before the throw, so a failing disable still shows up in the count.
            disables++;
            if (failDisable) {
                throw new IllegalStateException("disable");
            }
        }

        @Override
        protected boolean wantsTick() {
            // Without this the manager would not tick the probe and the tick tests would prove
            // nothing.
            return true;
        }

        @Override
        protected void onTick(Minecraft client) {
            ticks++;
            if (failTick) {
                throw new IllegalStateException("tick");
            }
        }
    }

    @BeforeEach
    void setUp() {
        manager = new ModuleManager();
        manager.setChangeHook(() -> changes++);
    }

    private Probe register(String id) {
        Probe probe = new Probe(id);
        manager.register(probe);
        return probe;
    }

    @Test
    void throwingEnableKeepsTheModuleOffAndRunsItsDisable() {
        Probe probe = register("probe");
        probe.failEnable = true;
        // setEnabled reports the failure by returning false.
        assertFalse(manager.setEnabled(probe, true));
        assertFalse(probe.isEnabled());
        // The failed enable is followed by one disable call.
        assertEquals(1, probe.disables);
        // A failed enable does not fire the change hook.
        assertEquals(0, changes);
        // Null is passed as the client; Probe ignores it.
        manager.tick(null);
        assertEquals(0, probe.ticks);
    }

    @Test
    void throwingDisableStillLeavesTheModuleOff() {
        Probe probe = register("probe");
        manager.setEnabled(probe, true);
        probe.failDisable = true;
        // The module is reported as switched off even though its disable threw.
        assertTrue(manager.setEnabled(probe, false));
        assertFalse(probe.isEnabled());
        manager.tick(null);
        assertEquals(0, probe.ticks);
    }

    @Test
    void throwingTickDisablesOnlyThatModule() {
        Probe broken = register("broken");
        Probe healthy = register("healthy");
        manager.setEnabled(broken, true);
        manager.setEnabled(healthy, true);
        broken.failTick = true;
        // Reset because the two enables above each fired the hook.
        changes = 0;
        manager.tick(null);
        assertFalse(broken.isEnabled());
        assertEquals(1, broken.disables);
        // Switching off the broken module fires the hook once.
        assertEquals(1, changes);
        manager.tick(null);
        // The broken module is skipped on the second tick while the healthy one runs both times.
        assertEquals(1, broken.ticks);
        assertEquals(2, healthy.ticks);
    }

    @Test
    void duplicateIdIsRejectedAndTheFirstModuleKept() {
        Probe first = register("same");
        assertThrows(IllegalArgumentException.class, () -> manager.register(new Probe("same")));
        assertEquals(1, manager.all().size());
        assertSame(first, manager.get("same").orElseThrow());
    }
}
