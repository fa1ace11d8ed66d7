package team.minos.vantage.hud;

import net.minecraft.client.Minecraft;

import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.PerformanceCost;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.ui.Canvas;
import team.minos.vantage.ui.Colors;

/**
 * Base for on-screen readouts. {@link #refresh} runs on the tick cadence and publishes a snapshot of
 * {@link HudLine}s; {@link #draw} paints the current snapshot onto the {@link Canvas}.
 */
public abstract class HudModule extends VantageModule {
    /**
     * Shared zero-length snapshot. Publishing it makes hasContent() false for text readouts, and
     * drawLines paints nothing.
     */
    private static final HudLine[] EMPTY = new HudLine[0];

    private static final int PAD_X = 3;
    private static final int PAD_Y = 2;

    // Layout — common, so each readout can be moved around the screen.
    private final Setting<HudAnchor> anchor;
    private final Setting<HudAnchor> customAnchor;
    private final Setting<Integer> customX;
    private final Setting<Integer> customY;
    private final Setting<Integer> scale;

    // Appearance — common.
    private final Setting<Integer> textColor;
    private final Setting<Boolean> background;
    private final Setting<Double> opacity;

    private final int updateEveryTicks;

    /** Swapped atomically; HUD rendering reads whatever snapshot is current. */
    private volatile HudLine[] lines = EMPTY;

    private int ticks;
    /**
     * -1 means "not measured yet". Any change to the snapshot or the settings must reset it to -1,
     * or measure() keeps returning the old size.
     */
    private int measuredWidth = -1;
    private int measuredHeight;
    /**
     * Built on first use from sampleText() and kept from then on. publish() and onDisable() never
     * clear it.
     */
    private HudLine[] previewCache;

    /**
     * @param defaultAnchor  where the readout sits until the user moves it
     * @param updateEveryTicks how often {@link #refresh} runs; values below 1 are treated as 1
     */
    protected HudModule(String id, HudAnchor defaultAnchor, int updateEveryTicks) {
        super(id, ModuleCategory.HUD, PerformanceCost.LIGHT);
        // A request of 0 or less becomes 1, which means refresh on every tick.
        this.updateEveryTicks = Math.max(1, updateEveryTicks);

        anchor = register(Setting.choice("position", HudAnchor.class, defaultAnchor).common("hud"));
        scale = register(Setting.integer("scale", 100, 50, 200).common("hud"));
        textColor = register(Setting.color("text_color", 0xFFFFFFFF).common("hud"));
        background = register(Setting.bool("background", true).common("hud"));
        // Scales both the backdrop alpha and each line's text alpha, so text never fades below a
        // tenth.
        opacity = register(Setting.decimal("opacity", 1.0, 0.1, 1.0).advanced().common("hud"));

        // Used only when the module is dragged into a free spot.
        customAnchor = register(Setting.choice("custom_anchor", HudAnchor.class, HudAnchor.TOP_LEFT).hidden());
        // Offsets are relative to customAnchor's aligned position, not to the screen origin.
        customX = register(Setting.integer("custom_x", 0, -4000, 4000).hidden());
        customY = register(Setting.integer("custom_y", 0, -4000, 4000).hidden());
    }

    /** Runs every {@code updateEveryTicks} while a player exists; publishes the new snapshot. */
    protected abstract void refresh(Minecraft client);

    /**
     * Representative text of this readout, shown and measured while editing a layout when there is
     * no live data yet.
     */
    protected String sampleText() {
        return name();
    }

    /**
     * Modules that paint more than a block of text — icons with an overlay, a coloured ring — cannot
     * be expressed as {@link HudLine}s. They provide their own size and draw instead; the base
     * class still supplies placement, scale and the backdrop, so only the contents change.
     */
    protected boolean usesCustomDraw() {
        return false;
    }

    /** Whether there is anything worth drawing when not editing. Only used by custom-draw modules. */
    protected boolean customHasContent() {
        return false;
    }

    /**
     * Logical size of the content. The backdrop is sized from this, so {@code drawCustom} must stay
     * inside it. {@code preview} asks for the size used while editing, where there may be no live data.
     */
    protected int customWidth(Canvas canvas, boolean preview) {
        return 0;
    }

    protected int customHeight(Canvas canvas, boolean preview) {
        return 0;
    }

    /** Paints the content; the canvas is already translated to the content origin. */
    protected void drawCustom(Canvas canvas, boolean preview) {
    }

    /** Publishes a snapshot. Called from {@link #refresh}. */
    protected final void publish(HudLine... newLines) {
        // A null array becomes EMPTY, so readers can always use lines.length. The size cache is
        // invalidated because the new lines may measure differently.
        lines = newLines == null ? EMPTY : newLines;
        measuredWidth = -1;
    }

