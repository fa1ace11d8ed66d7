package team.minos.vantage.moments;

import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import team.minos.vantage.Vantage;
import team.minos.vantage.core.moments.Marker;
import team.minos.vantage.core.moments.MomentsExporter;
import team.minos.vantage.core.moments.MomentsSession;
import team.minos.vantage.core.moments.MomentsStore;

/**
 * Owns at most one active {@link MomentsSession} and keeps it on disk as it grows.
 *
 * <p>The module is a thin shell over this; the state machine is here so it can be reached without
 * a reference to a particular module instance.
 */
public final class MomentsService {

	private final MomentsStore store;
	private MomentsSession current;
	private boolean autoExport = true;

	public MomentsService() {
		this.store = new MomentsStore(FabricLoader.getInstance().getGameDir()
				.resolve("vantage").resolve("moments"));
	}

	public MomentsStore store() {
		return store;
	}

	public Path rootFolder() {
		return store.root();
	}

	public void setAutoExport(boolean autoExport) {
		this.autoExport = autoExport;
	}

	public boolean isActive() {
		// A stopped session stays in current but no longer counts as active.
		return current != null && current.isActive();
	}

	public MomentsSession current() {
		return current;
	}

	public long elapsedMillis() {
		return current == null ? 0 : current.durationMillis(System.currentTimeMillis());
	}

	public int markerCount() {
		return current == null ? 0 : current.markerCount();
	}

	// ------------------------------------------------------------------ state machine

	/** Starts a session; does nothing if one is already running. */
	public void start() {
		if (isActive()) {
			return;
		}
		long now = System.currentTimeMillis();
		// The id is the local start time to the second.
		String id = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(now));
		current = new MomentsSession(id, now);
		// Written at once so the session exists on disk even before its first marker.
		persist();
	}

	/** Stops the active session; does nothing if there is none. */
	public void stop() {
		if (!isActive()) {
			return;
		}
		// The end time is set and saved before any export, so the export sees the finished
		// session.
		current.end(System.currentTimeMillis());
		persist();
		if (autoExport) {
			exportSession(current);
		}
	}

	/** Finalises whatever session was in flight. */
	public void shutdown() {
		stop();
	}

	// ------------------------------------------------------------------ markers

	/**
	 * Drops a marker at the player's current position and moment. Returns null when there is no
	 * active session — the caller must treat that as "do nothing", not as an error.
	 */
	public Marker mark(Minecraft client, String note, long shiftMillis) {
		if (!isActive()) {
			return null;
		}
		long now = System.currentTimeMillis();
		double x = 0;
		double y = 0;
		double z = 0;
		// Without a player the marker is placed at 0, 0, 0.
		if (client.player != null) {
			x = client.player.getX();
			y = client.player.getY();
			z = client.player.getZ();
		}
		// Example: start 10000, now 70000, shift −5000 gives an offset of 55000. A shift larger
		// than the elapsed time gives a negative offset.
		Marker marker = new Marker(now - current.startMillis() + shiftMillis, now, x, y, z,
				dimension(client), note);
		current.add(marker);
		persist();
		return marker;
	}

	public boolean removeMarker(MomentsSession session, int index) {
		boolean removed = session.remove(index);
		if (removed) {
			save(session);
		}
		return removed;
	}

	// ------------------------------------------------------------------ history

	/** Stored sessions; the live one is put first so it shows immediately. */
	public List<MomentsSession> sessions() {
		List<MomentsSession> list = store.list();
		if (current != null) {
			// Replace any stored copy of the live session with the live one.
			list.removeIf(s -> s.id().equals(current.id()));
			// The live session, active or just stopped, always heads the list.
			list.add(0, current);
		}
		return list;
	}

	public boolean deleteSession(MomentsSession session) {
		// Deleting the live session discards it without stopping, so it is never exported.
		if (session == current) {
			current = null;
		}
		return store.delete(session.id());
	}

	/** Saves and exports a session. */
	public boolean exportSession(MomentsSession session) {
		try {
			store.save(session);
			MomentsExporter.export(session, store.folderOf(session.id()));
			return true;
		} catch (IOException e) {
			Vantage.LOGGER.error("Could not export session {}", session.id(), e);
			return false;
		}
	}

	private void persist() {
		if (current != null) {
			save(current);
		}
	}

	private void save(MomentsSession session) {
		try {
			store.save(session);
		} catch (IOException e) {
			Vantage.LOGGER.error("Could not save session {}", session.id(), e);
		}
	}

	private static String dimension(Minecraft client) {
		try {
			// An empty dimension stands for "unknown": no level, or the lookup threw.
			return client.level == null ? "" : String.valueOf(client.level.dimension().identifier());
		} catch (RuntimeException ignored) {
			return "";
		}
	}
}
