/*
 * A hand-drawn manager screen for moments sessions. On each frame, extractRenderState lays out the
 * panel, clears and rebuilds the hits list of clickable rectangles with their actions, and draws
 * the session list and the selected session's markers. mouseClicked then walks that list, so
 * clicks act on the layout of the last frame. The session list is pulled from the service at most
 * once a second during rendering, and again after actions that change it. Selection is kept as an
 * id string so it survives list replacement, and deleting a session takes two clicks within 3
 * seconds.
 */
package team.minos.vantage.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import team.minos.vantage.core.VantageCore;
import team.minos.vantage.core.moments.Marker;
import team.minos.vantage.core.moments.MomentsSession;
import team.minos.vantage.core.moments.TimeFormat;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.modules.moments.MomentsModule;
import team.minos.vantage.moments.MomentsService;
import team.minos.vantage.ui.widget.UiContext;

/**
 * The Moments manager: recording control plus management of past sessions —
 * start/stop, adding markers, picking any past session (with its own markers),
 * exporting and deleting it. Hits are hit-tested manually since the whole frame
 * is custom-drawn rather than widget-based.
 */
public final class MomentsScreen extends Screen {
    /**
     * Maximum panel size; it shrinks to the window minus an 8 px margin.
     */
    private static final int W = 380, H = 230;
    /**
     * Base row height: session rows step by ROW + 8 = 22 px and marker rows by ROW + 10 = 24 px.
     */
    private static final int ROW = 14;

    private final VantageCore core;
    private final Screen parent;
    private final MomentsService service;
    private final MomentsModule module;
    private final UiContext ui;

    private List<MomentsSession> sessions = new ArrayList<>();
    private long lastRefresh;
    /**
     * The selection is held by id, not by object, so it stays valid after refresh swaps in a new
     * list; null means no selection.
     */
    private String selectedId;
    private float sessionScroll, markerScroll;
    private Rect sessionsRect = new Rect(0, 0, 0, 0), markersRect = new Rect(0, 0, 0, 0);
    /**
     * Scroll limits computed while drawing; mouseScrolled clamps against the values from the
     * latest frame.
     */
    private float sessionMax, markerMax;
    /**
     * Epoch millis until which a second Delete click confirms; 0 means not armed.
     */
    private long armedUntil;            // confirm-before-delete window
    /**
     * Empty means the footer line shows the root folder instead of a message.
     */
    private String status = "";

    private record Rect(int x1, int y1, int x2, int y2) {
        boolean has(double x, double y) { return x >= x1 && x < x2 && y >= y1 && y < y2; }
        int w() { return x2 - x1; }
        int h() { return y2 - y1; }
    }

    /**
     * listArea marks rows inside a scrollable panel, whose rectangles can lie outside the visible
     * clip.
     */
    private record Hit(Rect rect, Runnable action, boolean listArea) {}
    /**
     * Rebuilt every frame in draw order; clicks test it from last to first so later-drawn hits
     * win.
     */
    private final List<Hit> hits = new ArrayList<>();

    public MomentsScreen(VantageCore core, Screen parent) {
        super(Component.literal(Texts.tr("vantage.rail.moments")));
        this.core = core;
        this.parent = parent;
        this.service = core.moments();
        // May be null when no module is registered under "moments"; the start/stop and marker
        // actions check for it.
        this.module = (MomentsModule) core.modules().get("moments").orElse(null);
        this.ui = new UiContext(new Canvas(Minecraft.getInstance()));
        refresh();
        // The initial selection is the running session, otherwise the first listed session.
        if (service.isActive()) selectedId = service.current().id();
        else if (!sessions.isEmpty()) selectedId = sessions.get(0).id();
    }

    private void refresh() {
        sessions = service.sessions();
        lastRefresh = System.currentTimeMillis();
    }

    private MomentsSession selected() {
        // Returns null when the id is no longer in the list, for example after a deletion.
        for (MomentsSession s : sessions) if (s.id().equals(selectedId)) return s;
        return null;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Subtle dim over the world behind the panel.
        ui.canvas.begin(graphics);
        ui.canvas.fill(0, 0, ui.canvas.width(), ui.canvas.height(), 0x40000000);
    }

