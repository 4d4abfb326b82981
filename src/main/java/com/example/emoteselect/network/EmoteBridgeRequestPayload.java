/*
 * Defines the emote_bridge_request payload, which carries only an emote id as a UTF-8 string.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EmoteBridgeRequestPayload(String emoteId) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<EmoteBridgeRequestPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "emote_bridge_request"));
	/**
	 * A single-field composite, so the encoded form is just the emote id string; any change here
	 * must match on both the sending and the receiving side.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, EmoteBridgeRequestPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, EmoteBridgeRequestPayload::emoteId,
		EmoteBridgeRequestPayload::new
	);

	@Override
	public Type<EmoteBridgeRequestPayload> type() {
		return TYPE;
	}
}
