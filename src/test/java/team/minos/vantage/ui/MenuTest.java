/*
 * Drives the menu through Game's scripted commands and reads back the strings drawn in a fresh
 * frame. The helpers at the bottom find a string by exact text, by prefix or on the same row as a
 * label, and then click or drag a few pixels inside it; each click and drag renders a frame first,
 * so positions read from one frame match the screen the input reaches. Most checks read module
 * settings or UiState directly rather than the drawing. After each test up to four presses of key
 * 256 close any open screens and the window is reset.
 */
package team.minos.vantage.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;

/**
 * Jobs 3-10: the menu opened with its key, its rail pages, toggling, favourites, search, the
 * settings panel, the Interface page and the movable, resizable window, driven by keys and clicks.
 */
class MenuTest {
    /** The default window at the GUI size 640 x 360: 397 x 259 at 121, 50. */
    private static final int WIN_X = 121;
    private static final int WIN_Y = 50;
    /**
     * The resize grip is grabbed 6 px left of the right edge and 5 px above the bottom, as in the
     * drags below.
     */
    private static final int WIN_W = 397;
    private static final int WIN_H = 259;

    @AfterEach
    void closeAll() {
        // Stops as soon as no screen is open, so nested screens opened from the menu all close
        // without extra presses on the bare game.
        for (int i = 0; i < 4 && screen() != null; i++) {
            Game.run("key 256");
        }
        Game.core().ui().resetWindow();
    }

    @Test
    void menuKeyOpensInAWorldAndEscapeOrMenuKeyCloses() throws Exception {
        // Outside a world key 229 opens nothing.
        Game.run("leave", "key 229", "tick 1");
        assertNull(screen());
        Game.run("join", "key 229", "tick 1");
        assertInstanceOf(VantageScreen.class, screen());
        Game.run("key 256");
        assertNull(screen());
        Game.run("key 229", "tick 1");
        // Waits 400 ms of real time before pressing key 229 again.
        Thread.sleep(400);
        Game.run("key 229");
        assertNull(screen());
    }

    @Test
    void railPagesCardsAndScrolling() throws Exception {
        open();
        page("All");
        assertTrue(lines().containsAll(List.of("FPS", "Ping", "Crosshair", "Low Shield")));
        Text fps = at("FPS");
        // The image is read at twice the GUI coordinates; the pixel 7 px left of the FPS name is
        // the card's cost dot, expected in the theme's ok colour.
        int dot = Game.get().lastFrame().image().getRGB(Math.round(fps.x() - 7) * 2, Math.round(fps.y() + 4) * 2);
        assertEquals(Game.core().ui().theme().ok, dot, "cost dot");

        page("Effects");
        assertTrue(lines().containsAll(List.of("Low Fire", "Low Shield")));
        assertFalse(lines().contains("FPS"));
        page("Labs");
        assertTrue(lines().stream().anyMatch(l -> l.startsWith("Labs modules are experimental")));
        assertTrue(lines().contains("No experimental modules right now."));
        page("About");
        assertTrue(lines().stream().anyMatch(l -> l.startsWith("Vantage 1.0.0 on Minecraft")));
        page("Moments");
        assertInstanceOf(MomentsScreen.class, screen());
        Game.run("key 256");
        page("Edit HUD");
        assertInstanceOf(HudEditorScreen.class, screen());
        Game.run("key 256");

        // The smallest window shows the cards in one column and scrolls them.
        drag(WIN_X + WIN_W - 6, WIN_Y + WIN_H - 5, 0, 0);
        page("All");
        assertFalse(lines().contains("Low Shield"));
        Game.run("scroll 300 200 -10");
        // Waits 120 ms after the scroll before reading, as the settings test does too; the top
        // card FPS must have scrolled out and Low Shield in.
        Thread.sleep(120);
        List<String> scrolled = lines();
        assertTrue(scrolled.contains("Low Shield") && !scrolled.contains("FPS"), String.join("\n", scrolled));
    }

