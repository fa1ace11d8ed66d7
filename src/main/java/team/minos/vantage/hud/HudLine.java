package team.minos.vantage.hud;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * A resolved HUD line: text with an optional tint, an optional icon - either
 * an {@link ItemStack} or a GUI sprite - plus whether the item shows its
 * decorations.
 */
public record HudLine(
        String text,
        int color,
        ItemStack stack,
        Identifier sprite,
        boolean decorations) {

    /** A text-only line. */
    public static HudLine of(String text) {
        // Colour 0 and no icon.
        return new HudLine(text, 0, null, null, false);
    }

    /** A text line tinted with an ARGB colour. */
    public static HudLine of(String text, int color) {
        return new HudLine(text, color, null, null, false);
    }

    /** A line with an item icon. */
    public static HudLine item(String text, int color, ItemStack stack, boolean decorations) {
        return new HudLine(text, color, stack, null, decorations);
    }

    /** A line with a GUI sprite icon. */
    public static HudLine sprite(String text, int color, Identifier sprite) {
        return new HudLine(text, color, null, sprite, false);
    }

    public boolean hasIcon() {
        // An empty ItemStack counts as no icon.
        return (stack != null && !stack.isEmpty()) || sprite != null;
    }
}
