package team.minos.vantage.modules.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import team.minos.vantage.Game;
import team.minos.vantage.core.module.VantageModule;

/**
 * Job 12: the crosshair module draws its own crosshair (cross, dot, square) in place of the
 * vanilla one in first person; third person keeps the vanilla crosshair. Read from the frame's
 * pixels at the centre (320, 180): the vanilla cross is solid there, the module's cross has a gap.
 */
class CrosshairTest {
    private static final int WHITE = 0xFFFFFFFF;

    private static VantageModule module() {
        return Game.core().modules().get("hud_crosshair").orElseThrow();
    }

    /** The colour of GUI pixel x,y in a new frame. */
    private static int pixel(int x, int y) {
        Game.frame();
        return Game.get().lastFrame().image().getRGB(x * 2 + 1, y * 2 + 1);
    }

    @AfterEach
    void reset() {
        Game.core().modules().setEnabled(module(), false);
        module().setting("style").reset();
        Game.run("camera first");
    }

    @Test
    void ownCrosshairInFirstPersonVanillaInThird() {
        assertEquals(WHITE, pixel(320, 180), "vanilla cross while the module is off");
        Game.run("bind key.vantage.toggle.hud_crosshair 67", "key 67", "tick 1");
        assertTrue(module().isEnabled());
        assertEquals(WHITE, pixel(320, 174), "the module's top arm");
        assertEquals(0, pixel(320, 180), "the module's gap at the centre");
        Game.run("camera third");
        assertEquals(WHITE, pixel(320, 180), "third person: vanilla cross");
        assertEquals(0, pixel(320, 174));
    }

    @Test
    void dotAndSquareShapes() {
        Game.core().modules().setEnabled(module(), true);
        module().setting("style").setAny(CrosshairModule.Style.DOT);
        assertEquals(WHITE, pixel(320, 180), "dot fills the centre");
        assertEquals(0, pixel(316, 180), "no vanilla arm beside the dot");
        module().setting("style").setAny(CrosshairModule.Style.SQUARE);
        assertEquals(WHITE, pixel(320, 175), "square's top edge");
        assertEquals(0, pixel(320, 180), "square is hollow");
    }
}
