package team.minos.vantage.hud;

import team.minos.vantage.core.module.ModuleManager;
import team.minos.vantage.core.setting.Setting;

/**
 * Built-in starting layouts for the HUD. Every preset first resets all readouts to their default
 * placement; some then change which modules are enabled or move them to other anchors.
 *
 * <p>Positions are changed through the {@code position} anchor a module already owns.
 */
public final class HudPresets {

    /**
     * The order defines the preset index used by apply(): 0, 1 and 2.
     */
    public static final String[] NAMES = { "Classic", "Minimal", "Corners" };

    private HudPresets() {
    }

    /**
     * Sets every module whose id matches. An id with no module is silently ignored. The cast
     * relies on HudModule registering "position" as a HudAnchor choice.
     */
    private static void position(HudManager hud, String moduleId, HudAnchor anchor) {
        for (int i = 0; i < hud.moduleCount(); i++) {
            HudModule module = hud.module(i);
            if (module.id().equals(moduleId)) {
                @SuppressWarnings("unchecked")
                Setting<HudAnchor> setting = (Setting<HudAnchor>) module.setting("position");
                setting.set(anchor);
            }
        }
    }

    /** Applies {@code preset} by index into {@link #NAMES}. */
    public static void apply(int preset, HudManager hud, ModuleManager modules) {
        // Runs for every preset. resetPlacement does not touch enabled state, so Classic and
        // Corners keep the current on/off choices.
        for (int i = 0; i < hud.moduleCount(); i++) {
            hud.module(i).resetPlacement();
        }

        // Any index other than 1 or 2 only performs the reset, the same as Classic.
        if (preset == 1) { // Minimal
            for (int i = 0; i < hud.moduleCount(); i++) {
                HudModule module = hud.module(i);
                // Minimal also disables every other readout, not just repositions them.
                boolean keep = module.id().equals("hud_fps") || module.id().equals("hud_coords");
                modules.setEnabled(module, keep);
            }
        } else if (preset == 2) { // Corners
            position(hud, "hud_fps", HudAnchor.TOP_LEFT);
            position(hud, "hud_ping", HudAnchor.TOP_RIGHT);
            position(hud, "hud_clock", HudAnchor.TOP_CENTER);
            position(hud, "hud_coords", HudAnchor.BOTTOM_LEFT);
            position(hud, "hud_effects", HudAnchor.LEFT);
            position(hud, "hud_durability", HudAnchor.BOTTOM_RIGHT);
            position(hud, "hud_cooldowns", HudAnchor.RIGHT);
        }
        // Classic (0) is the defaults pass above — every module back to its registered anchor.
    }
}
