/*
 * Stand-in for Minecraft's Minecraft client class (stubs/, not the real game).
 */
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.platform.Window;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

/** The client: world, player, GUI, ticks, frames and the console's output. */
public final class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    public static final int GUI_SCALE = 2;

    private static Minecraft instance;

    /** The player, null outside a world. */
    public LocalPlayer player;
    /** The world, null outside one. */
    public ClientLevel level;
    public final Gui gui = new Gui(GUI_WIDTH, GUI_HEIGHT);
    public final Options options = new Options();
    public final Font font = new Font();

    private final Window window = new Window(GUI_WIDTH, GUI_HEIGHT);

    private ClientPacketListener connection;
    /** When each frame of the last second was rendered (nanoseconds). */
    private final Deque<Long> frameTimes = new ArrayDeque<>();
    private final StringBuilder output = new StringBuilder();

    /** Makes the client; it becomes the instance. */
    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Frames rendered during the last second. */
    public int getFps() {
        long since = System.nanoTime() - 1_000_000_000L;
        while (!frameTimes.isEmpty() && frameTimes.peekFirst() < since) {
            frameTimes.removeFirst();
        }
        return frameTimes.size();
    }

    /** The connection, null outside a world. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins the overworld: a new player at 0 64 0, listed in the connection. */
    public void joinWorld() {
        level = new ClientLevel(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
        player = new LocalPlayer(0, 64, 0);
        connection = new ClientPacketListener();
        connection.addPlayer(player.getUUID());
    }

    /** Leaves the world: the screen closes, no player, level or connection. */
    public void leaveWorld() {
        gui.setScreen(null);
        player = null;
        level = null;
        connection = null;
    }

    /** One client tick: the player's effects and cooldowns, then END_CLIENT_TICK. */
    public void tick() {
        if (player != null) {
            player.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Renders one frame (HUD in a world, then the open screen) and returns it. */
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT, GUI_SCALE);
        gui.extract(graphics, mouseX, mouseY, player != null);
        frameTimes.addLast(System.nanoTime());
        return graphics;
    }

    /** Fires CLIENT_STOPPING. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    /** Prints a line on the console. */
    public void print(String line) {
        output.append(line).append('\n');
    }

    /** The console lines printed since the last call. */
    public String takeOutput() {
        String text = output.toString();
        output.setLength(0);
        return text;
    }
}
