// Stand-in for Minecraft's Block: an id, a display name and its item.
package net.minecraft.world.level.block;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final String name;
    private final Item item;
    private final BlockState defaultState = new BlockState(this);

    public Block(String id, String name) {
        this.id = id;
        this.name = name;
        this.item = new Item(id, 0);
    }

    public String id() {
        return this.id;
    }

    /**
     * A literal name here, where Minecraft gives a translatable one.
     */
    public Component getName() {
        return Component.literal(this.name);
    }

    public Item asItem() {
        return this.item;
    }

    public BlockState defaultBlockState() {
        return this.defaultState;
    }
}
