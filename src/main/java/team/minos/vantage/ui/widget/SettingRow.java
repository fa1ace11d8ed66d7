/*
 * Draws one setting as a row with an inline control and routes mouse input to it. create picks one
 * of four private subclasses from the setting's kind. The owner calls place to set the position
 * and width, then render each frame and the mouse methods for input, all of which read those
 * stored coordinates. The base class draws the reset marker and tooltips and handles reset clicks,
 * while subclasses draw and edit within the width left of RESET_WIDTH. The slider and colour rows
 * keep drag state from the click until mouseReleased.
 */
package team.minos.vantage.ui.widget;

import java.util.Locale;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.ui.Canvas;
import team.minos.vantage.ui.Colors;

/**
 * One setting rendered as a row with an inline control, plus a separate reset
 * affordance on the far right. The control is chosen from the setting's declared kind.
 */
public abstract class SettingRow {

    /** Width reserved at the right edge for the reset button (control stays clear of it). */
    protected static final int RESET_WIDTH = 12;

    protected final Setting<?> setting;
    /**
     * place sets these, and render and the mouse handlers read them, so place must run first or
     * the row sits at 0,0 with zero width.
     */
    protected int x, y, w;

    protected SettingRow(Setting<?> setting) {
        this.setting = setting;
    }

    /** Picks the control matching the setting's value kind. */
    public static SettingRow create(Setting<?> setting) {
        // A switch expression over an enum must cover every constant, so a kind added without a
        // case here stops this method from compiling.
        return switch (setting.kind()) {
            case BOOL -> new BoolRow(setting);
            case INT, DECIMAL -> new SliderRow(setting);
            case CHOICE -> new ChoiceRow(setting);
            case COLOR -> new ColorRow(setting);
        };
    }

    /** Row height in pixels — taller rows host richer controls (e.g. the colour picker). */
    public abstract int height();

    public final void place(int x, int y, int w) {
        this.x = x;
        this.y = y;
        this.w = w;
    }

    public final void render(UiContext ui) {
        renderControl(ui);
        // The reset marker is drawn and clickable only while the value differs from its default.
        // Its zone is the last 12 pixels of the top 14-pixel band.
        if (!setting.isDefault()) {
            boolean hover = ui.hover(x + w - RESET_WIDTH, y, x + w, y + 14);
            ui.canvas.text("R", x + w - 8, y + 3, hover ? ui.accent : ui.theme.textDim);
            if (hover) {
                ui.requestTooltip(Texts.tr("vantage.ui.tip.reset_default"));
            }
        }
        // The description tooltip covers the top 14 pixels left of the reset zone, and
        // requestTooltip ignores a null or empty text.
        if (ui.hover(x, y, x + w - RESET_WIDTH, y + 14)) {
            ui.requestTooltip(setting.description());
        }
    }

    /** Draws the control in the space left of the reset button. */
    protected abstract void renderControl(UiContext ui);

    public final boolean mouseClicked(UiContext ui, double mx, double my, int button) {
        // Bounds are half-open like UiContext.hover, so a click at exactly x + w falls outside the
        // row.
        if (mx < x || mx >= x + w || my < y || my >= y + height()) {
            return false;
        }
        // The reset check comes before the control, so a click in that zone never reaches
        // clickControl while the value is non-default. At the default, the same zone belongs to
        // the control. Any in-bounds click is consumed, even if the control ignores it.
        if (!setting.isDefault() && mx >= x + w - RESET_WIDTH && my < y + 14) {
            setting.reset();
            return true;
        }
        clickControl(ui, mx, my, button);
        return true;
    }

    protected abstract void clickControl(UiContext ui, double mx, double my, int button);

    public boolean mouseDragged(UiContext ui, double mx, double my) {
        return false;
    }

    public void mouseReleased() {
        // default: no drag state
    }

    /**
     * Buttons use the game's numbering: 0 is left and 1 is right.
     */
    protected static boolean isLeft(int button) {
        return button == 0;
    }

    protected static boolean isRight(int button) {
        return button == 1;
    }

    protected void drawLabel(UiContext ui, int maxWidth, int lineY) {
        ui.canvas.text(ui.canvas.fit(setting.displayName(), maxWidth), x, lineY, ui.theme.text);
    }

    protected static String pretty(Object option) {
        return option instanceof Enum<?> value ? Texts.option(value) : Texts.prettify(option.toString());
    }

    private static final class BoolRow extends SettingRow {

        /**
         * NaN marks the first render, so the knob starts at the current value instead of sliding
         * in from off.
         */
        private float knob = Float.NaN;

