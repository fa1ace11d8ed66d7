/*
 * Draws and drives an immediate-mode menu: each frame, extractRenderState measures the elapsed
 * time, drops a selected module that is no longer registered, and rebuilds the filtered module
 * list when it is marked dirty. It then recomputes every rectangle in layout and paints the
 * header, rail, search box, page content, resize grip and finally one tooltip. The input handlers
 * call layout again before hit-testing, so clicks and drags use the same rectangles the frame
 * drew. Window position and size live in UiState: moving or resizing only writes there, and the
 * next layout reads them back. Setting rows are cached per rowsOwner and the advanced flag, and
 * nulling rowsOwner forces a rebuild.
 */
package team.minos.vantage.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import team.minos.vantage.core.VantageCore;
import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.ui.widget.SettingRow;
import team.minos.vantage.ui.widget.UiContext;

/**
 * The movable, resizable menu. One window with a header (brand and theme
 * button) holds a rail of pages on the left, a search box and the module grid
 * of the selected page in the middle, and a settings panel for the selected
 * module, docked inside the window when it is wide enough and placed over the
 * grid when it is not.
 *
 * <p>Notable behaviour:
 * <ul>
 *   <li><b>Search</b> lives in a box above the grid and searches all modules.</li>
 *   <li><b>Advanced settings</b> are hidden behind a collapsible row below the
 *       daily settings of the panel.</li>
 *   <li><b>Interface</b> is a rail destination of its own, showing the
 *       interface preferences in the settings panel with their own reset buttons.</li>
 *   <li><b>Labs</b> is always listed in the rail and opens with a warning.</li>
 *   <li><b>Resetting all</b> needs a second click within a few seconds.</li>
 * </ul>
 */
public final class VantageScreen extends Screen {
    /**
     * Fixed page ids share the page field with ModuleCategory names; inPage checks these cases
     * first, so a category named the same as one of them would be treated as the fixed page.
     */
    private static final String PAGE_ALL = "ALL";
    private static final String PAGE_FAVORITES = "FAVORITES";
    private static final String PAGE_INTERFACE = "INTERFACE";
    private static final String PAGE_ABOUT = "ABOUT";
    private static final String PAGE_EDIT_HUD = "EDIT_HUD";
    private static final String PAGE_MOMENTS = "MOMENTS";
    /** Owner identity for the interface page's settings cache. */
    private static final Object INTERFACE_OWNER = new Object();
    /**
     * Preferred minimum window size; layout lowers it to the screen size minus 8 when the screen
     * is smaller, so these are floors only while they fit.
     */
    private static final int MIN_W = 340;
    private static final int MIN_H = 200;
    private static final int HEADER = 20;
    private static final int PAD = 6;
    private static final int GAP = 3;
    /**
     * Cards step down by CARD_H + GAP = 25 pixels per grid row.
     */
    private static final int CARD_H = 22;
    /** Tallest rail row; rows shrink when the rail cannot fit them all. */
    private static final int RAIL_ITEM_H = 15;
    private static final int SEARCH_H = 16;
    /** Gap kept between the window's bottom edge and everything rendered inside it. */
    private static final int BOTTOM = 10;
    /**
     * Opaque ARGB colour for the Labs banner text; the banner fill and border reuse it with alpha
     * 36 and 160.
     */
    private static final int LABS_COLOR = 0xFFFFD84D;

    private final VantageCore core;
    private final UiState state;
    /**
     * Per-frame drawing context: theme, accent, mouse position, frame delta and the pending
     * tooltip are written into it at the start of each frame.
     */
    private final UiContext ui;
    /**
     * The only real widget on the screen; everything else is painted and hit-tested by hand.
     */
    private final EditBox searchBox;

    /**
     * keyPressed ignores the open-menu key until 350 ms after this moment, so a press of that key
     * within that window does not close the screen.
     */
    private final long openedAt = System.currentTimeMillis();

    /** Current page: an id of the rail list, a ModuleCategory name or one of the fixed pages. */
    private String page;
    /**
     * Module whose settings the panel shows; null hides the panel. Each frame clears it if the
     * module has left the registry.
     */
    private VantageModule selected;
    /**
     * Marks visible as stale after a search edit, a page change, a favourite toggle on the
     * Favorites page or a full reset; the next frame rebuilds it.
     */
    private boolean listDirty = true;
    private final List<VantageModule> visible = new ArrayList<>();
    /**
     * Per-card animation values indexed like visible; they are reallocated only when the list size
     * changes, so a same-sized rebuild keeps the old values at each index.
     */
    private float[] hoverAnim = new float[0];
    private float[] knobAnim = new float[0];
    /**
     * listScroll is the drawn offset, eased toward listTarget each frame; listTarget is clamped to
     * [0, listMax], and drawCards recomputes listMax.
     */
    private float listScroll;
    private float listTarget;
    private float listMax;
    /**
     * Same scheme as the list scroll, for the settings rows; drawSettings recomputes panelMax.
     */
    private float panelScroll;
    private float panelTarget;
    private float panelMax;
    /**
     * Rail scroll has no easing; drawRail clamps it to the rail's overflow every frame.
     */
    private float railScroll;
    private final List<SettingRow> rows = new ArrayList<>();
    /**
     * Identity the cached rows were built for: the selected module or INTERFACE_OWNER. Null forces
     * prepareRows to rebuild.
     */
    private Object rowsOwner;
    private boolean rowsAdvanced;
    /** Rows before the advanced divider: the daily settings, by declaration order. */
    private int normalRows;
    /**
     * True when at least one non-hidden advanced setting exists, even while the section is
     * collapsed and none of those settings are in rows.
     */
    private boolean hasAdvanced;
    private boolean advancedOpen;
    /**
     * Divider rectangle from the last drawSettings, or null when none was drawn; clickSettings
     * hit-tests against it.
     */
    private Rect advancedHeader;
    private long lastNanos = System.nanoTime();
    /**
     * Wall-clock deadline in milliseconds for the second reset-all click; 0 means disarmed.
     */
    private long resetArmedUntil;

    private enum Drag { NONE, MOVE, RESIZE }
    private Drag drag = Drag.NONE;
    /**
     * Offset from the window corner to the pointer at press time, so a move keeps the grabbed
     * point under the cursor.
     */
    private int dragDX, dragDY;

    // Layout, recomputed every frame.
    private int winX, winY, winW, winH;
    /**
     * True when the window is at least 440 wide; the settings panel then takes its own column
     * instead of covering the grid.
     */
    private boolean docked;
    /**
     * settingsRect is panelRect for a module, or the wide content area on the Interface page;
     * input uses it for both cases.
     */
    private Rect header, themeBtn, rail, searchRect, listRect, panelRect, settingsRect, grip;