    @Override
    protected void onEnable() {
        // The next onTick increments past updateEveryTicks, so the first refresh happens at once.
        ticks = updateEveryTicks; // refresh on the next tick instead of waiting a full cycle
    }

    @Override
    protected void onDisable() {
        // Drops the old snapshot so nothing stale is measured or drawn while the module is off.
        lines = EMPTY;
        measuredWidth = -1;
    }

    @Override
    protected final boolean wantsTick() {
        return true;
    }

    @Override
    protected final void onTick(Minecraft client) {
        // With updateEveryTicks = 20, refresh runs on every 20th call. The counter then restarts
        // at 0.
        if (++ticks < updateEveryTicks) return;
        ticks = 0;
        // Without a player the readout empties rather than calling refresh, so refresh may assume
        // client.player is set.
        if (client.player == null) {
            publish(EMPTY);
            return;
        }
        refresh(client);
    }

    @Override
    protected final void onSettingsChanged() {
        measuredWidth = -1; // settings may change the geometry
        // Also forces a refresh on the next tick so the new settings show at once.
        ticks = updateEveryTicks;
    }

    // --- layout ---------------------------------------------------------------

    public final HudAnchor anchor() {
        return anchor.get();
    }

    public final boolean isCustom() {
        return anchor.get() == HudAnchor.CUSTOM;
    }

    public final int scalePercent() {
        return scale.get();
    }

    /** Stores a free position offset from anchor {@code a} and switches the readout to it. */
    public final void placeCustom(HudAnchor a, int x, int y) {
        // CUSTOM cannot be its own reference point because the offset is applied to a real
        // anchor's alignment, so it falls back to TOP_LEFT.
        customAnchor.set(a == HudAnchor.CUSTOM ? HudAnchor.TOP_LEFT : a);
        customX.set(x);
        customY.set(y);
        anchor.set(HudAnchor.CUSTOM);
    }

    /** Absolute left/top for a custom placement, clamped so the readout never leaves the screen. */
    public final int customLeft(int screenW, int w) {
        HudAnchor a = customAnchor.get();
        int x = a.alignedX(screenW, w) + customX.get();
        // Clamps into [0, screenW - w]. For example, screenW 320, w 80 and x 300 gives 240. If the
        // block is wider than the screen, it pins to 0.
        return Math.max(0, Math.min(Math.max(0, screenW - w), x));
    }

    public final int customTop(int screenH, int h) {
        HudAnchor a = customAnchor.get();
        int y = a.alignedY(screenH, h) + customY.get();
        return Math.max(0, Math.min(Math.max(0, screenH - h), y));
    }

    /** Returns to the module's default corner and scale and clears any dragged position. */
    public final void resetPlacement() {
        anchor.reset();
        customAnchor.reset();
        customX.reset();
        customY.reset();
        scale.reset();
    }

    public final boolean hasContent() {
        // Custom-draw modules publish no lines, so they report content through their own hook.
        return usesCustomDraw() ? customHasContent() : lines.length > 0;
    }

    // --- geometry -------------------------------------------------------------

    /** Shown while editing so the user always has something to place, even with no live data. */
    private HudLine[] preview() {
        if (previewCache == null) {
            previewCache = new HudLine[] { HudLine.of(sampleText()) };
        }
        return previewCache;
    }

    private int rowHeight(Canvas canvas, HudLine line) {
        // A row is never shorter than a text line, even when the icon is smaller.
        return line.hasIcon() ? Math.max(canvas.lineHeight(), iconSize()) : canvas.lineHeight();
    }

    private int rawWidth(Canvas canvas, HudLine[] source) {
        int w = 0;
        int icon = iconSize();
        for (HudLine line : source) {
            // Row width is text, plus icon and gap when there is an icon. Text 40 with a 16 icon
            // gives 59, and the return adds 6 for 65.
            int row = canvas.textWidth(line.text()) + (line.hasIcon() ? icon + PAD_X : 0);
            w = Math.max(w, row);
        }
        return w + PAD_X * 2;
    }

    private int rawHeight(Canvas canvas, HudLine[] source) {
        int h = 0;
        for (HudLine line : source) h += rowHeight(canvas, line) + lineGap();
        // The trailing gap after the last row is removed. An empty array yields PAD_Y * 2 -
        // lineGap(), which is 3 by default.
        return h - lineGap() + PAD_Y * 2;
    }

    /** Size of line icons; rows with an icon are at least this tall. */
    protected int iconSize() {
        return 0;
    }

    /** Vertical gap between rows. */
    protected int lineGap() {
        return 1;
    }

    private void measure(Canvas canvas) {
        if (measuredWidth >= 0) return;
        // Reads the volatile field once, so width and height come from the same snapshot even if
        // publish swaps it meanwhile.
        HudLine[] current = lines;
        measuredWidth = rawWidth(canvas, current);
        measuredHeight = rawHeight(canvas, current);
    }

