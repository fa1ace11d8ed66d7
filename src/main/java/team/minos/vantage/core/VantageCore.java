package team.minos.vantage.core;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import team.minos.vantage.Vantage;
import team.minos.vantage.core.config.ConfigManager;
import team.minos.vantage.core.keybind.KeybindManager;
import team.minos.vantage.core.module.ModuleManager;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.core.text.Texts;
import team.minos.vantage.core.util.McTexts;
import team.minos.vantage.hud.HudManager;
import team.minos.vantage.hud.HudProfiles;
import team.minos.vantage.modules.BuiltInModules;
import team.minos.vantage.modules.moments.MomentsModule;
import team.minos.vantage.moments.MomentsService;
import team.minos.vantage.ui.HudEditorScreen;
import team.minos.vantage.ui.UiState;
import team.minos.vantage.ui.VantageScreen;

/**
 * Wires every core subsystem together and owns its lifecycle.
 *
 * <p>Failure policy: the mod must never crash the game. Anything unexpected
 * during startup is caught in {@link #init()}, reported to the log, and
 * Vantage stays inactive for the session.
 */
public final class VantageCore {
    /**
     * At 20 ticks per second this is 200 ticks, so a dirty config is written at most every 10
     * seconds.
     */
    private static final int SAVE_CHECK_INTERVAL_TICKS = 20 * 10;

    private static VantageCore instance;

    private final VersionInfo version = VersionInfo.detect();
    private final ModuleManager modules = new ModuleManager();
    private final KeybindManager keybinds = new KeybindManager();
    private final UiState ui = new UiState();
    private final HudProfiles hudProfiles = new HudProfiles();
    private ConfigManager config;
    private HudManager hud;
    private MomentsService moments;

    private int ticksSinceSaveCheck;

    private VantageCore() {
    }

    /**
     * Starts Vantage. Later calls are ignored once an instance has been
     * started successfully.
     */
    public static void init() {
        // instance is assigned only after start() returns, so a failed start leaves it null and a
        // later call tries again with a fresh core.
        if (instance != null) {
            return;
        }
        try {
            VantageCore core = new VantageCore();
            core.start();
            // Set last, so get() never returns a core whose start() threw.
            instance = core;
        } catch (Exception | LinkageError e) {
            // LinkageError is caught too: stay inactive instead of crashing.
            Vantage.LOGGER.error("Vantage failed to start and will stay inactive", e);
        }
    }

    /**
     * Null while Vantage is inactive, including after a failed start.
     */
    public static VantageCore get() {
        return instance;
    }

    public ModuleManager modules() {
        return modules;
    }

    public KeybindManager keybinds() {
        return keybinds;
    }

    public VersionInfo version() {
        return version;
    }

    /** The HUD composition service; null before {@link #init()} completes. */
    public HudManager hud() {
        return hud;
    }

    /** The session moments service; null before {@link #init()} completes. */
    public MomentsService moments() {
        return moments;
    }

    /** The HUD layout profiles (persisted as a config section). */
    public HudProfiles hudProfiles() {
        return hudProfiles;
    }

    /** Runs the action on the moments module (no-op when no player is present). */
    private void momentsModule(Consumer<MomentsModule> action) {
        // The action runs only when the module registered as "moments" is a MomentsModule and a
        // player exists; otherwise the key press does nothing.
        modules.get("moments").ifPresent(m -> {
            if (m instanceof MomentsModule module
                    && Minecraft.getInstance().player != null) {
                action.accept(module);
            }
        });
    }

    private void openHudEditor() {
        Minecraft client = Minecraft.getInstance();
        // Opens only inside a world and when no other screen is showing, so it never replaces an
        // open screen.
        if (client.player != null && client.gui.screen() == null) {
            client.gui.setScreen(new HudEditorScreen(this, null));
        }
    }

    /** Persistent UI state (persisted as a config section). */
    public UiState ui() {
        return ui;
    }

    /**
     * Writes the config to disk right away if anything changed, instead of
     * waiting for the periodic save check.
     */
    public void saveConfigNow() {
        if (config != null) {
            config.saveIfDirty();
        }
    }

    private void openMenu(Minecraft client) {
        // The menu only exists inside a world, and never stacks on top of
        // another screen.
        if (client.player == null) {
            return;
        }
        if (client.gui.screen() == null) {
            client.gui.setScreen(new VantageScreen(this));
        }
    }

    private void start() {
        Texts.install(new McTexts());
        Vantage.LOGGER.info("Starting {}", version);
        moments = new MomentsService();

        // Modules must be registered before the toggle-key loop and the config load below, which
        // both iterate modules.all().
        BuiltInModules.registerAll(modules, this, moments);

        // UI actions first, then a toggle key per module.
        keybinds.registerDefaults();
        // hud must exist before its toggle action is bound to a key.
        hud = new HudManager(modules);
        keybinds.registerAction("key.vantage.toggle_hud", hud::toggle);
        keybinds.registerAction("key.vantage.open_hud_editor", this::openHudEditor);
        keybinds.registerAction("key.vantage.moments.session", () -> momentsModule(m -> m.toggleSession(Minecraft.getInstance())));
        keybinds.registerAction("key.vantage.moments.marker", () -> momentsModule(m -> m.placeMarker(Minecraft.getInstance(), "")));
        keybinds.registerAction("key.vantage.moments.note", () -> momentsModule(m -> m.askNote(Minecraft.getInstance())));
        keybinds.registerAction("key.vantage.moments.timeline", () -> momentsModule(m -> m.openTimeline(Minecraft.getInstance())));
        for (VantageModule module : modules.all()) {
            keybinds.registerToggleKey(module);
        }

        // The file is <config dir>/vantage/config.json.
        config = new ConfigManager(
                FabricLoader.getInstance().getConfigDir().resolve(Vantage.MOD_ID).resolve("config.json"),
                modules, version);
        config.registerSection(ui);
        config.registerSection(hudProfiles);
        // Sections are registered before load() so they receive their stored values; the dirty
        // hooks send their later edits to the periodic save.
        ui.setDirtyHook(config::markDirty);
        hudProfiles.setDirtyHook(config::markDirty);
        config.load();
        // Installed after load(), so changes made while loading rely on load()'s own markDirty
        // calls rather than this hook.
        modules.setChangeHook(config::markDirty);

        ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
        // Moments are shut down before the last pending config write.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            moments.shutdown();
            config.flush();
        });

        Vantage.LOGGER.info("Vantage ready: {} module(s) registered", modules.all().size());
    }

    private void onTick(Minecraft client) {
        keybinds.tick(() -> openMenu(client));
        modules.tick(client);
        // Pre-increment: the save check runs on the 200th tick, then the counter restarts from 0.
        if (++ticksSinceSaveCheck >= SAVE_CHECK_INTERVAL_TICKS) {
            ticksSinceSaveCheck = 0;
            config.saveIfDirty();
        }
    }
}
