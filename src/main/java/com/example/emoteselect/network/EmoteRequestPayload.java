/*
 * Request from the client holding an emote id and a visibility string, written as two UTF-8
 * strings in that order under the emote_request id in the mod's namespace. The tests send a plain
 * id, a "stop:"-prefixed id or an empty one, with visibleTo as comma-separated player names or
 * empty.
 */
package com.example.emoteselect.network;

import com.example.emoteselect.EmoteSelectMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EmoteRequestPayload(String emoteId, String visibleTo) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<EmoteRequestPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, "emote_request"));
	public static final StreamCodec<RegistryFriendlyByteBuf, EmoteRequestPayload> CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, EmoteRequestPayload::emoteId,
		ByteBufCodecs.STRING_UTF8, EmoteRequestPayload::visibleTo,
		EmoteRequestPayload::new
	);

	@Override
	public Type<EmoteRequestPayload> type() {
		return TYPE;
	}
}