    @Test
    void cardSwitchPanelSwitchAndToggleKeyToggleAModule() throws Exception {
        VantageModule clock = Game.core().modules().get("hud_clock").orElseThrow();
        Game.run("bind key.vantage.toggle.hud_clock 75", "key 75", "tick 20");
        assertTrue(clock.isEnabled());
        assertTrue(Game.screenText().contains("Time: "));

        open();
        page("All");
        Text card = at("Clock");
        // From the card name, +120 px hits the card switch and +2 opens the settings panel; from
        // the panel title, +145 hits its switch, so enabled goes true, false, true.
        click(card.x() + 120, card.y() + 4);
        assertFalse(clock.isEnabled(), "card switch");
        click(card.x() + 2, card.y() + 4);
        Text title = at("Clock");
        click(title.x() + 145, title.y() + 4);
        assertTrue(clock.isEnabled(), "panel switch");
        // After closing the menu the toggle key turns the clock off and its HUD text goes away.
        Game.run("key 256", "key 75", "tick 20");
        assertFalse(clock.isEnabled());
        assertFalse(Game.screenText().contains("Time: "));
    }

    @Test
    void starAddsToFavoritesPage() {
        open();
        page("\u2605 Fav");
        assertTrue(lines().stream().anyMatch(l -> l.startsWith("No favorites yet")));
        page("All");
        Text ping = at("Ping");
        // The star sits 101 px right of the card name; a second click on the Fav page unfavourites
        // and the empty message shows at once.
        click(ping.x() + 101, ping.y() + 4);
        page("\u2605 Fav");
        assertTrue(lines().contains("Ping") && !lines().contains("FPS"));
        ping = at("Ping");
        click(ping.x() + 101, ping.y() + 4);
        assertFalse(Game.core().ui().isFavorite("hud_ping"));
        assertTrue(lines().stream().anyMatch(l -> l.startsWith("No favorites yet")));
    }

    @Test
    void searchFiltersAllModulesByTheirTexts() {
        open();
        page("Effects");
        clickExact("Search modules...");
        // Typed on the Effects page yet finds Ping, so search covers every module; the following
        // searches match by category, setting and id.
        Game.run("type latency");
        assertEquals(List.of("Ping"), cards(), "description, from any page");
        assertEquals(List.of("Moments"), search("camera"), "category");
        assertEquals(List.of("Crosshair"), search("thickness"), "setting");
        assertEquals(List.of("Coordinates"), search("hud_coords"), "id");
        assertEquals(List.of(), search("zzz"));
        assertTrue(lines().contains("No modules match your search."));
    }

    @Test
    void settingsPanelRowsChangeAndResetSettings() throws Exception {
        VantageModule fps = Game.core().modules().get("hud_fps").orElseThrow();
        open();
        page("All");
        Text card = at("FPS");
        click(card.x() + 2, card.y() + 4);

        Text position = at("Position");
        // The row's arrows step the enum forward and back: TOP_LEFT to TOP_CENTER and back again.
        click(inRow(">", position).x() + 2, position.y() + 4);
        assertEquals("TOP_CENTER", value(fps, "position"));
        assertTrue(lines().contains("Top center"));
        click(inRow("<", position).x() + 2, position.y() + 4);
        assertEquals("TOP_LEFT", value(fps, "position"));

        Text scale = at("Scale");
        // Dragging the knob 136 px right reaches 200 and clicking the track's left end gives 50,
        // the slider's two ends.
        drag(scale.x() + 3, scale.y() + 15, scale.x() + 139, scale.y() + 15);
        assertEquals(200, value(fps, "scale"));
        click(scale.x() + 3, scale.y() + 15);
        assertEquals(50, value(fps, "scale"));
        // R is on the row's title line, 12 px above the slider track.
        click(inRow("R", scale).x() + 1, scale.y() + 3);
        assertEquals(100, value(fps, "scale"), "R resets the setting");

        Text color = at("Text color");
        // Swatches are 13 px apart from 1 px in; +5 hits the middle of the second one.
        click(color.x() + 1 + 13 + 5, color.y() + 18);
        assertEquals(0xFF4CD08A, value(fps, "text_color"), "swatch");
        // The left end of the hue bar gives a red-dominant colour; the left end of the shade bar
        // below it brings red under 0x50.
        click(color.x() + 2, color.y() + 31);
        int red = (int) value(fps, "text_color");
        assertTrue((red >> 16 & 0xFF) > (red >> 8 & 0xFF), Integer.toHexString(red) + " hue");
        click(color.x() + 2, color.y() + 43);
        assertTrue(((int) value(fps, "text_color") & 0xFF0000) < 0x500000, "shade");

        click(at("Color by value").x() + 2, at("Color by value").y() + 4);
        assertEquals(false, value(fps, "color_by_value"));

        // Expanding Advanced adds rows below the view, so the panel is scrolled before looking for
        // Opacity.
        click(at("Advanced").x(), at("Advanced").y() + 4);
        Game.frame();
        Game.run("scroll 400 200 -5");
        Thread.sleep(120);
        Game.frame();
        assertTrue(lines().contains("Opacity"), "advanced rows");

        // Every setting of the module must be back at its default, including each one changed
        // above.
        click(at("Reset").x() + 2, at("Reset").y() + 4);
        for (Setting<?> s : fps.settings()) {
            assertTrue(s.isDefault(), s.id());
        }
    }

