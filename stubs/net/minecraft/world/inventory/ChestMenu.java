// Stand-in for Minecraft's ChestMenu: the chest's rows of slots above the player's inventory and hotbar.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    /**
     * Minecraft's constructor also checks the container holds rows*9 slots and opens it for the
     * player; this stub does neither.
     */
    public ChestMenu(Inventory playerInventory, Container container, int rows) {
        this.rows = rows;
        for (int i = 0; i < rows * 9; i++) {
            addSlot(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        }
        int offset = (rows - 4) * 18;
        for (int i = 0; i < 27; i++) {
            addSlot(new Slot(playerInventory, i + 9, 8 + i % 9 * 18, 103 + i / 9 * 18 + offset));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(playerInventory, i, 8 + i * 18, 161 + offset));
        }
    }

    public int getRowCount() {
        return this.rows;
    }

    @Override
    protected void quickMoveStack(int index) {
        int chest = this.rows * 9;
        if (index < chest) {
            moveItemStackTo(this.slots.get(index).getItem(), chest, this.slots.size(), true);
        } else {
            moveItemStackTo(this.slots.get(index).getItem(), 0, chest, false);
        }
    }
}
