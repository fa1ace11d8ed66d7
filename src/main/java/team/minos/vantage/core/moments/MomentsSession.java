/*
 * Holds one recording's start and end wall-clock times plus its markers. The markers are re-sorted
 * by offset on every add, so exporters and index-based removal always see them in time order. An
 * end time of zero marks the session as still running.
 */
package team.minos.vantage.core.moments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One recording: a start time plus the markers made during it, kept sorted by time.
 */
public final class MomentsSession {

    private final String id;
    private final long startMillis;
    private long endMillis;
    private final List<Marker> markers = new ArrayList<>();

    public MomentsSession(String id, long startMillis) {
        this.id = id;
        this.startMillis = startMillis;
    }

    public String id() { return id; }
    public long startMillis() { return startMillis; }
    public long endMillis() { return endMillis; }
    public boolean isActive() { return endMillis == 0L; }

    public void end(long now) {
        if (endMillis == 0L) {
            // Only the first end call counts, and clamping to the start time keeps the duration
            // from going negative.
            endMillis = Math.max(now, startMillis);
        }
    }

    /** For loading a saved session. */
    public void setEndMillis(long endMillis) { this.endMillis = endMillis; }

    public long durationMillis(long now) {
        // While the session is active, it is measured up to the caller's now, e.g. start 1000 and
        // now 4500 give 3500.
        long end = endMillis == 0L ? now : endMillis;
        return Math.max(0L, end - startMillis);
    }

    public void add(Marker marker) {
        markers.add(marker);
        // Collections.sort is stable, so markers with equal offsets keep their insertion order.
        Collections.sort(markers, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.offsetMillis() < b.offsetMillis() ? -1 : a.offsetMillis() > b.offsetMillis() ? 1 : 0;
            }
        });
    }

    /**
     * The index is a position in the sorted list, in the same order that markers() returns.
     */
    public boolean remove(int index) {
        if (index < 0 || index >= markers.size()) {
            return false;
        }
        markers.remove(index);
        return true;
    }

    public List<Marker> markers() { return Collections.unmodifiableList(markers); }
    public int markerCount() { return markers.size(); }
}