    @Test
    void interfacePageThemeAccentAndResets() {
        UiState ui = Game.core().ui();
        // Records the enabled modules because Reset all turns every module off; the finally block
        // turns them back on and resets the interface settings whether or not the test passes.
        List<VantageModule> wasOn = new ArrayList<>();
        for (VantageModule m : Game.core().modules().all()) {
            if (m.isEnabled()) wasOn.add(m);
        }
        try {
            open();
            page("Interface");
            // The header button labelled Dark sets SOFT_GLASS, shown as Glass, and the Theme row's
            // ">" then moves on to DARK_MINIMAL.
            clickExact("Dark");
            assertEquals(UiState.ThemeId.SOFT_GLASS, ui.themeId.get(), "header button");
            assertTrue(lines().contains("Glass"));
            Text theme = at("Theme");
            click(inRow(">", theme).x() + 2, theme.y() + 4);
            assertEquals(UiState.ThemeId.DARK_MINIMAL, ui.themeId.get());

            Text accent = at("Accent color");
            // 2 * 13 picks the third swatch.
            click(accent.x() + 1 + 2 * 13 + 5, accent.y() + 18);
            clickExact("Show advanced");
            assertTrue(ui.showAdvanced.get() && ui.accent.get() == 0xFFF0B44C);
            clickExact("Reset interface");
            assertTrue(ui.accent.isDefault() && ui.showAdvanced.isDefault());

            // Dragging the title bar 20 px right moves windowX by 20; after Reset window it reads
            // -1.
            drag(WIN_X + 60, WIN_Y + 10, WIN_X + 80, WIN_Y + 30);
            assertEquals(WIN_X + 20, ui.windowX());
            clickExact("Reset window");
            assertEquals(-1, ui.windowX());

            // One click only arms the reset and relabels the button "Click again".
            clickExact("Reset all");
            assertTrue(lines().contains("Click again"));
            assertTrue(Game.core().modules().get("hud_fps").orElseThrow().isEnabled(), "one click resets nothing");
            clickExact("Click again");
            assertTrue(Game.core().modules().all().stream().noneMatch(VantageModule::isEnabled));
        } finally {
            for (VantageModule m : wasOn) {
                Game.core().modules().setEnabled(m, true);
            }
            for (Setting<?> s : ui.settings()) {
                s.reset();
            }
        }
    }

