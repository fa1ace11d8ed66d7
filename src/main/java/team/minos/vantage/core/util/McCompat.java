/*
 * Reads the frame rate, the local player's latency and an item's cooldown fraction by reflection,
 * caching each looked-up method or field in static fields so later calls skip the search. Each
 * public method returns -1 when the member is missing or the call throws, and each warning is
 * logged at most once. The fps and cooldown lookups run only on the first call, while the ping
 * lookups of player info and latency repeat on each call until a method is found.
 */
package team.minos.vantage.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;

import team.minos.vantage.Vantage;

/**
 * Reflection-based access to values whose Minecraft API may differ between
 * versions. Everything here degrades to a sentinel value instead of failing.
 */
public final class McCompat {

    /**
     * At most one of these is set; the getFps method is tried first and the field is the fallback.
     */
    private static Method fpsMethod;
    private static Field fpsField;
    /**
     * Set before the lookup, so a failed lookup is never retried and fps returns -1 on every later
     * call.
     */
    private static boolean fpsResolved;
    private static boolean fpsWarned;

    private static Method connectionMethod;
    private static boolean connectionResolved;
    private static Method infoMethod;
    private static Method latencyMethod;
    private static boolean pingWarned;

    private static Method percentMethod;
    private static boolean percentResolved;

    private McCompat() {
    }

    /** The current frame rate, or {@code -1} when it cannot be read. */
    public static int fps(Minecraft client) {
        if (!fpsResolved) {
            fpsResolved = true;
            try {
                fpsMethod = Minecraft.class.getMethod("getFps");
            } catch (ReflectiveOperationException first) {
                try {
                    // getDeclaredField also finds a non-public field declared on Minecraft itself,
                    // which is why setAccessible follows.
                    fpsField = Minecraft.class.getDeclaredField("fps");
                    fpsField.setAccessible(true);
                } catch (ReflectiveOperationException second) {
                    if (!fpsWarned) {
                        fpsWarned = true;
                        Vantage.LOGGER.warn("FPS value is not available in this Minecraft version");
                    }
                }
            }
        }
        try {
            if (fpsMethod != null) {
                return (int) fpsMethod.invoke(client);
            }
            if (fpsField != null) {
                // A static field is read with a null receiver, an instance field from the given
                // client.
                return fpsField.getInt(Modifier.isStatic(fpsField.getModifiers()) ? null : client);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // falls through to -1
        }
        return -1;
    }

    /**
     * The local player's latency in milliseconds, or {@code -1} when it
     * cannot be read.
     */
    public static int ping(Minecraft client) {
        // Without a player there is no UUID to look up.
        if (client.player == null) {
            return -1;
        }
        try {
            if (!connectionResolved) {
                // Marked resolved before getMethod, so a NoSuchMethodException is caught below and
                // later calls return -1 without looking again.
                connectionResolved = true;
                connectionMethod = Minecraft.class.getMethod("getConnection");
            }
            if (connectionMethod == null) {
                return -1;
            }
            Object connection = connectionMethod.invoke(client);
            if (connection == null) {
                return -1;
            }
            if (infoMethod == null) {
                // Searches the runtime connection class for a public getPlayerInfo(UUID); if
                // several match, the last one in the array is kept.
                for (Method method : connection.getClass().getMethods()) {
                    if (method.getName().equals("getPlayerInfo")
                            && method.getParameterCount() == 1
                            && method.getParameterTypes()[0] == UUID.class) {
                        infoMethod = method;
                    }
                }
            }
            if (infoMethod == null) {
                warnPing();
                return -1;
            }
            Object info = infoMethod.invoke(connection, client.player.getUUID());
            if (info == null) {
                return -1;
            }
            if (latencyMethod == null) {
                // The names are tried in order and the first one found is cached.
                for (String name : new String[]{"getLatency", "latency"}) {
                    try {
                        latencyMethod = info.getClass().getMethod(name);
                        break;
                    } catch (NoSuchMethodException ignored) {
                        // try the next name
                    }
                }
            }
            if (latencyMethod == null) {
                warnPing();
                return -1;
            }
            // The boxed result is cast to int; any other return type throws ClassCastException,
            // which the catch turns into -1.
            return (int) latencyMethod.invoke(info);
        } catch (ReflectiveOperationException | RuntimeException e) {
            warnPing();
            return -1;
        }
    }

    private static void warnPing() {
        if (!pingWarned) {
            pingWarned = true;
            Vantage.LOGGER.warn("Ping value is not available in this Minecraft version");
        }
    }

    /**
     * The item's cooldown percentage, or {@code -1} when it cannot be read.
     */
    public static float cooldownPercent(ItemCooldowns cooldowns, ItemStack stack) {
        if (!percentResolved) {
            // Only one lookup is attempted, so the warning below is logged at most once.
            percentResolved = true;
            try {
                percentMethod = ItemCooldowns.class.getMethod("getCooldownPercent", ItemStack.class, float.class);
            } catch (ReflectiveOperationException e) {
                Vantage.LOGGER.warn("Cooldown percentage is not available; the cooldown block shows no times");
            }
        }
        if (percentMethod == null) {
            return -1.0f;
        }
        try {
            // Called with a float argument of 0; the boxed Float result is unboxed.
            return (float) percentMethod.invoke(cooldowns, stack, 0.0f);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return -1.0f;
        }
    }
}