    private void button(Canvas c, Theme t, Rect r, String label, boolean primary, boolean danger, Runnable action) {
        boolean hover = r.has(ui.mouseX, ui.mouseY);
        // Colour priority: danger, then primary (accent), then hover, then plain card.
        int fill = danger ? t.danger : primary ? ui.accent : hover ? t.cardHover : t.card;
        c.roundRect(r.x1(), r.y1(), r.x2(), r.y2(), Math.max(0, t.radius - 1), fill);
        // Centres 9 px-high text vertically; on a 16 px button the text lands at y1 + 4.
        c.textCentered(c.fit(label, r.w() - 4), (r.x1() + r.x2()) / 2, r.y1() + (r.h() - 9) / 2 + 1, primary || danger ? 0xFFFFFFFF : t.text);
        // A null action draws the button without making it clickable.
        if (action != null) hits.add(new Hit(r, action, false));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Canvas c = ui.canvas;
        c.begin(graphics);
        ui.theme = core.ui().theme();
        ui.accent = core.ui().accent.get() | 0xFF000000;
        ui.mouseX = mouseX;
        ui.mouseY = mouseY;
        // Hits are cleared before any button or row re-registers itself in this frame.
        hits.clear();
        Theme t = ui.theme;

        // Throttles the service query to one per second while the screen is open.
        if (System.currentTimeMillis() - lastRefresh > 1000) refresh();

        // With a window 300 px wide, w = min(380, 292) = 292 and x = 4.
        int w = Math.min(W, c.width() - 8), h = Math.min(H, c.height() - 8);
        int x = (c.width() - w) / 2, y = (c.height() - h) / 2;

        c.roundRect(x, y, x + w, y + h, t.radius, t.panel);
        c.roundBorder(x, y, x + w, y + h, t.radius, t.border);

        // Header
        c.fill(x + 10, y + 7, x + 14, y + 13, ui.accent);
        c.text(Texts.tr("vantage.rail.moments"), x + 18, y + 6, t.text);
        c.text(Texts.tr("vantage.ui.by_team"), x + 18 + c.textWidth(Texts.tr("vantage.rail.moments")) + 6, y + 6, t.textDim);
        String state = service.isActive()
                ? Texts.tr("vantage.moments.ui.rec", TimeFormat.hms(service.elapsedMillis()),
                service.markerCount())
                : Texts.tr("vantage.moments.ui.none");
        c.textRight(state, x + w - 10, y + 6, service.isActive() ? t.danger : t.textDim);

        int by = y + 22;
        int bx = x + 10;
        boolean active = service.isActive();
        // Start is drawn as primary (accent) only while no session is recording.
        button(c, t, new Rect(bx, by, bx + 84, by + 16),
                Texts.tr(active ? "vantage.moments.ui.stop" : "vantage.moments.ui.start"),
                !active, false, () -> {
                    if (module != null) {
                        module.toggleSession(Minecraft.getInstance());
                        refresh();
                        MomentsSession cur = service.current();
                        // If toggling leaves no current session, the previous selection is kept.
                        selectedId = cur != null ? cur.id() : selectedId;
                    }
                });
        button(c, t, new Rect(bx + 90, by, bx + 160, by + 16),
                Texts.tr("vantage.moments.ui.add_marker"), false, false, () -> {
                    // Adds a marker with an empty note directly, without the note modal.
                    if (module != null) { module.placeMarker(Minecraft.getInstance(), ""); refresh(); }
                });
        button(c, t, new Rect(bx + 166, by, bx + 236, by + 16),
                Texts.tr("vantage.moments.ui.export"), false, false, () -> {
                    MomentsSession s = selected();
                    // Export acts on the selected session, not necessarily the recording one, and
                    // reports the folder on success.
                    if (s != null) status = service.exportSession(s)
                            ? Texts.tr("vantage.moments.ui.exported",
                            service.store().folderOf(s.id()))
                            : Texts.tr("vantage.moments.ui.export_failed");
                });
        // Read at draw time, so the label turns back to Delete by itself once the 3 s window
        // passes.
        boolean armed = System.currentTimeMillis() < armedUntil;
        button(c, t, new Rect(bx + 242, by, bx + 312, by + 16),
                armed ? Texts.tr("vantage.ui.click_again") : Texts.tr("vantage.moments.ui.delete"),
                false, armed, this::deleteArmed);
        button(c, t, new Rect(x + w - 54, by, x + w - 10, by + 16),
                Texts.tr("vantage.moments.ui.close"), false, false, this::onClose);

        // Two columns: sessions | markers of the selected session.
        int top = by + 24;
        int bottom = y + h - 22;
        // The session column takes min(120, w / 3): 120 px at full width, 97 px when w = 292.
        int split = x + Math.min(120, w / 3);
        sessionsRect = new Rect(x + 8, top, split - 4, bottom);
        markersRect = new Rect(split + 4, top, x + w - 8, bottom);

        drawSessions(c, t);
        drawMarkers(c, t);

        // Status row
        c.text(c.fit(status.isEmpty() ? Texts.tr("vantage.moments.ui.footer", service.rootFolder()) : status, w - 20),
                x + 10, y + h - 14, t.textDim);
        // Drawn last so it overlays both panels.
        if (ui.tooltip != null) c.text(ui.tooltip, mouseX + 8, mouseY + 8, 0xFFE8EAF0);
    }

