/*
 * Writes each session as pretty-printed JSON in its own folder under the root, reads it back, and
 * lists and deletes those folders. save and load share one field layout: id, start, end, and
 * markers with t, wall, x, y, z, dim and note. load rebuilds the markers through session.add, so
 * time order is restored by sorting. list calls load for every folder that holds a session.json
 * and drops the ones that fail.
 */
package team.minos.vantage.core.moments;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Persists sessions under {@code <root>/<sessionId>/session.json}.
 */
public final class MomentsStore {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * With HTML escaping disabled, characters such as < or & in notes are stored literally instead
     * of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path root;

    public MomentsStore(Path root) {
        this.root = root;
    }

    public Path root() { return root; }

    public Path folderOf(String sessionId) {
        return root.resolve(sessionId);
    }

    /**
     * Saves via a temp file and a move, so a crash mid-write cannot leave a
     * half-written {@code session.json} behind.
     */
    public void save(MomentsSession session) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("id", session.id());
        json.addProperty("start", session.startMillis());
        // An active session is saved with end 0, and load restores that value, so the session
        // reads back as still active.
        json.addProperty("end", session.endMillis());

        JsonArray markers = new JsonArray();
        for (Marker m : session.markers()) {
            JsonObject o = new JsonObject();
            o.addProperty("t", m.offsetMillis());
            o.addProperty("wall", m.wallMillis());
            o.addProperty("x", m.x());
            o.addProperty("y", m.y());
            o.addProperty("z", m.z());
            o.addProperty("dim", m.dimension());
            o.addProperty("note", m.note());
            markers.add(o);
        }
        json.add("markers", markers);

        Path dir = folderOf(session.id());
        Files.createDirectories(dir);
        Path temp = dir.resolve("session.json.tmp");
        Files.write(temp, GSON.toJson(json).getBytes(UTF8));
        // REPLACE_EXISTING lets a re-save overwrite the previous session.json, and the temp file
        // sits in the same folder as the target.
        Files.move(temp, dir.resolve("session.json"), StandardCopyOption.REPLACE_EXISTING);
    }

    public MomentsSession load(String sessionId) throws IOException {
        Path file = folderOf(sessionId).resolve("session.json");
        try (Reader reader = Files.newBufferedReader(file, UTF8)) {
            // Any parse or type failure, such as a missing id or a root that is not an object,
            // throws a RuntimeException that is caught below.
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            MomentsSession session = new MomentsSession(json.get("id").getAsString(), json.get("start").getAsLong());
            // Files without end, wall, dim or note fall back to 0 or an empty string, while t, x,
            // y and z are required.
            session.setEndMillis(json.has("end") ? json.get("end").getAsLong() : 0L);
            if (json.has("markers")) {
                for (JsonElement element : json.getAsJsonArray("markers")) {
                    JsonObject o = element.getAsJsonObject();
                    session.add(new Marker(
                            o.get("t").getAsLong(),
                            o.has("wall") ? o.get("wall").getAsLong() : 0L,
                            o.get("x").getAsDouble(),
                            o.get("y").getAsDouble(),
                            o.get("z").getAsDouble(),
                            o.has("dim") ? o.get("dim").getAsString() : "",
                            o.has("note") ? o.get("note").getAsString() : ""));
                }
            }
            return session;
        } catch (RuntimeException e) {
            // A corrupt file is reported as an IOException rather than crashing the caller.
            throw new IOException("Unreadable session " + sessionId, e);
        }
    }

    /** Every readable session, newest first. */
    public List<MomentsSession> list() {
        List<MomentsSession> result = new ArrayList<>();
        // A missing root yields an empty list rather than an error.
        if (!Files.isDirectory(root)) {
            return result;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(root)) {
            for (Path dir : stream) {
                // Folders without a session.json, and plain files in the root, are skipped.
                if (!Files.isRegularFile(dir.resolve("session.json"))) {
                    continue;
                }
                try {
                    // The folder name serves as the id used for loading, while the loaded session
                    // takes its own id from the JSON.
                    result.add(load(dir.getFileName().toString()));
                } catch (IOException ignored) {
                    // Skip unreadable sessions rather than failing the whole list.
                }
            }
        } catch (IOException e) {
            // If directory listing fails partway, the sessions read so far are returned unsorted.
            return result;
        }
        Collections.sort(result, new Comparator<MomentsSession>() {
            @Override
            public int compare(MomentsSession a, MomentsSession b) {
                // The reversed comparison puts larger start times first, e.g. starts of 2000 and
                // 5000 are listed as 5000 and then 2000.
                return a.startMillis() < b.startMillis() ? 1 : a.startMillis() > b.startMillis() ? -1 : 0;
            }
        });
        return result;
    }

    /** Removes a session folder and its files. Returns whether the folder was removed. */
    public boolean delete(String sessionId) {
        Path dir = folderOf(sessionId);
        if (!Files.isDirectory(dir)) {
            return false;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path file : stream) {
                // Only direct entries are deleted, so a non-empty subfolder makes deleteIfExists
                // throw, which ends the loop.
                Files.deleteIfExists(file);
            }
            Files.deleteIfExists(dir);
            return true;
        } catch (IOException e) {
            // On failure some files may already be gone even though false is returned.
            return false;
        }
    }
}
