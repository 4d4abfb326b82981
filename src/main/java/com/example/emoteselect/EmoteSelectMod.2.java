/*
 * Registers the mod's custom payload types in both directions, then sets up server-side receivers
 * and a command that relay emote, friend, location and chat traffic between online players. Emote
 * requests are broadcast to players in the sender's level, filtered by an optional comma-separated
 * viewer list. Persistent cosmetics are also recorded in the shared ACTIVE_COSMETICS map, so that
 * players who join later get them replayed, and the wearer's entry is dropped on disconnect.
 * Friend, location and chat handlers look up the target by name and forward an event, doing
 * nothing when the target is offline or cannot receive that payload type.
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

import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

class EmoteSelectMod2 implements ModInitializer {
    public static final String MOD_ID = "emoteselect";
    // Player UUID -> persistent cosmetic id -> comma-separated list of viewers (blank means everyone)
    private static final java.util.Map<UUID, java.util.Map<String, String>> ACTIVE_COSMETICS = new java.util.HashMap<>();

    @Override
    public void onInitialize() {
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

        // Handles three request forms. An empty id sends an empty sync, a "stop:"-prefixed id ends
        // that emote, and any other id starts it. For example, "stop:strohhut" resolves to the
        // strohhut emote, clears it from the remembered cosmetics and broadcasts "stop:strohhut".
        ServerPlayNetworking.registerGlobalReceiver(EmoteRequestPayload.TYPE, (payload, context) -> {
            ServerPlayer sender = context.player();
            EmoteSyncPayload sync;
            if ("".equals(payload.emoteId())) {
                sync = new EmoteSyncPayload(sender.getId(), "");
            } else if (payload.emoteId().startsWith("stop:")) {
                String id = payload.emoteId().substring("stop:".length());
                EmoteType stoppedEmote = EmoteType.byId(id);
                // Unknown ids are dropped silently: nothing is sent to anyone.
                if (stoppedEmote == null) return;
                // Stopping passes stop=true, so the visibility argument is ignored and the entry
                // is removed rather than stored.
                if (isPersistentCosmetic(stoppedEmote)) rememberCosmetic(sender, stoppedEmote.id(), "", true);
                sync = new EmoteSyncPayload(sender.getId(), "stop:" + stoppedEmote.id());
            } else {
                EmoteType emote = EmoteType.byId(payload.emoteId());
                if (emote == null) return;
                // The viewer list is saved with the cosmetic so that late joiners are filtered by
                // the same rule as this broadcast.
                if (isPersistentCosmetic(emote)) rememberCosmetic(sender, emote.id(), payload.visibleTo(), false);
                sync = new EmoteSyncPayload(sender.getId(), emote.id());
            }
            // Only players in the sender's own level are considered. A blank list reaches everyone
            // there, and the sender always gets their own sync. With visibleTo "Alex, Steve", a
            // player named "steve" matches, because visibleTo compares without case.
            for (ServerPlayer target : PlayerLookup.level(sender.level())) {
                if (payload.visibleTo().isBlank() || visibleTo(payload.visibleTo(), target.getName().getString()) || target == sender) {
                    // Players whose client has not registered the sync channel are skipped instead
                    // of being sent an unknown payload.
                    if (ServerPlayNetworking.canSend(target, EmoteSyncPayload.TYPE)) ServerPlayNetworking.send(target, sync);
                }
            }
        });

        // Send the cosmetics already worn by players in the same level to a player who just joined
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            server.execute(() -> {
                ServerPlayer joining = handler.player;
                // A joining client without the sync channel gets no replay at all.
                if (!ServerPlayNetworking.canSend(joining, EmoteSyncPayload.TYPE)) return;
                // Only wearers in the joining player's level are replayed, so cosmetics worn in
                // other levels are not sent here.
                for (ServerPlayer player : PlayerLookup.level(joining.level())) {
                    if (player == joining) continue;
                    java.util.Map<String, String> cosmetics = ACTIVE_COSMETICS.get(player.getUUID());
                    if (cosmetics == null || cosmetics.isEmpty()) continue;
                    for (java.util.Map.Entry<String, String> cosmetic : cosmetics.entrySet()) {
                        // Uses the same rule as the live broadcast: blank means everyone,
                        // otherwise the joining player's name must appear in the stored list.
                        if (cosmetic.getValue().isBlank() || visibleTo(cosmetic.getValue(), joining.getName().getString())) {
                            ServerPlayNetworking.send(joining, new EmoteSyncPayload(player.getId(), cosmetic.getKey()));
                        }
                    }
                }
            });
        });
        // Forgetting the player here means a reconnecting player starts with no remembered
        // cosmetics until they send new requests.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ACTIVE_COSMETICS.remove(handler.player.getUUID()));

        // Relays friend actions by name. Actions other than request, accept and decline are
        // ignored, as are blank names and offline targets.
        ServerPlayNetworking.registerGlobalReceiver(FriendRequestPayload.TYPE, (payload, context) -> {
            ServerPlayer sender = context.player();
            String targetName = payload.playerName().trim();
            if (targetName.isEmpty()) return;
            ServerPlayer target = context.server().getPlayerList().getPlayerByName(targetName);
            if (target == null || !ServerPlayNetworking.canSend(target, FriendEventPayload.TYPE)) return;
            String senderName = sender.getName().getString();
            if ("request".equals(payload.action())) {
                ServerPlayNetworking.send(target, new FriendEventPayload("incoming", senderName));
            } else if ("accept".equals(payload.action())) {
                // Accepting notifies both sides. The requester receives the accepter's name, and
                // the accepter receives back the trimmed name exactly as it was sent.
                ServerPlayNetworking.send(target, new FriendEventPayload("accepted", senderName));
                if (ServerPlayNetworking.canSend(sender, FriendEventPayload.TYPE)) {
                    ServerPlayNetworking.send(sender, new FriendEventPayload("accepted", targetName));
                }
            } else if ("decline".equals(payload.action())) {
                ServerPlayNetworking.send(target, new FriendEventPayload("declined", senderName));
            }
        });
        // Offers /emoteselect_friend accept|decline <player> as a command path for the same
        // notifications. getPlayerOrException makes the command fail when it is run by a
        // non-player source.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
            Commands.literal("emoteselect_friend")
                .then(Commands.literal("accept").then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> {
                    ServerPlayer receiver = ctx.getSource().getPlayerOrException();
                    ServerPlayer sender = ctx.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(ctx, "player"));
                    // Returns 0 when the named player is offline, so nothing is sent to either
                    // side.
                    if (sender == null) return 0;
                    if (ServerPlayNetworking.canSend(sender, FriendEventPayload.TYPE)) ServerPlayNetworking.send(sender, new FriendEventPayload("accepted", receiver.getName().getString()));
                    if (ServerPlayNetworking.canSend(receiver, FriendEventPayload.TYPE)) ServerPlayNetworking.send(receiver, new FriendEventPayload("accepted", sender.getName().getString()));
                    return 1;
                })))
                .then(Commands.literal("decline").then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> {
                    ServerPlayer receiver = ctx.getSource().getPlayerOrException();
                    ServerPlayer sender = ctx.getSource().getServer().getPlayerList().getPlayerByName(StringArgumentType.getString(ctx, "player"));
                    // Decline reports success even when the named player is offline or lacks the
                    // channel.
                    if (sender != null && ServerPlayNetworking.canSend(sender, FriendEventPayload.TYPE)) ServerPlayNetworking.send(sender, new FriendEventPayload("declined", receiver.getName().getString()));
                    return 1;
                }))))
        );

        // Relays location sharing by name. Only an accept carries the sender's data string to the
        // target, while request and decline send an empty data field.
        ServerPlayNetworking.registerGlobalReceiver(LocationRequestPayload.TYPE, (payload, context) -> {
            ServerPlayer sender = context.player();
            String targetName = payload.playerName().trim();
            if (targetName.isEmpty()) return;
            ServerPlayer target = context.server().getPlayerList().getPlayerByName(targetName);
            if (target == null || !ServerPlayNetworking.canSend(target, LocationEventPayload.TYPE)) return;
            String senderName = sender.getName().getString();
            if ("request".equals(payload.action())) ServerPlayNetworking.send(target, new LocationEventPayload("incoming", senderName, ""));
            else if ("accept".equals(payload.action())) ServerPlayNetworking.send(target, new LocationEventPayload("accepted", senderName, payload.data()));
            else if ("decline".equals(payload.action())) ServerPlayNetworking.send(target, new LocationEventPayload("declined", senderName, ""));
        });

        // Forwards a direct chat message. It needs a target name and at least a message or a
        // screenshot name, all trimmed first, so a whitespace-only message with no screenshot is
        // dropped.
        ServerPlayNetworking.registerGlobalReceiver(ChatRequestPayload.TYPE, (payload, context) -> {
            ServerPlayer sender = context.player();
            String targetName = payload.targetName().trim();
            String message = payload.message().trim();
            String screenshotFile = payload.screenshotName().trim();
            if (targetName.isEmpty() || (message.isEmpty() && screenshotFile.isEmpty())) return;
            ServerPlayer target = context.server().getPlayerList().getPlayerByName(targetName);
            // An offline target means no event goes to either side, so the sender gets no echo for
            // messages that were not delivered.
            if (target == null) return;
            String senderName = sender.getName().getString();
            // Keeps a positive client-supplied timestamp and otherwise substitutes server time in
            // milliseconds. For example, a timestamp of 0 becomes the current
            // System.currentTimeMillis().
            long timestamp = payload.timestamp() > 0L ? payload.timestamp() : System.currentTimeMillis();
            if (ServerPlayNetworking.canSend(target, ChatEventPayload.TYPE)) {
                // The target gets an "incoming" event keyed by the sender's UUID. Both events name
                // the sender as author.
                ServerPlayNetworking.send(target, new ChatEventPayload(sender.getUUID().toString(), senderName, senderName, message, screenshotFile, timestamp, "incoming"));
            }
            if (ServerPlayNetworking.canSend(sender, ChatEventPayload.TYPE)) {
                // The sender gets an "outgoing" echo keyed by the target's UUID, so both clients
                // can file the message under the other party.
                ServerPlayNetworking.send(sender, new ChatEventPayload(target.getUUID().toString(), targetName, senderName, message, screenshotFile, timestamp, "outgoing"));
            }
        });
    }

    /**
     * Splits on commas, trims each entry and compares without case. For example, "Alex, steve"
     * matches "Steve". A blank list returns false here, which is why the callers test for blank
     * first and treat it as everyone.
     */
    private static boolean visibleTo(String visibleTo, String observerName) {
        for (String name : visibleTo.split(",")) if (name.trim().equalsIgnoreCase(observerName)) return true;
        return false;
    }

    private static void rememberCosmetic(ServerPlayer player, String emoteId, String visibleTo, boolean stop) {
        // computeIfAbsent creates an inner map even for a stop request. The cleanup below then
        // removes it again, so a player with no cosmetics never keeps an empty entry.
        java.util.Map<String, String> cosmetics = ACTIVE_COSMETICS.computeIfAbsent(player.getUUID(), ignored -> new java.util.HashMap<>());
        if (stop) {
            cosmetics.remove(emoteId);
            if (cosmetics.isEmpty()) ACTIVE_COSMETICS.remove(player.getUUID());
        } else {
            // A null viewer list is stored as blank, which later means visible to everyone.
            // Re-sending the same id replaces the stored list.
            cosmetics.put(emoteId, visibleTo == null ? "" : visibleTo);
        }
    }

    /**
     * Decides which emotes are remembered for late joiners: a fixed set of ids plus any id
     * starting with particle_ or nametag_. All other emotes are only broadcast once at request
     * time.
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
                || id.equals("engels_ring")
                || id.startsWith("particle_")
                || id.startsWith("nametag_");
    }
}