        BoolRow(Setting<?> setting) {
            super(setting);
        }

        @Override
        public int height() {
            return 16;
        }

        @Override
        protected void renderControl(UiContext ui) {
            Canvas c = ui.canvas;
            boolean on = (boolean) setting.get();
            if (Float.isNaN(knob)) {
                knob = on ? 1f : 0f;
            }
            // knob eases toward 0 or 1. It blends the track from the theme track colour to the
            // accent and moves the 6-pixel knob across 10 pixels; for example, a knob of 0.5 puts
            // kx at sx + 7.
            knob = ui.approach(knob, on ? 1f : 0f, 16f);
            // The 20-pixel switch ends 2 pixels left of the reset zone, and the label may use the
            // space up to 6 pixels before it.
            int sx = x + w - RESET_WIDTH - 22;
            drawLabel(ui, sx - x - 6, y + 4);
            c.roundRect(sx, y + 3, sx + 20, y + 13, 5, Colors.lerp(ui.theme.track, ui.accent, knob));
            int kx = sx + 2 + Math.round(knob * 10f);
            c.roundRect(kx, y + 5, kx + 6, y + 11, 3, 0xFFFFFFFF);
        }

        @Override
        protected void clickControl(UiContext ui, double mx, double my, int button) {
            // Every mouse button toggles the value, not only the left one.
            setting.setAny(!(boolean) setting.get());
        }
    }

    private static final class SliderRow extends SettingRow {

        private boolean dragging;

        SliderRow(Setting<?> setting) {
            super(setting);
        }

        @Override
        public int height() {
            return 24;
        }

        private double min() {
            return setting.min().doubleValue();
        }

        private double max() {
            return setting.max().doubleValue();
        }

        private double current() {
            return ((Number) setting.get()).doubleValue();
        }

        /**
         * INT values show as rounded integers and other values with two decimals. Locale.ROOT
         * keeps the decimal separator a dot.
         */
        private String format(double value) {
            return setting.kind() == Setting.Kind.INT
                    ? Integer.toString((int) Math.round(value))
                    : String.format(Locale.ROOT, "%.2f", value);
        }

        private int trackLeft() {
            return x + 3;
        }

        private int trackRight() {
            return x + w - RESET_WIDTH - 5;
        }

        @Override
        protected void renderControl(UiContext ui) {
            Canvas c = ui.canvas;
            String value = format(current());
            drawLabel(ui, trackRight() - x - c.textWidth(value) - 8, y + 3);
            c.textRight(value, trackRight(), y + 3, ui.theme.textDim);

            int ty = y + 16;
            // The tiny floor avoids dividing by zero when min equals max. For min 0, max 10 and
            // value 2.5 on a 100-pixel track, the fill ends 25 pixels in.
            double span = Math.max(1e-9, max() - min());
            float fraction = (float) ((current() - min()) / span);
            int fillX = trackLeft() + Math.round(fraction * (trackRight() - trackLeft()));
            c.roundRect(trackLeft(), ty, trackRight(), ty + 4, 2, ui.theme.track);
            // The fill is at least 3 pixels wide, so some accent shows at the minimum, and the
            // 6-pixel knob is centred on fillX.
            c.roundRect(trackLeft(), ty, Math.max(trackLeft() + 3, fillX), ty + 4, 2, ui.accent);
            c.roundRect(fillX - 3, ty - 2, fillX + 3, ty + 6, 3, 0xFFFFFFFF);
        }

        private void applyMouse(double mx) {
            // Max(1, ...) guards a zero-width track, and the clamp pins a pointer beyond either
            // end to min or max. For example, min 0, max 20 and the pointer three quarters along
            // gives 15. INT values are rounded, and a decimal such as 1.2345 becomes 1.23.
            double fraction = (mx - trackLeft()) / Math.max(1, trackRight() - trackLeft());
            fraction = Math.max(0, Math.min(1, fraction));
            double value = min() + fraction * (max() - min());
            if (setting.kind() == Setting.Kind.INT) {
                setting.setAny((int) Math.round(value));
            } else {
                setting.setAny(Math.round(value * 100d) / 100d); // two decimals
            }
        }

        @Override
        protected void clickControl(UiContext ui, double mx, double my, int button) {
            // Only a left click at or below y + 10, where the track sits, starts a drag. A click
            // on the label line is consumed without a change.
            if (isLeft(button) && my >= y + 10) {
                dragging = true;
                applyMouse(mx);
            }
        }

