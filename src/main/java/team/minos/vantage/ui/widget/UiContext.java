package team.minos.vantage.ui.widget;

import team.minos.vantage.ui.Canvas;
import team.minos.vantage.ui.Theme;

/**
 * Per-frame UI services handed to widgets: the canvas, the current theme, the
 * accent colour, the pointer position and the animation delta. Widgets request
 * tooltips through {@link #requestTooltip}.
 */
public final class UiContext {

    public final Canvas canvas;
    public Theme theme = Theme.DARK_MINIMAL;
    public int accent = 0xFF5B9DFF;
    public int mouseX, mouseY;

    /** Frame time used to scale animations. */
    public float delta;

    /** Tooltip requested this frame. */
    public String tooltip;

    public UiContext(Canvas canvas) {
        this.canvas = canvas;
    }

    public boolean hover(int x1, int y1, int x2, int y2) {
        // The range is half-open, so regions sharing an edge never both report hover.
        return mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2;
    }

    public void requestTooltip(String text) {
        if (text != null && !text.isEmpty()) {
            // The last non-empty request wins. Null or empty text never clears an earlier one, and
            // this class never resets the field.
            this.tooltip = text;
        }
    }

    /** Exponential approach used for hover/toggle animations. */
    public float approach(float current, float target, float speed) {
        // The step is capped at 1, so a long frame lands on the target rather than overshooting.
        // Example: delta 0.05 with speed 16 gives 0.8.
        float step = Math.min(1f, delta * speed);
        float next = current + (target - current) * step;
        // Snapping within 0.003 lets the animation finish instead of creeping toward the target
        // forever.
        return Math.abs(target - next) < 0.003f ? target : next;
    }
}
