package team.minos.vantage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;

import team.minos.vantage.core.VantageCore;

/**
 * The stand-in game with Vantage loaded, booted once per test JVM (Surefire forks one JVM per test
 * class) in a temporary game folder, and driven through its console commands as a player would.
 */
public final class Game {
    private static Main game;
    private static Path dir;

    private Game() {
    }

    /** Boots the game on first use; set system properties and files before the first call. */
    public static synchronized Main get() {
        if (game == null) {
            try {
                if (dir == null) {
                    dir = Files.createTempDirectory("vantage-game");
                }
                game = Main.boot(dir);
            } catch (Exception e) {
                throw new IllegalStateException("the game did not start", e);
            }
        }
        return game;
    }

    /** The game folder; created before the boot, so a test can place files in it first. */
    public static synchronized Path dir() {
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("vantage-game");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return dir;
    }

    public static VantageCore core() {
        get();
        return VantageCore.get();
    }

    /** Runs console commands in order; returns all they printed. */
    public static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(get().run(line));
        }
        return out.toString();
    }

    /** Renders a frame; returns the strings drawn. */
    public static List<GuiGraphicsExtractor.Text> frame() {
        run("frame");
        return get().lastFrame().strings();
    }

    /** The text of every string drawn in a new frame, one a line. */
    public static String screenText() {
        StringBuilder out = new StringBuilder();
        for (GuiGraphicsExtractor.Text text : frame()) {
            out.append(text.text()).append('\n');
        }
        return out.toString();
    }

    /** The first string drawn in a new frame that contains {@code part}, or null. */
    public static GuiGraphicsExtractor.Text find(String part) {
        for (GuiGraphicsExtractor.Text text : frame()) {
            if (text.text().contains(part)) {
                return text;
            }
        }
        return null;
    }

    /** Left-clicks the middle of the n-th string drawn (from 0) that equals {@code text}. */
    public static String clickText(String text, int nth) {
        for (GuiGraphicsExtractor.Text t : frame()) {
            if (t.text().equals(text) && nth-- == 0) {
                return run("click " + Math.round(t.x() + 2) + " " + Math.round(t.y() + 4));
            }
        }
        throw new AssertionError("not on screen: " + text + "\n" + screenText());
    }
}
