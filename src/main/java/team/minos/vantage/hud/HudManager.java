package team.minos.vantage.hud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import team.minos.vantage.Vantage;
import team.minos.vantage.core.module.ModuleManager;
import team.minos.vantage.core.module.VantageModule;
import team.minos.vantage.modules.hud.CrosshairModule;
import team.minos.vantage.ui.Canvas;

/**
 * Hooks the HUD into the game's HUD rendering and lays out every registered
 * {@link HudModule}. Panels are grouped by their anchor into tight stacks -
 * in registration order with a small gap. It also replaces the vanilla
 * crosshair, drawing Vantage's own crosshair instead when the crosshair
 * module is enabled.
 */
public final class HudManager {

    private static final int MARGIN = 4;
    private static final int GAP = 2;

    /**
     * Fixed when constructed; the parallel arrays below share these indices, and modules
     * registered later are not laid out.
     */
    private final HudModule[] modules;

    private final int[] px;
    private final int[] py;
    private final int[] pw;
    private final int[] ph;
    private final boolean[] placed;

    private Canvas canvas;
    private boolean visible = true;
    private boolean editing;

    public HudManager(ModuleManager manager) {
        List<HudModule> list = new ArrayList<>();
        for (VantageModule module : manager.all()) {
            if (module instanceof HudModule hud) {
                list.add(hud);
            }
        }
        this.modules = list.toArray(new HudModule[0]);
        this.px = new int[modules.length];
        this.py = new int[modules.length];
        this.pw = new int[modules.length];
        this.ph = new int[modules.length];
        this.placed = new boolean[modules.length];

        // Every construction registers both the HUD element and the crosshair replacement again.
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS,
                Vantage.id("hud"), this::render);
        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR,
                original -> (graphics, tracker) -> {
                    // The vanilla crosshair is drawn whenever Vantage's is not: module missing,
                    // disabled, or camera not in first person.
                    if (!renderCrosshair(graphics)) {
                        original.extractRenderState(graphics, tracker);
                    }
                });
    }

    public boolean isVisible() {
        return visible;
    }

    public void toggle() {
        visible = !visible;
    }

    /** While editing, the regular HUD rendering is skipped. */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public int moduleCount() {
        return modules.length;
    }

    public HudModule module(int index) {
        return modules[index];
    }

    /** Whether the panel is part of the last computed layout. */
    public boolean isPlaced(int index) {
        return placed[index];
    }

    public int x(int index) {
        return px[index];
    }

    public int y(int index) {
        return py[index];
    }

    public int w(int index) {
        return pw[index];
    }

    public int h(int index) {
        return ph[index];
    }

    /** The HUD canvas, bound to the current graphics extractor. */
    private Canvas canvas(GuiGraphicsExtractor graphics) {
        // One canvas, rebound to each call's extractor by begin().
        if (canvas == null) {
            canvas = new Canvas(Minecraft.getInstance());
        }
        canvas.begin(graphics);
        return canvas;
    }

    /** Draws Vantage's own crosshair; returns whether it handled the crosshair. */
    private boolean renderCrosshair(GuiGraphicsExtractor graphics) {
        CrosshairModule crosshair = CrosshairModule.instance();
        if (crosshair == null || !crosshair.isEnabled()) {
            return false;
        }
        Minecraft client = Minecraft.getInstance();
        if (!client.options.getCameraType().isFirstPerson()) {
            // leave third person to the vanilla crosshair
            return false;
        }
        crosshair.draw(canvas(graphics));
        return true;
    }

    /** A module takes part in layout when enabled, and (outside preview) non-empty. */
    private boolean shown(HudModule module, boolean preview) {
        return module.isEnabled() && (preview || module.hasContent());
    }

    private int width(HudModule module, Canvas c, boolean preview) {
        return preview ? module.previewWidth(c) : module.blockWidth(c);
    }

    private int height(HudModule module, Canvas c, boolean preview) {
        return preview ? module.previewHeight(c) : module.blockHeight(c);
    }

    /** Computes where every placed module goes, grouped into tight anchor stacks. */
    public void layout(Canvas c, boolean preview) {
        // Cleared so panels hidden since the last layout are not drawn; their stale coordinates
        // stay but are ignored.
        Arrays.fill(placed, false);
        int sw = c.width();
        int sh = c.height();

        for (HudAnchor anchor : HudAnchor.values()) {
            // CUSTOM modules are placed by the loop after this one.
            if (anchor == HudAnchor.CUSTOM) {
                continue;
            }
            // registration order kept; the group's summed height centres it
            int count = 0;
            int totalH = 0;
            for (int i = 0; i < modules.length; i++) {
                HudModule m = modules[i];
                if (m.anchor() == anchor && shown(m, preview)) {
                    // Heights are queried again in the placing pass and must match these, or the
                    // stack will not fit its computed total.
                    totalH += height(m, c, preview);
                    count++;
                }
            }
            if (count == 0) {
                continue;
            }
            // Three panels of 10, 12 and 8 give 30 + 2*2 = 34. Bottom-anchored on sh=240, the
            // stack starts at 240-4-34=202.
            totalH += (count - 1) * GAP;
            int y = switch (anchor.vertical) {
                case 0 -> MARGIN;
                // Centred stacks ignore MARGIN.
                case 1 -> (sh - totalH) / 2;
                default -> sh - MARGIN - totalH;
            };
            for (int i = 0; i < modules.length; i++) {
                HudModule m = modules[i];
                if (m.anchor() != anchor || !shown(m, preview)) {
                    continue;
                }
                int w = width(m, c, preview);
                int h = height(m, c, preview);
                px[i] = switch (anchor.horizontal) {
                    case 0 -> MARGIN;
                    case 1 -> (sw - w) / 2;
                    default -> sw - MARGIN - w;
                };
                py[i] = y;
                pw[i] = w;
                ph[i] = h;
                placed[i] = true;
                y += h + GAP;
            }
        }

        // free-placed modules use their own position
        for (int i = 0; i < modules.length; i++) {
            HudModule m = modules[i];
            if (!m.isCustom() || !shown(m, preview)) {
                continue;
            }
            int w = width(m, c, preview);
            int h = height(m, c, preview);
            px[i] = m.customLeft(sw, w);
            py[i] = m.customTop(sh, h);
            pw[i] = w;
            ph[i] = h;
            placed[i] = true;
        }
    }

    private void render(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker) {
        if (!visible || editing || modules.length == 0) {
            return;
        }
        Canvas c = canvas(extractor);
        // Recomputed every frame because panel sizes and content can change between frames.
        layout(c, false);
        for (int i = 0; i < modules.length; i++) {
            if (placed[i]) {
                modules[i].draw(c, px[i], py[i]);
            }
        }
    }
}
