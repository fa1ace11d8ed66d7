package team.minos.vantage.core.moments;

import team.minos.vantage.core.text.Texts;

/**
 * A marker in a session: its offset from the session start, the real time it was made, the
 * player's position and dimension, and an optional note (empty for none).
 */
public record Marker(
        long offsetMillis,
        long wallMillis,
        double x,
        double y,
        double z,
        String dimension,
        String note) {

    /** The note, or a numbered label when there is none; {@code index} 0 gives "Marker 1". */
    public String label(int index) {
        return note.isEmpty() ? Texts.tr("vantage.moments.marker", index + 1) : note;
    }
}
