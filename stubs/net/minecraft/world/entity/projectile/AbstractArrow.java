// Stand-in for Minecraft's AbstractArrow: an arrow with the entity that shot it, flying or stuck in the ground.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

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

    // In flight the arrow keeps its speed and falls a little each tick
    @Override
    public void tick() {
        if (!this.inGround) {
            Vec3 motion = getDeltaMovement();
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            setDeltaMovement(new Vec3(motion.x, motion.y - 0.05D, motion.z));
        }
    }
}