    private void drawSessions(Canvas c, Theme t) {
        Rect r = sessionsRect;
        c.roundRect(r.x1(), r.y1(), r.x2(), r.y2(), t.radius, t.rail);
        if (sessions.isEmpty()) {
            c.text(c.fit(Texts.tr("vantage.moments.ui.no_sessions"), r.w() - 8), r.x1() + 6, r.y1() + 8, t.textDim);
            return;
        }
        // Content height is count × 22; with 10 sessions and a 150 px panel, sessionMax = 220 -
        // 150 + 6 = 76.
        float content = sessions.size() * (ROW + 8);
        sessionMax = Math.max(0, content - r.h() + 6);
        // Re-clamped because the list may have shrunk since the last scroll.
        sessionScroll = Math.max(0, Math.min(sessionMax, sessionScroll));
        c.pushClip(r.x1(), r.y1(), r.x2(), r.y2());
        int y = r.y1() + 4 - Math.round(sessionScroll);
        for (MomentsSession s : sessions) {
            Rect row = new Rect(r.x1() + 3, y, r.x2() - 3, y + ROW + 6);
            boolean isSel = s.id().equals(selectedId);
            // Requiring the pointer inside the panel ignores rows scrolled outside the clip.
            boolean hover = row.has(ui.mouseX, ui.mouseY) && r.has(ui.mouseX, ui.mouseY);
            if (isSel || hover) c.roundRect(row.x1(), row.y1(), row.x2(), row.y2(), Math.max(0, t.radius - 1), isSel ? t.card : t.cardHover);
            if (isSel) c.fill(row.x1(), row.y1() + 3, row.x1() + 2, row.y2() - 3, ui.accent);
            String id = s.id().replace('_', ' ');
            // Underscores become spaces and the first five characters are dropped; recording
            // sessions get a bullet and the danger colour.
            c.text(c.fit(s.isActive() ? "● " + id.substring(Math.min(5, id.length())) : id.substring(Math.min(5, id.length())), row.w() - 8),
                    row.x1() + 6, row.y1() + 2, s.isActive() ? t.danger : t.text);
            String meta = TimeFormat.hms(s.durationMillis(System.currentTimeMillis())) + " | " + s.markerCount();
            c.text(c.fit(meta, row.w() - 8), row.x1() + 6, row.y1() + 11, t.textDim);
            // Choosing a session resets the marker scroll so its list starts at the top.
            hits.add(new Hit(row, () -> { selectedId = s.id(); markerScroll = 0; }, true));
            y += ROW + 8;
        }
        c.popClip();
    }

