/*
 * Runs the client side of an emote and cosmetic feature: it registers two key bindings, a player
 * render layer, two client chat commands, a per-tick handler and receivers for several server
 * payloads. Each end of a client tick runs several subsystems and then `updateLocalEmote`. That
 * method times inactivity for an automatic AFK emote, re-enables saved cosmetics one by one, and
 * stops the local emote on an attack click, movement or damage. Outgoing emotes flow from `send`
 * into `sendOrPlayLocal`, which updates `ClientEmoteState` and saved preferences first and then
 * notifies the server. The static fields carry state between ticks and are cleared when the player
 * or level is gone or the play context changes.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.render.HotdogEmoteLayer;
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
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;

public class EmoteSelectClient implements ClientModInitializer {
    private static KeyMapping openMenuKey;
    private static KeyMapping openEmotesKey;
    /**
     * Health seen on the previous tick; -1 means no reading yet, so the first tick with an emote
     * can never count as damage.
     */
    private static float previousHealth = -1.0F;
    private static boolean returnToFirstPersonAfterEmote;
    /**
     * True when the previous tick found an active emote for the local player; the change from true
     * to no emote is what triggers `restoreFirstPerson`.
     */
    private static boolean localActiveEmoteLastTick;
    /**
     * Becomes true once a play of the emote named in `pendingAutoAfkEmote` is confirmed for the
     * local player; while true, any detected activity cancels that emote.
     */
    private static boolean autoAfkEmoteStarted;
    /**
     * Set only while `sendAfk` is inside its `send` call, so `send` can tell an automatic AFK
     * start from a user-chosen emote and keep the pending AFK id.
     */
    private static boolean startingAutoAfkEmote;
    /**
     * Id of an AFK emote that has been sent but not yet confirmed; the empty string means nothing
     * is pending.
     */
    private static String pendingAutoAfkEmote = "";
    /**
     * Attack key state on the previous tick, used to react only to the tick a press begins rather
     * than to a held key.
     */
    private static boolean attackWasDown;
    /**
     * Game time of the last detected activity; -1 means no baseline has been taken yet.
     */
    private static long lastActivityTick = -1L;
    /**
     * Position and rotation baseline, updated only when activity is detected, so each tick
     * compares against the last active pose rather than the previous tick.
     */
    private static double lastX;
    private static double lastY;
    private static double lastZ;
    private static float lastYRot;
    private static float lastXRot;
    /**
     * Level, player UUID and entity id seen last tick; `changedPlayContext` compares the current
     * ones by reference or value to spot a world change or respawn.
     */
    private static Object trackedLevel;
    private static UUID trackedPlayerUuid;
    private static int trackedPlayerEntityId = -1;
    /**
     * Lets a backwards jump in game time also count as a new play context.
     */
    private static long lastObservedGameTime = -1L;
    /**
     * UUID string of the player whose saved cosmetics were last queued; resetting it to empty
     * forces the queue to be rebuilt on the next tick.
     */
    private static String restoredCosmeticsKey = "";
    /**
     * Saved cosmetics still waiting to be re-enabled, drained one per interval by
     * `restoreSavedCosmetics`.
     */
    private static final Queue<EmoteType> pendingRestoreCosmetics = new ArrayDeque<>();
    private static long nextRestoreCosmeticTick = -1L;
    /**
     * Connection object the statistics timer belongs to, compared by identity so a new connection
     * restarts the timer.
     */
    private static Object statisticsConnection;
    /**
     * Wall-clock milliseconds of the last statistics request; 0 makes the next check send at once.
     */
    private static long lastStatisticsRequestMillis;

    @Override
    public void onInitializeClient() {
        // Both key bindings share one category registered under the "emoteselect" namespace.
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("emoteselect", "category"));
        // Defaults to B and opens the hub screen from the tick handler below.
        openMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emoteselect.open",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_B,
                category
        ));
        // Defaults to R and opens the emote screen directly on its emotes category.
        openEmotesKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.emoteselect.open_emotes",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_R,
                category
        ));
        VisualToolDurabilityPack.register();
        UiOverlayRenderer.register();
        LocatorBarRenderer.register();
        // The layer is attached only to renderers that are `AvatarRenderer` instances; other
        // living-entity renderers are left unchanged.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityRenderer, registrationHelper) -> {
            if (entityRenderer instanceof AvatarRenderer avatarRenderer) {
                registrationHelper.register(new HotdogEmoteLayer(avatarRenderer));
            }
        });
        registerLocalChatCommands();

        // `updateLocalEmote` runs before the key handling, so screens opened this tick do not
        // affect this tick's activity check.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            CpsCounter.tick(client);
            updateLocalEmote(client);
            requestStatistics(client);
            WaypointManager.tick(client);
            ParticleCosmeticRenderer.tick(client);
            VisualEffectsRenderer.tick(client);
            DamageNumberRenderer.tick(client);
            VisualToolDurabilityPack.sync(client);
            ChatHeadsIntegration.sync();
            // The loop drains every click queued since the last tick; with several clicks the
            // screen is simply replaced, and clicks are consumed without effect while there is no
            // player.
            while (openMenuKey.consumeClick()) {
                if (client.player != null) {
                    client.gui.setScreen(new EmoteSelectHubScreen());
                }
            }
            while (openEmotesKey.consumeClick()) {
                if (client.player != null) {
                    client.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.EMOTES));
                }
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(EmoteSyncPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            // Handling is moved onto the client thread with `execute` because it reads the level
            // and changes `ClientEmoteState`, which the tick and render code also use.
            client.execute(() -> {
                if (client.level == null) return;

                // An empty emote id stops every emote on that entity and also clears AFK tracking
                // and the camera flag if the entity is the local player.
                if ("".equals(payload.emoteId())) {
                    ClientEmoteState.stop(payload.entityId());
                    updateAutoAfkState(client, payload.entityId(), null);
                    restoreFirstPersonIfLocal(payload.entityId());
                    return;
                }

                // A "stop:" prefix stops just the named emote; an unknown id after the prefix
                // makes the whole message a no-op.
                if (payload.emoteId().startsWith("stop:")) {
                    EmoteType emote = EmoteType.byId(payload.emoteId().substring("stop:".length()));
                    if (emote != null) {
                        ClientEmoteState.stop(payload.entityId(), emote);
                        updateAutoAfkState(client, payload.entityId(), null);
                        restoreFirstPersonIfLocal(payload.entityId());
                    }
                    return;
                }

                EmoteType emote = EmoteType.byId(payload.emoteId());
                if (emote != null) {
                    // The server's echo of an emote the local player already started through
                    // `sendOrPlayLocal` is dropped, so its start time is not reset by the round
                    // trip.
                    if (client.player != null
                            && payload.entityId() == client.player.getId()
                            && isAlreadyPlayingLocally(client, emote)) {
                        return;
                    }
                    // The current game time is stored as the emote's start time.
                    ClientEmoteState.play(payload.entityId(), emote, client.level.getGameTime());
                    updateAutoAfkState(client, payload.entityId(), emote);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(EmoteBridgeSyncPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> handleBridgeSync(client, payload.senderUuid(), payload.emoteId()));
        });

        ClientPlayNetworking.registerGlobalReceiver(FriendEventPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> handleFriendEvent(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(LocationEventPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> handleLocationEvent(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(ChatEventPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> handleChatEvent(payload));
        });

    }

    /**
     * Insertion-ordered sets keep requests in arrival order and drop exact duplicates;
     * `removeRequest` removes them ignoring case.
     */
    private static final Set<String> INCOMING_FRIEND_REQUESTS = new LinkedHashSet<>();
    private static final Set<String> INCOMING_LOCATION_REQUESTS = new LinkedHashSet<>();

    private static void registerLocalChatCommands() {
        // These commands are the targets of the clickable accept and decline buttons posted to
        // chat; `word()` takes one space-free token as the player name, and each handler returns 1
        // as its success count.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("emoteselect_friend")
                    .then(ClientCommands.literal("accept")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .executes(context -> {
                                        acceptFriendRequest(StringArgumentType.getString(context, "player"));
                                        return 1;
                                    })))
                    .then(ClientCommands.literal("decline")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .executes(context -> {
                                        declineFriendRequest(StringArgumentType.getString(context, "player"));
                                        return 1;
                                    }))));
            dispatcher.register(ClientCommands.literal("emoteselect_location")
                    .then(ClientCommands.literal("accept")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .executes(context -> {
                                        acceptLocationRequest(StringArgumentType.getString(context, "player"));
                                        return 1;
                                    })))
                    .then(ClientCommands.literal("decline")
                            .then(ClientCommands.argument("player", StringArgumentType.word())
                                    .executes(context -> {
                                        declineLocationRequest(StringArgumentType.getString(context, "player"));
                                        return 1;
                                    }))));
        });
    }

    /**
     * Cosmetics can run alongside other emotes, so they are checked per type; any other emote is
     * matched against the single active emote for the player.
     */
    private static boolean isAlreadyPlayingLocally(Minecraft client, EmoteType emote) {
        if (client.level == null || client.player == null) return false;
        long gameTime = client.level.getGameTime();
        if (ClientEmoteState.isCosmetic(emote)) {
            return ClientEmoteState.getCosmetic(client.player.getId(), emote, gameTime) != null;
        }
        ActiveEmote active = ClientEmoteState.get(client.player.getId(), gameTime);
        return active != null && active.type() == emote;
    }

    /**
     * Sends the vanilla statistics request on a timer; with no player or connection the timer is
     * reset, so after reconnecting the first request goes out on the first tick.
     */
    private static void requestStatistics(Minecraft client) {
        if (client.player == null || client.getConnection() == null) {
            statisticsConnection = null;
            lastStatisticsRequestMillis = 0L;
            return;
        }
        // Because the timestamp is reset to 0 for a new connection, now minus 0 is far above 10000
        // and the first check always sends.
        long now = System.currentTimeMillis();
        if (statisticsConnection != client.getConnection()) {
            statisticsConnection = client.getConnection();
            lastStatisticsRequestMillis = 0L;
        }
        // Ask the server for fresh statistics at most every 10 seconds
        if (now - lastStatisticsRequestMillis >= 10000L) {
            client.getConnection().send(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.REQUEST_STATS));
            lastStatisticsRequestMillis = now;
        }
    }

    /**
     * Time left before the AFK emote, as minutes and seconds from a 2400-tick limit at 20 ticks
     * per second; for example, 600 ticks after the last activity leaves 1800 ticks, 90 seconds,
     * shown as "1:30".
     */
    public static String afkCountdownText(Minecraft client) {
        // Shows the full limit when there is no level or no baseline yet.
        if (client.level == null || lastActivityTick < 0L) return "2:00";
        long ticks = Math.max(0L, 2400L - (client.level.getGameTime() - lastActivityTick));
        long seconds = ticks / 20L;
        return (seconds / 60L) + ":" + String.format(Locale.ROOT, "%02d", seconds % 60L);
    }

    /**
     * Per-tick driver for the local player: it checks context, restores cosmetics, records seen
     * players, detects activity, starts the AFK emote after the limit, and stops the active emote
     * when its stop conditions are met.
     */
    private static void updateLocalEmote(Minecraft client) {
        // Without a player or level every piece of tracking state returns to its initial value, so
        // the next world starts clean.
        if (client.player == null || client.level == null) {
            previousHealth = -1.0F;
            localActiveEmoteLastTick = false;
            autoAfkEmoteStarted = false;
            startingAutoAfkEmote = false;
            pendingAutoAfkEmote = "";
            returnToFirstPersonAfterEmote = false;
            attackWasDown = false;
            lastActivityTick = -1L;
            trackedLevel = null;
            trackedPlayerUuid = null;
            trackedPlayerEntityId = -1;
            lastObservedGameTime = -1L;
            restoredCosmeticsKey = "";
            pendingRestoreCosmetics.clear();
            nextRestoreCosmeticTick = -1L;
            return;
        }

        // A world change, respawn or game-time rewind re-baselines the AFK timer and the cosmetic
        // queue; the early return skips activity and stop checks for this tick so the jump in
        // position is not counted.
        if (changedPlayContext(client)) {
            resetAfkTimer(client);
            restoredCosmeticsKey = "";
            pendingRestoreCosmetics.clear();
            nextRestoreCosmeticTick = -1L;
            return;
        }
        // Stored after the context check so the next tick can detect game time moving backwards.
        lastObservedGameTime = client.level.getGameTime();

        restoreSavedCosmetics(client);
        // Every loaded player's name is reported to the preferences each tick.
        for (AbstractClientPlayer player : client.level.players()) {
            EmoteSelectPreferences.markSeen(player.getName().getString());
        }

        ActiveEmote active = ClientEmoteState.get(client.player.getId(), client.level.getGameTime());
        boolean attackDown = client.options.keyAttack.isDown();
        // Only the first tick of an attack press counts, so holding the key stops an emote at most
        // once.
        boolean attackClicked = attackDown && !attackWasDown;
        attackWasDown = attackDown;
        boolean moving = client.options.keyUp.isDown()
                || client.options.keyDown.isDown()
                || client.options.keyLeft.isDown()
                || client.options.keyRight.isDown()
                || client.options.keyJump.isDown();
        // Use and sneak count as activity only while held; they feed the AFK check but do not
        // trigger `disableOnMove`.
        boolean activeInput = moving
                || attackClicked
                || client.options.keyUse.isDown()
                || client.options.keyShift.isDown();
        // Rotation must change by more than 0.01 degrees; the position limit is a squared
        // distance, so 0.0004 means more than 0.02 blocks.
        boolean changedView = Math.abs(client.player.getYRot() - lastYRot) > 0.01F
                || Math.abs(client.player.getXRot() - lastXRot) > 0.01F;
        // Since the baseline only moves on activity, many small steps below the limit add up
        // against the fixed baseline and eventually count.
        boolean changedPosition = client.player.distanceToSqr(lastX, lastY, lastZ) > 0.0004D;
        boolean activity = activeInput || changedView || changedPosition;
        // A negative timestamp is treated as activity so the first measured tick captures a
        // baseline.
        if (lastActivityTick < 0L) activity = true;

        if (activity) {
            lastActivityTick = client.level.getGameTime();
            lastX = client.player.getX();
            lastY = client.player.getY();
            lastZ = client.player.getZ();
            lastYRot = client.player.getYRot();
            lastXRot = client.player.getXRot();
        }

        // With no emote active, health is tracked, the camera flag is handled on the transition,
        // and the AFK emote is sent once the limit has passed.
        if (active == null) {
            previousHealth = client.player.getHealth();
            if (localActiveEmoteLastTick) {
                restoreFirstPerson(client);
            }
            localActiveEmoteLastTick = false;
            // While an AFK start is still unconfirmed the started flag is kept, so a late
            // confirmation is not lost.
            if (pendingAutoAfkEmote.isEmpty()) autoAfkEmoteStarted = false;
            EmoteType afkEmote = EmoteSelectPreferences.afkEmote();
            // This runs on each tick the limit is exceeded and no emote is active; for example,
            // with the last activity at tick 1000 the AFK emote is first sent at tick 3400.
            if (afkEmote != null && lastActivityTick >= 0L && client.level.getGameTime() - lastActivityTick >= 2_400L) {
                sendAfk(afkEmote);
            }
            return;
        }
        localActiveEmoteLastTick = true;
        float health = client.player.getHealth();
        // Damage means health dropped since the last tick with a valid reading; healing or an
        // unchanged value does not count.
        boolean wasDamaged = previousHealth >= 0.0F && health < previousHealth;
        previousHealth = health;

        // Only the automatically started AFK emote is cancelled by any activity at all; other
        // emotes stop on an attack click or on the move and hit rules in their own settings.
        boolean afkActivity = autoAfkEmoteStarted
                && activity
                && active.type() == EmoteSelectPreferences.afkEmote();
        if (afkActivity
                || attackClicked
                || (active.settings().disableOnMove() && moving)
                || (active.settings().disableOnHit() && wasDamaged)) {
            stopActiveEmote(client, active.type());
        }
    }

    /**
     * The level is compared by reference, so a new level object counts as a change even in the
     * same dimension.
     */
    private static boolean changedPlayContext(Minecraft client) {
        return trackedLevel != client.level
                || !client.player.getUUID().equals(trackedPlayerUuid)
                || client.player.getId() != trackedPlayerEntityId
                || (lastObservedGameTime >= 0L && client.level.getGameTime() < lastObservedGameTime);
    }

    private static void resetAfkTimer(Minecraft client) {
        trackedLevel = client.level;
        trackedPlayerUuid = client.player.getUUID();
        trackedPlayerEntityId = client.player.getId();
        lastObservedGameTime = client.level.getGameTime();
        lastActivityTick = lastObservedGameTime;
        lastX = client.player.getX();
        lastY = client.player.getY();
        lastZ = client.player.getZ();
        lastYRot = client.player.getYRot();
        lastXRot = client.player.getXRot();
        attackWasDown = client.options.keyAttack.isDown();
        previousHealth = client.player.getHealth();
    }

    /**
     * For cosmetics this toggles: an already active cosmetic is stopped; otherwise members of the
     * same exclusive group are stopped first. A non-cosmetic chosen by the user clears AFK
     * tracking, but not when `sendAfk` is the caller.
     */
    public static void send(EmoteType emote) {
        Minecraft client = Minecraft.getInstance();
        if (!ClientEmoteState.isCosmetic(emote) && !startingAutoAfkEmote) {
            autoAfkEmoteStarted = false;
            pendingAutoAfkEmote = "";
        }
        if (client.level != null && client.player != null && ClientEmoteState.isCosmetic(emote)) {
            ActiveEmote active = ClientEmoteState.getCosmetic(client.player.getId(), emote, client.level.getGameTime());
            if (active != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + emote.id()), emote, true);
                return;
            }
            // Nametag styles, wings and exclusive pets each allow only one active member, and the
            // others are switched off before the new one starts.
            if (ClientEmoteState.isNametagStyleCosmetic(emote)) {
                stopOtherNametags(client, emote);
            }
            if (ClientEmoteState.isWingCosmetic(emote)) {
                stopOtherWings(client, emote);
            }
            if (ClientEmoteState.isExclusivePetCosmetic(emote)) {
                stopOtherExclusivePets(client, emote);
            }
        }
        sendOrPlayLocal(client, emotePayload(emote.id()), emote, false);
    }

    /**
     * Non-cosmetic emotes chosen from the menu switch the camera to third person behind the player
     * before sending.
     */
    public static void sendFromMenu(EmoteType emote) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && !ClientEmoteState.isCosmetic(emote)) {
            client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
        send(emote);
    }

    /**
     * The pending id is set before `send`, so the local play inside `sendOrPlayLocal` reaches
     * `updateAutoAfkState` with a match and marks the emote as started; the `finally` clears the
     * starting flag even if sending throws.
     */
    private static void sendAfk(EmoteType emote) {
        pendingAutoAfkEmote = emote.id();
        startingAutoAfkEmote = true;
        try {
            send(emote);
        } finally {
            startingAutoAfkEmote = false;
        }
        // When the local play did not confirm the start, for example because there was no level,
        // the pending id is set again so a later server sync can still confirm it.
        if (!autoAfkEmoteStarted) pendingAutoAfkEmote = emote.id();
    }

    /**
     * Only events for the local player matter: a play of the pending AFK emote confirms it, and
     * anything else, including any stop, clears all AFK tracking.
     */
    private static void updateAutoAfkState(Minecraft client, int entityId, EmoteType emote) {
        if (client.player == null || client.player.getId() != entityId) return;
        if (emote != null && emote.id().equals(pendingAutoAfkEmote)) {
            autoAfkEmoteStarted = true;
            pendingAutoAfkEmote = "";
            return;
        }
        autoAfkEmoteStarted = false;
        startingAutoAfkEmote = false;
        pendingAutoAfkEmote = "";
    }

    /**
     * Read-only views of the live sets, so later changes show through.
     */
    public static Set<String> incomingFriendRequests() {
        return Collections.unmodifiableSet(INCOMING_FRIEND_REQUESTS);
    }

    public static Set<String> incomingLocationRequests() {
        return Collections.unmodifiableSet(INCOMING_LOCATION_REQUESTS);
    }

    /**
     * Names are trimmed, and the request is dropped silently when blank or when the server has no
     * channel for it.
     */
    public static void sendFriendRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) return;
        if (!canSendFriendRequest()) return;
        ClientPlayNetworking.send(new FriendRequestPayload("request", playerName.trim()));
    }

    /**
     * The friend is added locally and the request removed even when the server cannot be told.
     */
    public static void acceptFriendRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) return;
        String clean = playerName.trim();
        removeRequest(INCOMING_FRIEND_REQUESTS, clean);
        EmoteSelectPreferences.addFriend(clean);
        if (canSendFriendRequest()) ClientPlayNetworking.send(new FriendRequestPayload("accept", clean));
    }

    public static void declineFriendRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) return;
        String clean = playerName.trim();
        removeRequest(INCOMING_FRIEND_REQUESTS, clean);
        if (canSendFriendRequest()) ClientPlayNetworking.send(new FriendRequestPayload("decline", clean));
    }

    public static void requestLocation(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) return;
        if (!canSendLocationRequest()) return;
        ClientPlayNetworking.send(new LocationRequestPayload("request", playerName.trim(), ""));
    }

    /**
     * Shares the player's block coordinates as "x y z"; the local confirmation message is shown
     * even when the server channel is unavailable.
     */
    public static void acceptLocationRequest(String playerName) {
        Minecraft client = Minecraft.getInstance();
        if (playerName == null || playerName.trim().isEmpty() || client.player == null) return;
        String clean = playerName.trim();
        removeRequest(INCOMING_LOCATION_REQUESTS, clean);
        String location = client.player.getBlockX() + " " + client.player.getBlockY() + " " + client.player.getBlockZ();
        if (canSendLocationRequest()) ClientPlayNetworking.send(new LocationRequestPayload("accept", clean, location));
        showLocalInfo(ClientTranslations.get("friends.coordinates_shared_to", clean));
    }

    public static void declineLocationRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) return;
        String clean = playerName.trim();
        removeRequest(INCOMING_LOCATION_REQUESTS, clean);
        if (canSendLocationRequest()) ClientPlayNetworking.send(new LocationRequestPayload("decline", clean, ""));
        showLocalInfo(ClientTranslations.get("friends.coordinates_declined_to", clean));
    }

    /**
     * A message needs either text or, when requested, a screenshot; only the newest screenshot's
     * file name and the current millisecond time are sent.
     */
    public static void sendChat(String playerName, String message, boolean includeScreenshot) {
        if (playerName == null || playerName.trim().isEmpty() || !canSendChat()) return;
        String cleanMessage = message == null ? "" : message.trim();
        String screenshotName = includeScreenshot ? latestScreenshotName() : "";
        if (cleanMessage.isEmpty() && screenshotName.isEmpty()) return;
        ClientPlayNetworking.send(new ChatRequestPayload(playerName.trim(), cleanMessage, screenshotName, System.currentTimeMillis()));
    }

    /**
     * Returns the UUID of a loaded player matched by name ignoring case; otherwise the trimmed,
     * lowercased name is the key.
     */
    public static String uuidForName(String playerName) {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && playerName != null) {
            for (AbstractClientPlayer player : client.level.players()) {
                if (player.getName().getString().equalsIgnoreCase(playerName)) return player.getUUID().toString();
            }
        }
        return playerName == null ? "" : playerName.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * `stopOne` true means stop and false means play. A cosmetic's enabled flag is saved first,
     * the local state is changed at once, and only then are the server and bridge told.
     */
    private static void sendOrPlayLocal(Minecraft client, EmoteRequestPayload payload, EmoteType emote, boolean stopOne) {
        if (ClientEmoteState.isCosmetic(emote)) {
            EmoteSelectPreferences.setCosmeticEnabled(emote, !stopOne);
        }

        if (client.level != null && client.player != null) {
            if (stopOne) {
                ClientEmoteState.stop(client.player.getId(), emote);
                updateAutoAfkState(client, client.player.getId(), null);
                restoreFirstPerson(client);
            } else {
                ClientEmoteState.play(client.player.getId(), emote, client.level.getGameTime());
                updateAutoAfkState(client, client.player.getId(), emote);
            }
        }

        // Servers without the emote channel get nothing, so the emote then exists only on this
        // client.
        if (canSendToServer()) {
            ClientPlayNetworking.send(payload);
        }

        // The bridge request carries only the emote id and no friend list, so it is skipped in
        // friends-only mode.
        if (!EmoteSelectPreferences.friendsOnlyEmotes() && canSendBridge()) {
            ClientPlayNetworking.send(new EmoteBridgeRequestPayload(payload.emoteId()));
        }
    }

    /**
     * Once per player UUID, the saved enabled cosmetics are queued and replayed; the first starts
     * 20 ticks after queueing and each later one 4 ticks after the last.
     */
    private static void restoreSavedCosmetics(Minecraft client) {
        String key = client.player.getUUID().toString();
        if (!restoredCosmeticsKey.equals(key)) {
            restoredCosmeticsKey = key;
            pendingRestoreCosmetics.clear();
            pendingRestoreCosmetics.addAll(EmoteSelectPreferences.enabledCosmetics());
            // For example, three saved cosmetics queued at tick 100 start at ticks 120, 124 and
            // 128.
            nextRestoreCosmeticTick = client.level.getGameTime() + 20L;
        }

        // Re-enable one saved cosmetic at a time, spaced a few ticks apart
        if (pendingRestoreCosmetics.isEmpty() || client.level.getGameTime() < nextRestoreCosmeticTick) return;
        // Replaying through `sendOrPlayLocal` with play mode saves the cosmetic as enabled again
        // and sends it to the server.
        EmoteType cosmetic = pendingRestoreCosmetics.poll();
        if (cosmetic != null) sendOrPlayLocal(client, emotePayload(cosmetic.id()), cosmetic, false);
        nextRestoreCosmeticTick = client.level.getGameTime() + 4L;
    }

    /**
     * Stopping through `sendOrPlayLocal` saves and sends the stop; the flags are cleared
     * afterwards so the next tick starts with no emote and no AFK tracking.
     */
    private static void stopActiveEmote(Minecraft client, EmoteType emote) {
        sendOrPlayLocal(client, emotePayload("stop:" + emote.id()), emote, true);
        localActiveEmoteLastTick = false;
        autoAfkEmoteStarted = false;
        startingAutoAfkEmote = false;
        pendingAutoAfkEmote = "";
    }

    /**
     * Each other active nametag cosmetic is stopped through the normal stop path, so it is also
     * saved as disabled and the server is told.
     */
    private static void stopOtherNametags(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) return;
        for (EmoteType nametag : ClientEmoteState.nametagCosmetics()) {
            if (nametag == selected) continue;
            if (ClientEmoteState.getCosmetic(client.player.getId(), nametag, client.level.getGameTime()) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + nametag.id()), nametag, true);
            }
        }
    }

    private static void stopOtherWings(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) return;
        // `LAVA_WINGS` and `ENGEL_FLUEGEL` form one exclusive group.
        for (EmoteType wing : new EmoteType[]{EmoteType.LAVA_WINGS, EmoteType.ENGEL_FLUEGEL}) {
            if (wing == selected) continue;
            if (ClientEmoteState.getCosmetic(client.player.getId(), wing, client.level.getGameTime()) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + wing.id()), wing, true);
            }
        }
    }

    private static void stopOtherExclusivePets(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) return;
        // `SLIME_PET` and `KANINCHEN_PET` form one exclusive group.
        for (EmoteType pet : new EmoteType[]{EmoteType.SLIME_PET, EmoteType.KANINCHEN_PET}) {
            if (pet == selected) continue;
            if (ClientEmoteState.getCosmetic(client.player.getId(), pet, client.level.getGameTime()) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + pet.id()), pet, true);
            }
        }
    }

    /**
     * Friends-only mode attaches the saved friend list as CSV; otherwise the second field is an
     * empty string.
     */
    private static EmoteRequestPayload emotePayload(String emoteId) {
        // The trailing comma keeps an empty friend list from meaning "everyone" on the server
        return new EmoteRequestPayload(emoteId,
                EmoteSelectPreferences.friendsOnlyEmotes() ? EmoteSelectPreferences.friendsCsv() + "," : "");
    }

    /**
     * An `IllegalStateException` from `canSend` is treated as being unable to send; each check
     * below follows the same pattern for its own payload type.
     */
    private static boolean canSendToServer() {
        try {
            return ClientPlayNetworking.canSend(EmoteRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendBridge() {
        try {
            return ClientPlayNetworking.canSend(EmoteBridgeRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendFriendRequest() {
        try {
            return ClientPlayNetworking.canSend(FriendRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendLocationRequest() {
        try {
            return ClientPlayNetworking.canSend(LocationRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean canSendChat() {
        try {
            return ClientPlayNetworking.canSend(ChatRequestPayload.TYPE);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Handles server friend events by action: "incoming" stores and announces a request,
     * "accepted" adds the friend, "declined" only drops the request; other actions and blank names
     * are ignored.
     */
    private static void handleFriendEvent(FriendEventPayload payload) {
        String playerName = payload.playerName().trim();
        if (playerName.isEmpty()) return;
        if ("incoming".equals(payload.action())) {
            INCOMING_FRIEND_REQUESTS.add(playerName);
            showFriendRequestInChat(playerName);
        } else if ("accepted".equals(payload.action())) {
            removeRequest(INCOMING_FRIEND_REQUESTS, playerName);
            EmoteSelectPreferences.addFriend(playerName);
            showFriendResultInChat(playerName, true);
        } else if ("declined".equals(payload.action())) {
            removeRequest(INCOMING_FRIEND_REQUESTS, playerName);
            showFriendResultInChat(playerName, false);
        }
    }

    private static void showFriendRequestInChat(String requester) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) return;
        // The buttons run the client commands registered in `registerLocalChatCommands` with the
        // requester's name, which leads back to the accept or decline methods.
        Component message = Component.literal(requester + " " + ClientTranslations.get("friends.wants_to_be_friend") + " ")
                .append(Component.literal("[" + ClientTranslations.get("friends.accept") + "]").withStyle(style -> style
                        .withColor(0x55FF55)
                        .withClickEvent(new ClickEvent.RunCommand("/emoteselect_friend accept " + requester))))
                .append(Component.literal(" "))
                .append(Component.literal("[" + ClientTranslations.get("friends.decline") + "]").withStyle(style -> style
                        .withColor(0xFF5555)
                        .withClickEvent(new ClickEvent.RunCommand("/emoteselect_friend decline " + requester))));
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    private static void showFriendResultInChat(String otherPlayer, boolean accepted) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) return;
        // The accept message includes both the local name and the other player's name.
        String ownName = client.player.getName().getString();
        String message = accepted
                ? ClientTranslations.get("friends.now_friends", ownName, otherPlayer)
                : ClientTranslations.get("friends.declined", otherPlayer);
        client.gui.hud.getChat().addClientSystemMessage(Component.literal(message));
    }

    /**
     * "accepted" stores the coordinates another player shared with us; unlike the friend case it
     * does not touch the incoming set, which holds only requests made to this player.
     */
    private static void handleLocationEvent(LocationEventPayload payload) {
        String playerName = payload.playerName().trim();
        if (playerName.isEmpty()) return;
        if ("incoming".equals(payload.action())) {
            INCOMING_LOCATION_REQUESTS.add(playerName);
            showLocationRequestInChat(playerName);
        } else if ("accepted".equals(payload.action())) {
            EmoteSelectPreferences.setSharedLocation(playerName, payload.data());
            showSharedLocationInChat(playerName, payload.data());
        } else if ("declined".equals(payload.action())) {
            removeRequest(INCOMING_LOCATION_REQUESTS, playerName);
            showLocalInfo(playerName + " " + ClientTranslations.get("friends.coordinates_declined"));
        }
    }

    private static void showLocationRequestInChat(String requester) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) return;
        Component message = Component.literal(requester + " " + ClientTranslations.get("friends.coordinates_request") + " ")
                .append(Component.literal("[" + ClientTranslations.get("friends.accept") + "]").withStyle(style -> style
                        .withColor(0x55FF55)
                        .withClickEvent(new ClickEvent.RunCommand("/emoteselect_location accept " + requester))))
                .append(Component.literal(" "))
                .append(Component.literal("[" + ClientTranslations.get("friends.decline") + "]").withStyle(style -> style
                        .withColor(0xFF5555)
                        .withClickEvent(new ClickEvent.RunCommand("/emoteselect_location decline " + requester))));
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    private static void showSharedLocationInChat(String playerName, String coordinates) {
        Minecraft client = Minecraft.getInstance();
        // Blank coordinates show no message, though they are still saved by the caller.
        if (client.player == null || client.gui == null || coordinates == null || coordinates.isBlank()) return;
        Component message = Component.literal(playerName + " " + ClientTranslations.get("friends.coordinates_shared") + " " + coordinates + " ")
                .append(Component.literal("[" + ClientTranslations.get("friends.copy") + "]").withStyle(style -> style
                        .withColor(0x55FF55)
                        .withClickEvent(new ClickEvent.CopyToClipboard(coordinates))));
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    private static void showLocalInfo(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null || message == null || message.isBlank()) return;
        client.gui.hud.getChat().addClientSystemMessage(Component.literal(message));
    }

    /**
     * Removes every entry equal to the name ignoring case, so "Steve" removes "steve" as well.
     */
    private static void removeRequest(Set<String> requests, String playerName) {
        requests.removeIf(request -> request.equalsIgnoreCase(playerName));
    }

    /**
     * Both directions are stored in chat history, keyed by partner UUID; only incoming messages
     * open a popup.
     */
    private static void handleChatEvent(ChatEventPayload payload) {
        boolean incoming = "incoming".equals(payload.direction());
        ChatStorage.add(payload.partnerUuid(), payload.partnerName(), payload.senderName(), payload.message(), payload.screenshotName(), payload.timestamp(), incoming);
        if (incoming) ChatPopup.show(payload.senderName(), payload.message(), payload.screenshotName());
    }

    /**
     * Finds the newest ".png" (matched ignoring case) in the game's screenshots folder by
     * last-modified time and returns only its file name; a missing folder, no match or an IO error
     * gives an empty string.
     */
    private static String latestScreenshotName() {
        Path screenshots = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        if (!Files.isDirectory(screenshots)) return "";
        try (Stream<Path> stream = Files.list(screenshots)) {
            return stream
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .max(Comparator.comparingLong(EmoteSelectClient::modifiedTime))
                    .map(path -> path.getFileName().toString())
                    .orElse("");
        } catch (IOException ignored) {
            return "";
        }
    }

    /**
     * A file whose time cannot be read gets 0, so it sorts as oldest instead of breaking the
     * search.
     */
    private static long modifiedTime(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return 0L;
        }
    }

    /**
     * Bridge syncs name the sender by UUID and use the same empty and "stop:" rules as the direct
     * sync. Echoes of the local player and senders not in the loaded level are ignored, and AFK
     * state and the camera are left unchanged.
     */
    private static void handleBridgeSync(Minecraft client, UUID senderUuid, String emoteId) {
        if (client.level == null || client.player == null || client.player.getUUID().equals(senderUuid)) return;

        AbstractClientPlayer player = null;
        for (AbstractClientPlayer candidate : client.level.players()) {
            if (candidate.getUUID().equals(senderUuid)) {
                player = candidate;
                break;
            }
        }
        if (player == null) return;

        if ("".equals(emoteId)) {
            ClientEmoteState.stop(player.getId());
            return;
        }

        if (emoteId.startsWith("stop:")) {
            EmoteType emote = EmoteType.byId(emoteId.substring("stop:".length()));
            if (emote != null) {
                ClientEmoteState.stop(player.getId(), emote);
            }
            return;
        }

        EmoteType emote = EmoteType.byId(emoteId);
        if (emote != null) ClientEmoteState.play(player.getId(), emote, client.level.getGameTime());
    }

    /**
     * Applies only to the local player and also clears the last-tick flag, so `updateLocalEmote`
     * does not handle the same stop again.
     */
    private static void restoreFirstPersonIfLocal(int entityId) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.player.getId() != entityId) return;
        restoreFirstPerson(client);
        localActiveEmoteLastTick = false;
    }

    private static void restoreFirstPerson(Minecraft client) {
        returnToFirstPersonAfterEmote = false;
    }
}
