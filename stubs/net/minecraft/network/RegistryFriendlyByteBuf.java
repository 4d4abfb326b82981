// Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer the mod's payload codecs use.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