    @Test
    void windowMovesResizesAndIsRemembered() throws Exception {
        open();
        drag(WIN_X + 60, WIN_Y + 10, WIN_X + 90, WIN_Y + 30);
        // After the move by 30,20, the grip is dragged so the window ends 364 x 234 at the moved
        // position.
        drag(WIN_X + 30 + WIN_W - 6, WIN_Y + 20 + WIN_H - 5, WIN_X + 30 + 360, WIN_Y + 20 + 230);
        UiState ui = Game.core().ui();
        assertEquals(List.of(WIN_X + 30, WIN_Y + 20, 364, 234), List.of(ui.windowX(), ui.windowY(), ui.windowW(), ui.windowH()));
        Game.run("key 256");
        // Closing writes the new size to the config file.
        assertTrue(Files.readString(Game.dir().resolve("config/vantage/config.json")).contains("\"w\": 364"));
        open();
        Text title = at("Vantage");
        // Reopened, the title is drawn 18,6 inside the remembered window position.
        assertEquals(List.of(WIN_X + 30 + 18f, WIN_Y + 20 + 6f), List.of(title.x(), title.y()));
    }

    // --- driving the menu ---------------------------------------------------

    private static Screen screen() {
        // Null when no screen is open.
        return Game.get().minecraft().gui.screen();
    }

    private static void open() {
        Game.run("key 229", "tick 1");
        assertInstanceOf(VantageScreen.class, screen());
    }

    private static List<String> lines() {
        List<String> out = new ArrayList<>();
        // Renders a fresh frame and lists its strings in drawing order.
        for (Text t : Game.frame()) {
            out.add(t.text());
        }
        return out;
    }

    /** The last string drawn that is exactly {@code text}: the panel's over the grid's. */
    private static Text at(String text) {
        Text found = null;
        for (Text t : Game.frame()) {
            if (t.text().equals(text)) found = t;
        }
        // The failure message carries the whole screen text to show what was drawn instead.
        if (found == null) throw new AssertionError("not on screen: " + text + "\n" + Game.screenText());
        return found;
    }

    /** The string {@code text} drawn on the same line as {@code label}. */
    private static Text inRow(String text, Text label) {
        for (Text t : Game.frame()) {
            // Same row means an identical y, so a label drawn even slightly off the line is not
            // matched.
            if (t.text().equals(text) && t.y() == label.y()) return t;
        }
        throw new AssertionError("no " + text + " beside " + label.text() + "\n" + Game.screenText());
    }

    private static void clickExact(String text) {
        Text t = at(text);
        // +2, +4 lands inside the string's first glyph.
        click(t.x() + 2, t.y() + 4);
    }

    /** Clicks a rail page: the first string drawn starting with that label is the rail's. */
    private static void page(String label) {
        for (Text t : Game.frame()) {
            if (t.text().startsWith(label)) {
                click(t.x() + 2, t.y() + 4);
                return;
            }
        }
        throw new AssertionError("no rail item " + label);
    }

    /** Types a query into the emptied search box; returns the cards shown then. */
    private static List<String> search(String query) {
        page("All");
        clickExact("Search modules...");
        Game.run("type " + query);
        return cards();
    }

    /** The module names drawn right of the rail: the cards of the grid. */
    private static List<String> cards() {
        List<String> names = new ArrayList<>();
        for (Text t : Game.frame()) {
            for (VantageModule m : Game.core().modules().all()) {
                // x > WIN_X + 80 leaves out the rail and holds only while the window sits at its
                // default position.
                if (t.x() > WIN_X + 80 && t.text().equals(m.name())) names.add(m.name());
            }
        }
        return names;
    }

    private static Object value(VantageModule module, String setting) {
        Object v = module.setting(setting).get();
        // Enum values are compared by name, so asserts can use plain strings.
        return v instanceof Enum<?> e ? e.name() : v;
    }

    private static void click(float x, float y) {
        // Renders first so the click reaches the layout just read.
        Game.frame();
        Game.run("click " + Math.round(x) + " " + Math.round(y));
    }

    private static void drag(float x1, float y1, float x2, float y2) {
        Game.frame();
        // Text coordinates are floats; the drag command takes whole pixels.
        Game.run("drag " + Math.round(x1) + " " + Math.round(y1) + " " + Math.round(x2) + " " + Math.round(y2));
    }
}
