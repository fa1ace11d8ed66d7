/*
 * Draws a configurable crosshair centred on a Canvas as filled rectangles in one of three styles,
 * using the registered size, thickness, gap, colour, opacity and outline settings. The constructor
 * stores the newest instance in a static field so that drawing code can reach it through
 * instance(). draw reads every setting on each call, and bar can put a darker border under each
 * rectangle.
 */
package team.minos.vantage.modules.hud;

import team.minos.vantage.core.module.ModuleCategory;
import team.minos.vantage.core.module.PerformanceCost;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.ui.Canvas;
import team.minos.vantage.ui.Colors;

/**
 * Custom crosshair shapes.
 */
// Not an HudModule: the crosshair is drawn at center screen, not as a text card.
public final class CrosshairModule extends VantageModule {
    private static CrosshairModule instance;

    public enum Style { CROSS, DOT, SQUARE }

    private final Setting<Style> style = register(Setting.choice("style", Style.class, Style.CROSS));
    private final Setting<Integer> size = register(Setting.integer("size", 5, 1, 20));
    private final Setting<Integer> thickness = register(Setting.integer("thickness", 1, 1, 4));
    private final Setting<Integer> gap = register(Setting.integer("gap", 2, 0, 10));
    private final Setting<Integer> color = register(Setting.color("color", -1));
    private final Setting<Double> opacity = register(Setting.decimal("opacity", 1.0, 0.1, 1.0));
    private final Setting<Boolean> outline = register(Setting.bool("outline", true).advanced());

    public CrosshairModule() {
        super("hud_crosshair", ModuleCategory.HUD, PerformanceCost.LIGHT);
        // Each construction overwrites this field, so instance() returns the most recently created
        // module, or null if none has been created yet.
        instance = this;
    }

    public static CrosshairModule instance() { return instance; }

    private void bar(Canvas canvas, int x0, int y0, int x1, int y1, int argb, boolean outlined) {
        // The outline rectangle is one pixel larger on every side and is drawn first so the fill
        // covers its centre; its colour has only an alpha byte, three quarters of the fill's, so
        // alpha 255 gives 191 << 24.
        if (outlined) canvas.fill(x0 - 1, y0 - 1, x1 + 1, y1 + 1, Colors.alpha(argb) * 3 / 4 << 24);
        canvas.fill(x0, y0, x1, y1, argb);
    }

    /** Draws the crosshair centered on the given canvas. */
    public void draw(Canvas canvas) {
        int cx = canvas.width() / 2, cy = canvas.height() / 2;
        int t = thickness.get(), s = size.get(), g = gap.get();
        // Maps the 0.1 to 1.0 opacity onto alpha 26 to 255, which Colors.withAlpha applies to the
        // chosen colour.
        int alpha = Math.round(255f * opacity.get().floatValue());
        int fill = Colors.withAlpha(color.get(), alpha);
        boolean outlined = outline.get();
        // Computes a t-by-t centre square; because t / 2 truncates, t = 3 gives x0 = cx - 1 and x1
        // = cx + 2.
        int x0 = cx - t / 2, y0 = cy - t / 2, x1 = x0 + t, y1 = y0 + t;

        switch (style.get()) {
            // DOT grows the centre square by s / 3 on each side, so the default size of 5 adds 1
            // pixel per side.
            case DOT -> bar(canvas, x0 - s / 3, y0 - s / 3, x1 + s / 3, y1 + s / 3, fill, outlined);
            case SQUARE -> {
                // SQUARE draws a hollow square of half-width r (at least 2) from four bars; the
                // side bars start and end t in from the corners so they don't overlap the top and
                // bottom bars.
                int r = Math.max(2, s);
                bar(canvas, cx - r, cy - r, cx + r, cy - r + t, fill, outlined);
                bar(canvas, cx - r, cy + r - t, cx + r, cy + r, fill, outlined);
                bar(canvas, cx - r, cy - r + t, cx - r + t, cy + r - t, fill, outlined);
                bar(canvas, cx + r - t, cy - r + t, cx + r, cy + r - t, fill, outlined);
            }
            // CROSS draws four arms of length s, each starting g pixels beyond the edge of the
            // centre square.
            default -> {
                bar(canvas, x0, y0 - g - s, x1, y0 - g, fill, outlined); // top
                bar(canvas, x0, y1 + g, x1, y1 + g + s, fill, outlined); // bottom
                bar(canvas, x0 - g - s, y0, x0 - g, y1, fill, outlined); // left
                bar(canvas, x1 + g, y0, x1 + g + s, y1, fill, outlined); // right
            }
        }
    }
}
