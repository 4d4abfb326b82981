/*
 * Friend notice from the server. action is one of the tested values "incoming", "accepted" or
 * "declined", and playerName names the other player. CODEC writes both as UTF-8 strings in
 * component order, and decoding passes them to the constructor in that same order.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FriendEventPayload(String action, String playerName) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<FriendEventPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "friend_event"));
	public static final StreamCodec<RegistryFriendlyByteBuf, FriendEventPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, FriendEventPayload::action,
		ByteBufCodecs.STRING_UTF8, FriendEventPayload::playerName,
		FriendEventPayload::new
	);

	@Override
	public Type<FriendEventPayload> type() {
		return TYPE;
	}
}
