// Stand-in for Minecraft's KeyMapping: a bound key that is held down and counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final int key;
    private boolean down;
    private int clickCount;

    /**
     * The input type and category are dropped here, unlike Minecraft's KeyMapping, which keeps
     * both.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return this.name;
    }

    public int getKey() {
        return this.key;
    }

    public boolean isDown() {
        return this.down;
    }

    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    public void press() {
        this.down = true;
        this.clickCount++;
    }

    public void release() {
        this.down = false;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
