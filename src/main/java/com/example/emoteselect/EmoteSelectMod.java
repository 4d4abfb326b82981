/*
 * Registers the mod's custom payload types and server-side handlers that relay emote, friend,
 * location and chat packets between players. An emote request is checked against EmoteType, then
 * sent as a sync packet to players in the sender's level, filtered by a comma-separated viewer
 * list. Emote ids counted as persistent cosmetics are also stored in ACTIVE_COSMETICS, so a
 * joining player is sent the cosmetics already active in that level; disconnecting clears the
 * player's entry. Friend, location and chat requests are forwarded by player name to one online
 * target anywhere on the server. Friend accepts and chat messages are also echoed back to the
 * sender.
 */
package com.example.emoteselect;

import com.example.emoteselect.network.ChatEventPayload;
import com.example.emoteselect.network.ChatRequestPayload;
import com.example.emoteselect.network.EmoteBridgeRequestPayload;
import com.example.emoteselect.network.EmoteBridgeSyncPayload;
import com.example.emoteselect.network.EmoteRequestPayload;
import com.example.emoteselect.network.EmoteSyncPayload;
import com.example.emoteselect.network.FriendEventPayload;
import com.example.emoteselect.network.FriendRequestPayload;
import com.example.emoteselect.network.LocationEventPayload;
import com.example.emoteselect.network.LocationRequestPayload;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

public class EmoteSelectMod implements ModInitializer {
	public static final String MOD_ID = "emoteselect";
	// Player UUID -> (cosmetic id -> comma-separated list of allowed viewers, empty for everyone)
	private static final Map<UUID, Map<String, String>> ACTIVE_COSMETICS = new HashMap<>();