    /** An axis-aligned rectangle, half-open: x covers [x1, x2). */
    private record Rect(int x1, int y1, int x2, int y2) {
        /**
         * Half-open bounds: a point on x2 or y2 lies outside, so adjacent rectangles never both
         * claim it.
         */
        boolean has(double x, double y) { return x >= x1 && x < x2 && y >= y1 && y < y2; }
        int w() { return x2 - x1; }
        int h() { return y2 - y1; }
    }

    public VantageScreen(VantageCore core) {
        super(Component.literal("Vantage"));
        this.core = core;
        // UiState holds the persisted window geometry, theme, accent, favourites and last page
        // used throughout this screen.
        this.state = core.ui();
        Minecraft client = Minecraft.getInstance();
        this.ui = new UiContext(new Canvas(client));
        // Placed at 0,0 with width 100 only as a start; drawSearch moves and resizes it every
        // frame to fit searchRect.
        this.searchBox = new EditBox(client.font, 0, 0, 100, 14, null,
                Component.literal(Texts.tr("vantage.ui.search")));
        searchBox.setBordered(false);
        searchBox.setMaxLength(40);
        searchBox.setHint(Component.literal(Texts.tr("vantage.ui.search.hint")));
        // Every edit of the query refilters the list and jumps it back to the top.
        searchBox.setResponder(text -> { listDirty = true; listTarget = 0; listScroll = 0; });
        // Restores the last page only if the rail still offers it; otherwise it falls back to All,
        // for example when a category has since become empty.
        this.page = railContains(state.lastPage()) ? state.lastPage() : PAGE_ALL;
        // The advanced section starts open or closed from the saved preference.
        this.advancedOpen = state.showAdvanced.get();
    }

    @Override
    protected void init() {
        // Only the search box is a widget; rows and buttons are immediate mode.
        addWidget(searchBox);
    }

    private boolean searching() { return !searchBox.getValue().isBlank(); }

    /**
     * An active search overrides every page, so these report false even when page names them.
     */
    private boolean showingInterface() { return !searching() && PAGE_INTERFACE.equals(page); }
    private boolean showingLabs() { return !searching() && ModuleCategory.LABS.name().equals(page); }
    private boolean showingAbout() { return !searching() && PAGE_ABOUT.equals(page); }

    /**
     * Builds the rail list on each call; used to validate a restored page id.
     */
    private boolean railContains(String id) {
        for (RailItem item : rail()) if (item.id.equals(id)) return true;
        return false;
    }

    /** One rail destination: the page id and the label painted in the column. */
    private record RailItem(String id, String label) {}

    /**
     * The rail's content, top to bottom: All and Favorites, the non-empty
     * categories (Labs always), then Moments, the HUD editor, Interface and About.
     */
    private List<RailItem> rail() {
        // Rebuilt on each call, so a category that becomes empty or non-empty shows up on the next
        // frame.
        List<RailItem> items = new ArrayList<>();
        items.add(new RailItem(PAGE_ALL, Texts.tr("vantage.rail.all")));
        items.add(new RailItem(PAGE_FAVORITES, "\u2605 " + Texts.tr("vantage.rail.favorites")));
        for (ModuleCategory c : ModuleCategory.values()) {
            // Empty categories are skipped, except Labs, which stays listed even with no modules.
            if (c != ModuleCategory.LABS && core.modules().inCategory(c).isEmpty()) continue;
            items.add(new RailItem(c.name(), c.displayName()));
        }
        items.add(new RailItem(PAGE_MOMENTS, Texts.tr("vantage.rail.moments")));
        items.add(new RailItem(PAGE_EDIT_HUD, Texts.tr("vantage.rail.edit_hud")));
        items.add(new RailItem(PAGE_INTERFACE, Texts.tr("vantage.rail.interface")));
        items.add(new RailItem(PAGE_ABOUT, Texts.tr("vantage.rail.about")));
        return items;
    }

    /**
     * Reselecting the current page still resets both scrolls and the search; lastPage is saved
     * only on a real change.
     */
    private void setPage(String id) {
        if (!id.equals(page)) {
            page = id;
            state.setLastPage(id);
        }
        listDirty = true;
        listTarget = 0;
        listScroll = 0;
        panelTarget = 0;
        panelScroll = 0;
        clearSearch();
    }

    private void clearSearch() {
        searchBox.setValue("");
        searchBox.setFocused(false);
        setFocused(null);
    }

    /**
     * Page filter used only while the search box is empty.
     */
    private boolean inPage(VantageModule m) {
        return switch (page) {
            case PAGE_ALL -> true;
            case PAGE_FAVORITES -> state.isFavorite(m.id());
            // Fixed pages show no cards, so their grid would be empty.
            case PAGE_EDIT_HUD, PAGE_ABOUT, PAGE_MOMENTS, PAGE_INTERFACE -> false; // fixed pages
            default -> m.category().name().equals(page);
        };
    }

    /** Matches a query against name, description, category, id and visible setting texts. */
    private boolean matches(VantageModule m, String q) {
        // Builds one haystack of the module's texts and its non-hidden settings, so hidden
        // settings never make a module match.
        StringBuilder hay = new StringBuilder(m.name()).append(' ').append(m.description())
                .append(' ').append(m.category().displayName()).append(' ').append(m.id());
        for (Setting<?> s : m.settings()) if (!s.isHidden()) hay.append(' ').append(s.displayName()).append(' ').append(s.description());
        String h = hay.toString().toLowerCase(Locale.ROOT);
        // Every token must appear somewhere as a substring: the query "fast fly" needs both "fast"
        // and "fly". Tokens arrive already trimmed and lowercased from rebuildVisible.
        for (String token : q.split("\\s+")) if (!h.contains(token)) return false;
        return true;
    }

    /**
     * Walks all registered modules in registry order; an empty query filters by page, any other
     * query searches across every page.
     */
    private void rebuildVisible() {
        visible.clear();
        String q = searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        for (VantageModule m : core.modules().all()) {
            if (q.isEmpty() ? inPage(m) : matches(m, q)) visible.add(m);
        }
        // Resizes the animation arrays only on a count change; new knobs start at their end state,
        // so cards do not slide on arrival.
        if (hoverAnim.length != visible.size()) {
            hoverAnim = new float[visible.size()];
            knobAnim = new float[visible.size()];
            for (int i = 0; i < visible.size(); i++) knobAnim[i] = visible.get(i).isEnabled() ? 1 : 0;
        }
        listDirty = false;
    }

