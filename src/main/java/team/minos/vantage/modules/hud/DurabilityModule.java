/*
 * Lists the main-hand item and any worn armour that can take damage, each shown either as an item
 * icon with value text or as a labelled text line, coloured by how much durability is left.
 * refresh checks the slots in hand, head, chest, legs, feet order and builds each line through
 * line, which reads the display, warning, flash and mode settings. iconSize and lineGap also
 * depend on the mode, so switching mode changes the layout as well as the content.
 */
package team.minos.vantage.modules.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudLine;
import team.minos.vantage.hud.HudModule;

/**
 * Durability: the main-hand tool plus the worn armour, as an icon with the item's own durability bar
 * and a percent / raw-value readout. Empty and unbreakable slots are skipped.
 */
public final class DurabilityModule extends HudModule {
    public enum Display { PERCENT, VALUE, BOTH }
    /** ICONS: the item icon with optional bar and text. TEXT: a plain "Name 42%" line, no icon. */
    public enum Mode { ICONS, TEXT }

    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Runs parallel to ARMOR by index, and each entry completes the translation key for that
     * slot's label.
     */
    private static final String[] ARMOR_KEYS = {"head", "chest", "legs", "feet"};
    /** Sentinel for a scan with nothing to draw. */
    private static final HudLine[] NONE = new HudLine[0];

    private final Setting<Mode> mode = register(Setting.choice("mode", Mode.class, Mode.ICONS));
    private final Setting<Boolean> showArmor = register(Setting.bool("show_armor", true));
    private final Setting<Boolean> showHand = register(Setting.bool("show_hand", true));
    private final Setting<Display> display = register(Setting.choice("display", Display.class, Display.PERCENT));
    private final Setting<Boolean> showText = register(Setting.bool("show_text", true));
    private final Setting<Integer> iconSize = register(Setting.integer("icon_size", 16, 8, 32));
    private final Setting<Integer> spacing = register(Setting.integer("spacing", 2, 0, 12));
    private final Setting<Boolean> showBar = register(Setting.bool("show_bar", true));
    private final Setting<Integer> warnBelow = register(Setting.integer("warn_below", 20, 0, 50));
    private final Setting<Boolean> flash = register(Setting.bool("flash", true));

    public DurabilityModule() {
        super("hud_durability", HudAnchor.RIGHT, 10);
    }

    @Override
    protected String sampleText() {
        return Texts.tr("vantage.hud.sample.durability");
    }

    @Override
    protected int iconSize() {
        // Text mode draws no icon, so it reserves no icon slot.
        return mode.get() == Mode.ICONS ? iconSize.get() : 0;
    }

    @Override
    protected int lineGap() {
        // Text mode uses a fixed gap of 1, so the spacing setting only affects icon mode.
        return mode.get() == Mode.ICONS ? spacing.get() : 1;
    }

    private HudLine line(String label, ItemStack stack) {
        int max = stack.getMaxDamage();
        int left = max - stack.getDamageValue();
        // A non-positive max counts as full durability, which avoids dividing by zero. For
        // example, max 250 with 200 damage gives left 50 and fraction 0.2, and the default
        // warn_below of 20 then marks it low.
        float fraction = max <= 0 ? 1f : (float) left / max;
        boolean low = fraction * 100f <= warnBelow.get();
        String value = switch (display.get()) {
            case PERCENT -> Math.round(fraction * 100f) + "%";
            case VALUE -> left + "/" + max;
            case BOTH -> left + "/" + max + " (" + Math.round(fraction * 100f) + "%)";
        };
        // When the item is low and flash is on, the colour switches every 400 ms of wall-clock
        // time between -1 (all bits set, opaque white in ARGB) and the state colour.
        int color = low && flash.get() && (System.currentTimeMillis() / 400) % 2 == 0
                ? -1 : stateColor(0.5f, fraction, 0.2f, 0.1f);
        if (mode.get() == Mode.ICONS) {
            // With show_text off, the icon line gets an empty string, leaving only the icon and
            // the optional bar.
            return HudLine.item(showText.get() ? value : "", color, stack, showBar.get());
        }
        return HudLine.of(label + " " + value, color);
    }

    @Override
    protected void refresh(Minecraft client) {
        List<HudLine> list = new ArrayList<>(5);

        if (showHand.get()) {
            ItemStack hand = client.player.getItemBySlot(EquipmentSlot.MAINHAND);
            // Empty hands and items without durability add no line, so the list holds between 0
            // and 5 entries.
            if (!hand.isEmpty() && hand.isDamageableItem()) {
                list.add(line(Texts.tr("vantage.hud.durability.hand"), hand));
            }
        }
        if (showArmor.get()) {
            for (int i = 0; i < ARMOR.length; i++) {
                ItemStack stack = client.player.getItemBySlot(ARMOR[i]);
                if (!stack.isEmpty() && stack.isDamageableItem()) {
                    list.add(line(Texts.tr("vantage.hud.durability." + ARMOR_KEYS[i]), stack));
                }
            }
        }
        publish(list.isEmpty() ? NONE : list.toArray(new HudLine[0]));
    }
}
