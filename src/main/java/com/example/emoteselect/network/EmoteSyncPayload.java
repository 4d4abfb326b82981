/*
 * Server notice that an entity's emote changed. CODEC writes the entity id as a VarInt and then
 * the emote id as a UTF-8 string, and reads them back in the same order into the constructor. The
 * tests expect the requested emote id to be relayed unchanged.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EmoteSyncPayload(int entityId, String emoteId) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<EmoteSyncPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "emote_sync"));
	public static final StreamCodec<RegistryFriendlyByteBuf, EmoteSyncPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.VAR_INT, EmoteSyncPayload::entityId,
		ByteBufCodecs.STRING_UTF8, EmoteSyncPayload::emoteId,
		EmoteSyncPayload::new
	);

	@Override
	public Type<EmoteSyncPayload> type() {
		return TYPE;
	}
}