    /**
     * If lo exceeds hi, the result is lo, since the max is applied last: clamp(5, 4, 2) gives 4.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /** Computes the whole layout for the frame. */
    private void layout() {
        int sw = ui.canvas.width();
        int sh = ui.canvas.height();
        int maxW = sw - 8;
        int maxH = sh - 8;

        // Default size is 62% by 72% of the screen, capped: on a 480-wide screen, 297.6 rounds to
        // 298 and is raised to 340.
        int defW = clamp(Math.round(sw * 0.62f), MIN_W, 520);
        int defH = clamp(Math.round(sh * 0.72f), MIN_H, 300);
        // A stored size above zero overrides the default.
        winW = state.windowW() > 0 ? state.windowW() : defW;
        winH = state.windowH() > 0 ? state.windowH() : defH;
        // On a screen smaller than the minimum, the floor drops to screen minus 8: a 300-wide
        // screen gives maxW 292 and minW 292.
        int minW = Math.min(MIN_W, maxW);
        int minH = Math.min(MIN_H, maxH);
        winW = Math.max(minW, Math.min(winW, maxW));
        winH = Math.max(minH, Math.min(winH, maxH));
        // A negative stored position means centre the window.
        winX = state.windowX() >= 0 ? state.windowX() : (sw - winW) / 2;
        winY = state.windowY() >= 0 ? state.windowY() : (sh - winH) / 2;
        // Math.max(4, …) keeps the upper bound at least 4, so a window as wide as the screen sits
        // at x 4 instead of failing the clamp.
        winX = clamp(winX, 4, Math.max(4, sw - winW - 4));
        winY = clamp(winY, 4, Math.max(4, sh - winH - 4));

        int right = winX + winW;
        // Content stops BOTTOM pixels above the window edge, leaving room for the grip.
        int bottom = winY + winH - BOTTOM;
        this.docked = winW >= 440;

        int railW = winW < 400 ? 66 : 80;
        this.header = new Rect(winX, winY, right, winY + HEADER);
        String tname = state.theme().label();
        int bw = ui.canvas.textWidth(tname) + 14;
        // The theme button is as wide as its label plus 14 and sits 6 pixels in from the right,
        // inset 3 from the header's top and bottom.
        this.themeBtn = new Rect(right - 6 - bw, winY + 3, right - 6, winY + HEADER - 3);
        // The rail is a column of labels: smart buckets, categories, then
        // Moments / Edit HUD / Interface / About. It carries no action cards.
        this.rail = new Rect(winX + 4, winY + HEADER, winX + railW, bottom);
        // The grip occupies the bottom-right corner within the BOTTOM margin, so it never overlaps
        // content.
        this.grip = new Rect(right - 12, winY + winH - 9, right - 1, winY + winH - 1);

        boolean iface = showingInterface();
        boolean about = showingAbout();
        // About and Interface never show the module panel, even with a module selected.
        boolean panelShown = !about && !iface && selected != null;
        // Docked panels take a third of the width, clamped 150 to 180 (480 wide gives 160);
        // undocked ones fit beside the rail, up to 172.
        int panelW = docked ? clamp(winW / 3, 150, 180) : Math.min(winW - railW - 10, 172);

        // The search box owns the top of the content column; everything of the
        // page (grid, about, interface) flows below it.
        int cx1 = winX + railW + PAD;
        // Only a docked, visible panel narrows the content column; an undocked panel overlaps the
        // grid instead.
        int cx2 = (docked && panelShown) ? right - 4 - panelW - 4 : right - 6;
        this.searchRect = new Rect(cx1, winY + HEADER + 2, cx2, winY + HEADER + 2 + SEARCH_H);
        // The Labs warning lives above the grid, between the search box and
        // the module grid. It grows with the window's content width, so the text
        // is allowed to wrap instead of being cut to a single line.
        int labsWarningH = showingLabs() ? labsBannerHeight(cx2 - cx1) + 6 : 0;
        int contentTop = searchRect.y2() + 6 + labsWarningH;
        // The grid extends 3 pixels past the search box on each side.
        this.listRect = new Rect(cx1 - 3, contentTop, cx2 + 3, bottom);
        if (panelShown) {
            // Undocked, the panel starts 2 pixels above the grid and covers its right side.
            this.panelRect = docked
                    ? new Rect(right - 4 - panelW, winY + HEADER, right - 4, bottom)
                    : new Rect(right - 4 - panelW, contentTop - 2, right - 4, bottom);
        } else {
            this.panelRect = null;
        }
        // The Interface page uses the full content width for its settings, from the grid's left
        // edge to the window's right inset.
        this.settingsRect = iface ? new Rect(cx1 - 3, contentTop, right - 4, bottom) : panelRect;
    }

    /** Wraps text at spaces to a pixel width. */
    private List<String> wrap(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            // The first word of a line is always accepted, so a word wider than maxWidth stays
            // whole on its own line.
            if (line.length() > 0 && ui.canvas.textWidth(next) > maxWidth) {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(next);
            }
        }
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    /**
     * The height is the line count times (line height + 1), plus 8 of padding: 2 lines of 9-pixel
     * text give 28.
     */
    private int labsBannerHeight(int width) {
        // Wraps 6 pixels inside each side, but never narrower than 40 pixels.
        List<String> lines = wrap(Texts.tr("vantage.labs.warning"), Math.max(40, width - 12));
        return lines.size() * (ui.canvas.lineHeight() + 1) + 8;
    }

    private void drawLabsBanner(Canvas c, Theme t) {
        int x1 = searchRect.x1();
        int x2 = searchRect.x2();
        int y1 = searchRect.y2() + 6;
        // Uses the same width as labsBannerHeight, so the drawn banner matches the space layout
        // reserved.
        List<String> lines = wrap(Texts.tr("vantage.labs.warning"), Math.max(40, x2 - x1 - 12));
        int h = labsBannerHeight(x2 - x1);
        int y2 = y1 + h;

        c.roundRect(x1, y1, x2, y2, Math.max(0, t.radius - 1), Colors.withAlpha(LABS_COLOR, 36));
        c.roundBorder(x1, y1, x2, y2, Math.max(0, t.radius - 1), Colors.withAlpha(LABS_COLOR, 160));
        for (int i = 0; i < lines.size(); i++) {
            c.text(lines.get(i), x1 + 6, y1 + 4 + i * (c.lineHeight() + 1), LABS_COLOR);
        }
    }

