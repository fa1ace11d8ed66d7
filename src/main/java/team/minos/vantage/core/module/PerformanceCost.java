package team.minos.vantage.core.module;

import team.minos.vantage.core.text.Texts;

/** Self-reported estimate of what a module costs while running. */
public enum PerformanceCost {
    LIGHT,
    MEDIUM,
    HEAVY;

    /** Translated label. */
    public String displayName() {
        // The key uses the constant name, e.g. vantage.cost.HEAVY, so renames change the key.
        return Texts.tr("vantage.cost." + name());
    }
}