        @Override
        public boolean mouseDragged(UiContext ui, double mx, double my) {
            // While dragging, the value follows mx even after the pointer leaves the row, until
            // mouseReleased.
            if (dragging) {
                applyMouse(mx);
                return true;
            }
            return false;
        }

        @Override
        public void mouseReleased() {
            dragging = false;
        }
    }

    private static final class ChoiceRow extends SettingRow {

        ChoiceRow(Setting<?> setting) {
            super(setting);
        }

        @Override
        public int height() {
            return 16;
        }

        private int buttonWidth() {
            // Half the row minus 6, clamped to 56..80: a w of 100 gives 56, 140 gives 64 and 200
            // gives 80.
            return Math.min(80, Math.max(56, w / 2 - 6));
        }

        private int right() {
            return x + w - RESET_WIDTH - 2;
        }

        @Override
        protected void renderControl(UiContext ui) {
            Canvas c = ui.canvas;
            int bx = right() - buttonWidth();
            drawLabel(ui, bx - x - 6, y + 4);
            boolean hover = ui.hover(bx, y + 1, right(), y + 15);
            c.roundRect(bx, y + 1, right(), y + 15, Math.max(0, ui.theme.radius - 1),
                    hover ? ui.theme.cardHover : ui.theme.track);
            c.textCentered(c.fit(pretty(setting.get()), buttonWidth() - 16), bx + buttonWidth() / 2, y + 4,
                    ui.theme.text);
            c.text("<", bx + 3, y + 4, ui.theme.textDim);
            c.text(">", right() - 7, y + 4, ui.theme.textDim);
        }

