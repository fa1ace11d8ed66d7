/*
 * Stand-in for Minecraft's client start, Main (stubs/, not the real game): a console.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The stand-in game's console. {@code main} (args {@code --gameDir DIR}, default {@code run})
 * loads the mods, joins a world (player at 0 64 0, overworld, first person; GUI 640 x 360 at
 * scale 2) and runs the commands read from standard input, one a line, printing what they give;
 * it ends at {@code quit} or the end of input. {@link #HELP} lists the commands.
 *
 * <p>In tests: {@code Main game = Main.boot(tempDir);} then {@code String out = game.run("tick 20");}
 * — {@code run} returns the lines the command printed (chat as {@code [CHAT] text}); after a
 * {@code frame}, {@link #lastFrame()} holds the image and the strings drawn. The mods are started
 * once per JVM (their entrypoints run again on a second boot; a mod may ignore that).
 */
public final class Main {
    /** The commands. */
    public static final String HELP = String.join("\n",
            "tick [N]                    N client ticks (default 1)",
            "frame [FILE.png]            render a frame: screen: NAME, then text X Y #AARRGGBB STRING lines",
            "key CODE                    key press (GLFW: 256 Escape, 259 Backspace): to the open screen, else to mappings",
            "type TEXT                   type the characters into the open screen",
            "click X Y [BUTTON]          press and release at GUI pixel X,Y (0 left, 1 right)",
            "drag X1 Y1 X2 Y2            left press at X1,Y1, drag to X2,Y2, release",
            "scroll X Y AMOUNT           mouse wheel",
            "bind NAME CODE / keys       rebind a key mapping / list mappings and keys",
            "tp X Y Z [YAW]              move the player",
            "give SLOT ITEM [COUNT] [MAXDAMAGE DAMAGE]  put a stack in slot 0-40; ITEM block:ID gives a block item",
            "effect ID AMPLIFIER TICKS   add an effect (TICKS -1: infinite)",
            "cooldown SLOT TICKS         put the item in SLOT on cooldown",
            "ping MS                     the player's latency",
            "use on|off                  hold or let go the use button (with a shield: blocking)",
            "camera first|third          camera type",
            "leave / join                leave or join the world",
            "quit                        stop the game");

    private final Minecraft minecraft;
    private GuiGraphicsExtractor lastFrame;
    private int mouseX;
    private int mouseY;
    private boolean stopped;

    private Main(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Runs the console on standard input. */
    public static void main(String[] args) throws Exception {
        // The game directory defaults to run here, while Minecraft's own Main defaults --gameDir
        // to the working directory; a trailing --gameDir with no value after it is skipped.
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }
        Main game = boot(gameDir);
        System.out.print(game.minecraft.takeOutput());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Unlike Minecraft's Main, which opens a window and runs the game loop, this reads one
        // console command per line; a RuntimeException from a command prints any pending output
        // and an error line, and the loop goes on.
        while (!game.stopped && (line = in.readLine()) != null) {
            try {
                System.out.print(game.run(line));
            } catch (RuntimeException e) {
                System.out.print(game.minecraft.takeOutput());
                System.out.println("error: " + e);
            }
            System.out.flush();
        }
        if (!game.stopped) {
            System.out.print(game.run("quit"));
        }
    }

