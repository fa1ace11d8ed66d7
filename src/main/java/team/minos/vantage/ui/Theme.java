package team.minos.vantage.ui;

import team.minos.vantage.core.text.Texts;

/** A UI theme: every colour as an ARGB int plus layout constants. */
public final class Theme {
    /**
     * Colours are ARGB ints, so the top byte is alpha. Bare 0xFF... values are opaque and lower
     * leading bytes are translucent.
     */
    public static final Theme DARK_MINIMAL = new Theme(
            "DARK_MINIMAL",
            0x26000000,            // world dim
            0xF2101216,            // panel
            0xFF0B0C0F,            // rail
            0xFF181A20,            // card
            0xFF21242C,            // card hover
            0xFF2A2D36,            // border
            0xFFE8EAF0,            // text
            0xFF8A90A0,            // text dim
            0xFF2B2E38,            // slider track
            3, false);

    /** The glass look: translucent panels and tiles with thin light borders. */
    public static final Theme SOFT_GLASS = new Theme(
            "SOFT_GLASS",
            0x00000000,            // no flat world dim
            0xA01B2233,            // panel
            0x70101828,            // rail
            0x40FFFFFF,            // card tile (translucent white)
            0x5CFFFFFF,            // card hover
            0x66FFFFFF,            // border — light glass rim
            0xFFFFFFFF,            // text
            0xFFC3CBE0,            // text dim
            0x55FFFFFF,            // slider track
            6, true);

    public final String name;
    public final int worldDim, panel, rail, card, cardHover, border, text, textDim, track;
    /**
     * Status colours are the same for every theme; only the constructor sets them.
     */
    public final int ok, warn, danger;
    /**
     * Corner radius. Inner elements draw with radius - 1, clamped at 0.
     */
    public final int radius;
    /** True for the glass look (SOFT_GLASS). */
    public final boolean glass;

    /** Translated display label: {@code vantage.theme.<name>}. */
    public String label() {
        // The name doubles as the translation key suffix, so changing a theme's name string
        // changes which label it shows.
        return Texts.tr("vantage.theme." + name);
    }

    /**
     * Private, so DARK_MINIMAL and SOFT_GLASS are the only instances.
     */
    private Theme(String name, int worldDim, int panel, int rail, int card, int cardHover, int border,
                  int text, int textDim, int track, int radius, boolean glass) {
        this.name = name;
        this.worldDim = worldDim;
        this.panel = panel;
        this.rail = rail;
        this.card = card;
        this.cardHover = cardHover;
        this.border = border;
        this.text = text;
        this.textDim = textDim;
        this.track = track;
        this.ok = 0xFF4CD08A;
        this.warn = 0xFFF0B44C;
        this.danger = 0xFFE5604F;
        this.radius = radius;
        this.glass = glass;
    }
}
