package team.minos.vantage.core.keybind;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import team.minos.vantage.Vantage;
import team.minos.vantage.core.module.VantageModule;

/**
 * Central owner of every Vantage keybinding. Exactly one binding has a default key
 * (opening the menu); every module toggle and every action starts without one.
 */
public final class KeybindManager {

    /**
     * All bindings here share this one category, registered when the manager is constructed.
     */
    private final KeyMapping.Category category =
            KeyMapping.Category.register(Vantage.id("main"));

    /**
     * toggleModules and toggleKeys are parallel lists: entry i of one belongs to entry i of the
     * other, so they are only ever appended together.
     */
    private final List<VantageModule> toggleModules = new ArrayList<>();
    private final List<KeyMapping> toggleKeys = new ArrayList<>();
    /**
     * actions and actionKeys follow the same pairing by index.
     */
    private final List<Runnable> actions = new ArrayList<>();
    private final List<KeyMapping> actionKeys = new ArrayList<>();
    private KeyMapping openMenuKey;

    /** Registers the menu key. */
    public void registerDefaults() {
        openMenuKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.vantage.open_menu", 229, category));
    }

    /** Registers a toggle for a module, with no default key. */
    public void registerToggleKey(VantageModule module) {
        // Key code -1, the game's unknown key, gives the binding no default key.
        KeyMapping key = KeyMappingHelper.registerKeyMapping(
                new KeyMapping("key.vantage.toggle." + module.id(), -1,
                        category));
        toggleModules.add(module);
        toggleKeys.add(key);
    }

    /** Registers an action, with no default key. */
    public void registerAction(String translationKey, Runnable action) {
        actionKeys.add(KeyMappingHelper.registerKeyMapping(
                new KeyMapping(translationKey, -1, category)));
        actions.add(action);
    }

    /** Polls all bindings once per client tick. */
    public void tick(Runnable onOpenMenu) {
        // Null until registerDefaults has run, so ticking earlier just skips the menu key. Each
        // tick handles the menu first, then actions, then toggles.
        if (openMenuKey != null) {
            // Draining with while runs the callback once per buffered press, so two presses in one
            // tick run onOpenMenu twice.
            while (openMenuKey.consumeClick()) {
                onOpenMenu.run();
            }
        }
        for (int i = 0; i < actionKeys.size(); i++) {
            while (actionKeys.get(i).consumeClick()) {
                actions.get(i).run();
            }
        }
        for (int i = 0; i < toggleKeys.size(); i++) {
            while (toggleKeys.get(i).consumeClick()) {
                toggleModules.get(i).toggle();
            }
        }
    }

    public KeyMapping openMenuKey() {
        return openMenuKey;
    }
}
