/*
 * Defines the friend_request payload: an action string plus a player name.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FriendRequestPayload(String action, String playerName) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<FriendRequestPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "friend_request"));
	/**
	 * Both fields are UTF-8 strings, with the action written first; the codec accepts any action
	 * text, so the receiving handler decides which actions mean something.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, FriendRequestPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, FriendRequestPayload::action,
		ByteBufCodecs.STRING_UTF8, FriendRequestPayload::playerName,
		FriendRequestPayload::new
	);

	@Override
	public Type<FriendRequestPayload> type() {
		return TYPE;
	}
}
