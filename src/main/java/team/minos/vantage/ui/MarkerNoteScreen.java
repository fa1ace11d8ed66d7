/*
 * A centred modal that collects an optional note of up to 80 characters and passes it to the
 * moments module's placeMarker, then closes to no screen. The panel's top-left corner (x, y) is
 * recomputed on every frame in extractRenderState, and the button rectangles and click tests read
 * those fields, so hit-testing matches whatever was last drawn. Escape closes the modal, and every
 * other key and typed character goes to the edit box. A left click outside both buttons gives
 * focus back to the box.
 */
package team.minos.vantage.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import team.minos.vantage.core.VantageCore;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.modules.moments.MomentsModule;
import team.minos.vantage.ui.widget.UiContext;

/** Tiny modal for an optional marker note. */
public final class MarkerNoteScreen extends Screen {
    /**
     * Fixed panel size. Each button is (W - 32) / 2 = 104 px wide, so Save spans x+12..x+116 and
     * Cancel spans x+124..x+228, which leaves a 12 px right margin.
     */
    private static final int W = 240, H = 74;

    private final VantageCore core;
    private final MomentsModule module;
    private final UiContext ui;
    private final EditBox box;
    /**
     * Top-left of the centred panel, written during rendering; it stays 0 until the first frame is
     * drawn.
     */
    private int x, y;

    public MarkerNoteScreen(VantageCore core, MomentsModule module) {
        super(Component.literal(Texts.tr("vantage.note.title")));
        this.core = core;
        this.module = module;
        Minecraft client = Minecraft.getInstance();
        this.ui = new UiContext(new Canvas(client));
        // The initial position and width are placeholders, because extractRenderState moves the
        // box and resizes it to W - 36 = 204 on every frame.
        this.box = new EditBox(client.font, 0, 0, W - 28, 14, null,
                Component.literal(Texts.tr("vantage.note.note")));
        box.setBordered(false);
        box.setMaxLength(80);
        box.setHint(Component.literal(Texts.tr("vantage.note.hint")));
    }

    @Override
    protected void init() {
        // The box is added as an input child only; it is drawn by hand inside the custom panel in
        // extractRenderState.
        addWidget(box);
        setInitialFocus(box);
        box.setFocused(true);
    }

    /** Button rectangles (x1, y1, x2, y2) for the bottom row of buttons. */
    private int[] saveRect() {
        // Save sits 24 px above the panel bottom and is 14 px tall (y+50 to y+64 with H = 74).
        return new int[] {x + 12, y + H - 24, x + 12 + (W - 32) / 2, y + H - 10};
    }

    private int[] cancelRect() {
        int[] s = saveRect();
        // Cancel starts 8 px to the right of Save's right edge, with the same width and vertical
        // span.
        return new int[] {s[2] + 8, s[1], s[2] + 8 + (W - 32) / 2, s[3]};
    }

    private static boolean in(int[] r, double mx, double my) {
        // Half-open test: the right and bottom edges are outside, so touching rectangles never
        // both match.
        return mx >= r[0] && mx < r[2] && my >= r[1] && my < r[3];
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ui.canvas.begin(graphics);
        ui.canvas.fill(0, 0, ui.canvas.width(), ui.canvas.height(), 0x40000000); // dim what's behind
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Canvas c = ui.canvas;
        c.begin(graphics);
        Theme t = core.ui().theme();
        // Forces the accent colour fully opaque whatever alpha is stored.
        int accent = core.ui().accent.get() | 0xFF000000;
        // Centring here also updates the fields that mouseClicked uses through saveRect and
        // cancelRect.
        x = (c.width() - W) / 2;
        y = (c.height() - H) / 2;

        c.roundRect(x, y, x + W, y + H, t.radius, t.panel);
        c.roundBorder(x, y, x + W, y + H, t.radius, t.border);
        c.text(Texts.tr("vantage.note.title"), x + 12, y + 8, t.text);

        // input box
        c.roundRect(x + 12, y + 24, x + W - 12, y + 40, Math.max(0, t.radius - 1), t.track);
        c.roundBorder(x + 12, y + 24, x + W - 12, y + 40, Math.max(0, t.radius - 1), accent);
        box.setPosition(x + 18, y + 25);
        box.setWidth(W - 36);
        // The box must be drawn after the track fill so its text sits on top of it.
        box.extractRenderState(graphics, mouseX, mouseY, partialTick);

        int[] s = saveRect();
        int[] k = cancelRect();
        c.roundRect(s[0], s[1], s[2], s[3], Math.max(0, t.radius - 1),
                in(s, mouseX, mouseY) ? t.cardHover : accent);
        c.textCentered(Texts.tr("vantage.note.save"), (s[0] + s[2]) / 2, s[1] + 3, 0xFFFFFFFF);
        c.roundRect(k[0], k[1], k[2], k[3], Math.max(0, t.radius - 1),
                in(k, mouseX, mouseY) ? t.cardHover : t.card);
        c.textCentered(Texts.tr("vantage.note.cancel"), (k[0] + k[2]) / 2, k[1] + 3, t.text);
    }

    private void save() {
        // The value may be empty, because the note is optional.
        module.placeMarker(Minecraft.getInstance(), box.getValue());
        close();
    }

    private void close() {
        // Clearing the screen returns straight to the game rather than to any screen that opened
        // this modal.
        Minecraft.getInstance().gui.setScreen(null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Other buttons are consumed so that nothing underneath reacts to them.
        if (event.button() != 0) return true; // left button only
        if (in(saveRect(), event.x(), event.y())) {
            save();
        } else if (in(cancelRect(), event.x(), event.y())) {
            close();
        } else {
            // anywhere in the popup keeps the input focused
            box.mouseClicked(event, doubleClick);
            // Focus is forced after the box handles the click, so a click on the panel background
            // still leaves the caret in the box.
            box.setFocused(true);
            setFocused(box);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            close();
            return true;
        }
        // every other key goes to the note box
        box.keyPressed(event);
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The box's result is returned so unhandled characters are reported as such.
        return box.charTyped(event);
    }
}
