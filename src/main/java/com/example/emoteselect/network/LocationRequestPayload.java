/*
 * Defines the location_request payload, which holds an action, a player name and a data string.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LocationRequestPayload(String action, String playerName, String data) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<LocationRequestPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "location_request"));
	/**
	 * Encodes the action, player name and data as three UTF-8 strings in that order. The data
	 * field is a plain string, so the sending and receiving code must pack and parse any structure
	 * inside it themselves.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, LocationRequestPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, LocationRequestPayload::action,
		ByteBufCodecs.STRING_UTF8, LocationRequestPayload::playerName,
		ByteBufCodecs.STRING_UTF8, LocationRequestPayload::data,
		LocationRequestPayload::new
	);

	@Override
	public Type<LocationRequestPayload> type() {
		return TYPE;
	}
}