    private void drawMarkers(Canvas c, Theme t) {
        Rect r = markersRect;
        c.roundRect(r.x1(), r.y1(), r.x2(), r.y2(), t.radius, t.rail);
        MomentsSession s = selected();
        if (s == null) {
            c.text(Texts.tr("vantage.moments.ui.pick_session"), r.x1() + 8, r.y1() + 8, t.textDim);
            return;
        }
        List<Marker> markers = s.markers();
        if (markers.isEmpty()) {
            c.text(c.fit(Texts.tr("vantage.moments.ui.no_markers1"), r.w() - 12), r.x1() + 8, r.y1() + 8, t.textDim);
            c.text(c.fit(Texts.tr("vantage.moments.ui.no_markers2"), r.w() - 12), r.x1() + 8, r.y1() + 20, t.textDim);
            return;
        }
        // Same scroll formula as sessions but with 24 px rows.
        float content = markers.size() * (ROW + 10);
        markerMax = Math.max(0, content - r.h() + 6);
        markerScroll = Math.max(0, Math.min(markerMax, markerScroll));
        c.pushClip(r.x1(), r.y1(), r.x2(), r.y2());
        int y = r.y1() + 4 - Math.round(markerScroll);
        for (int i = 0; i < markers.size(); i++) {
            Marker m = markers.get(i);
            Rect row = new Rect(r.x1() + 3, y, r.x2() - 3, y + ROW + 8);
            boolean hover = row.has(ui.mouseX, ui.mouseY) && r.has(ui.mouseX, ui.mouseY);
            if (hover) c.roundRect(row.x1(), row.y1(), row.x2(), row.y2(), Math.max(0, t.radius - 1), t.cardHover);
            c.text(TimeFormat.hms(m.offsetMillis()), row.x1() + 5, row.y1() + 2, ui.accent);
            // Labels start after the width of "0:00:00" plus 8 px, so they form one column
            // whatever the time text is.
            c.text(c.fit(m.label(i), row.w() - 70), row.x1() + 5 + c.textWidth("0:00:00") + 8, row.y1() + 2, t.text);
            String where = Math.round(m.x()) + " " + Math.round(m.y()) + " " + Math.round(m.z())
                    + (m.dimension().isEmpty() ? "" : "  " + m.dimension().replace("minecraft:", ""));
            c.text(c.fit(where, row.w() - 30), row.x1() + 5, row.y1() + 12, t.textDim);
            // delete marker
            Rect del = new Rect(row.x2() - 16, row.y1() + 2, row.x2() - 3, row.y1() + 15);
            boolean delHover = del.has(ui.mouseX, ui.mouseY) && r.has(ui.mouseX, ui.mouseY);
            c.text("x", del.x1() + 4, del.y1() + 2, delHover ? t.danger : t.textDim);
            // Copied because the lambda needs an effectively final index; it is the index as drawn
            // in this frame.
            int index = i;
            hits.add(new Hit(del, () -> { service.removeMarker(s, index); refresh(); }, true));
            y += ROW + 10;
        }
        c.popClip();
    }

    /**
     * With nothing selected this does nothing and does not arm. The first click arms for 3000 ms,
     * and a second click inside that window deletes and then selects the first remaining session.
     */
    private void deleteArmed() {
        MomentsSession s = selected();
        if (s == null) return;
        long now = System.currentTimeMillis();
        if (now < armedUntil) {
            armedUntil = 0;
            status = Texts.tr(service.deleteSession(s)
                    ? "vantage.moments.ui.deleted"
                    : "vantage.moments.ui.delete_failed");
            // Cleared before refresh so a stale id is not kept if the list comes back empty.
            selectedId = null;
            refresh();
            if (!sessions.isEmpty()) selectedId = sessions.get(0).id();
        } else {
            armedUntil = now + 3000;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) { // left button only
            return true;
        }
        // Reverse order, so the last-registered hit under the pointer wins.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (hit.rect().has(event.x(), event.y())) {
                // list-area hits only count inside their panel
                boolean inSessions = sessionsRect.has(event.x(), event.y());
                boolean inMarkers = markersRect.has(event.x(), event.y());
                // A list row that lies outside both panels is skipped and the search goes on to
                // earlier hits.
                if (hit.listArea() && !inSessions && !inMarkers) continue;
                hit.action().run();
                return true;
            }
        }
        // Clicks are always consumed, hit or not.
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A scroll anywhere outside the session panel scrolls the markers; each notch moves 18 px
        // and scrolling up lowers the offset.
        if (sessionsRect.has(mouseX, mouseY)) {
            sessionScroll = Math.max(0, Math.min(sessionMax, sessionScroll - (float) scrollY * 18));
        } else {
            markerScroll = Math.max(0, Math.min(markerMax, markerScroll - (float) scrollY * 18));
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) { onClose(); return true; }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one when there is one.
        if (parent != null) Minecraft.getInstance().gui.setScreen(parent);
        else super.onClose();
    }
}
