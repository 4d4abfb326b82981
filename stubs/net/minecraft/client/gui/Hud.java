// Stand-in for Minecraft's Hud: the chat and the mob effect sprite names.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

/**
 * Holds one chat component and builds mob effect sprite ids under mob_effect/.
 */
public class Hud {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return this.chat;
    }

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        Identifier id = effect.key().identifier();
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "mob_effect/" + id.getPath());
    }
}
