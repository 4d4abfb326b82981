// Stand-in for Minecraft's AbstractArrow: an arrow with the entity that shot it, flying or stuck in the ground.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Entity {
    private final Entity owner;
    private boolean inGround;

    public AbstractArrow(Level level, Entity owner) {
        super(level, "arrow");
        this.owner = owner;
    }

    public Entity getOwner() {
        return this.owner;
    }

    public boolean isInGround() {
        return this.inGround;
    }

    public void setInGround(boolean inGround) {
        this.inGround = inGround;
    }
}
