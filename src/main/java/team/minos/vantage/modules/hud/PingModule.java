/*
 * Publishes one HUD line with the server ping on each refresh, tinted by ping band unless
 * colouring is off; a negative reading publishes a fallback line instead.
 */
package team.minos.vantage.modules.hud;

import net.minecraft.client.Minecraft;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.core.util.McCompat;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudLine;
import team.minos.vantage.hud.HudModule;

/** Shows the round-trip ping to the server. */
public final class PingModule extends HudModule {

	private static final int INTERVAL = 20;

	private final Setting<Boolean> colorByValue = register(Setting.bool("color_by_value", true));

	public PingModule() {
		super("hud_ping", HudAnchor.TOP_LEFT, INTERVAL);
	}

	@Override
	protected String sampleText() {
		return Texts.tr("vantage.hud.ping", 23);
	}

	@Override
	protected void refresh(Minecraft client) {
		int ping = McCompat.ping(client);
		// Any negative ping counts as no reading, so the untinted fallback line is shown.
		if (ping < 0) {
			publish(HudLine.of(Texts.tr("vantage.hud.ping.none")));
			return;
		}

		// Bands are tested in order, so 120 passes 80, stays under 150 and takes the second
		// colour; 300 and above take the last.
		int color = ping < 80 ? 0xFF55E08A
				: ping < 150 ? 0xFFF0C050
				: ping < 300 ? 0xFFF08A4C
				: 0xFFE5604F;
		publish(colorByValue.get()
				? HudLine.of(Texts.tr("vantage.hud.ping", ping), color)
				: HudLine.of(Texts.tr("vantage.hud.ping", ping)));
	}
}