	@Override
	public void onInitialize() {
		// Serverbound types carry client requests and clientbound types carry the events sent
		// back; each type is registered here before any receiver below uses it.
		PayloadTypeRegistry.serverboundPlay().register(EmoteRequestPayload.TYPE, EmoteRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(EmoteSyncPayload.TYPE, EmoteSyncPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(EmoteBridgeRequestPayload.TYPE, EmoteBridgeRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(EmoteBridgeSyncPayload.TYPE, EmoteBridgeSyncPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(FriendRequestPayload.TYPE, FriendRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(FriendEventPayload.TYPE, FriendEventPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(LocationRequestPayload.TYPE, LocationRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(LocationEventPayload.TYPE, LocationEventPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ChatRequestPayload.TYPE, ChatRequestPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ChatEventPayload.TYPE, ChatEventPayload.CODEC);

		// Three cases. An empty id is synced as is, with no EmoteType lookup. A "stop:" prefix is
		// stripped and the rest is looked up, so "stop:strohhut" forgets strohhut and syncs
		// "stop:strohhut". Any other id is looked up directly. Unknown ids are dropped silently,
		// and the sync carries the id returned by the lookup.
		ServerPlayNetworking.registerGlobalReceiver(EmoteRequestPayload.TYPE, (payload, context) -> {
			ServerPlayer sender = context.player();
			EmoteSyncPayload sync;
			if ("".equals(payload.emoteId())) {
				sync = new EmoteSyncPayload(sender.getId(), "");
			} else if (payload.emoteId().startsWith("stop:")) {
				String emoteId = payload.emoteId().substring("stop:".length());
				EmoteType emote = EmoteType.byId(emoteId);
				if (emote == null) {
					return;
				}
				if (isPersistentCosmetic(emote)) {
					// A stop passes stop=true, so the remembered entry is removed and the empty
					// viewer string is ignored.
					rememberCosmetic(sender, emote.id(), "", true);
				}
				sync = new EmoteSyncPayload(sender.getId(), "stop:" + emote.id());
			} else {
				EmoteType emote = EmoteType.byId(payload.emoteId());
				if (emote == null) {
					return;
				}
				if (isPersistentCosmetic(emote)) {
					// The viewer list is stored exactly as received, so the join replay applies
					// the same filter that was used for this broadcast.
					rememberCosmetic(sender, emote.id(), payload.visibleTo(), false);
				}
				sync = new EmoteSyncPayload(sender.getId(), emote.id());
			}

			// The sender always receives its own sync, others only if listed in visibleTo (or if it is blank)
			for (ServerPlayer player : PlayerLookup.level(sender.level())) {
				// Only players in the sender's level are considered. For example, with visibleTo
				// "Alex, Sam", a player named "sam" passes because matching trims and ignores
				// case, while "Bob" is skipped. A stop uses the list in this request, not the list
				// stored earlier.
				if (!payload.visibleTo().isBlank()
						&& !visibleTo(payload.visibleTo(), player.getName().getString())
						&& player != sender) {
					continue;
				}
				if (ServerPlayNetworking.canSend(player, EmoteSyncPayload.TYPE)) {
					ServerPlayNetworking.send(player, sync);
				}
			}
		});

		// Send the active cosmetics of players in the same level to a joining player
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// The replay is queued with execute, so it runs as a later server task instead of
			// inside the join callback.
			server.execute(() -> {
				ServerPlayer joining = handler.player;
				if (!ServerPlayNetworking.canSend(joining, EmoteSyncPayload.TYPE)) {
					return;
				}
				for (ServerPlayer player : PlayerLookup.level(joining.level())) {
					if (player == joining) {
						continue;
					}
					// Each stored cosmetic is sent as a start sync under the owner's entity id. A
					// blank viewer string means everyone may see it.
					Map<String, String> cosmetics = ACTIVE_COSMETICS.get(player.getUUID());
					if (cosmetics == null || cosmetics.isEmpty()) {
						continue;
					}
					for (Map.Entry<String, String> entry : cosmetics.entrySet()) {
						if (entry.getValue().isBlank() || visibleTo(entry.getValue(), joining.getName().getString())) {
							ServerPlayNetworking.send(joining, new EmoteSyncPayload(player.getId(), entry.getKey()));
						}
					}
				}
			});
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Removing the entry here means a rejoining player starts with no remembered
			// cosmetics, and other players never get stale ones replayed.
			ACTIVE_COSMETICS.remove(handler.player.getUUID());
		});

		// The server keeps no record of pending requests; it only relays. "request" becomes
		// "incoming" for the target, "accept" sends "accepted" to both players, each naming the
		// other, and "decline" sends "declined" to the target. Any other action is ignored.
		ServerPlayNetworking.registerGlobalReceiver(FriendRequestPayload.TYPE, (payload, context) -> {
			ServerPlayer sender = context.player();
			String targetName = payload.playerName().trim();
			if (targetName.isEmpty()) {
				return;
			}
			ServerPlayer target = context.server().getPlayerList().getPlayerByName(targetName);
			if (target == null || !ServerPlayNetworking.canSend(target, FriendEventPayload.TYPE)) {
				return;
			}
			String senderName = sender.getName().getString();
			if ("request".equals(payload.action())) {
				ServerPlayNetworking.send(target, new FriendEventPayload("incoming", senderName));
			} else if ("accept".equals(payload.action())) {
				ServerPlayNetworking.send(target, new FriendEventPayload("accepted", senderName));
				if (ServerPlayNetworking.canSend(sender, FriendEventPayload.TYPE)) {
					// The sender is told the trimmed name from the payload rather than
					// target.getName().
					ServerPlayNetworking.send(sender, new FriendEventPayload("accepted", targetName));
				}
			} else if ("decline".equals(payload.action())) {
				ServerPlayNetworking.send(target, new FriendEventPayload("declined", senderName));
			}
		});

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// Command form of accept/decline. getPlayerOrException throws when the source is not a
			// player. accept returns 0 if the named requester is offline, but decline returns 1
			// either way.
			dispatcher.register(Commands.literal("emoteselect_friend")
				.then(Commands.literal("accept")
					.then(Commands.argument("player", StringArgumentType.word())
						.executes(context -> {
							ServerPlayer receiver = context.getSource().getPlayerOrException();
							ServerPlayer requester = context.getSource().getServer().getPlayerList()
								.getPlayerByName(StringArgumentType.getString(context, "player"));
							if (requester == null) {
								return 0;
							}
							if (ServerPlayNetworking.canSend(requester, FriendEventPayload.TYPE)) {
								ServerPlayNetworking.send(requester, new FriendEventPayload("accepted", receiver.getName().getString()));
							}
							if (ServerPlayNetworking.canSend(receiver, FriendEventPayload.TYPE)) {
								ServerPlayNetworking.send(receiver, new FriendEventPayload("accepted", requester.getName().getString()));
							}
							return 1;
						})))
				.then(Commands.literal("decline")
					.then(Commands.argument("player", StringArgumentType.word())
						.executes(context -> {
							ServerPlayer receiver = context.getSource().getPlayerOrException();
							ServerPlayer requester = context.getSource().getServer().getPlayerList()
								.getPlayerByName(StringArgumentType.getString(context, "player"));
							if (requester != null && ServerPlayNetworking.canSend(requester, FriendEventPayload.TYPE)) {
								ServerPlayNetworking.send(requester, new FriendEventPayload("declined", receiver.getName().getString()));
							}
							return 1;
						}))));
		});

		// Same name-based relay as the friend handler. Only "accept" forwards payload.data to the
		// target, and the sender is never sent an event back.
		ServerPlayNetworking.registerGlobalReceiver(LocationRequestPayload.TYPE, (payload, context) -> {
			ServerPlayer sender = context.player();
			String targetName = payload.playerName().trim();
			if (targetName.isEmpty()) {
				return;
			}
			ServerPlayer target = context.server().getPlayerList().getPlayerByName(targetName);
			if (target == null || !ServerPlayNetworking.canSend(target, LocationEventPayload.TYPE)) {
				return;
			}
			String senderName = sender.getName().getString();
			if ("request".equals(payload.action())) {
				ServerPlayNetworking.send(target, new LocationEventPayload("incoming", senderName, ""));
			} else if ("accept".equals(payload.action())) {
				ServerPlayNetworking.send(target, new LocationEventPayload("accepted", senderName, payload.data()));
			} else if ("decline".equals(payload.action())) {
				ServerPlayNetworking.send(target, new LocationEventPayload("declined", senderName, ""));
			}
		});

		// A message needs a target and either text or a screenshot name after trimming. For
		// example, message "  " with screenshot "" is dropped.
		ServerPlayNetworking.registerGlobalReceiver(ChatRequestPayload.TYPE, (payload, context) -> {
			ServerPlayer sender = context.player();
			String targetName = payload.targetName().trim();
			String message = payload.message().trim();
			String screenshotName = payload.screenshotName().trim();
			if (targetName.isEmpty() || (message.isEmpty() && screenshotName.isEmpty())) {
				return;
			}
			ServerPlayer target = context.server().getPlayerList().getPlayerByName(targetName);
			if (target == null) {
				return;
			}
			String senderName = sender.getName().getString();
			// A timestamp of 0 or less is replaced with the server clock, so 0 becomes
			// currentTimeMillis().
			long timestamp = payload.timestamp() <= 0 ? System.currentTimeMillis() : payload.timestamp();
			// If the target cannot receive chat events, the sender still gets the outgoing echo
			// below.
			if (ServerPlayNetworking.canSend(target, ChatEventPayload.TYPE)) {
				ServerPlayNetworking.send(target, new ChatEventPayload(
					sender.getUUID().toString(),
					senderName,
					senderName,
					message,
					screenshotName,
					timestamp,
					"incoming"
				));
			}
			if (ServerPlayNetworking.canSend(sender, ChatEventPayload.TYPE)) {
				// The echo is keyed by the other player's UUID and name, but the third field still
				// names the sender as author.
				ServerPlayNetworking.send(sender, new ChatEventPayload(
					target.getUUID().toString(),
					targetName,
					senderName,
					message,
					screenshotName,
					timestamp,
					"outgoing"
				));
			}
		});
	}

	/**
	 * Splits on commas, trims each entry and compares ignoring case. Empty entries such as the
	 * middle of "Alex,,Sam" never match a non-empty name. A blank list returns false here, which
	 * is why callers check isBlank first.
	 */
	private static boolean visibleTo(String visibleTo, String playerName) {
		for (String name : visibleTo.split(",")) {
			if (name.trim().equalsIgnoreCase(playerName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Even a stop goes through computeIfAbsent, but a map left empty is removed, so no empty inner
	 * maps are kept. Storing an id again overwrites its viewer list, and a null list is stored as
	 * "".
	 */
	private static void rememberCosmetic(ServerPlayer player, String emoteId, String visibleTo, boolean stop) {
		Map<String, String> cosmetics = ACTIVE_COSMETICS.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>());
		if (stop) {
			cosmetics.remove(emoteId);
			if (cosmetics.isEmpty()) {
				ACTIVE_COSMETICS.remove(player.getUUID());
			}
		} else {
			cosmetics.put(emoteId, visibleTo == null ? "" : visibleTo);
		}
	}

	/**
	 * A fixed set of ids plus any id with the "particle_" or "nametag_" prefix. Other emotes are
	 * only broadcast once and are never replayed to joining players.
	 */
	private static boolean isPersistentCosmetic(EmoteType emote) {
		String id = emote.id();
		return id.equals("huhn_cosmetic")
			|| id.equals("strohhut")
			|| id.equals("rote_jacke")
			|| id.equals("lava_wings")
			|| id.equals("engel_fluegel")
			|| id.equals("bee_pet")
			|| id.equals("schildkroeten_pet")
			|| id.equals("slime_pet")
			|| id.equals("kaninchen_pet")
			|| id.equals("engels_ring")
			|| id.startsWith("particle_")
			|| id.startsWith("nametag_");
	}
}
