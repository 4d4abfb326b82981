/*
 * Defines the chat_event network payload. It carries one chat message with its partner's UUID and
 * name, the sender, a screenshot name, a timestamp and a direction string.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChatEventPayload(String partnerUuid, String partnerName, String senderName, String message, String screenshotName, long timestamp, String direction) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ChatEventPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "chat_event"));
	/**
	 * Writes the fields in declaration order: the strings as UTF-8 and the timestamp as a
	 * variable-length long. The reader decodes in the same order, so adding or reordering a field
	 * changes the wire format for both sides.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ChatEventPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, ChatEventPayload::partnerUuid,
		ByteBufCodecs.STRING_UTF8, ChatEventPayload::partnerName,
		ByteBufCodecs.STRING_UTF8, ChatEventPayload::senderName,
		ByteBufCodecs.STRING_UTF8, ChatEventPayload::message,
		ByteBufCodecs.STRING_UTF8, ChatEventPayload::screenshotName,
		ByteBufCodecs.VAR_LONG, ChatEventPayload::timestamp,
		ByteBufCodecs.STRING_UTF8, ChatEventPayload::direction,
		ChatEventPayload::new
	);

	@Override
	public Type<ChatEventPayload> type() {
		return TYPE;
	}
}
