// Stand-in for Minecraft's LocalPlayer: the player this client controls, with the statistics the server sent.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.stats.StatsCounter;

public class LocalPlayer extends AbstractClientPlayer {
    private final StatsCounter stats = new StatsCounter();

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public StatsCounter getStats() {
        return this.stats;
    }
}
