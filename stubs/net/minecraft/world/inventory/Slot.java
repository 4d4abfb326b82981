// Stand-in for Minecraft's Slot: one stack of a container, shown at x, y of a container screen.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Container container;
    private final int slot;
    public final int x;
    public final int y;
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return this.container.getItem(this.slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    /**
     * Marks nothing changed here, unlike Minecraft's Slot.set.
     */
    public void set(ItemStack stack) {
        this.container.setItem(this.slot, stack);
    }
}