    /**
     * Cards are about 150 wide, plus a gap: a 320-wide list gives (320 - 12 + 3) / 153 = 2
     * columns, clamped to between 1 and 3.
     */
    private int columns() {
        return Math.max(1, Math.min(3, (listRect.w() - 12 + GAP) / 153));
    }

    private int cardWidth() {
        int cols = columns();
        // Splits the width left after the 12-pixel margin and the gaps: 320 wide with 2 columns
        // gives (320 - 12 - 3) / 2 = 152.
        return (listRect.w() - 12 - (cols - 1) * GAP) / cols;
    }

    /**
     * Cards fill row-major; cardY subtracts the eased scroll, so it moves with listScroll.
     */
    private int cardX(int i) { return listRect.x1() + 6 + (i % columns()) * (cardWidth() + GAP); }
    private int cardY(int i) { return listRect.y1() + (i / columns()) * (CARD_H + GAP) - Math.round(listScroll); }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No vanilla blur: the world behind stays visible, tinted only when the
        // theme has a world tint of its own.
        ui.canvas.begin(graphics);
        // The world tint is painted only when its alpha is above zero.
        int dim = state.theme().worldDim;
        if (Colors.alpha(dim) > 0) {
            ui.canvas.fill(0, 0, ui.canvas.width(), ui.canvas.height(), dim);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Canvas c = ui.canvas;
        c.begin(graphics);

        long now = System.nanoTime();
        // Seconds since the last frame, capped at 0.1, so a stall does not make animations jump.
        ui.delta = Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        ui.theme = state.theme();
        // Forces full alpha on the user accent, whatever alpha was stored.
        ui.accent = state.accent.get() | 0xFF000000;
        ui.mouseX = mouseX;
        ui.mouseY = mouseY;
        // Cleared so only tooltips requested during this frame are drawn.
        ui.tooltip = null;

        // Drops a selection whose module is no longer registered before layout decides whether to
        // show the panel.
        if (selected != null && !core.modules().all().contains(selected)) selected = null;
        if (listDirty) rebuildVisible();
        layout();
        Theme t = ui.theme;

        // One window: translucent fill and border.
        c.roundRect(winX, winY, winX + winW, winY + winH, t.radius, t.panel);
        // Glass themes get a fading white sheen across the header.
        if (t.glass) c.gradient(winX + 2, winY + 1, winX + winW - 2, winY + HEADER, 0x30FFFFFF, 0x00FFFFFF);
        c.roundBorder(winX, winY, winX + winW, winY + winH, t.radius, t.border);

        drawHeader(c, t);
        drawRail(c, t);

        if (showingAbout()) {
            drawAbout(c, t); // About owns the content column; no grid, no search
        } else {
            drawSearch(c, t, graphics, mouseX, mouseY, partialTick);
            if (showingInterface()) {
                drawSettings(c, t, Texts.tr("vantage.rail.interface"), null);
            } else {
                if (showingLabs()) drawLabsBanner(c, t);
                drawCards(c, t);
                // panelRect is non-null only when selected is non-null, per layout.
                if (panelRect != null) drawSettings(c, t, selected.name(), selected);
            }
        }

        // The grip and the tooltip are drawn last, so they sit above the grid and the panel.
        drawGrip(c, t);
        drawTooltip(c, t);
    }

    private void drawHeader(Canvas c, Theme t) {
        c.fill(winX + 10, winY + 7, winX + 14, winY + 13, ui.accent);
        c.text("Vantage", winX + 18, winY + 6, t.text);
        // The byline starts 6 pixels after the measured brand text.
        int bx = winX + 18 + c.textWidth("Vantage") + 6;
        c.text(Texts.tr("vantage.ui.by_team"), bx, winY + 6, t.textDim);

        boolean hot = themeBtn.has(ui.mouseX, ui.mouseY);
        c.roundRect(themeBtn.x1(), themeBtn.y1(), themeBtn.x2(), themeBtn.y2(), Math.max(0, t.radius - 1), hot ? t.cardHover : t.card);
        c.textCentered(t.label(), (themeBtn.x1() + themeBtn.x2()) / 2, themeBtn.y1() + 3, t.text);
        // The move hint is suppressed during any drag, so it does not flicker while dragging.
        if (hot) ui.requestTooltip(Texts.tr("vantage.ui.tip.switch_theme"));
        else if (header.has(ui.mouseX, ui.mouseY) && drag == Drag.NONE) ui.requestTooltip(Texts.tr("vantage.ui.tip.move"));
    }

    /**
     * Paints three 2×2 dots in an L at the corner; they use the accent while hovered or resizing.
     */
    private void drawGrip(Canvas c, Theme t) {
        boolean hot = grip.has(ui.mouseX, ui.mouseY) || drag == Drag.RESIZE;
        int color = hot ? ui.accent : t.textDim;
        c.fill(grip.x2() - 3, grip.y2() - 3, grip.x2() - 1, grip.y2() - 1, color);
        c.fill(grip.x2() - 7, grip.y2() - 3, grip.x2() - 5, grip.y2() - 1, color);
        c.fill(grip.x2() - 3, grip.y2() - 7, grip.x2() - 1, grip.y2() - 5, color);
        if (grip.has(ui.mouseX, ui.mouseY) && drag == Drag.NONE) ui.requestTooltip(Texts.tr("vantage.ui.tip.resize"));
    }

    private void drawRail(Canvas c, Theme t) {
        c.roundRect(rail.x1(), rail.y1(), rail.x2(), rail.y2(), t.radius, t.rail);

        // A compact column of labels; overflow scrolls.
        List<RailItem> items = rail();
        int ih = railItemHeight(items.size());
        // Content height includes 5 pixels of padding above and below the items.
        int total = items.size() * ih + 10;
        float max = Math.max(0, total - rail.h());
        // Clamped here because mouseScrolled bounds the rail scroll only from below.
        railScroll = Math.max(0, Math.min(max, railScroll));
        int y = rail.y1() + 5 - Math.round(railScroll);

        c.pushClip(rail.x1(), rail.y1(), rail.x2(), rail.y2());
        for (RailItem item : items) {
            // No rail item is highlighted while a search is active.
            boolean active = !searching() && item.id.equals(page);
            boolean hot = ui.hover(rail.x1(), y, rail.x2(), y + ih);
            if (active || hot) c.roundRect(rail.x1() + 3, y, rail.x2() - 3, y + ih - 1,
                    Math.max(0, t.radius - 1), active ? t.card : t.cardHover);
            if (active) c.fill(rail.x1() + 3, y + 2, rail.x1() + 5, y + ih - 3, ui.accent);
            String name = c.fit(item.label, rail.w() - 18);
            // Centres a roughly 9-pixel glyph row in the item height.
            c.text(name, rail.x1() + 9, y + (ih - 9) / 2 + 1, active ? t.text : t.textDim);
            y += ih;
        }
        c.popClip();
    }

