package team.minos.vantage.modules.hud;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import team.minos.vantage.core.setting.Setting;
import team.minos.vantage.hud.HudAnchor;
import team.minos.vantage.hud.HudModule;
import team.minos.vantage.ui.Canvas;
import team.minos.vantage.ui.Colors;

/**
 * An icon grid of the player's items — the quick "what am I carrying" readout.
 *
 * <p>A configurable hotbar / backpack selection laid out as a plain column × row grid; items past
 * the grid's capacity are not shown. Stack counts can be drawn on the icons. Armour and off-hand
 * slots are never read.
 *
 * <p>{@code ALL_ITEMS} shows everything, {@code TOOLS_AND_ARMOR} only damageable items and
 * {@code BLOCKS} only block items.
 */
public final class InventoryModule extends HudModule {

	public enum Source {
		HOTBAR,
		BACKPACK,
		ALL
	}

	public enum Filter {
		ALL_ITEMS,
		TOOLS_AND_ARMOR,
		BLOCKS
	}

	private static final int PAD = 3;
	/**
	 * Size of the shown buffer. At most 36 slots are ever read, so it cannot overflow even though
	 * columns × max_rows can reach 45.
	 */
	private static final int MAX_SLOTS = 41;

	/**
	 * Neither this nor the filter setting changes what is read from the inventory, only which of
	 * the read stacks are kept.
	 */
	private final Setting<Source> source = register(Setting.choice("source", Source.class, Source.ALL));
	private final Setting<Filter> filter = register(Setting.choice("filter", Filter.class, Filter.ALL_ITEMS));
	private final Setting<Integer> columns = register(Setting.integer("columns", 9, 1, 9));
	private final Setting<Integer> maxRows = register(Setting.integer("max_rows", 4, 1, 5));
	private final Setting<Integer> iconSize = register(Setting.integer("icon_size", 16, 8, 32));
	private final Setting<Integer> spacing = register(Setting.integer("spacing", 1, 0, 8));
	private final Setting<Boolean> compact = register(Setting.bool("compact", false));
	private final Setting<Boolean> hideEmpty = register(Setting.bool("hide_empty", true));
	private final Setting<Boolean> showCounts = register(Setting.bool("show_counts", true));

	private final ItemStack[] shown = new ItemStack[MAX_SLOTS];
	private int shownCount;

	public InventoryModule() {
		super("hud_inventory", HudAnchor.BOTTOM_RIGHT, 5);
	}

	@Override
	protected boolean usesCustomDraw() {
		return true;
	}

	@Override
	protected boolean customHasContent() {
		return shownCount > 0;
	}

	@Override
	protected void onDisable() {
		super.onDisable();
		// Drop the held stacks so nothing stale is kept or drawn while disabled.
		shownCount = 0;
		Arrays.fill(shown, null);
	}

	/** Whether a stack of this kind survives the active filter. */
	private boolean accepts(ItemStack stack) {
		return switch (filter.get()) {
			case ALL_ITEMS -> true;
			// Damageable covers pickaxes, axes, swords, bows, rods and all armour;
			// plain commodities and anything stackable do not count.
			case TOOLS_AND_ARMOR -> stack.isDamageableItem();
			// Only items that place a block.
			case BLOCKS -> stack.getItem() instanceof BlockItem;
		};
	}

	@Override
	protected void refresh(Minecraft client) {
		Inventory inventory = client.player.getInventory();
		// Also bounded by the container size, so a smaller inventory is never indexed past its
		// end.
		int size = Math.min(MAX_SLOTS, inventory.getContainerSize());
		// Vanilla main-inventory layout: hotbar occupies 0..8, backpack 9..35,
		// armour and off-hand follow. This module never reads past the backpack.
		int from = 0;
		int to = Math.min(size, 36);
		switch (source.get()) {
			case HOTBAR -> to = Math.min(9, to);
			// If the inventory has fewer than 10 slots, to ≤ 9 and the loop reads nothing.
			case BACKPACK -> from = 9;
			case ALL -> {
			}
		}

		// Capacity follows the configured grid; slots beyond it are left out.
		int limit = columns.get() * maxRows.get();
		int count = 0;
		for (int slot = from; slot < to && count < limit; slot++) {
			ItemStack stack = inventory.getItem(slot);
			boolean empty = stack.isEmpty();
			// Empty slots are governed by hide_empty only. Non-empty ones are governed by the
			// filter only.
			if (empty ? hideEmpty.get() : !accepts(stack)) {
				continue;
			}
			// "Hide empty" off shows empty slots only under ALL_ITEMS.
			if (empty && filter.get() != Filter.ALL_ITEMS) {
				continue;
			}
			shown[count++] = stack;
		}
		// Clear slots left over from a longer previous list so old stacks are not held.
		for (int i = count; i < shownCount; i++) {
			shown[i] = null;
		}
		shownCount = count;
	}

	private int cell() {
		return iconSize.get() + (compact.get() ? 0 : spacing.get());
	}

	private int usedColumns() {
		// Shrinks the width to the item count. Example: 3 items with 9 columns gives 3 columns.
		// With none it falls back to the full column count.
		return Math.max(1, Math.min(columns.get(), shownCount == 0 ? columns.get() : shownCount));
	}

	private int usedRows(boolean preview) {
		int count = preview && shownCount == 0 ? columns.get() : shownCount;
		// Ceiling division. Example: 10 items over 9 columns gives 2 rows. The preview of an empty
		// grid counts one full row.
		return Math.max(1, (count + columns.get() - 1) / columns.get());
	}

	@Override
	protected int customWidth(Canvas canvas, boolean preview) {
		int cols = preview && shownCount == 0 ? columns.get() : usedColumns();
		// The last cell's trailing spacing is removed. Example: 9 columns, icon 16, spacing 1
		// gives 9 × 17 − 1 + 6 = 158.
		return cols * cell() - (compact.get() ? 0 : spacing.get()) + PAD * 2;
	}

	@Override
	protected int customHeight(Canvas canvas, boolean preview) {
		return usedRows(preview) * cell() - (compact.get() ? 0 : spacing.get()) + PAD * 2;
	}

	@Override
	protected void drawCustom(Canvas canvas, boolean preview) {
		int size = iconSize.get();
		int cell = cell();
		int cols = columns.get();
		if (shownCount == 0) {
			if (preview) {
				// A dim one-row grid, so an empty (or hide-all filtered) inventory
				// still reads as an inventory view rather than nothing at all.
				for (int i = 0; i < cols; i++) {
					canvas.roundRect(PAD + i * cell, PAD, PAD + i * cell + size, PAD + size, 2,
							Colors.withAlpha(0xFFFFFF, 40));
				}
			}
			return;
		}
		for (int i = 0; i < shownCount; i++) {
			ItemStack stack = shown[i];
			int x = PAD + (i % cols) * cell;
			int y = PAD + (i / cols) * cell;
			// A placeholder for empty slots. They reach here only with hide_empty off and the
			// ALL_ITEMS filter.
			if (stack == null || stack.isEmpty()) {
				canvas.roundRect(x, y, x + size, y + size, 2, Colors.withAlpha(0xFFFFFF, 30));
				continue;
			}
			canvas.item(stack, x, y, size, showCounts.get());
		}
	}
}
