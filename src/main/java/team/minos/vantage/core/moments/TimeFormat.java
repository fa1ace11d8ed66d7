package team.minos.vantage.core.moments;

/** Formats a session offset for display and export. */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** Always {@code H:MM:SS}. */
    public static String hms(long millis) {
        // Negative offsets clamp to 0 and partial seconds are dropped, so 3725000 ms gives
        // "1:02:05".
        long total = Math.max(0L, millis) / 1000L;
        long h = total / 3600L;
        long m = (total % 3600L) / 60L;
        long s = total % 60L;
        return h + ":" + two(m) + ":" + two(s);
    }

    /**
     * YouTube-style chapter time: {@code M:SS}, or {@code H:MM:SS} once an hour is
     * reached.
     */
    public static String chapter(long millis) {
        long total = Math.max(0L, millis) / 1000L;
        // From one hour on this switches to the hms form: 3600000 gives "1:00:00", while 65000
        // gives "1:05".
        if (total >= 3600L) {
            return hms(millis);
        }
        long m = total / 60L;
        long s = total % 60L;
        return m + ":" + two(s);
    }

    private static String two(long value) {
        return value < 10 ? "0" + value : Long.toString(value);
    }
}
