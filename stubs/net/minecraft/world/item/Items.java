// Stand-in for Minecraft's Items: the items the mod and the stand-in game use, found by id.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Items {
    public static final Map<String, Item> BY_ID = new LinkedHashMap<>();
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 0);
    public static final Item DIAMOND_HELMET = register("diamond_helmet", 363);
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", 528);
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", 495);
    public static final Item DIAMOND_BOOTS = register("diamond_boots", 429);
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", 1561);
    public static final Item BREAD = register("bread", 0);
    public static final Item COBBLESTONE = register("cobblestone", 0);

    private Items() {
    }

    /**
     * Items here land only in BY_ID with id and durability; Minecraft registers them in its item
     * registry.
     */
    private static Item register(String id, int maxDamage) {
        Item item = new Item(id, maxDamage);
        BY_ID.put(id, item);
        return item;
    }
}
