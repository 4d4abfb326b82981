// Stand-in for Minecraft's ItemStack: an item, a count and the damage taken.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return this.item;
    }

    public boolean isEmpty() {
        return this.item == null || this.count <= 0;
    }

    public boolean is(Item item) {
        return !isEmpty() && this.item == item;
    }

    public int getCount() {
        return isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Every item that takes no damage stacks to 64 here, whereas in Minecraft the limit comes from
     * the item, such as 16 for ender pearls.
     */
    public int getMaxStackSize() {
        return isDamageableItem() ? 1 : 64;
    }

    public boolean isDamageableItem() {
        return !isEmpty() && this.item.maxDamage() > 0;
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : this.item.maxDamage();
    }

    public int getDamageValue() {
        return this.damage;
    }

    public void setDamageValue(int damage) {
        this.damage = damage;
    }
}
