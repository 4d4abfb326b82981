// Stand-in for Minecraft's ClientboundAwardStatsPacket: the player's statistics sent to its client.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.stats.StatsCounter;

public record ClientboundAwardStatsPacket(StatsCounter stats) implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleAwardStats(this);
    }
}
