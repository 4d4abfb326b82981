// Stand-in for Minecraft's AbstractContainerMenu: slots and the stack on the cursor; does the plain slot clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected void addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    // Moves the slot's stack to the other part of the menu, as far as there is room
    protected abstract void quickMoveStack(int index);

    public void clicked(int slotId, int button, ContainerInput input) {
        Slot slot = this.slots.get(slotId);
        ItemStack stack = slot.getItem();
        switch (input) {
            case QUICK_MOVE -> quickMoveStack(slotId);
            // Left: take, put or merge the whole stack, or swap; right: take half, put one
            case PICKUP -> {
                if (this.carried.isEmpty()) {
                    this.carried = take(stack, button == 0 ? stack.getCount() : (stack.getCount() + 1) / 2);
                } else if (stack.isEmpty()) {
                    slot.set(take(this.carried, button == 0 ? this.carried.getCount() : 1));
                } else if (stack.is(this.carried.getItem())) {
                    move(this.carried, stack, button == 0 ? this.carried.getCount() : 1);
                } else {
                    slot.set(this.carried);
                    this.carried = stack;
                }
            }
            // Collect matching stacks from all slots onto the carried one
            case PICKUP_ALL -> {
                for (Slot other : this.slots) {
                    if (!this.carried.isEmpty() && other.getItem().is(this.carried.getItem())) {
                        move(other.getItem(), this.carried, other.getItem().getCount());
                    }
                }
            }
        }
    }

    // Merges into matching stacks of the slots start..end-1 first, then fills empty ones
    protected void moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
                Slot target = this.slots.get(reverse ? end - 1 - i : start + i);
                if (pass == 0 && target.getItem().is(stack.getItem())) {
                    move(stack, target.getItem(), stack.getCount());
                } else if (pass == 1 && !target.hasItem()) {
                    target.set(take(stack, stack.getCount()));
                }
            }
        }
    }

    private static void move(ItemStack from, ItemStack to, int count) {
        int moved = Math.min(count, to.getMaxStackSize() - to.getCount());
        to.setCount(to.getCount() + moved);
        from.setCount(from.getCount() - moved);
    }

    private static ItemStack take(ItemStack from, int count) {
        if (from.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = new ItemStack(from.getItem(), count);
        taken.setDamageValue(from.getDamageValue());
        from.setCount(from.getCount() - count);
        return taken;
    }
}
