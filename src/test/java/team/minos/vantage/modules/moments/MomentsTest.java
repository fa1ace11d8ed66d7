/*
 * Drives the Moments service with the keys bound in the static block: 83 for the session, 77 for a
 * marker, 78 for a note and 84 for the screen. Tests read the chat lines returned by Game.run and
 * the files in the live session's folder, which is found from the store by the current session id.
 * The AfterEach closes any screen, moves the player back and, if a session exists, stops and
 * deletes it. Settings changed by a test are reset in finally so they do not carry over to the
 * next test.
 */
package team.minos.vantage.modules.moments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.moments.MomentsService;

/**
 * Jobs 15-17: Moments recording with its session key and exports, the marker and note keys, and
 * the Moments screen (list with the live session first, markers of a picked session, marker
 * delete, export, two-click session delete). A stored session that starts later than the live one
 * (dated 2099) is written before the game starts, so only the live-first rule puts the live one on top.
 */
class MomentsTest {
    /**
     * The stored session's folder. momentsScreenManagesSessions edits and finally deletes it.
     */
    private static final Path OLD;

    static {
        OLD = Game.dir().resolve("vantage/moments/2099-01-01_00-00-00");
        try {
            Files.createDirectories(OLD);
            Files.writeString(OLD.resolve("session.json"), "{\"id\":\"2099-01-01_00-00-00\",\"start\":4070908800000,"
                    + "\"end\":4070908860000,\"markers\":[{\"t\":1000,\"x\":1,\"y\":2,\"z\":3,\"note\":\"alpha\"},"
                    + "{\"t\":2000,\"x\":1,\"y\":2,\"z\":3,\"note\":\"beta\"}]}");
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions, so any write failure is
            // rethrown unchecked and stops the class from loading.
            throw new IllegalStateException(e);
        }
        Game.run("bind key.vantage.moments.session 83", "bind key.vantage.moments.marker 77",
                "bind key.vantage.moments.note 78", "bind key.vantage.moments.timeline 84");
    }

    private static MomentsService service() {
        return Game.core().moments();
    }

    /**
     * Needs a current session: it reads current().id() without a null check.
     */
    private static Path live() {
        return service().store().folderOf(service().current().id());
    }

    @AfterEach
    void stop() {
        Game.run("key 256", "tp 0 64 0");
        if (service().current() != null) {
            // Ids are start times to the second: clear the folder for the next test's session.
            service().stop();
            // After stop, current() still returns the stopped session, so it can be passed on for
            // deletion.
            service().deleteSession(service().current());
        }
    }

    @Test
    void sessionKeyRecordsAndExportsOnStop() {
        assertTrue(Game.run("key 83", "tick 1").contains("[CHAT] Moments: session started."));
        Path folder = live();
        assertTrue(Files.isRegularFile(folder.resolve("session.json")));
        // markers.csv is written by the export when the session stops, not when it starts.
        assertFalse(Files.exists(folder.resolve("markers.csv")));
        String out = Game.run("key 83", "tick 1");
        // The stop message reports the marker count and the root folder.
        assertTrue(out.contains("[CHAT] Moments: session stopped. Markers: 0, saved in " + service().rootFolder()), out);
        for (String file : new String[] {"chapters.txt", "markers.txt", "markers.csv"}) {
            assertTrue(Files.isRegularFile(folder.resolve(file)), file);
        }
    }

    @Test
    void feedbackOffAndAutoExportOff() throws Exception {
        VantageModule module = Game.core().modules().get("moments").orElseThrow();
        module.setting("feedback").setAny(MomentsModule.Feedback.OFF);
        module.setting("auto_export").setAny(false);
        try {
            // With feedback OFF, the start, the marker and the stop produce no chat lines at all.
            String out = Game.run("key 83", "tick 1", "key 77", "tick 1");
            Path folder = live();
            out += Game.run("key 83", "tick 1");
            assertFalse(out.contains("[CHAT]"), out);
            assertEquals(1, service().markerCount());
            // The end time is still written on stop even when auto export is off, so "end": 0 is
            // gone.
            assertFalse(Files.readString(folder.resolve("session.json")).contains("\"end\": 0"));
            assertFalse(Files.exists(folder.resolve("markers.csv")));
        } finally {
            module.setting("feedback").reset();
            module.setting("auto_export").reset();
        }
    }

    @Test
    void markerAndNoteKeys() throws Exception {
        assertTrue(Game.run("key 77", "tick 1").contains("[CHAT] Moments: no session is running."));
        // With no session, the note key opens no screen and only reports the error.
        assertTrue(Game.run("key 78", "tick 1", "frame").contains("no session is running.\nscreen: none"));
        Game.run("key 83", "tick 1", "tp 10 70 -3");
        // Markers are numbered from 1, and their time is counted from the start of the session.
        assertTrue(Game.run("key 77", "tick 1").contains("[CHAT] Moments: marker 1 at 0:00:00"));
        assertTrue(Files.readString(live().resolve("session.json")).contains("\"x\": 10.0"));
        Game.run("key 78", "tick 1", "type hello there");
        // Save stores the note as a marker and closes the screen.
        Game.clickText("Save", 0);
        assertTrue(Game.run("frame").startsWith("screen: none"));
        // Both Escape and Cancel discard the typed note, which leaves two markers.
        Game.run("key 78", "tick 1", "type lost", "key 256");
        Game.run("key 78", "tick 1", "type lost too");
        Game.clickText("Cancel", 0);
        assertEquals(2, service().markerCount());
        assertTrue(Files.readString(live().resolve("session.json")).contains("\"note\": \"hello there\""));
        Game.core().modules().get("moments").orElseThrow().setting("time_shift").setAny(5.0);
        try {
            // A time_shift of 5.0 moves the third marker's reported time to 0:00:05.
            assertTrue(Game.run("key 77", "tick 1").contains("[CHAT] Moments: marker 3 at 0:00:05"));
        } finally {
            Game.core().modules().get("moments").orElseThrow().setting("time_shift").reset();
        }
    }

    @Test
    void momentsScreenManagesSessions() throws Exception {
        Game.run("key 83", "tick 1", "key 84", "tick 1");
        String rows = Game.screenText();
        // The live row starts with "● " and shows the id without its first five characters, with
        // the underscore turned into a space. live > 0 also proves the row was found.
        int live = rows.indexOf("\n● " + service().current().id().substring(5).replace('_', ' '));
        assertTrue(live > 0 && live < rows.indexOf("\n01-01 00-00-00"), "live session first\n" + rows);
        Game.clickText("01-01 00-00-00", 0);
        assertTrue(Game.screenText().contains("alpha\n"));
        // The marker is deleted from session.json at once, as the file read just after shows.
        Game.clickText("x", 0); // delete the first marker
        String file = Files.readString(OLD.resolve("session.json"));
        assertTrue(!file.contains("alpha") && file.contains("beta"), file);
        Game.clickText("Export", 0);
        assertTrue(Files.isRegularFile(OLD.resolve("markers.csv")));
        assertTrue(Game.screenText().contains("Exported to "));
        // The first click only arms the delete, and the folder stays until "Click again" is
        // pressed.
        Game.clickText("Delete", 0);
        assertTrue(Files.isDirectory(OLD));
        Game.clickText("Click again", 0);
        assertFalse(Files.exists(OLD));
        // Escape closes the Moments screen.
        assertTrue(Game.run("key 256", "frame").startsWith("screen: none"));
    }
}