    /** Starts the game with its files in gameDir: loads the mods and joins a world. */
    public static Main boot(Path gameDir) throws IOException, ReflectiveOperationException {
        // Java2D is forced headless because frames are only drawn into images, whereas Minecraft's
        // client opens a real window.
        System.setProperty("java.awt.headless", "true");
        FabricLoader loader = FabricLoader.load(gameDir);
        Minecraft minecraft = new Minecraft();
        I18n.load(loader.modIds());
        loader.runClientEntrypoints();
        minecraft.joinWorld();
        return new Main(minecraft);
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** The last frame rendered, or null. */
    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    /** Whether {@code quit} has run. */
    public boolean stopped() {
        return stopped;
    }

    /** Runs one command line; returns what it printed. */
    public String run(String line) {
        String[] a = line.trim().split("\\s+");
        Screen screen = minecraft.gui.screen();
        switch (a[0]) {
            case "" -> { }
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    minecraft.tick();
                }
            }
            case "frame" -> frame(a.length > 1 ? a[1] : null);
            case "key" -> {
                int code = Integer.parseInt(a[1]);
                if (screen != null) {
                    screen.keyPressed(new KeyEvent(code));
                } else {
                    KeyMapping.click(code);
                }
            }
            case "type" -> {
                String text = line.trim().substring(4).trim();
                text.codePoints().forEach(c -> {
                    Screen open = minecraft.gui.screen();
                    if (open != null) {
                        open.charTyped(new CharacterEvent(c));
                    }
                });
            }
            case "click" -> {
                MouseButtonEvent event = mouse(a[1], a[2], a.length > 3 ? Integer.parseInt(a[3]) : 0);
                if (screen != null) {
                    screen.mouseClicked(event, false);
                }
                release(event);
            }
            case "drag" -> {
                MouseButtonEvent from = mouse(a[1], a[2], 0);
                if (screen != null) {
                    screen.mouseClicked(from, false);
                }
                MouseButtonEvent to = mouse(a[3], a[4], 0);
                Screen open = minecraft.gui.screen();
                if (open != null) {
                    open.mouseDragged(to, to.x() - from.x(), to.y() - from.y());
                }
                release(to);
            }
            case "scroll" -> {
                MouseButtonEvent at = mouse(a[1], a[2], 0);
                if (screen != null) {
                    screen.mouseScrolled(at.x(), at.y(), 0, Double.parseDouble(a[3]));
                }
            }
            case "bind" -> bind(a[1], Integer.parseInt(a[2]));
            case "keys" -> KeyMapping.all().forEach(k -> minecraft.print(k.getName() + " " + k.getKey()));
            case "tp" -> minecraft.player.moveTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                    Double.parseDouble(a[3]), a.length > 4 ? Float.parseFloat(a[4]) : minecraft.player.getYRot());
            case "give" -> minecraft.player.getInventory().setItem(Integer.parseInt(a[1]), new ItemStack(
                    Items.byId(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1,
                    a.length > 5 ? Integer.parseInt(a[4]) : 0, a.length > 5 ? Integer.parseInt(a[5]) : 0));
            case "effect" -> minecraft.player.addEffect(a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            case "cooldown" -> minecraft.player.getCooldowns().addCooldown(
                    minecraft.player.getInventory().getItem(Integer.parseInt(a[1])).getItem(), Integer.parseInt(a[2]));
            case "ping" -> minecraft.getConnection().getPlayerInfo(minecraft.player.getUUID())
                    .setLatency(Integer.parseInt(a[1]));
            case "use" -> minecraft.player.setUsingItem(a[1].equals("on"));
            case "camera" -> minecraft.options.setCameraType(
                    a[1].equals("third") ? CameraType.THIRD_PERSON : CameraType.FIRST_PERSON);
            case "leave" -> minecraft.leaveWorld();
            case "join" -> minecraft.joinWorld();
            case "quit" -> {
                minecraft.stop();
                stopped = true;
            }
            case "help" -> minecraft.print(HELP);
            default -> minecraft.print("unknown command: " + a[0] + " (help lists the commands)");
        }
        return minecraft.takeOutput();
    }

    private void frame(String file) {
        lastFrame = minecraft.renderFrame(mouseX, mouseY);
        Screen screen = minecraft.gui.screen();
        minecraft.print("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        for (GuiGraphicsExtractor.Text text : lastFrame.strings()) {
            minecraft.print(String.format(Locale.ROOT, "text %d %d #%08X %s",
                    Math.round(text.x()), Math.round(text.y()), text.argb(), text.text()));
        }
        if (file != null) {
            try {
                ImageIO.write(lastFrame.image(), "png", new File(file));
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
        }
    }

    private void bind(String name, int code) {
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.getName().equals(name)) {
                mapping.setKey(code);
                return;
            }
        }
        minecraft.print("unknown key mapping: " + name);
    }

    /** A left/right button event at X,Y, which becomes the mouse position. */
    private MouseButtonEvent mouse(String x, String y, int button) {
        MouseButtonEvent event = new MouseButtonEvent(Double.parseDouble(x), Double.parseDouble(y), button);
        mouseX = (int) event.x();
        mouseY = (int) event.y();
        return event;
    }

    private void release(MouseButtonEvent event) {
        Screen open = minecraft.gui.screen();
        if (open != null) {
            open.mouseReleased(event);
        }
    }
}
