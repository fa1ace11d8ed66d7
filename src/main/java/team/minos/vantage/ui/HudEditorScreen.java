/*
 * Implements an in-game editor where the player moves HUD blocks by dragging and adjusts them
 * through a floating side panel. Each frame, extractRenderState asks the HUD manager to lay out
 * the blocks, draws their previews and outlines, and then rebuilds the panel. Every helper that
 * draws something clickable records a Hit, so mouseClicked works against the rectangles of the
 * last rendered frame, testing the most recently drawn first. A left press on a block starts a
 * drag, and mouseDragged feeds dragTo, which snaps each axis and stores the result relative to an
 * anchor. The input handlers and the renderer share the selection, drag, panel position, tab and
 * scroll fields.
 */
package team.minos.vantage.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import team.minos.vantage.core.VantageCore;
import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudManager;
import team.minos.vantage.hud.HudModule;
import team.minos.vantage.hud.HudPresets;
import team.minos.vantage.hud.HudProfiles;
import team.minos.vantage.ui.widget.SettingRow;
import team.minos.vantage.ui.widget.UiContext;

/**
 * HUD layout editor with drag-and-drop and alignment guides.
 * <p>
 * A movable, collapsible panel hosts two tabs (Layout / Block).
 * <p>- Drag any placed block: snaps to screen edges/center and to other
 * blocks' edges while dragging; a guide line shows the alignment target.
 * <p>- Click a block to select it and show its settings in the panel.
 * Scrolling over a block (or with one selected) changes its scale.
 * <p>Each dropped block is stored as an offset from the anchor of the screen
 * third its center falls into.
 */
public final class HudEditorScreen extends Screen {
	/**
	 * Widest the panel gets; drawPanel narrows it to the screen width minus 8 on small screens.
	 */
	private static final int PANEL_W = 188;
	/**
	 * Snap reach in pixels: bestDist starts at SNAP + 1 and the comparison is strict, so a
	 * candidate is taken only when it lies within 5 pixels of the raw position.
	 */
	private static final int SNAP = 5;
	/**
	 * Spacing of the background grid lines, and the step used for rounding when no snap target is
	 * found.
	 */
	private static final int GRID = 8;

	private enum Tab { LAYOUT, BLOCK }

	// Screen-space rectangle; right and bottom edges are exclusive.
	private record Rect(int x1, int y1, int x2, int y2) {
		boolean has(double x, double y) {
			return x >= x1 && x < x2 && y >= y1 && y < y2;
		}

		int w() {
			return x2 - x1;
		}

		int h() {
			return y2 - y1;
		}
	}

	/**
	 * A clickable region recorded while drawing. When content is set, the region only counts if
	 * the pointer is also inside contentRect, so rows scrolled under the clip cannot be clicked.
	 */
	private record Hit(Rect rect, Runnable action, boolean content) {
	}

	private final VantageCore core;
	private final Screen parent;
	private final HudManager hud;
	private final UiState state;
	private final UiContext ui;
	/**
	 * Cleared and refilled every frame in draw order; clicks scan it in reverse, so whatever was
	 * drawn last wins.
	 */
	private final List<Hit> hits = new ArrayList<>();
	/**
	 * Setting widgets for rowsOwner, rebuilt only when the selected module changes, so a row's own
	 * state lasts across frames.
	 */
	private final List<SettingRow> rows = new ArrayList<>();
	private Object rowsOwner;

	/**
	 * Module indices, with -1 meaning none.
	 */
	private int selected = -1;
	private int dragIndex = -1;
	/**
	 * Pointer offset from the block's top-left corner at press time, so the block does not jump to
	 * the cursor.
	 */
	private int grabDX;
	private int grabDY;
	/**
	 * Screen coordinates of the alignment lines shown while dragging, or -1 when there is no line.
	 */
	private int guideX = -1;
	private int guideY = -1;

