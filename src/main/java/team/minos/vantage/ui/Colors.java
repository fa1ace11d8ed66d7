package team.minos.vantage.ui;

import java.util.Locale;

/** Helpers for ARGB colour ints: alpha, blending, hex text and HSL. */
public final class Colors {

    private Colors() {
    }

    /** The alpha byte, 0-255. */
    public static int alpha(int argb) {
        return argb >>> 24;
    }

    /** {@code argb} with its alpha replaced; {@code alpha} is clamped to 0-255. */
    public static int withAlpha(int argb, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | (argb & 0xFFFFFF);
    }

    /** Blends each channel, alpha included, from {@code from} (t = 0) to {@code to} (t = 1). */
    public static int lerp(int from, int to, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = from >>> shift & 0xFF;
            int b = to >>> shift & 0xFF;
            out |= Math.round(a + (b - a) * t) << shift;
        }
        return out;
    }

    /** The RGB part as {@code #RRGGBB}; the alpha is left out, like the opaque preview beside it. */
    public static String hex(int argb) {
        return String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF);
    }

    /** Hue, saturation and lightness of the RGB part, each in 0..1. */
    public static float[] toHsl(int argb) {
        float r = (argb >> 16 & 0xFF) / 255f;
        float g = (argb >> 8 & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2f;
        float d = max - min;
        // Greys have no hue and no saturation.
        if (d == 0f) {
            return new float[]{0f, 0f, l};
        }
        float s = d / (1f - Math.abs(2f * l - 1f));
        float h = max == r ? ((g - b) / d + 6f) % 6f : max == g ? (b - r) / d + 2f : (r - g) / d + 4f;
        return new float[]{h / 6f, s, l};
    }

    /** The colour of hue, saturation and lightness in 0..1, with {@code alpha} (0-255). */
    public static int fromHsl(float h, float s, float l, int alpha) {
        return withAlpha(channel(0, h, s, l) << 16 | channel(8, h, s, l) << 8 | channel(4, h, s, l), alpha);
    }

    private static int channel(int n, float h, float s, float l) {
        // The usual HSL to RGB formula: n is 0 for red, 8 for green and 4 for blue.
        float k = (n + h * 12f) % 12f;
        float a = s * Math.min(l, 1f - l);
        return Math.round(255f * (l - a * Math.max(-1f, Math.min(Math.min(k - 3f, 9f - k), 1f))));
    }
}
