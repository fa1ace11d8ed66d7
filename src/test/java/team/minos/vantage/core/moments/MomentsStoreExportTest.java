/*
 * Tests the Moments store on a temporary folder and the exporters on sessions built in memory.
 * Sessions are assembled from markers with fixed coordinates and a wall time that follows each
 * offset. Store tests save sessions, read them back and list or delete them. Export tests compare
 * exact output strings, so any change to number rounding, padding or quoting shows up here.
 */
package team.minos.vantage.core.moments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules jobs 15-17 rest on: the Moments store (round trip, listing, delete), the three export
 * formats and the time formats. No game needed.
 */
class MomentsStoreExportTest {
    @TempDir
    Path dir;

    private static MomentsSession session(String id, long start, Marker... markers) {
        MomentsSession session = new MomentsSession(id, start);
        for (Marker marker : markers) {
            session.add(marker);
        }
        return session;
    }

    /**
     * Wall time is a fixed base plus the offset; x 12.5 and z -3.4 show how coordinates are
     * rounded.
     */
    private static Marker at(long offset, String note) {
        return new Marker(offset, 1_700_000_000_000L + offset, 12.5, 64, -3.4, "minecraft:overworld", note);
    }

    @Test
    void savedSessionsLoadBackWithMarkersInTimeOrder() throws IOException {
        MomentsStore store = new MomentsStore(dir);
        // Markers are added out of time order, and one note holds quotes and characters that JSON
        // writing must escape.
        MomentsSession s = session("s1", 1000, at(9000, "late <&> \"q\""), at(2000, ""));
        s.end(50_000);
        store.save(s);
        // This session is never ended, so it must load as still active.
        store.save(session("live", 2000));

        MomentsSession back = store.load("s1");
        assertEquals(50_000, back.endMillis());
        assertEquals(List.of(at(2000, ""), at(9000, "late <&> \"q\"")), back.markers());
        assertTrue(store.load("live").isActive());
        // Saving goes through a temporary file that must be gone afterwards.
        assertFalse(Files.exists(dir.resolve("s1/session.json.tmp")));
    }

    @Test
    void listIsNewestFirstAndSkipsUnreadableSessions() throws IOException {
        MomentsStore store = new MomentsStore(dir);
        store.save(session("old", 1000));
        store.save(session("new", 3000));
        store.save(session("mid", 2000));
        // One folder holds cut-off JSON and another has no session file at all; list must skip
        // both.
        Files.createDirectories(dir.resolve("broken"));
        Files.writeString(dir.resolve("broken/session.json"), "{\"id\": \"broken\"");
        Files.createDirectories(dir.resolve("empty"));

        // Saved out of start order, listed by start time descending.
        assertEquals(List.of("new", "mid", "old"), store.list().stream().map(MomentsSession::id).toList());
        assertTrue(new MomentsStore(dir.resolve("none")).list().isEmpty());
    }

    @Test
    void deleteRemovesTheSessionFolder() throws IOException {
        MomentsStore store = new MomentsStore(dir);
        store.save(session("gone", 1000, at(5000, "x")));
        assertTrue(store.delete("gone"));
        assertFalse(Files.exists(dir.resolve("gone")));
        assertTrue(store.list().isEmpty());
        // Deleting a session that no longer exists returns false.
        assertFalse(store.delete("gone"));
    }

    @Test
    void chaptersOpenAtZeroSkipTheFirstSecondAndShowHoursOnceReached() {
        // The 500 ms marker falls inside the first second and is dropped in favour of the 0:00
        // Start line; 65,000 ms is 1:05 and 3,725,000 ms is 1 h 2 min 5 s.
        MomentsSession s = session("c", 0, at(500, "early"), at(65_000, "fight"), at(3_725_000, "boss"));
        assertEquals("0:00 Start\n1:05 fight\n1:02:05 boss\n", MomentsExporter.chapters(s));
    }

    @Test
    void textListsExactTimesAndOmitsAnEmptyDimension() {
        // Coordinates round to whole numbers: 12.5 gives 13, -3.4 gives -3, 1.2 gives 1; the empty
        // dimension leaves only the coordinates in the brackets.
        MomentsSession s = session("t", 0, at(61_000, "here"),
                new Marker(3_725_000, 0, 1.2, 2, 3, "", "there"));
        assertEquals("0:01:01  here  (13 64 -3, minecraft:overworld)\n1:02:05  there  (1 2 3)\n",
                MomentsExporter.text(s));
    }

    @Test
    void csvQuotesLabelsAndDimensionsAndTruncatesSeconds() {
        // 1,999 ms gives second 1, not 2; the note's quotes must be doubled and the note as a
        // whole quoted.
        MomentsSession s = session("v", 0, at(1999, "say \"hi\", ok"));
        String[] lines = MomentsExporter.csv(s).split("\n");
        assertEquals("time,seconds,label,x,y,z,dimension,real_time", lines[0]);
        assertEquals("0:00:01,1,\"say \"\"hi\"\", ok\",13,64,-3,\"minecraft:overworld\",1700000001999", lines[1]);
    }

    @Test
    void timeFormatsSwitchAtAnHourAndClampNegatives() {
        // 3,599,999 ms is 59 min 59.999 s, truncated to 59:59; one more millisecond switches to
        // the hour form.
        assertEquals("59:59", TimeFormat.chapter(3_599_999));
        assertEquals("1:00:00", TimeFormat.chapter(3_600_000));
        assertEquals("0:00", TimeFormat.chapter(-5000));
        assertEquals("0:00:00", TimeFormat.hms(-5000));
        // 36,009,999 ms is 10 h 0 min 9.999 s, so the fraction is dropped, not rounded up.
        assertEquals("10:00:09", TimeFormat.hms(36_009_999));
    }
}
