/*
 * Answers the Texts lookups from the game's language files: I18n.exists tells whether a key has a
 * translation, and I18n.get formats it with the arguments.
 */
package team.minos.vantage.core.util;

import net.minecraft.client.resources.language.I18n;

import team.minos.vantage.core.text.Texts;

/** The {@link Texts.Backend} over the game's language files. */
public final class McTexts implements Texts.Backend {

    @Override
    public boolean has(String key) {
        return I18n.exists(key);
    }

    @Override
    public String get(String key, Object... args) {
        return I18n.get(key, args);
    }
}
