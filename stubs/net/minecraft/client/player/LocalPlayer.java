// Stand-in for Minecraft's LocalPlayer: the player this client controls, with the statistics the server sent; it jumps
// while the jump key is held.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.stats.StatsCounter;

public class LocalPlayer extends AbstractClientPlayer {
    private final StatsCounter stats = new StatsCounter();
    private double groundY;
    private double jumpSpeed;

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public StatsCounter getStats() {
        return this.stats;
    }

    // A jump as in the game: it leaves the ground upwards, gravity and drag bring it back down to where it jumped
    @Override
    public void tick() {
        super.tick();
        if (onGround() && Minecraft.getInstance().options.keyJump.isDown()) {
            this.groundY = getY();
            this.jumpSpeed = 0.42;
            setOnGround(false);
        }
        if (!onGround()) {
            double y = Math.max(this.groundY, getY() + this.jumpSpeed);
            setPos(getX(), y, getZ());
            this.jumpSpeed = (this.jumpSpeed - 0.08) * 0.98;
            setOnGround(y == this.groundY);
        }
    }
}
