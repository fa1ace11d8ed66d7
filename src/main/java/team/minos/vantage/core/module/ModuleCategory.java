/*
 * Top-level module groups; each constant's display name is looked up from a translation key built
 * from the constant's exact name.
 */
package team.minos.vantage.core.module;

import team.minos.vantage.core.text.Texts;

/** Top-level grouping of modules. */
public enum ModuleCategory {
    HUD,
    WORLD,
    EFFECTS,
    CAMERA,
    NAVIGATION,
    NOTIFICATIONS,
    SOUNDS,
    APPEARANCE,
    LABS,
    DEBUG;

    /** Translated group name. */
    public String displayName() {
        // Uses name(), so renaming a constant changes its key, e.g. HUD reads
        // vantage.category.HUD.
        return Texts.tr("vantage.category." + name());
    }
}
