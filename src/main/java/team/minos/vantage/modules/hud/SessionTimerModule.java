package team.minos.vantage.modules.hud;

import net.minecraft.client.Minecraft;

import team.minos.vantage.core.VantageCore;
import team.minos.vantage.core.moments.TimeFormat;
import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudLine;
import team.minos.vantage.hud.HudModule;
import team.minos.vantage.moments.MomentsService;

/**
 * While a Moments recording is running, shows how long it has been going and how many markers have
 * been laid down; publishes no lines otherwise.
 */
public final class SessionTimerModule extends HudModule {

	/**
	 * Shared zero-length array. Publishing it clears the module's lines while no recording runs.
	 */
	private static final HudLine[] NONE = new HudLine[0];

	private final Setting<Boolean> showCount = register(Setting.bool("show_count", true));

	public SessionTimerModule() {
		super("hud_session", HudAnchor.TOP_RIGHT, 5);
	}

	@Override
	protected String sampleText() {
		return Texts.tr("vantage.hud.rec.count", "0:12:34", 5);
	}

	@Override
	protected void refresh(Minecraft client) {
		VantageCore core = VantageCore.get();
		// The core may be null, and so may its moments service. Both count as "not recording".
		MomentsService moments = core == null ? null : core.moments();
		if (moments == null || !moments.isActive()) {
			publish(NONE);
			return;
		}

		// Read fresh on each refresh, every 5 ticks, so the clock advances while recording.
		String elapsed = TimeFormat.hms(moments.elapsedMillis());
		String text = showCount.get()
				? Texts.tr("vantage.hud.rec.count", elapsed, moments.markerCount())
				: Texts.tr("vantage.hud.rec", elapsed);
		// Red-orange while recording.
		publish(HudLine.of(text, 0xFFE5604F));
	}
}