        @Override
        protected void clickControl(UiContext ui, double mx, double my, int button) {
            // The current option is found with equals. If nothing matches, index stays 0, so the
            // step lands on the second or the last option.
            Object[] options = setting.options();
            if (options.length == 0) {
                return;
            }
            int index = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals(setting.get())) {
                    index = i;
                }
            }
            // A right click, or a click left of the button's centre (the label included), steps
            // backward. Adding length - 1 modulo length wraps, so index 0 of 3 goes back to 2.
            boolean backwards = isRight(button) || mx < right() - buttonWidth() / 2.0;
            index = (index + (backwards ? options.length - 1 : 1)) % options.length;
            setting.setAny(options[index]);
        }
    }

    /**
     * Only the first swatchCount colours are drawn and clickable.
     */
    private static final int[] PALETTE = {
            0xFF5B9DFF, 0xFF4CD08A, 0xFFF0B44C, 0xFFE5604F, 0xFFB07CFF, 0xFFFF7AB6, 0xFFFFFFFF, 0xFF9AA3B5
    };

    /** Saturation of the hue strip and of greys picked up by a hue change. */
    private static final float SATURATION = 0.85f;

    private static final class ColorRow extends SettingRow {

        private static final int NONE = 0;
        private static final int HUE = 1;
        private static final int SHADE = 2;

        /**
         * Records which strip the drag began on, so mouseDragged updates only that strip even when
         * the pointer crosses to the other.
         */
        private int dragging = NONE;

        ColorRow(Setting<?> setting) {
            super(setting);
        }

        @Override
        public int height() {
            return 52;
        }

        private int current() {
            return (int) setting.get();
        }

        private int alpha() {
            int a = Colors.alpha(current());
            // A zero alpha counts as opaque, so colours picked from swatches or strips get 255
            // instead of staying invisible.
            return a == 0 ? 255 : a;
        }

        private int stripLeft() {
            return x + 1;
        }

        private int stripRight() {
            return x + w - RESET_WIDTH - 3;
        }

        /** Preset swatches that fit the strip, at least three. */
        private int swatchCount() {
            // Each swatch takes a 13-pixel cell: a 10-pixel tile and a 3-pixel gap. A 60-pixel
            // strip fits 4, the count is capped at the palette size, and at least 3 are drawn even
            // when the row is narrow.
            return Math.max(3, Math.min(PALETTE.length, (stripRight() - stripLeft()) / 13));
        }

        @Override
        protected void renderControl(UiContext ui) {
            Canvas c = ui.canvas;
            int color = current();

            String hex = Colors.hex(color);
            drawLabel(ui, stripRight() - x - c.textWidth(hex) - 26, y + 3);
            c.textRight(hex, stripRight() - 20, y + 3, ui.theme.textDim);
            // The preview forces full alpha so a translucent value still shows its hue, and the
            // selection ring below compares only RGB.
            c.roundRect(stripRight() - 16, y + 2, stripRight(), y + 12, 2, 0xFF000000 | color);

            for (int i = 0; i < swatchCount(); i++) {
                int sx = stripLeft() + i * 13;
                c.roundRect(sx, y + 16, sx + 10, y + 26, 2, PALETTE[i]);
                if ((PALETTE[i] & 0xFFFFFF) == (color & 0xFFFFFF)) {
                    c.roundBorder(sx - 1, y + 15, sx + 11, y + 27, 3, 0xFFFFFFFF);
                }
            }

            float[] hsl = Colors.toHsl(color);
            int width = stripRight() - stripLeft();
            // hue strip above, lightness strip (0.12..0.88) below
            for (int px = 0; px < width; px += 3) {
                // The strips are drawn in 3-pixel columns, and the last column is clipped to the
                // strip width.
                int end = Math.min(px + 3, width);
                c.fill(stripLeft() + px, y + 30, stripLeft() + end, y + 38,
                        Colors.fromHsl((float) px / width, SATURATION, 0.5f, 255));
                c.fill(stripLeft() + px, y + 42, stripLeft() + end, y + 50,
                        Colors.fromHsl(hsl[0], hsl[1], 0.12f + 0.76f * ((float) px / width), 255));
            }
            int hueX = stripLeft() + Math.round(hsl[0] * width);
            // Lightness outside 0.12..0.88 pins the marker to an end of the strip. A lightness of
            // 0.5 gives (0.5 - 0.12) / 0.76 = 0.5, which is mid-strip.
            int shadeX = stripLeft() + Math.round(
                    Math.max(0, Math.min(1, (hsl[2] - 0.12f) / 0.76f)) * width);
            c.fill(hueX - 1, y + 29, hueX + 1, y + 39, 0xFFFFFFFF);
            c.fill(shadeX - 1, y + 41, shadeX + 1, y + 51, 0xFFFFFFFF);
        }

        private void applyHue(double mx) {
            // The cap keeps the hue strictly below 1 at the right edge.
            float h = (float) Math.max(0, Math.min(0.999, (mx - stripLeft())
                    / Math.max(1, stripRight() - stripLeft())));
            float[] hsl = Colors.toHsl(current());
            // Near-grey colours (saturation under 0.1) take SATURATION, and near-black or
            // near-white colours (lightness under 0.15 or over 0.9) take 0.55. Without this,
            // dragging the hue on white or grey would leave the colour visibly unchanged.
            float s = hsl[1] < 0.1f ? SATURATION : hsl[1];
            float l = hsl[2] < 0.15f || hsl[2] > 0.9f ? 0.55f : hsl[2];
            setting.setAny(Colors.fromHsl(h, s, l, alpha()));
        }

        private void applyShade(double mx) {
            float f = (float) Math.max(0, Math.min(1, (mx - stripLeft())
                    / Math.max(1, stripRight() - stripLeft())));
            float[] hsl = Colors.toHsl(current());
            // The pointer maps into the same 0.12..0.88 lightness range the strip draws, keeping
            // the hue, saturation and alpha.
            setting.setAny(Colors.fromHsl(hsl[0], hsl[1], 0.12f + 0.76f * f, alpha()));
        }

        @Override
        protected void clickControl(UiContext ui, double mx, double my, int button) {
            if (!isLeft(button)) {
                return;
            }
            // Vertical bands: 14..28 is swatches, 28..40 is hue and 40 onward is shade. A click
            // above y + 14 does nothing. Within a 13-pixel cell, only offsets under 11 pick that
            // swatch, so clicks in the gaps are ignored, and a picked preset keeps the current
            // alpha.
            if (my >= y + 14 && my < y + 28) {
                int index = (int) Math.floor((mx - stripLeft()) / 13.0);
                if (index >= 0 && index < swatchCount() && (mx - stripLeft()) - index * 13 < 11) {
                    setting.setAny(Colors.withAlpha(PALETTE[index], alpha()));
                }
            } else if (my >= y + 28 && my < y + 40) {
                dragging = HUE;
                applyHue(mx);
            } else if (my >= y + 40) {
                dragging = SHADE;
                applyShade(mx);
            }
        }

        @Override
        public boolean mouseDragged(UiContext ui, double mx, double my) {
            if (dragging == HUE) {
                applyHue(mx);
                return true;
            }
            if (dragging == SHADE) {
                applyShade(mx);
                return true;
            }
            return false;
        }

        @Override
        public void mouseReleased() {
            dragging = NONE;
        }
    }
}