    private void drawSearch(Canvas c, Theme t, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int rx1 = searchRect.x1();
        int ry1 = searchRect.y1();
        int rx2 = searchRect.x2();
        int ry2 = searchRect.y2();
        int radius = Math.max(0, t.radius - 1);
        c.roundRect(rx1, ry1, rx2, ry2, radius, t.track);
        if (searchBox.isFocused()) c.roundBorder(rx1, ry1, rx2, ry2, radius, ui.accent);

        // The box is repositioned each frame, since searchRect changes with the window and the
        // panel.
        searchBox.setPosition(rx1 + 6, ry1 + 1);
        searchBox.setWidth(rx2 - rx1 - 12);
        searchBox.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawCards(Canvas c, Theme t) {
        int top = listRect.y1();
        int bottom = listRect.y2();
        // Rounds up: 5 cards in 2 columns make 3 rows.
        int rowCount = (visible.size() + columns() - 1) / columns();
        int contentH = rowCount * (CARD_H + GAP);
        // Scroll range is the content height minus the visible height, never negative.
        listMax = Math.max(0, contentH - (bottom - top));
        listTarget = Math.max(0, Math.min(listMax, listTarget));
        listScroll = ui.approach(listScroll, listTarget, 18);

        // The empty message depends on context: search, then Favorites, then Labs, then the
        // default.
        if (visible.isEmpty()) {
            String msg = searching() ? Texts.tr("vantage.ui.empty.search")
                    : PAGE_FAVORITES.equals(page) ? Texts.tr("vantage.ui.empty.favorites")
                    : showingLabs() ? Texts.tr("vantage.ui.empty.labs")
                    : Texts.tr("vantage.ui.empty.default");
            c.textCentered(c.fit(msg, listRect.w() - 16), (listRect.x1() + listRect.x2()) / 2, top + 14, t.textDim);
            return;
        }

        c.pushClip(listRect.x1(), top, listRect.x2(), bottom);
        for (int i = 0; i < visible.size(); i++) {
            int cy = cardY(i);
            // Skips cards fully outside the list, checked against the scrolled position.
            if (cy + CARD_H <= top || cy >= bottom) continue;
            drawCard(c, t, i, cardX(i), cy, cardWidth());
        }
        c.popClip();

        if (listMax > 0) {
            int trackH = bottom - top;
            // The thumb is proportional to the visible share, at least 14: track 200 with listMax
            // 100 gives 40000 / 300 = 133.
            int thumb = Math.max(14, Math.round(trackH * trackH / (float) (trackH + listMax)));
            int thumbY = top + Math.round((trackH - thumb) * (listScroll / listMax));
            c.fill(listRect.x2() - 3, thumbY, listRect.x2() - 1, thumbY + thumb, Colors.withAlpha(ui.accent, 150));
        }
    }

    private void drawCard(Canvas c, Theme t, int i, int cx, int cy, int w) {
        VantageModule m = visible.get(i);
        // Hover also needs the pointer inside the list's vertical bounds, so parts of cards
        // clipped away never react.
        boolean over = ui.mouseY >= listRect.y1() && ui.mouseY < listRect.y2() && ui.hover(cx, cy, cx + w, cy + CARD_H);
        hoverAnim[i] = ui.approach(hoverAnim[i], over ? 1 : 0, 14);
        knobAnim[i] = ui.approach(knobAnim[i], m.isEnabled() ? 1 : 0, 16);
        boolean isSel = m == selected;

        // Selected cards start from the hover colour, so they stay highlighted without the
        // pointer.
        int fill = Colors.lerp(isSel ? t.cardHover : t.card, t.cardHover, hoverAnim[i]);
        c.roundRect(cx, cy, cx + w, cy + CARD_H, t.radius, fill);
        if (isSel) c.fill(cx, cy + 4, cx + 2, cy + CARD_H - 4, ui.accent);

        int dotColor = switch (m.cost()) {
            case LIGHT -> t.ok;
            case MEDIUM -> t.warn;
            case HEAVY -> t.danger;
        };
        c.roundRect(cx + 8, cy + 9, cx + 12, cy + 13, 2, dotColor);

        // A small sliding knob shows the enabled state.
        int rightEdge = cx + w;
        // The toggle is 20 wide, ending 8 from the card's right edge; clickCards repeats this
        // geometry for its hit zone.
        int swx1 = rightEdge - 28;
        int swx2 = swx1 + 20;
        c.roundRect(swx1, cy + 6, swx2, cy + 16, 5, Colors.lerp(t.track, ui.accent, knobAnim[i]));
        // The knob travels 10 pixels as knobAnim goes from 0 to 1.
        int handleX = swx1 + 2 + Math.round(knobAnim[i] * 10);
        c.roundRect(handleX, cy + 8, handleX + 6, cy + 14, 3, 0xFFFFFFFF);

        // The favourite star sits left of the toggle; an empty star only
        // appears while the card is hovered.
        boolean fav = state.isFavorite(m.id());
        // The star zone spans from 16 to 2 pixels left of the toggle, matching clickCards.
        boolean overStar = over && ui.hover(swx1 - 16, cy, swx1 - 2, cy + CARD_H);
        if (fav || over) c.text(fav ? "\u2605" : "\u2606", swx1 - 13, cy + 7,
                fav ? t.warn : (overStar ? t.text : t.textDim));

        // Leaves 66 pixels for the dot, star and toggle around the title.
        String title = c.fit(m.name(), w - 66);
        c.text(title, cx + 17, cy + 7, t.text);

        // Tooltip priority is star, then toggle, then the module description with its cost.
        if (over) {
            if (overStar) ui.requestTooltip(Texts.tr(fav ? "vantage.ui.tip.fav_remove" : "vantage.ui.tip.fav_add"));
            else if (ui.hover(swx1, cy + 4, swx1 + 20, cy + 18)) ui.requestTooltip(Texts.tr(m.isEnabled() ? "vantage.ui.tip.turn_off" : "vantage.ui.tip.turn_on"));
            else ui.requestTooltip(Texts.tr("vantage.ui.tip.module", m.description(), m.cost().displayName()));
        }
    }

    private void drawAbout(Canvas c, Theme t) {
        // Positions from the window and the rail width alone; About draws no search box, so
        // content starts just below the header.
        int x = winX + rail.w() + 14;
        int maxW = winX + winW - 14 - x;
        int y = winY + HEADER + 12;

        c.fill(x, y + 1, x + 4, y + 9, ui.accent);
        c.text("Vantage", x + 9, y, t.text);
        y += 16;
        c.text(c.fit(core.version().toString(), maxW), x, y, t.textDim);
        y += 16;
        c.text(Texts.tr("vantage.about.made_by"), x, y, t.text);
        y += 18;
        for (String line : new String[]{
                Texts.tr("vantage.about.line1"),
                Texts.tr("vantage.about.line2"),
                "",
                Texts.tr("vantage.about.line3"),
                Texts.tr("vantage.about.line4")
        }) {
            c.text(c.fit(line, maxW), x, y, t.textDim);
            y += 11;
        }
    }

    /**
     * Rebuilds the rows for the panel's current context.
     */
    private void prepareRows(VantageModule target) {
        // Interface preferences share the row cache by using a fixed sentinel as their owner.
        Object owner = target == null ? INTERFACE_OWNER : target;
        // Rows are reused until the owner or the advanced state changes; callers null rowsOwner to
        // force a rebuild after a reset or a new selection.
        if (owner == rowsOwner && rowsAdvanced == advancedOpen) return;
        List<Setting<?>> settings = target == null ? state.settings() : target.settings();
        rows.clear();
        normalRows = 0;
        hasAdvanced = false;
        // Two passes keep daily and advanced settings from ever interleaving,
        // whatever order the module declared them in.
        for (Setting<?> s : settings) {
            if (s.isAdvanced() || s.isHidden()) continue;
            rows.add(SettingRow.create(s));
            normalRows++;
        }
        for (Setting<?> s : settings) {
            if (!s.isAdvanced() || s.isHidden()) continue;
            hasAdvanced = true;
            // Collapsed advanced settings get no rows, but hasAdvanced still records them, so the
            // divider is drawn.
            if (advancedOpen) rows.add(SettingRow.create(s));
        }
        rowsOwner = owner;
        rowsAdvanced = advancedOpen;
    }

    /** Top of the scrollable settings area: below the panel title. */
    private int rowsTop() { return settingsRect.y1() + 24; }

    /** Bottom of the scrollable settings area: above the reset footer. */
    private int rowsBottom() { return settingsRect.y2() - 24; }

    /**
     * Shared by the painted panel switch and clickSettings, so drawing and clicking agree.
     */
    private Rect switchRect() {
        return new Rect(settingsRect.x2() - 30, settingsRect.y1() + 5,
                settingsRect.x2() - 8, settingsRect.y1() + 17);
    }

    private void drawSettings(Canvas c, Theme t, String title, VantageModule target) {
        prepareRows(target);
        Rect r = settingsRect;

        // Backing behind the controls so text stays readable.
        c.roundRect(r.x1(), r.y1(), r.x2(), r.y2(), t.radius, t.rail);
        c.roundBorder(r.x1(), r.y1(), r.x2(), r.y2(), t.radius, Colors.withAlpha(t.border, 160));

        int ix = r.x1() + 8;
        int iw = r.w() - 16;
        // The title hover area stops 28 pixels short of the right edge, leaving the switch to its
        // own tooltip.
        boolean titleHover = ui.hover(ix, r.y1() + 4, ix + iw - 28, r.y1() + 18);
        c.text(c.fit(title, iw - 30), ix, r.y1() + 7, t.text);
        if (target != null) {
            Rect sw = switchRect();
            boolean on = target.isEnabled();
            c.roundRect(sw.x1(), sw.y1() + 1, sw.x2() - 2, sw.y2() - 1, 5, on ? ui.accent : t.track);
            int hx = sw.x1() + 2 + (on ? 10 : 0);
            c.roundRect(hx, sw.y1() + 3, hx + 6, sw.y2() - 3, 3, 0xFFFFFFFF);
            if (titleHover) ui.requestTooltip(Texts.tr("vantage.ui.tip.module", target.description(), target.cost().displayName()));
            else if (ui.hover(sw.x1(), sw.y1(), sw.x2(), sw.y2())) ui.requestTooltip(Texts.tr(on ? "vantage.ui.tip.turn_off" : "vantage.ui.tip.turn_on"));
        }

        int top = rowsTop();
        int bottom = rowsBottom();
        // Rows start at rowsTop shifted up by the eased panel scroll.
        int y = top - Math.round(panelScroll);
        int startY = y;
        // Reset each frame, so a stale divider rectangle cannot catch clicks.
        advancedHeader = null;
        c.pushClip(r.x1(), top, r.x2(), bottom);
        for (int i = 0; i < rows.size(); i++) {
            // The divider goes right before the first advanced row, which sits at index
            // normalRows.
            if (i == normalRows && hasAdvanced) y = drawAdvancedHeader(c, t, ix, iw, y);
            SettingRow row = rows.get(i);
            // Every row is placed, even off-screen, so row hit-tests use current positions.
            row.place(ix, y, iw);
            // Rows fully outside the visible area are placed but not rendered.
            if (y + row.height() > top && y < bottom) row.render(ui);
            y += row.height() + GAP + 1;
        }
        // When no advanced rows exist (collapsed), the divider follows the last daily row.
        if (rows.size() == normalRows && hasAdvanced) y = drawAdvancedHeader(c, t, ix, iw, y);
        if (rows.isEmpty() && !hasAdvanced) {
            c.text(Texts.tr("vantage.ui.no_settings"), ix, y + 2, t.textDim);
            y += 14;
        }
        c.popClip();

        // Content height is measured from the scrolled start, so it is independent of the scroll.
        float contentH = y - startY;
        panelMax = Math.max(0, contentH - (bottom - top));
        panelTarget = Math.max(0, Math.min(panelMax, panelTarget));
        panelScroll = ui.approach(panelScroll, panelTarget, 18);

        // Footer buttons are drawn outside the clip, below the scrolling area.
        for (FooterButton b : footer()) {
            boolean hot = b.rect.has(ui.mouseX, ui.mouseY);
            Rect br = b.rect;
            c.roundRect(br.x1(), br.y1(), br.x2(), br.y2(), Math.max(0, t.radius - 1),
                    b.armed ? t.danger : (hot ? t.cardHover : t.card));
            c.textCentered(c.fit(b.armed ? Texts.tr("vantage.ui.click_again") : b.label, br.w() - 4),
                    (br.x1() + br.x2()) / 2, br.y1() + 3, b.armed ? 0xFFFFFFFF : t.textDim);
        }
    }

    /** The collapsible "advanced" divider; returns the y just after it. */
    private int drawAdvancedHeader(Canvas c, Theme t, int ix, int iw, int y) {
        advancedHeader = new Rect(ix, y, ix + iw, y + 14);
        boolean hot = advancedHeader.has(ui.mouseX, ui.mouseY);
        c.text(advancedOpen ? "v" : ">", ix, y + 3, hot ? ui.accent : t.textDim);
        c.text(Texts.tr("vantage.ui.advanced"), ix + 10, y + 3, hot ? t.text : t.textDim);
        c.fill(ix + 58, y + 7, ix + iw, y + 8, Colors.withAlpha(t.border, 144));
        // The divider takes 14 pixels plus the same 4-pixel spacing as rows.
        return y + 14 + GAP + 1;
    }

    private record FooterButton(String label, Rect rect, Runnable action, boolean armed) {}

    /**
     * Built fresh on each call for both drawing and clicking, so the labels, rectangles and armed
     * state always match.
     */
    private List<FooterButton> footer() {
        List<FooterButton> out = new ArrayList<>();
        Rect r = settingsRect;
        if (r == null) return out;
        boolean armed = System.currentTimeMillis() < resetArmedUntil;
        String[] labels = showingInterface()
                ? new String[]{Texts.tr("vantage.ui.reset_window"), Texts.tr("vantage.ui.reset_interface"), Texts.tr("vantage.ui.reset_all")}
                : new String[]{Texts.tr("vantage.ui.reset_module")};
        int n = labels.length;
        int gap = 4;
        // Buttons share the width evenly: a panel 180 wide with 3 buttons gives (180 - 16 - 8) / 3
        // = 52 each.
        int bw = (r.w() - 16 - gap * (n - 1)) / n;
        for (int i = 0; i < n; i++) {
            int bx = r.x1() + 8 + i * (bw + gap);
            Rect rect = new Rect(bx, r.y2() - 20, bx + bw, r.y2() - 6);
            Runnable action;
            boolean isArmed = false;
            // A module panel has one button; on Interface, the third button is reset-all, the only
            // one that can show as armed.
            if (!showingInterface()) action = this::resetCurrentModule;
            else if (i == 0) action = state::resetWindow;
            else if (i == 1) action = this::resetInterface;
            else { action = this::resetAllArmed; isArmed = armed; }
            out.add(new FooterButton(labels[i], rect, action, isArmed));
        }
        return out;
    }

    /** The reset button of a module: its settings only, never the view around it. */
    private void resetCurrentModule() {
        // Guards against the selection being cleared between drawing and the click.
        if (selected == null) return;
        for (Setting<?> s : selected.settings()) s.reset();
    }

    /** Restores the interface preferences. */
    private void resetInterface() {
        for (Setting<?> s : state.settings()) s.reset();
    }

    /**
     * The first click arms the button for 3000 ms; a second click before then disables every
     * module, resets all module settings, the interface preferences and the window, and disarms.
     */
    private void resetAllArmed() {
        long now = System.currentTimeMillis();
        if (now < resetArmedUntil) {
            resetArmedUntil = 0;
            for (VantageModule m : core.modules().all()) {
                core.modules().setEnabled(m, false);
                for (Setting<?> s : m.settings()) s.reset();
            }
            resetInterface();
            state.resetWindow();
            // Module and favourite state may have changed, so the grid is rebuilt next frame.
            listDirty = true;
        } else {
            resetArmedUntil = now + 3000;
        }
    }

    private void drawTooltip(Canvas c, Theme t) {
        if (ui.tooltip == null) return;
        // Tooltips wrap at 150 pixels with the same rule as wrap.
        int maxW = 150;
        // Wrap the tooltip text manually.
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : ui.tooltip.split(" ")) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && c.textWidth(next) > maxW) {
                lines.add(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(next);
            }
        }
        if (line.length() > 0) lines.add(line.toString());

