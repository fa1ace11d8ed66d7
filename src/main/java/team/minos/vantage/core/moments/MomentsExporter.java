/*
 * Turns a session's time-sorted markers into three text forms (chapter lines, a readable run-log
 * and CSV rows), then writes each one as a UTF-8 file. Every format walks the markers by index and
 * passes that index to label(i), so numbering follows list order. Times are formatted through
 * TimeFormat.
 */
package team.minos.vantage.core.moments;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/** Exports a session as YouTube chapters, a readable list, and a CSV. */
public final class MomentsExporter {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private MomentsExporter() {
    }

    /** YouTube description chapters, starting with a 0:00 entry. */
    public static String chapters(MomentsSession session) {
        StringBuilder out = new StringBuilder("0:00 Start\n");
        List<Marker> markers = session.markers();
        for (int i = 0; i < markers.size(); i++) {
            Marker marker = markers.get(i);
            // Markers within the first second would collide with the opening chapter and are skipped.
            if (marker.offsetMillis() < 1000L) {
                continue;
            }
            // chapter switches to H:MM:SS from 3600 seconds on, e.g. 65000 ms gives 1:05 and
            // 3725000 ms gives 1:02:05.
            out.append(TimeFormat.chapter(marker.offsetMillis())).append(' ').append(marker.label(i)).append('\n');
        }
        return out.toString();
    }

    /** A human run-log with exact times and coordinates. */
    public static String text(MomentsSession session) {
        StringBuilder out = new StringBuilder();
        List<Marker> markers = session.markers();
        for (int i = 0; i < markers.size(); i++) {
            Marker m = markers.get(i);
            out.append(TimeFormat.hms(m.offsetMillis())).append("  ").append(m.label(i))
                    .append("  (").append(coord(m.x())).append(' ').append(coord(m.y())).append(' ')
                    .append(coord(m.z()));
            // An empty dimension leaves the parentheses holding only the three rounded
            // coordinates.
            if (!m.dimension().isEmpty()) {
                out.append(", ").append(m.dimension());
            }
            out.append(")\n");
        }
        return out.toString();
    }

    /** Spreadsheet-friendly timeline. */
    public static String csv(MomentsSession session) {
        StringBuilder out = new StringBuilder("time,seconds,label,x,y,z,dimension,real_time\n");
        List<Marker> markers = session.markers();
        for (int i = 0; i < markers.size(); i++) {
            Marker m = markers.get(i);
            // The seconds column is the offset truncated by integer division, e.g. 61999 ms gives
            // 61, and real_time is the raw wall-clock millis.
            out.append(TimeFormat.hms(m.offsetMillis())).append(',')
                    .append(m.offsetMillis() / 1000L).append(',')
                    .append(quote(m.label(i))).append(',')
                    .append(coord(m.x())).append(',').append(coord(m.y())).append(',').append(coord(m.z()))
                    .append(',').append(quote(m.dimension())).append(',')
                    .append(m.wallMillis()).append('\n');
        }
        return out.toString();
    }

    /** Exports all three formats into the given folder. */
    public static void export(MomentsSession session, Path dir) throws IOException {
        // Missing parent folders are created first. Each write replaces any existing file of the
        // same name, and an IOException stops the remaining writes.
        Files.createDirectories(dir);
        Files.write(dir.resolve("chapters.txt"), chapters(session).getBytes(UTF8));
        Files.write(dir.resolve("markers.txt"), text(session).getBytes(UTF8));
        Files.write(dir.resolve("markers.csv"), csv(session).getBytes(UTF8));
    }

    private static String coord(double value) {
        // Rounds to a whole number with Locale.ROOT so the output does not depend on the system
        // locale, e.g. 12.5 gives 13.
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static String quote(String value) {
        // Doubles any inner quotes and wraps the whole value in quotes, so commas and quotes stay
        // inside one CSV field, e.g. say "hi" becomes "say ""hi""".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