	/**
	 * Sentinel meaning the panel has not been placed yet; the first drawPanel centers it near the
	 * bottom.
	 */
	private int panelX = Integer.MIN_VALUE;
	private int panelY;
	private boolean panelDrag;
	private int panelDX;
	private int panelDY;
	private boolean collapsed;
	private Tab tab = Tab.LAYOUT;
	private float scroll;
	private float scrollMax;
	private Rect panelRect;
	private Rect contentRect;
	/**
	 * Wall-clock deadline in milliseconds for the two-click reset confirmation.
	 */
	private long armedUntil;
	private long lastNanos = System.nanoTime();

	public HudEditorScreen(VantageCore core, Screen parent) {
		super(Component.literal(Texts.tr("vantage.editor.title")));
		this.core = core;
		this.parent = parent;
		this.hud = core.hud();
		this.state = core.ui();
		this.ui = new UiContext(new Canvas(Minecraft.getInstance()));
		// Matched by setEditing(false) in onClose.
		hud.setEditing(true);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Canvas c = ui.canvas;
		c.begin(graphics);
		// Translucent dark layer over the game, drawn before the grid.
		c.fill(0, 0, c.width(), c.height(), 0x30000000);
		if (state.editorGrid.get()) {
			int color = 0x22FFFFFF;
			for (int x = GRID; x < c.width(); x += GRID) {
				c.fill(x, 0, x + 1, c.height(), color);
			}
			for (int y = GRID; y < c.height(); y += GRID) {
				c.fill(0, y, c.width(), y + 1, color);
			}
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Canvas c = ui.canvas;
		c.begin(graphics);
		long now = System.nanoTime();
		// Frame time in seconds, capped at 0.1 so a long gap between frames counts as a tenth of a
		// second at most.
		ui.delta = Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
		lastNanos = now;
		ui.theme = state.theme();
		// The OR forces full opacity whatever alpha the stored accent has.
		ui.accent = state.accent.get() | 0xFF000000;
		ui.mouseX = mouseX;
		ui.mouseY = mouseY;
		// The tooltip and hit list are per-frame; the draw calls below refill them, so nothing
		// from the last frame survives.
		ui.tooltip = null;
		hits.clear();

		// Must run before the x/y/w/h reads below, which return the positions from this layout.
		hud.layout(c, true);
		// This uses panelRect from the previous frame, because the panel is drawn later in this
		// method.
		int hover = blockAt(mouseX, mouseY);
		for (int i = 0; i < hud.moduleCount(); i++) {
			if (!hud.isPlaced(i)) {
				continue;
			}
			int x = hud.x(i);
			int y = hud.y(i);
			int w = hud.w(i);
			int h = hud.h(i);
			hud.module(i).drawPreview(c, x, y);
			// The border color prefers selection, then hover, then a faint default.
			int color = i == selected ? ui.accent : i == hover ? 0xFFFFFFFF : 0x80FFFFFF;
			c.roundBorder(x - 1, y - 1, x + w + 1, y + h + 1, 2, color);
		}
		if (dragIndex >= 0) {
			if (guideX >= 0) {
				c.fill(guideX, 0, guideX + 1, c.height(), Colors.withAlpha(ui.accent, 200));
			}
			if (guideY >= 0) {
				c.fill(0, guideY, c.width(), guideY + 1, Colors.withAlpha(ui.accent, 200));
			}
		}
		// No block tooltip during a drag.
		if (hover >= 0 && dragIndex < 0) {
			ui.requestTooltip(Texts.tr("vantage.editor.tip.block"));
		}
		// The panel is drawn after the blocks so it covers them, and the tooltip is drawn last so
		// it sits on top of everything.
		drawPanel(c, ui.theme);
		drawTooltip(c, ui.theme);
	}

	private void drawTooltip(Canvas c, Theme t) {
		if (ui.tooltip == null) {
			return;
		}
		String text = ui.tooltip;
		int w = c.textWidth(text) + 10;
		int h = c.lineHeight() + 6;
		// Clamps the box inside a 2px margin. For example, with a screen width of 320, a text
		// width of 100 (so w is 110) and the mouse at x 300, min(310, 208) gives x 208, so the box
		// flips inward.
		int x = Math.max(2, Math.min(ui.mouseX + 10, c.width() - w - 2));
		int y = Math.max(2, Math.min(ui.mouseY + 10, c.height() - h - 2));
		c.roundRect(x, y, x + w, y + h, 2, 0xF0101216);
		c.roundBorder(x, y, x + w, y + h, 2, ui.accent);
		c.text(text, x + 5, y + 4, 0xFFE8EAF0);
	}

	private void button(Canvas c, Theme t, Rect r, String label, boolean active, boolean dim, boolean content, Runnable action) {
		// Content buttons only show hover while the pointer is in the visible content area.
		boolean hover = r.has(ui.mouseX, ui.mouseY) && (!content || contentRect.has(ui.mouseX, ui.mouseY));
		int fill = active ? ui.accent : hover ? t.cardHover : t.card;
		c.roundRect(r.x1(), r.y1(), r.x2(), r.y2(), Math.max(0, t.radius - 1), fill);
		// Centers 9px text vertically; with h 14 the text starts at y1 + 3.
		c.textCentered(c.fit(label, r.w() - 4), (r.x1() + r.x2()) / 2, r.y1() + (r.h() - 9) / 2 + 1, active ? 0xFFFFFFFF : dim ? t.textDim : t.text);
		if (action != null) {
			hits.add(new Hit(r, action, content));
		}
	}

	/**
	 * Draws only a 20x10 switch whose knob sits at x+2 when off and at x+12 when on; callers add
	 * their own Hit.
	 */
	private void sw(Canvas c, Theme t, int x, int y, boolean on) {
		c.roundRect(x, y, x + 20, y + 10, 5, on ? ui.accent : t.track);
		int kx = x + 2 + (on ? 10 : 0);
		c.roundRect(kx, y + 2, kx + 6, y + 8, 3, 0xFFFFFFFF);
	}

	/** Evenly split row of small buttons across the panel width. */
	private int buttonRow(Canvas c, Theme t, int x, int y, int w, String[] labels, boolean[] dim, IntConsumer action) {
		int n = labels.length;
		int gap = 4;
		// For example, with w 172 and n 3, bw is (172 - 8) / 3 = 54, so the buttons start at 0, 58
		// and 116 and the last ends at 170; integer division leaves up to n-1 pixels unused.
		int bw = (w - gap * (n - 1)) / n;
		for (int i = 0; i < n; i++) {
			int index = i;
			Rect r = new Rect(x + i * (bw + gap), y, x + i * (bw + gap) + bw, y + 14);
			// A null dim array dims nothing. Dimmed buttons still get a click action.
			button(c, t, r, labels[i], false, dim != null && dim[i], true, () -> action.accept(index));
		}
		return y + 18;
	}

	private int label(Canvas c, Theme t, int x, int y, String text) {
		c.text(text, x, y + 1, t.textDim);
		return y + 12;
	}

	/**
	 * The whole row is the click target. The action reads the setting at click time rather than
	 * the value captured at draw time.
	 */
	private int toggleRow(Canvas c, Theme t, int x, int y, int w, String text, Setting<Boolean> setting) {
		boolean on = setting.get();
		Rect r = new Rect(x, y, x + w, y + 14);
		boolean hover = r.has(ui.mouseX, ui.mouseY) && contentRect.has(ui.mouseX, ui.mouseY);
		c.text(text, x, y + 3, hover ? t.text : t.textDim);
		sw(c, t, x + w - 20, y + 2, on);
		hits.add(new Hit(r, () -> setting.set(!setting.get()), true));
		return y + 18;
	}

	private void drawPanel(Canvas c, Theme t) {
		int sw = c.width();
		int sh = c.height();
		// Collapsed shows only the 20px title bar. Otherwise the height is 62% of the screen, at
		// least 120 and at most sh-16; for example, sh 240 gives round(148.8) = 149.
		int ph = collapsed ? 20 : Math.min(sh - 16, Math.max(120, Math.round(sh * 0.62f)));
		int pw = Math.min(PANEL_W, sw - 8);
		if (panelX == Integer.MIN_VALUE) {
			panelX = (sw - pw) / 2;
			panelY = sh - ph - 8;
		}
		// Re-clamped every frame, so dragging or resizing can never push the panel past a 4px
		// margin.
		panelX = Math.max(4, Math.min(sw - pw - 4, panelX));
		panelY = Math.max(4, Math.min(sh - ph - 4, panelY));
		panelRect = new Rect(panelX, panelY, panelX + pw, panelY + ph);
		Rect p = panelRect;
		c.roundRect(p.x1(), p.y1(), p.x2(), p.y2(), t.radius, t.panel);
		c.roundBorder(p.x1(), p.y1(), p.x2(), p.y2(), t.radius, t.border);
		c.fill(p.x1() + 8, p.y1() + 7, p.x1() + 12, p.y1() + 13, ui.accent);
		c.text(Texts.tr("vantage.editor.title"), p.x1() + 16, p.y1() + 6, t.text);
		Rect fold = new Rect(p.x2() - 20, p.y1() + 3, p.x2() - 6, p.y1() + 17);
		button(c, t, fold, collapsed ? "+" : "-", false, false, false, () -> collapsed = !collapsed);
		if (collapsed) {
			// An empty rect makes every content Hit fail while the panel is folded.
			contentRect = new Rect(0, 0, 0, 0);
			return;
		}
		int tabY = p.y1() + 22;
		// Two tab buttons share the inner width with a 4px gap between them.
		int half = (p.w() - 16 - 4) / 2;
		button(c, t, new Rect(p.x1() + 8, tabY, p.x1() + 8 + half, tabY + 14), Texts.tr("vantage.editor.tab.layout"), tab == Tab.LAYOUT, false, false, () -> setTab(Tab.LAYOUT));
		button(c, t, new Rect(p.x1() + 12 + half, tabY, p.x1() + 12 + 2 * half, tabY + 14), Texts.tr("vantage.editor.tab.block"), tab == Tab.BLOCK, false, false, () -> setTab(Tab.BLOCK));
		contentRect = new Rect(p.x1() + 4, tabY + 20, p.x2() - 4, p.y2() - 4);
		Rect cr = contentRect;
		int x = p.x1() + 8;
		int w = p.w() - 16;
		// Content starts scroll pixels above the visible top; start is kept so that y - start
		// gives the full content height.
		int y = cr.y1() - Math.round(scroll);
		int start = y;
		c.pushClip(cr.x1(), cr.y1(), cr.x2(), cr.y2());
		y = tab == Tab.LAYOUT ? drawLayoutTab(c, t, x, y, w) : drawBlockTab(c, t, x, y, w);
		c.popClip();
		// The scroll limit is the content height minus the visible height, and scroll is
		// re-clamped so that a shorter tab or a smaller screen cannot leave it past the end.
		scrollMax = Math.max(0, y - start - cr.h());
		scroll = Math.max(0, Math.min(scrollMax, scroll));
	}

	private void setTab(Tab newTab) {
		tab = newTab;
		scroll = 0;
	}

	private int drawLayoutTab(Canvas c, Theme t, int x, int y, int w) {
		y = toggleRow(c, t, x, y, w, Texts.tr("vantage.editor.snap"), state.editorSnap);
		y = toggleRow(c, t, x, y, w, Texts.tr("vantage.editor.grid"), state.editorGrid);
		y = label(c, t, x, y, Texts.tr("vantage.editor.presets"));
		y = buttonRow(c, t, x, y, w, new String[]{Texts.tr("vantage.editor.preset.classic"), Texts.tr("vantage.editor.preset.minimal"), Texts.tr("vantage.editor.preset.corners")}, null, i ->
			{
				// The preset index follows the label order 0, 1, 2, and the selection is cleared
				// afterwards.
				HudPresets.apply(i, hud, core.modules());
				selected = -1;
			});
		HudProfiles profiles = core.hudProfiles();
		String[] slots = {"1", "2", "3"};
		// A slot with no saved profile only dims its load button.
		boolean[] empty = new boolean[3];
		for (int i = 0; i < empty.length; i++) {
			empty[i] = !profiles.has(i);
		}
		y = label(c, t, x, y, Texts.tr("vantage.editor.save_slot"));
		y = buttonRow(c, t, x, y, w, slots, null, i ->
			{
				profiles.save(i, hud);
				// Saving a slot also writes the configuration at once.
				core.saveConfigNow();
			});
		y = label(c, t, x, y, Texts.tr("vantage.editor.load_slot"));
		y = buttonRow(c, t, x, y, w, slots, empty, i ->
			{
				profiles.load(i, hud, core.modules());
				selected = -1;
			});
		y = label(c, t, x, y, Texts.tr("vantage.editor.blocks"));
		for (int i = 0; i < hud.moduleCount(); i++) {
			int index = i;
			HudModule module = hud.module(i);
			// The name area stops short of the switch. Each module row adds two hits: the name
			// selects the module and opens the Block tab, and the switch toggles it.
			Rect nameRect = new Rect(x, y, x + w - 24, y + 14);
			boolean hover = nameRect.has(ui.mouseX, ui.mouseY) && contentRect.has(ui.mouseX, ui.mouseY);
			c.text(c.fit(module.name(), w - 30), x + 2, y + 3, index == selected ? ui.accent : hover ? t.text : t.textDim);
			sw(c, t, x + w - 20, y + 2, module.isEnabled());
			hits.add(new Hit(nameRect, () ->
				{
					selected = index;
					setTab(Tab.BLOCK);
				}, true));
			hits.add(new Hit(new Rect(x + w - 22, y, x + w, y + 14), () -> core.modules().setEnabled(module, !module.isEnabled()), true));
			y += 16;
		}
		y += 4;
		// The armed state is recomputed from the clock every frame, so the label reverts by itself
		// once the 3-second window passes.
		boolean armed = System.currentTimeMillis() < armedUntil;
		Rect reset = new Rect(x, y, x + w, y + 14);
		button(c, t, reset, armed ? Texts.tr("vantage.ui.click_again") : Texts.tr("vantage.editor.reset_positions"), armed, false, true, this::resetAllArmed);
		y += 18;
		button(c, t, new Rect(x, y, x + w, y + 14), Texts.tr("vantage.editor.done"), false, false, true, this::onClose);
		return y + 18;
	}

	/**
	 * The first click arms the reset for 3000 ms. A second click inside that window disarms it and
	 * resets every module's placement.
	 */
	private void resetAllArmed() {
		long now = System.currentTimeMillis();
		if (now < armedUntil) {
			armedUntil = 0;
			for (int i = 0; i < hud.moduleCount(); i++) {
				hud.module(i).resetPlacement();
			}
		} else {
			armedUntil = now + 3000;
		}
	}

	private int drawBlockTab(Canvas c, Theme t, int x, int y, int w) {
		if (selected >= 0 && selected < hud.moduleCount()) {
			HudModule module = hud.module(selected);
			// Compared by identity, so the rows are rebuilt only when a different module object is
			// selected.
			if (rowsOwner != module) {
				rows.clear();
				rowsOwner = module;
				for (Setting<?> setting : module.settings()) {
					if (!setting.isHidden()) {
						rows.add(SettingRow.create(setting));
					}
				}
			}
			c.text(c.fit(module.name(), w - 30), x, y + 3, t.text);
			sw(c, t, x + w - 20, y + 2, module.isEnabled());
			hits.add(new Hit(new Rect(x + w - 22, y, x + w, y + 14), () -> core.modules().setEnabled(module, !module.isEnabled()), true));
			y += 20;
			for (SettingRow row : rows) {
				// Every row is placed each frame, even when off-screen, so click tests use current
				// positions; only rows that overlap the content area are rendered.
				row.place(x, y, w);
				if (y + row.height() > contentRect.y1() && y < contentRect.y2()) {
					row.render(ui);
				}
				y += row.height() + 4;
			}
			button(c, t, new Rect(x, y, x + w, y + 14), Texts.tr("vantage.editor.reset_block"), false, false, true, module::resetPlacement);
			return y + 18;
		}
		// Without a valid selection, a two-line hint is shown instead.
		c.text(c.fit(Texts.tr("vantage.editor.pick1"), w), x, y + 4, t.textDim);
		c.text(c.fit(Texts.tr("vantage.editor.pick2"), w), x, y + 15, t.textDim);
		return y + 30;
	}

	private int blockAt(double mx, double my) {
		// Blocks under the panel cannot be hovered, clicked or scrolled.
		if (panelRect != null && panelRect.has(mx, my)) {
			return -1;
		}
		for (int i = hud.moduleCount() - 1; i >= 0; i--) { // topmost (last) first
			if (hud.isPlaced(i) && mx >= hud.x(i) && mx < hud.x(i) + hud.w(i) && my >= hud.y(i) && my < hud.y(i) + hud.h(i)) {
				return i;
			}
		}
		return -1;
	}

	/** Snap one axis of the dragged block; returns clamped pos, guide via out. */
	private int snapAxis(int pos, int size, int screen, boolean horizontal, int[] guide) {
		// A value of -1 in guide[0] means no snap target was chosen.
		guide[0] = -1;
		int best = pos;
		int bestDist = SNAP + 1;
		if (state.editorSnap.get()) {
			// Three screen targets plus four per module. The array is sized for every module, but
			// n counts only the entries actually filled, since the dragged block and unplaced
			// blocks are skipped.
			int[] candidates = new int[3 + hud.moduleCount() * 4];
			int[] guides = new int[candidates.length];
			int n = 0;
			// Screen targets are a 4px margin at the start, the centered position and a 4px margin
			// at the end. Each guide marks the line being aligned to.
			candidates[n] = 4;
			guides[n++] = 4;
			candidates[n] = (screen - size) / 2;
			guides[n++] = screen / 2;
			candidates[n] = screen - size - 4;
			guides[n++] = screen - 4;
			for (int j = 0; j < hud.moduleCount(); j++) {
				if (j == dragIndex || !hud.isPlaced(j)) {
					continue;
				}
				int o = horizontal ? hud.x(j) : hud.y(j);
				int os = horizontal ? hud.w(j) : hud.h(j);
				// The four targets per block are: start edges aligned, end edges aligned, placed
				// just after it with a 2px gap, and placed just before it with a 2px gap.
				candidates[n] = o;
				guides[n++] = o;
				candidates[n] = o + os - size;
				guides[n++] = o + os;
				candidates[n] = o + os + 2;
				guides[n++] = o + os + 2;
				candidates[n] = o - size - 2;
				guides[n++] = o - 2;
			}
			for (int i = 0; i < n; i++) {
				int dist = Math.abs(candidates[i] - pos);
				// Strict comparison keeps the first of equally near candidates, so screen targets
				// win ties over block targets.
				if (dist < bestDist) {
					bestDist = dist;
					best = candidates[i];
					guide[0] = guides[i];
				}
			}
		}
		if (guide[0] < 0 && state.editorGrid.get()) {
			// Grid rounding applies only when nothing snapped; for example, pos 13 gives
			// round(1.625) * 8 = 16.
			best = Math.round(pos / (float) GRID) * GRID;
		}
		// Keeps the block on screen. The inner max(0, …) keeps the upper bound from going negative
		// when the block is larger than the screen, which pins it to 0.
		return Math.max(0, Math.min(Math.max(0, screen - size), best));
	}

	private void dragTo(double mx, double my) {
		HudModule module = hud.module(dragIndex);
		Canvas c = ui.canvas;
		int sw = c.width();
		int sh = c.height();
		int w = hud.w(dragIndex);
		int h = hud.h(dragIndex);
		int[] guide = new int[1];
		// The same out array is reused, so guide[0] must be read after each call before the next
		// call overwrites it.
		int nx = snapAxis((int) mx - grabDX, w, sw, true, guide);
		guideX = guide[0];
		int ny = snapAxis((int) my - grabDY, h, sh, false, guide);
		guideY = guide[0];
		int cx = nx + w / 2;
		int cy = ny + h / 2;
		// For example, with a screen width of 300, a center at 150 is neither below 100 nor above
		// 200, so it gets index 1 (middle).
		int horizontal = cx < sw / 3 ? 0 : cx > 2 * sw / 3 ? 2 : 1;
		int vertical = cy < sh / 3 ? 0 : cy > 2 * sh / 3 ? 2 : 1;
		HudAnchor anchor = HudAnchor.of(horizontal, vertical);
		// Stores the offset from the anchor's aligned position rather than the absolute
		// coordinates.
		module.placeCustom(anchor, nx - anchor.alignedX(sw, w), ny - anchor.alignedY(sh, h));
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mx = event.x();
		double my = event.y();
		boolean left = event.button() == 0;
		// Every press over the panel is consumed; right and middle presses do nothing there.
		if (panelRect != null && panelRect.has(mx, my)) {
			if (!left) {
				return true;
			}
			for (int i = hits.size() - 1; i >= 0; i--) {
				Hit hit = hits.get(i);
				if (hit.rect().has(mx, my) && (!hit.content() || contentRect.has(mx, my))) {
					hit.action().run();
					return true;
				}
			}
			// Setting rows get the click only if no recorded hit took it.
			if (!collapsed && tab == Tab.BLOCK && selected >= 0 && contentRect.has(mx, my)) {
				for (SettingRow row : rows) {
					if (row.mouseClicked(ui, mx, my, event.button())) {
						return true;
					}
				}
			}
			// Pressing in the top 22px title strip starts moving the panel.
			if (my < panelRect.y1() + 22) {
				panelDrag = true;
				panelDX = (int) mx - panelX;
				panelDY = (int) my - panelY;
			}
			return true;
		}
		int index = blockAt(mx, my);
		// A left press on a block selects it, starts the drag and opens the Block tab at the top.
		// A left press on empty space clears the selection; other buttons leave it unchanged.
		if (index >= 0 && left) {
			selected = index;
			dragIndex = index;
			grabDX = (int) mx - hud.x(index);
			grabDY = (int) my - hud.y(index);
			tab = Tab.BLOCK;
			scroll = 0;
		} else if (index < 0 && left) {
			selected = -1;
		}
		return true;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		// Panel dragging takes priority, then block dragging, then row drags such as sliders.
		if (panelDrag) {
			panelX = (int) event.x() - panelDX;
			panelY = (int) event.y() - panelDY;
			return true;
		}
		if (dragIndex >= 0) {
			dragTo(event.x(), event.y());
			return true;
		}
		for (SettingRow row : rows) {
			if (row.mouseDragged(ui, event.x(), event.y())) {
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Any release ends every kind of drag and hides the guide lines.
		dragIndex = -1;
		panelDrag = false;
		guideX = -1;
		guideY = -1;
		for (SettingRow row : rows) {
			row.mouseReleased();
		}
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (panelRect != null && panelRect.has(mouseX, mouseY)) {
			// Each notch scrolls the panel 18px; scrolling up moves the content toward its start.
			scroll = Math.max(0, Math.min(scrollMax, scroll - (float) scrollY * 18));
			return true;
		}
		// Scrolling outside the panel changes the scale of the block under the pointer, or of the
		// selected block if none is there, by 5 per notch.
		int index = blockAt(mouseX, mouseY);
		if (index < 0) {
			index = selected;
		}
		if (index >= 0 && index < hud.moduleCount()) {
			Setting<?> scale = hud.module(index).setting("scale");
			if (scale != null) {
				scale.setAny((Integer) scale.get() + (scrollY > 0 ? 5 : -5));
			}
		}
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.isEscape()) {
			// Escape goes through onClose so that editing mode is turned off and the config is
			// saved.
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		hud.setEditing(false);
		core.saveConfigNow();
		// Returns to the screen that opened the editor, if there was one.
		if (parent != null) {
			Minecraft.getInstance().gui.setScreen(parent);
		} else {
			super.onClose();
		}
	}
}
