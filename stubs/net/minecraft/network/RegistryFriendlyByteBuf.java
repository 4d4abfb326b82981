package net.minecraft.network;

// Stand-in for Minecraft's RegistryFriendlyByteBuf: the play-phase buffer the mod's payload codecs use.
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