    private int scaled(int value) {
        // Percent scale, rounded. At scale 150, 65 becomes 97.5, which rounds to 98.
        return Math.round(value * scale.get() / 100f);
    }

    /** Live block size, scaled. */
    public final int blockWidth(Canvas canvas) {
        // Custom sizes are not cached; they are asked for on every call.
        if (usesCustomDraw()) return scaled(customWidth(canvas, false));
        measure(canvas);
        return scaled(measuredWidth);
    }

    public final int blockHeight(Canvas canvas) {
        if (usesCustomDraw()) return scaled(customHeight(canvas, false));
        measure(canvas);
        return scaled(measuredHeight);
    }

    public final int previewWidth(Canvas canvas) {
        if (usesCustomDraw()) return scaled(customWidth(canvas, true));
        // Live lines use the cached measurement. Only an empty snapshot falls back to the sample
        // line.
        return lines.length > 0 ? blockWidth(canvas) : scaled(rawWidth(canvas, preview()));
    }

    public final int previewHeight(Canvas canvas) {
        if (usesCustomDraw()) return scaled(customHeight(canvas, true));
        return lines.length > 0 ? blockHeight(canvas) : scaled(rawHeight(canvas, preview()));
    }

    // --- drawing --------------------------------------------------------------

    /** Draws the current snapshot. */
    public final void draw(Canvas canvas, int x, int y) {
        if (usesCustomDraw()) drawCustomBlock(canvas, x, y, false);
        else drawLines(canvas, x, y, lines);
    }

    public final void drawPreview(Canvas canvas, int x, int y) {
        if (usesCustomDraw()) drawCustomBlock(canvas, x, y, true);
        else drawLines(canvas, x, y, lines.length > 0 ? lines : preview());
    }

    /**
     * Translates to the readout's origin and scale, paints the backdrop with the configured opacity,
     * then hands over to the module.
     */
    private void drawCustomBlock(Canvas canvas, int x, int y, boolean preview) {
        int w = customWidth(canvas, preview);
        int h = customHeight(canvas, preview);
        // Returns before push(), so push/pop stay balanced and an empty block paints no backdrop.
        if (w <= 0 || h <= 0) return;

        canvas.push();
        canvas.translate(x, y);
        // Translating first keeps x,y in screen pixels while the contents scale about the block's
        // top-left corner.
        canvas.scale(scale.get() / 100f);
        if (background.get()) {
            // The backdrop alpha is 150 at full opacity. At opacity 0.5 it is 75.
            canvas.roundRect(0, 0, w, h, 2, Colors.withAlpha(0x101216, Math.round(150 * opacity.get().floatValue())));
        }
        drawCustom(canvas, preview);
        canvas.pop();
    }

    private void drawLines(Canvas canvas, int x, int y, HudLine[] source) {
        if (source.length == 0) return;

        // Measured fresh rather than from the cache, because source may be the preview instead of
        // the live snapshot.
        int w = rawWidth(canvas, source);
        int h = rawHeight(canvas, source);
        float alpha = opacity.get().floatValue();
        int icon = iconSize();

        canvas.push();
        canvas.translate(x, y);
        canvas.scale(scale.get() / 100f);

        if (background.get()) {
            canvas.roundRect(0, 0, w, h, 2, Colors.withAlpha(0x101216, Math.round(150 * alpha)));
        }

        int ty = PAD_Y;
        int base = textColor.get();
        for (HudLine line : source) {
            int row = rowHeight(canvas, line);
            // A line colour of 0 means "use the text_color setting", so a line cannot request
            // fully transparent black.
            int color = line.color() != 0 ? line.color() : base;
            int textX = PAD_X;

            if (line.hasIcon()) {
                // Centres the icon in the row. The row is at least icon-tall, so the offset is
                // never negative.
                int iconY = ty + (row - icon) / 2;
                // A sprite takes precedence over the item stack when both are present.
                if (line.sprite() != null) canvas.sprite(line.sprite(), PAD_X, iconY, icon);
                else canvas.item(line.stack(), PAD_X, iconY, icon, line.decorations());
                textX = PAD_X + icon + PAD_X;
            }

            // Multiplies the colour's own alpha by opacity. Alpha 255 at opacity 0.5 gives 128.
            canvas.text(line.text(), textX, ty + (row - canvas.lineHeight()) / 2, Colors.withAlpha(color, Math.round(Colors.alpha(color) * alpha)));
            ty += row + lineGap();
        }

        canvas.pop();
    }

    /** Colours a readout by how healthy its value is. */
    protected static int stateColor(float good, float value, float warn, float bad) {
        // Bands are tested from best to worst and assume good >= warn >= bad, with higher values
        // being healthier. Anything below bad gets the last colour.
        if (value >= good) return 0xFF55E08A;
        if (value >= warn) return 0xFFF0C050;
        return value >= bad ? 0xFFF08A4C : 0xFFE5604F;
    }
}
