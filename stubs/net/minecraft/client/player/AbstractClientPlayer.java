// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its skin.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    private final PlayerSkin skin;

    /**
     * Fixed from the name at construction, unlike the game, which asks the player's PlayerInfo.
     */
    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
        this.skin = PlayerSkin.forName(name);
    }

    public PlayerSkin getSkin() {
        return this.skin;
    }
}
