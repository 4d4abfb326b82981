/*
 * Defines the chat_request payload: a message for a target player named by string, with a
 * screenshot name and a timestamp.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChatRequestPayload(String targetName, String message, String screenshotName, long timestamp) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ChatRequestPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "chat_request"));
	/**
	 * Encodes the target, message, screenshot name and timestamp in that order, with the timestamp
	 * as a variable-length long; the sender and the receiver must use this same order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ChatRequestPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, ChatRequestPayload::targetName,
		ByteBufCodecs.STRING_UTF8, ChatRequestPayload::message,
		ByteBufCodecs.STRING_UTF8, ChatRequestPayload::screenshotName,
		ByteBufCodecs.VAR_LONG, ChatRequestPayload::timestamp,
		ChatRequestPayload::new
	);

	@Override
	public Type<ChatRequestPayload> type() {
		return TYPE;
	}
}
