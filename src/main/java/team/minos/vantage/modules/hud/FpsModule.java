/*
 * Shows the frame rate reported by McCompat.fps as one HUD line, with a translated not-available
 * text in place of the number when that value is negative.
 */
package team.minos.vantage.modules.hud;

import net.minecraft.client.Minecraft;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.core.util.McCompat;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudLine;
import team.minos.vantage.hud.HudModule;

/** Frame rate, optionally colored by value. The count comes from {@link McCompat}. */
public final class FpsModule extends HudModule {
    private final Setting<Boolean> colorByValue = register(Setting.bool("color_by_value", true));

    public FpsModule() {
        super("hud_fps", HudAnchor.TOP_LEFT, 10);
    }

    @Override
    protected boolean enabledByDefault() {
        return true;
    }

    @Override
    protected void refresh(Minecraft client) {
        int fps = McCompat.fps(client);
        if (fps < 0) {
            publish(HudLine.of(Texts.tr("vantage.hud.fps", Texts.tr("vantage.hud.na"))));
            return;
        }

        // With color_by_value on, the colour comes from stateColor with the values 60, 30 and 15;
        // otherwise the line is built without an explicit colour.
        publish(colorByValue.get()
                ? HudLine.of(Texts.tr("vantage.hud.fps", fps), stateColor(60f, fps, 30f, 15f))
                : HudLine.of(Texts.tr("vantage.hud.fps", fps)));
    }
}
