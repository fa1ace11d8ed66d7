/*
 * Holds interface preferences as five Setting objects, plus session fields for favourite module
 * ids, the last page and the window rectangle, and saves them all under the "ui" key. setDirtyHook
 * hands one Runnable to every setting and keeps it for the session fields. The session setters run
 * it only on a real change, while toggleFavorite and touch run it on every call. toJson writes
 * each setting under its id, then favorites, last_page and a window object. fromJson reads the
 * same keys back, skipping absent ones, clamping window values and falling back to the unset
 * rectangle when the window object is malformed.
 */
package team.minos.vantage.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import team.minos.vantage.core.config.ConfigSection;
import team.minos.vantage.core.setting.Setting;

/**
 * Interface preferences and session state. Favourites, the last page and the window rect
 * are remembered.
 */
public final class UiState implements ConfigSection {

    public enum ThemeId {
        DARK_MINIMAL, SOFT_GLASS;

        /**
         * SOFT_GLASS maps to its own theme, and every other constant falls back to the dark theme.
         */
        public Theme theme() {
            return this == SOFT_GLASS ? Theme.SOFT_GLASS : Theme.DARK_MINIMAL;
        }
    }

    public final Setting<ThemeId> themeId = Setting.choice("theme", ThemeId.class, ThemeId.DARK_MINIMAL);
    public final Setting<Integer> accent = Setting.color("accent_color", 0xFF5B9DFF);
    public final Setting<Boolean> showAdvanced = Setting.bool("show_advanced", false);
    /** Editor interactions, hidden from the settings list. */
    public final Setting<Boolean> editorSnap = Setting.bool("editor_snap", true).hidden();

    public final Setting<Boolean> editorGrid = Setting.bool("editor_grid", false).hidden();

    private final Set<String> favorites = new LinkedHashSet<>();
    /**
     * Together with a zero width and height, -1 for x and y is the unset rectangle that
     * resetWindow writes and that fromJson falls back to.
     */
    private int windowX = -1;
    private int windowY = -1;
    private int windowW, windowH;
    private String lastPage = "ALL";
    /**
     * A no-op default lets the setters and touch run the hook safely before setDirtyHook is ever
     * called.
     */
    private Runnable dirtyHook = () -> {};

    /** Wires every preference so any change triggers the dirty hook. */
    public void setDirtyHook(Runnable hook) {
        // A null hook becomes a no-op, so the settings and the session fields all share one
        // non-null Runnable, and a later call replaces it on all five.
        this.dirtyHook = hook == null ? () -> {} : hook;
        themeId.setChangeHook(this.dirtyHook);
        accent.setChangeHook(this.dirtyHook);
        showAdvanced.setChangeHook(this.dirtyHook);
        editorSnap.setChangeHook(this.dirtyHook);
        editorGrid.setChangeHook(this.dirtyHook);
    }

    public List<Setting<?>> settings() {
        // This order sets the key order in toJson and the load order in fromJson. A new setting
        // must be listed here to be saved and loaded, and also added to setDirtyHook to mark
        // changes.
        return List.of(themeId, accent, showAdvanced, editorSnap, editorGrid);
    }

    /** Signals a non-setting change (favourites/window/page). */
    public void touch() {
        dirtyHook.run();
    }

    public Theme theme() {
        return themeId.get().theme();
    }

    public int windowX() {
        return windowX;
    }

    public int windowY() {
        return windowY;
    }

    public int windowW() {
        return windowW;
    }

    public int windowH() {
        return windowH;
    }

    public void setWindow(int x, int y, int w, int h) {
        // Only a change to at least one of the four values runs the hook, so passing the same
        // rectangle again does nothing.
        if (x != windowX || y != windowY || w != windowW || h != windowH) {
            this.windowX = x;
            this.windowY = y;
            this.windowW = w;
            this.windowH = h;
            dirtyHook.run();
        }
    }

    public void resetWindow() {
        setWindow(-1, -1, 0, 0);
    }

    public boolean isFavorite(String moduleId) {
        return favorites.contains(moduleId);
    }

    public void toggleFavorite(String moduleId) {
        // remove returns false when the id was absent, so each call either removes or adds.
        // Because the set keeps insertion order, a re-added favourite moves to the end of the
        // saved list.
        if (!favorites.remove(moduleId)) {
            favorites.add(moduleId);
        }
        dirtyHook.run();
    }

    public int favoriteCount() {
        return favorites.size();
    }

    public String lastPage() {
        return lastPage;
    }

    public void setLastPage(String page) {
        // page must be non-null, since equals is called on it.
        if (!page.equals(lastPage)) {
            this.lastPage = page;
            dirtyHook.run();
        }
    }

    @Override
    public String key() {
        return "ui";
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Setting<?> setting : settings()) {
            json.add(setting.id(), setting.toJson());
        }
        JsonArray favs = new JsonArray();
        for (String id : favorites) {
            favs.add(new JsonPrimitive(id));
        }
        json.add("favorites", favs);
        json.addProperty("last_page", lastPage);
        JsonObject window = new JsonObject();
        window.addProperty("x", windowX);
        window.addProperty("y", windowY);
        window.addProperty("w", windowW);
        window.addProperty("h", windowH);
        json.add("window", window);
        return json;
    }

    @Override
    public void fromJson(JsonObject json) {
        // Settings whose ids are missing keep their current values, so a partial config leaves the
        // other values as they were.
        for (Setting<?> setting : settings()) {
            if (json.has(setting.id())) {
                setting.loadJson(json.get(setting.id()));
            }
        }
        // Favourites are cleared even when the key is missing or is not an array, whereas
        // last_page and the window keep their prior values in that case.
        favorites.clear();
        if (json.has("favorites") && json.get("favorites").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("favorites")) {
                favorites.add(element.getAsString());
            }
        }
        if (json.has("last_page")) {
            this.lastPage = json.get("last_page").getAsString();
        }
        // A missing coordinate makes get return null, and a non-numeric one fails getAsInt. Both
        // throw a RuntimeException, and the catch resets all four values to the unset rectangle.
        // Valid values are clamped: an x of 20000 becomes 10000, and a w of -5 becomes 0.
        if (json.has("window") && json.get("window").isJsonObject()) {
            try {
                JsonObject window = json.getAsJsonObject("window");
                windowX = Math.max(-1, Math.min(10000, window.get("x").getAsInt()));
                windowY = Math.max(-1, Math.min(10000, window.get("y").getAsInt()));
                windowW = Math.max(0, Math.min(10000, window.get("w").getAsInt()));
                windowH = Math.max(0, Math.min(10000, window.get("h").getAsInt()));
            } catch (RuntimeException corrupt) {
                windowX = -1;
                windowY = -1;
                windowW = 0;
                windowH = 0;
            }
        }
    }
}
