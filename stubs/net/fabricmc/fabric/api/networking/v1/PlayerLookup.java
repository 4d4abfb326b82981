// Stand-in for Fabric API's PlayerLookup: the players in a level.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<ServerPlayer> level(ServerLevel level) {
        return level.players();
    }
}
