/*
 * Reply from the server to a coordinate request. It carries an action ("incoming", "accepted" or
 * "declined" in the tests), the other player's name, and a data string. The tests fill data with
 * space-separated coordinates on accept and leave it empty otherwise. CODEC writes and reads the
 * three strings in component order.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record LocationEventPayload(String action, String playerName, String data) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<LocationEventPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "location_event"));
	public static final StreamCodec<RegistryFriendlyByteBuf, LocationEventPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, LocationEventPayload::action,
		ByteBufCodecs.STRING_UTF8, LocationEventPayload::playerName,
		ByteBufCodecs.STRING_UTF8, LocationEventPayload::data,
		LocationEventPayload::new
	);

	@Override
	public Type<LocationEventPayload> type() {
		return TYPE;
	}
}
