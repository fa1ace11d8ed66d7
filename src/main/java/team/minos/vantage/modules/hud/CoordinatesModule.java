/*
 * Publishes the player's X, Y and Z with 0 to 2 decimals, plus an optional second line naming the
 * compass direction taken from the player's yaw. refresh reads the live player on each pass, and
 * direction is a static helper that needs only the yaw.
 */
package team.minos.vantage.modules.hud;

import java.util.Locale;

import net.minecraft.client.Minecraft;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudLine;
import team.minos.vantage.hud.HudModule;

/**
 * Coordinates: player position plus a compass facing line. Values come straight from the vanilla
 * player.
 */
public final class CoordinatesModule extends HudModule {
    /** 45-degree buckets starting at south (0 deg), matching Minecraft's south = +Z convention. */
    private static final String[] DIRECTIONS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    private final Setting<Integer> decimals = register(Setting.integer("decimals", 0, 0, 2));
    private final Setting<Boolean> showDirection = register(Setting.bool("show_direction", true));

    public CoordinatesModule() {
        super("hud_coords", HudAnchor.TOP_LEFT, 2);
    }

    @Override
    protected boolean enabledByDefault() {
        return true;
    }

    @Override
    protected String sampleText() {
        return Texts.tr("vantage.hud.coords", "0", "64", "0");
    }

    /**
     * Cardinal label for a yaw: the compass point the player is facing.
     */
    static String direction(float yaw) {
        // Java's % keeps the sign of the dividend, so adding 360 and taking the modulo again maps
        // any yaw into [0, 360); for example, -90 becomes 270.
        float normalized = ((yaw % 360f) + 360f) % 360f;
        // Rounding picks the nearest 45-degree bucket, and % 8 folds values from 337.5 up (which
        // round to 8) back to S; for example, 270 / 45 = 6 selects "E".
        return Texts.tr("vantage.hud.dir." + DIRECTIONS[Math.round(normalized / 45f) % 8]);
    }

    @Override
    protected void refresh(Minecraft client) {
        int digits = decimals.get();
        // Builds a pattern such as "%.2f" from the decimals setting, and Locale.ROOT keeps the
        // decimal separator a dot.
        String pattern = "%." + digits + "f";
        String coords = Texts.tr("vantage.hud.coords",
                String.format(Locale.ROOT, pattern, client.player.getX()),
                String.format(Locale.ROOT, pattern, client.player.getY()),
                String.format(Locale.ROOT, pattern, client.player.getZ()));
        if (!showDirection.get()) {
            publish(HudLine.of(coords));
            return;
        }
        publish(HudLine.of(coords), HudLine.of(Texts.tr("vantage.hud.facing", direction(client.player.getYRot()))));
    }
}