        int width = 0;
        for (String l : lines) width = Math.max(width, c.textWidth(l));
        int h = lines.size() * (c.lineHeight() + 1) + 6;
        int w = width + 10;
        // The tooltip sits 10 pixels below and right of the pointer, pushed back to stay 2 pixels
        // inside the screen.
        int x = Math.max(2, Math.min(ui.mouseX + 10, c.width() - w - 2));
        int y = Math.max(2, Math.min(ui.mouseY + 10, c.height() - h - 2));
        c.roundRect(x, y, x + w, y + h, Math.max(0, t.radius - 1), 0xF0101216);
        c.roundBorder(x, y, x + w, y + h, Math.max(0, t.radius - 1), ui.accent);
        for (int i = 0; i < lines.size(); i++) {
            c.text(lines.get(i), x + 5, y + 4 + i * (c.lineHeight() + 1), 0xFFE8EAF0);
        }
    }

    // --- Input ------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Recomputes the layout so hit-tests see the current window state, not last frame's.
        layout();
        double mx = event.x();
        double my = event.y();
        boolean left = event.button() == 0;

        // The grip is checked first and only for the left button.
        if (left && grip.has(mx, my)) {
            drag = Drag.RESIZE;
            unfocusSearch();
            return true;
        }
        // Any button on the header is consumed; only the left button cycles the theme or starts a
        // move.
        if (header.has(mx, my)) {
            if (left && themeBtn.has(mx, my)) cycleTheme();
            else if (left) {
                drag = Drag.MOVE;
                dragDX = (int) mx - winX;
                dragDY = (int) my - winY;
            }
            unfocusSearch();
            return true;
        }
        // A click on the search area focuses the box and keeps it focused; other clicks below
        // unfocus it.
        if (!showingAbout() && searchRect.has(mx, my)) {
            searchBox.mouseClicked(event, doubleClick);
            searchBox.setFocused(true);
            setFocused(searchBox);
            return true;
        }
        unfocusSearch();

        if (left && rail.has(mx, my)) {
            clickRail(my);
            return true;
        }
        // Settings come before the grid because an undocked panel overlaps listRect.
        if (settingsRect != null && settingsRect.has(mx, my)) {
            clickSettings(mx, my, event.button());
            return true;
        }
        if (!showingAbout() && !showingInterface() && listRect.has(mx, my)) {
            clickCards(mx, my, event.button());
            return true;
        }
        // Clicks anywhere else are consumed, so nothing passes through the menu.
        return true; // swallowed
    }

    private void unfocusSearch() {
        if (searchBox.isFocused()) {
            searchBox.setFocused(false);
            setFocused(null);
        }
    }

    private void cycleTheme() {
        UiState.ThemeId[] all = UiState.ThemeId.values();
        // Steps to the next theme and wraps from the last to the first.
        state.themeId.set(all[(state.themeId.get().ordinal() + 1) % all.length]);
    }

    /** Compact row height so the buckets plus every category fit one column. */
    private int railItemHeight(int items) {
        // Shrinks rows to fit, from 15 down to 10: a 150-high rail with 14 items gives 140 / 14 =
        // 10.
        return Math.max(10, Math.min(RAIL_ITEM_H, (rail.h() - 10) / Math.max(1, items)));
    }

    /** A click on the rail: a category row or a fixed destination at that height. */
    private void clickRail(double my) {
        // Repeats drawRail's geometry, so the clicked row is the one drawn under the pointer.
        int y = rail.y1() + 5 - Math.round(railScroll);
        List<RailItem> items = rail();
        int ih = railItemHeight(items.size());
        for (RailItem item : items) {
            if (my >= y && my < y + ih) {
                if (PAGE_EDIT_HUD.equals(item.id)) {
                    // Config is saved before leaving for another screen.
                    core.saveConfigNow();
                    Minecraft.getInstance().gui.setScreen(new HudEditorScreen(core, this));
                } else if (PAGE_MOMENTS.equals(item.id)) {
                    core.saveConfigNow();
                    Minecraft.getInstance().gui.setScreen(new MomentsScreen(core, this));
                } else {
                    setPage(item.id);
                }
                return;
            }
            y += ih;
        }
    }

    private void clickCards(double mx, double my, int button) {
        // Only the left button acts on cards.
        if (button != 0) return;
        for (int i = 0; i < visible.size(); i++) {
            int cx = cardX(i);
            int cy = cardY(i);
            int w = cardWidth();
            if (mx < cx || mx >= cx + w || my < cy || my >= cy + CARD_H) continue;
            VantageModule m = visible.get(i);
            int swx1 = cx + w - 28;
            int swx2 = swx1 + 20;
            // The toggle's hit zone is 2 pixels wider on each side than the drawn switch.
            if (mx >= swx1 - 2 && mx < swx2 + 2) {
                m.toggle();
            } else if (mx >= swx1 - 16 && mx < swx1 - 2) {
                state.toggleFavorite(m.id());
                // Unfavouriting on the Favorites page must remove the card, so the list is
                // rebuilt.
                if (PAGE_FAVORITES.equals(page) && !searching()) listDirty = true;
            } else {
                selected = m;
                panelTarget = 0;
                panelScroll = 0;
                // Selecting a module resets the panel scroll and forces its rows to rebuild.
                rowsOwner = null;
            }
            return;
        }
    }

    private void clickSettings(double mx, double my, int button) {
        boolean left = button == 0;

        for (FooterButton b : footer()) {
            if (left && b.rect.has(mx, my)) {
                b.action.run();
                // The rows are rebuilt after any footer action, so they reflect reset values.
                rowsOwner = null;
                return;
            }
        }
        if (!showingInterface() && selected != null && left && switchRect().has(mx, my)) {
            selected.toggle();
            return;
        }
        // Clicks outside the rows area, such as on the title, are ignored below this point.
        if (my < rowsTop() || my >= rowsBottom()) return;

        if (left && advancedHeader != null && advancedHeader.has(mx, my)) {
            advancedOpen = !advancedOpen;
            rowsOwner = null;
            return;
        }
        for (SettingRow row : rows) {
            // The first row that accepts the click stops the loop.
            if (row.mouseClicked(ui, mx, my, button)) return;
        }
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        layout();
        int sw = ui.canvas.width();
        int sh = ui.canvas.height();
        if (drag == Drag.MOVE) {
            // A move keeps the pointer's grab offset and clamps the window 4 pixels inside the
            // screen.
            int nx = clamp((int) event.x() - dragDX, 4, Math.max(4, sw - winW - 4));
            int ny = clamp((int) event.y() - dragDY, 4, Math.max(4, sh - winH - 4));
            state.setWindow(nx, ny, winW, winH);
            return true;
        }
        if (drag == Drag.RESIZE) {
            // The new size follows the pointer, plus 4, limited by the space to the screen edge;
            // layout clamps it again on the next frame.
            int nw = clamp((int) event.x() - winX + 4, Math.min(MIN_W, sw - winX - 4), Math.max(MIN_W, sw - winX - 4));
            int nh = clamp((int) event.y() - winY + 4, Math.min(MIN_H, sh - winY - 4), Math.max(MIN_H, sh - winY - 4));
            state.setWindow(winX, winY, nw, nh);
            return true;
        }
        // Rows get drags only when no window drag is active.
        for (SettingRow row : rows) {
            if (row.mouseDragged(ui, event.x(), event.y())) return true;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        drag = Drag.NONE;
        // Every row hears the release, so a row drag cannot be left stuck.
        for (SettingRow row : rows) row.mouseReleased();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        layout();
        if (rail.has(mouseX, mouseY)) {
            // Wheel over the rail scrolls the rail.
            railScroll = Math.max(0, railScroll - (float) scrollY * 14f);
        } else if (settingsRect != null && settingsRect.has(mouseX, mouseY)) {
            // The panel and the grid scroll by 18 and 24 pixels per notch, clamped to their
            // ranges.
            panelTarget = Math.max(0, Math.min(panelMax, panelTarget - (float) scrollY * 18));
        } else {
            listTarget = Math.max(0, Math.min(listMax, listTarget - (float) scrollY * 24));
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the search box has focus, every key goes to it, and Escape only unfocuses it.
        if (searchBox.isFocused()) {
            if (event.isEscape()) { searchBox.setFocused(false); setFocused(null); return true; }
            searchBox.keyPressed(event);
            return true; // type without triggering module hotkeys
        }
        boolean close = event.isEscape();
        // The open-menu key closes the menu only after the 350 ms grace period.
        if (!close && core.keybinds().openMenuKey() != null
                && core.keybinds().openMenuKey().matches(event)
                && System.currentTimeMillis() - openedAt > 350L) {
            close = true;
        }
        if (close) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go to the search box only while it has focus.
        if (searchBox.isFocused()) return searchBox.charTyped(event);
        return super.charTyped(event);
    }

    @Override
    public void onClose() {
        // Config is saved before the screen closes.
        core.saveConfigNow();
        super.onClose();
    }
}
