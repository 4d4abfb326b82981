// Stand-in for Minecraft's Blocks: a few blocks, found by id.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    public static final Map<String, Block> BY_ID = new LinkedHashMap<>();
    public static final Block AIR = register("air", "Luft");
    public static final Block STONE = register("stone", "Stein");

    private Blocks() {
    }

    /**
     * Blocks land only in BY_ID, no game registry.
     */
    private static Block register(String id, String name) {
        Block block = new Block(id, name);
        BY_ID.put(id, block);
        return block;
    }
}
