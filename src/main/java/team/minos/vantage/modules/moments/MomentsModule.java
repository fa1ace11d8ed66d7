package team.minos.vantage.modules.moments;

import net.minecraft.client.Minecraft;

import team.minos.vantage.core.VantageCore;
import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.PerformanceCost;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.moments.Marker;
import team.minos.vantage.core.moments.TimeFormat;
import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.core.util.Messages;
import team.minos.vantage.moments.MomentsService;
import team.minos.vantage.ui.MarkerNoteScreen;
import team.minos.vantage.ui.MomentsScreen;

/**
 * Front door for the Moments session manager. It owns feedback and the settings; the actual
 * recording state lives in {@link MomentsService}.
 *
 * <p>A second start is ignored by the service, and a marker without a session only reports that no
 * session is running.
 */
public final class MomentsModule extends VantageModule {

	public enum Feedback {
		CHAT,
		OFF
	}

	private final Setting<Feedback> feedback = register(Setting.choice("feedback", Feedback.class, Feedback.CHAT));
	private final Setting<Double> shift = register(Setting.decimal("time_shift", 0.0, -30.0, 30.0));
	private final Setting<Boolean> autoExport = register(Setting.bool("auto_export", true));

	private final MomentsService service;
	private final VantageCore core;

	public MomentsModule(VantageCore core, MomentsService service) {
		super("moments", ModuleCategory.CAMERA, PerformanceCost.LIGHT);
		this.core = core;
		this.service = service;
		// The service keeps its own flag. This listener and onEnable keep it in step with the
		// setting.
		autoExport.addListener(service::setAutoExport);
	}

	@Override
	protected boolean enabledByDefault() {
		return true;
	}

	@Override
	protected void onEnable() {
		service.setAutoExport(autoExport.get());
	}

	public MomentsService service() {
		return service;
	}

	// ------------------------------------------------------------------ feedback

	private void say(Minecraft client, String text) {
		if (feedback.get() == Feedback.CHAT) {
			Messages.chat(client, text);
		}
	}

	// ------------------------------------------------------------------ actions

	/** Starts a session, or stops the running one — the same key does both. */
	public void toggleSession(Minecraft client) {
		// A disabled module ignores the key entirely, with no message.
		if (!isEnabled()) {
			return;
		}
		if (service.isActive()) {
			// Taken before stopping so the message reports the session that just ended.
			int count = service.markerCount();
			service.stop();
			say(client, Texts.tr("vantage.moments.msg.stopped", count, service.rootFolder()));
		} else {
			service.start();
			say(client, Texts.tr("vantage.moments.msg.started"));
		}
	}

	/**
	 * Drops a marker at the current position and moment. A note is optional; an empty string means
	 * "no note". Only reports when no session is running.
	 */
	public void placeMarker(Minecraft client, String note) {
		if (!isEnabled()) {
			return;
		}
		if (!service.isActive()) {
			say(client, Texts.tr("vantage.moments.msg.no_session"));
			return;
		}

		// The shift setting is in seconds. Example: −2.5 becomes −2500 ms added to the marker's
		// offset.
		Marker marker = service.mark(client, note, Math.round(shift.get() * 1000));
		// A null marker means the session was no longer active, so nothing is reported.
		if (marker != null) {
			say(client, marker.note().isEmpty()
					? Texts.tr("vantage.moments.msg.marker", service.markerCount(), TimeFormat.hms(marker.offsetMillis()))
					: Texts.tr("vantage.moments.msg.marker_note", service.markerCount(),
					TimeFormat.hms(marker.offsetMillis()), marker.note()));
		}
	}

	/** Opens the note prompt for a new marker; only reports when no session is running. */
	public void askNote(Minecraft client) {
		// Needs a player in the world before opening a screen.
		if (!isEnabled() || client.player == null) {
			return;
		}
		if (!service.isActive()) {
			say(client, Texts.tr("vantage.moments.msg.no_session"));
			return;
		}
		client.gui.setScreen(new MarkerNoteScreen(core, this));
	}

	public void openTimeline(Minecraft client) {
		// Only opens over the game itself, never on top of another screen.
		if (client.player == null || client.gui.screen() != null) {
			return;
		}
		client.gui.setScreen(new MomentsScreen(core, null));
	}
}
