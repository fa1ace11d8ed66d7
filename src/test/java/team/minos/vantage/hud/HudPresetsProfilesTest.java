/*
 * Checks HudPresets.apply by index (1 for Minimal, 2 for Corners) and the save and load slots of
 * HudProfiles, run against the game's shared HUD and module managers. setUp records every
 * readout's enabled state. tearDown resets each readout's placement and restores its recorded
 * state, because the changes made here would otherwise leak into later tests. A profile slot
 * copies placement, scale and enabled state out of the managers and puts them back on load. A
 * profile set with one saved slot serialises to a single-member JsonObject.
 */
package team.minos.vantage.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;
import team.minos.vantage.core.module.ModuleManager;

/** Job 14's presets (Minimal, Corners) and profile slots, including their trip through the config JSON. */
class HudPresetsProfilesTest {
    private HudManager hud;
    private ModuleManager modules;
    /**
     * Keyed by the module objects themselves, so tearDown can restore each one without another
     * lookup by id.
     */
    private final Map<HudModule, Boolean> enabledBefore = new HashMap<>();

    @BeforeEach
    void setUp() {
        hud = Game.core().hud();
        modules = Game.core().modules();
        for (int i = 0; i < hud.moduleCount(); i++) {
            enabledBefore.put(hud.module(i), hud.module(i).isEnabled());
        }
    }

    @AfterEach
    void tearDown() {
        enabledBefore.forEach((module, on) -> {
            module.resetPlacement();
            modules.setEnabled(module, on);
        });
    }

    /**
     * Registered HUD ids are expected to be HudModules. orElseThrow fails the test on an unknown
     * id.
     */
    private HudModule module(String id) {
        return (HudModule) modules.get(id).orElseThrow();
    }

    private void enable(String... ids) {
        for (String id : ids) {
            modules.setEnabled(module(id), true);
        }
    }

    @Test
    void minimalKeepsOnlyFpsAndCoordinatesAndResetsPlacement() {
        enable("hud_ping", "hud_clock", "hud_inventory");
        module("hud_fps").placeCustom(HudAnchor.CENTER, 5, 5);
        // Preset 1 turns off every readout except fps and coords, including the ones just enabled,
        // and returns fps from its custom spot to TOP_LEFT.
        HudPresets.apply(1, hud, modules);
        for (int i = 0; i < hud.moduleCount(); i++) {
            String id = hud.module(i).id();
            assertEquals(id.equals("hud_fps") || id.equals("hud_coords"), hud.module(i).isEnabled(), id);
        }
        assertEquals(HudAnchor.TOP_LEFT, module("hud_fps").anchor());
    }

    @Test
    void cornersMovesReadoutsAndKeepsWhatIsOn() {
        enable("hud_ping", "hud_clock", "hud_durability");
        module("hud_inventory").placeCustom(HudAnchor.CENTER, 5, 5);
        // Corners replaces the custom CENTER placement of inventory with BOTTOM_RIGHT, shared with
        // durability. It leaves the enabled readouts on.
        HudPresets.apply(2, hud, modules);
        assertEquals(HudAnchor.TOP_RIGHT, module("hud_ping").anchor());
        assertEquals(HudAnchor.TOP_CENTER, module("hud_clock").anchor());
        assertEquals(HudAnchor.BOTTOM_LEFT, module("hud_coords").anchor());
        assertEquals(HudAnchor.BOTTOM_RIGHT, module("hud_durability").anchor());
        assertEquals(HudAnchor.BOTTOM_RIGHT, module("hud_inventory").anchor());
        assertTrue(module("hud_clock").isEnabled());
    }

    @Test
    void aSavedSlotRestoresPlacementScaleAndEnabledState() {
        HudProfiles profiles = new HudProfiles();
        HudModule fps = module("hud_fps");
        fps.placeCustom(HudAnchor.BOTTOM_RIGHT, -10, -20);
        fps.setting("scale").setAny(150);
        enable("hud_clock");
        // Only slot 0 is written, so slot 1 reports that it has nothing saved.
        profiles.save(0, hud);
        assertFalse(profiles.has(1));

        fps.resetPlacement();
        modules.setEnabled(module("hud_clock"), false);
        modules.setEnabled(fps, false);
        // load is given the module manager because it switches readouts back on. fps and clock
        // come back enabled, with the CUSTOM anchor, custom_y of -20 and a scale of 150.
        profiles.load(0, hud, modules);
        assertEquals(HudAnchor.CUSTOM, fps.anchor());
        assertEquals(-20, fps.setting("custom_y").get());
        assertEquals(150, fps.scalePercent());
        assertTrue(fps.isEnabled());
        assertTrue(module("hud_clock").isEnabled());
    }

    @Test
    void slotsSurviveTheConfigJsonAndAbsentSlotsAreKept() {
        HudProfiles saved = new HudProfiles();
        module("hud_ping").placeCustom(HudAnchor.LEFT, 3, 0);
        enable("hud_ping");
        saved.save(1, hud);
        JsonObject json = saved.toJson();
        // Only slot 1 was saved, so the JSON holds a single member.
        assertEquals(1, json.size());

        HudProfiles read = new HudProfiles();
        read.save(0, hud);
        // The JSON has no slot 0, so reading it keeps the slot 0 saved just before rather than
        // clearing it.
        read.fromJson(json);
        assertTrue(read.has(0));
        module("hud_ping").resetPlacement();
        modules.setEnabled(module("hud_ping"), false);
        read.load(1, hud, modules);
        // placeCustom(LEFT, 3, 0) stored LEFT as the custom anchor, and the load brings it back.
        assertEquals(HudAnchor.LEFT, module("hud_ping").setting("custom_anchor").get());
        assertTrue(module("hud_ping").isEnabled());
    }
}
