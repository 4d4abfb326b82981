// Stand-in for Minecraft's Blocks: a few blocks, found by id.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    public static final Map<String, Block> BY_ID = new LinkedHashMap<>();
    public static final Block AIR = register("air", "Luft");
    public static final Block STONE = register("stone", "Stein");
    public static final Block GRASS_BLOCK = register("grass_block", "Grasblock");
    public static final Block OAK_LOG = register("oak_log", "Eichenstamm");
    public static final Block CHEST = register("chest", "Truhe");

    private Blocks() {
    }

    private static Block register(String id, String name) {
        Block block = new Block(id, name);
        BY_ID.put(id, block);
        return block;
    }
}
