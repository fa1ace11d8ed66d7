/*
 * Nine screen anchors hold a column code and a row code from 0 to 2, and CUSTOM reuses TOP_LEFT's
 * codes.
 */
package team.minos.vantage.hud;

public enum HudAnchor {
    TOP_LEFT(0, 0),
    TOP_CENTER(1, 0),
    TOP_RIGHT(2, 0),
    LEFT(0, 1),
    CENTER(1, 1),
    RIGHT(2, 1),
    BOTTOM_LEFT(0, 2),
    BOTTOM_CENTER(1, 2),
    BOTTOM_RIGHT(2, 2),
    CUSTOM(0, 0);

    public final int horizontal;
    public final int vertical;

    HudAnchor(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /**
     * Never returns CUSTOM; codes matching no anchor give TOP_LEFT.
     */
    public static HudAnchor of(int horizontal, int vertical) {
        for (HudAnchor anchor : values()) {
            if (anchor != CUSTOM && anchor.horizontal == horizontal && anchor.vertical == vertical) {
                return anchor;
            }
        }
        return TOP_LEFT;
    }

    /**
     * For sw 320 and w 100, code 1 gives 110 and code 2 gives 220.
     */
    public int alignedX(int sw, int w) {
        return horizontal == 0 ? 0 : horizontal == 1 ? (sw - w) / 2 : sw - w;
    }

    public int alignedY(int sh, int h) {
        return vertical == 0 ? 0 : vertical == 1 ? (sh - h) / 2 : sh - h;
    }
}
