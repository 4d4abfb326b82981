/*
 * Defines the emote_bridge_sync payload, which pairs a sender's UUID with an emote id.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EmoteBridgeSyncPayload(UUID senderUuid, String emoteId) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<EmoteBridgeSyncPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "emote_bridge_sync"));
	/**
	 * Writes the UUID through Minecraft's UUID stream codec before the emote id string, and reads
	 * them back in the same order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, EmoteBridgeSyncPayload> CODEC = StreamCodec.composite(
		UUIDUtil.STREAM_CODEC, EmoteBridgeSyncPayload::senderUuid,
		ByteBufCodecs.STRING_UTF8, EmoteBridgeSyncPayload::emoteId,
		EmoteBridgeSyncPayload::new
	);

	@Override
	public Type<EmoteBridgeSyncPayload> type() {
		return TYPE;
	}
}
