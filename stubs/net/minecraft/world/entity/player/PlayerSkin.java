// Stand-in for Minecraft's PlayerSkin: the body texture of a player's skin.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

public record PlayerSkin(ClientAsset.Texture body) {
    public static PlayerSkin forName(String name) {
        return new PlayerSkin(new ClientAsset.Texture(Identifier.withDefaultNamespace("skins/" + name.toLowerCase(java.util.Locale.ROOT))));
    }
}
