// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection and statistics.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final StatsCounter stats = new StatsCounter();

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return level().getServer();
    }

    public StatsCounter getStats() {
        return this.stats;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, getServer());
    }

    // The server counts the player's statistics: a death when the health drops to 0, the distance moved in cm
    @Override
    public void setHealth(float health) {
        if (health <= 0.0F && !isDeadOrDying()) {
            award(Stats.DEATHS, 1);
        }
        super.setHealth(health);
    }

    @Override
    public void setPos(double x, double y, double z) {
        // Every position change counts as walking, even a teleport, so moving 3 blocks east adds
        // 300; Minecraft counts only movement it judges to be walking.
        award(Stats.WALK_ONE_CM, (int) Math.round(Math.hypot(x - getX(), z - getZ()) * 100.0D));
        super.setPos(x, y, z);
    }

    private void award(Identifier id, int amount) {
        Stat<Identifier> stat = Stats.CUSTOM.get(id);
        this.stats.setValue(stat, this.stats.getValue(stat) + amount);
    }
}
