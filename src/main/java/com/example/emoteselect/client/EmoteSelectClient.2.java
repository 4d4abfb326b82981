/*
 * Client-side entry point that wires key bindings, a per-tick update loop and handlers for server
 * payloads around a set of static fields. At the end of each client tick it ticks the helper
 * renderers, tracks local activity for the AFK emote, throttles statistics requests and opens
 * screens on key presses. An emote chosen locally is applied to ClientEmoteState at once, then
 * sent to the server and, unless friends-only is on, to the bridge channel. Incoming sync payloads
 * update that same state for other entities. Friend, location and chat payloads fill the
 * incoming-request sets and post clickable chat messages. All state is static and shared, so every
 * payload handler is moved onto the client thread with client.execute before it reads or writes
 * it.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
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

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.resources.Identifier;

class EmoteSelectClient2 implements ClientModInitializer {
    private static KeyMapping openMenuKey;
    private static KeyMapping openEmotesKey;
    /**
     * Health on the previous tick. The value -1 means there is no baseline yet, so the damage
     * check in updateLocalEmote cannot fire on the first tick.
     */
    private static float previousHealth = -1.0F;
    private static boolean returnToFirstPersonAfterEmote;
    /**
     * Whether the local player had a main emote active on the previous tick. When this goes from
     * true to false, updateLocalEmote calls restoreFirstPerson.
     */
    private static boolean localActiveEmoteLastTick;
    /**
     * True once the server or local play confirms that the pending AFK emote has started. While it
     * is true, any activity stops that emote.
     */
    private static boolean autoAfkEmoteStarted;
    /**
     * True only while sendAfk is inside its send call. It stops send from clearing the pending AFK
     * id it was just given.
     */
    private static boolean startingAutoAfkEmote;
    /**
     * Id of the AFK emote that was requested but not yet confirmed. An empty string means nothing
     * is pending.
     */
    private static String pendingAutoAfkEmote = "";
    /**
     * Attack key state on the previous tick. It is used to see the press edge, so holding the key
     * counts as one click.
     */
    private static boolean attackWasDown;
    /**
     * Game time in ticks of the last detected activity. The value -1 means no baseline, which
     * forces the next tick to count as activity.
     */
    private static long lastActivityTick = -1L;
    /**
     * lastX through lastXRot hold the position and rotation taken at the last activity. They are
     * not updated every tick.
     */
    private static double lastX;
    private static double lastY;
    private static double lastZ;
    private static float lastYRot;
    private static float lastXRot;
    /**
     * Compared by identity, together with the player UUID, the entity id and the last observed
     * time, to spot a new world, a respawn or a clock that ran backwards.
     */
    private static Object trackedLevel;
    private static UUID trackedPlayerUuid;
    private static int trackedPlayerEntityId = -1;
    private static long lastObservedGameTime = -1L;
    /**
     * UUID string of the player whose saved cosmetics were already replayed. Clearing it makes
     * restoreSavedCosmetics run again on the next tick.
     */
    private static String restoredCosmeticsKey = "";
    /**
     * The connection the throttle timestamp belongs to, compared by identity. A new connection
     * resets the throttle.
     */
    private static Object statisticsConnection;
    private static long lastStatisticsRequestMillis;
    /**
     * A LinkedHashSet keeps names in arrival order and drops duplicates.
     */
    private static final Set<String> INCOMING_FRIEND_REQUESTS = new LinkedHashSet<>();
    private static final Set<String> INCOMING_LOCATION_REQUESTS = new LinkedHashSet<>();

    @Override
    public void onInitializeClient() {
        // The category has to exist before the two mappings that reference it are built.
        KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("emoteselect", "category"));
        openMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.emoteselect.open", InputConstants.Type.KEYSYM, InputConstants.KEY_B, category));
        openEmotesKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.emoteselect.open_emotes", InputConstants.Type.KEYSYM, InputConstants.KEY_R, category));
        VisualToolDurabilityPack.register();
        UiOverlayRenderer.register();
        LocatorBarRenderer.register();

        // All of these run once per client tick. updateLocalEmote runs before the key loops, so a
        // screen opened here is seen by the next tick's activity check.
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
            // consumeClick is drained in a loop so no queued press carries over to a later tick.
            // Presses made while there is no player are consumed and discarded.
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

        // The emote id selects the action: an empty id stops every emote on the entity,
        // "stop:<id>" stops one emote, and any other id plays that emote. Ids that EmoteType.byId
        // does not know are ignored.
        ClientPlayNetworking.registerGlobalReceiver(EmoteSyncPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> {
                // A sync that arrives while no world is loaded is dropped, because play needs the
                // level's game time.
                if (client.level == null) {
                    return;
                }
                if ("".equals(payload.emoteId())) {
                    ClientEmoteState.stop(payload.entityId());
                    updateAutoAfkState(client, payload.entityId(), null);
                    restoreFirstPersonIfLocal(payload.entityId());
                    return;
                }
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
                    // The local player's own emote was already started by sendOrPlayLocal. Playing
                    // the echo would hand it a newer start tick, so a matching echo is skipped.
                    if (client.player != null && payload.entityId() == client.player.getId() && isAlreadyPlayingLocally(client, emote)) {
                        return;
                    }
                    ClientEmoteState.play(payload.entityId(), emote, client.level.getGameTime());
                    // Lets a server echo confirm a pending AFK emote when local play did not.
                    updateAutoAfkState(client, payload.entityId(), emote);
                }
            });
        });

        // Bridge syncs identify the sender by UUID rather than entity id, so handleBridgeSync has
        // to find the matching loaded player.
        ClientPlayNetworking.registerGlobalReceiver(EmoteBridgeSyncPayload.TYPE, (payload, context) -> {
            Minecraft client = context.client();
            client.execute(() -> handleBridgeSync(client, payload.senderUuid(), payload.emoteId()));
        });

        ClientPlayNetworking.registerGlobalReceiver(FriendEventPayload.TYPE, (payload, context) -> context.client().execute(() -> handleFriendEvent(payload)));
        ClientPlayNetworking.registerGlobalReceiver(LocationEventPayload.TYPE, (payload, context) -> context.client().execute(() -> handleLocationEvent(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ChatEventPayload.TYPE, (payload, context) -> context.client().execute(() -> handleChatEvent(payload)));
    }

    /**
     * Cosmetics run in their own slot beside the main emote, so they are looked up per type. Any
     * other emote counts only when it is the single active main emote.
     */
    private static boolean isAlreadyPlayingLocally(Minecraft client, EmoteType emote) {
        if (client.level == null || client.player == null) {
            return false;
        }
        long gameTime = client.level.getGameTime();
        if (ClientEmoteState.isCosmetic(emote)) {
            return ClientEmoteState.getCosmetic(client.player.getId(), emote, gameTime) != null;
        }
        ActiveEmote active = ClientEmoteState.get(client.player.getId(), gameTime);
        return active != null && active.type() == emote;
    }

    /**
     * Sends REQUEST_STATS at most once every 10000 ms for each connection. A new or missing
     * connection resets the timestamp to 0, and because the current time is far above 10000 ms,
     * the first request on a new connection goes out at once.
     */
    private static void requestStatistics(Minecraft client) {
        if (client.player == null || client.getConnection() == null) {
            statisticsConnection = null;
            lastStatisticsRequestMillis = 0L;
            return;
        }
        long now = System.currentTimeMillis();
        if (statisticsConnection != client.getConnection()) {
            statisticsConnection = client.getConnection();
            lastStatisticsRequestMillis = 0L;
        }
        if (now - lastStatisticsRequestMillis >= 10000L) {
            client.getConnection().send(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.REQUEST_STATS));
            lastStatisticsRequestMillis = now;
        }
    }

    /**
     * Counts down from 2400 ticks, which is two minutes at 20 ticks per second. For example, 1000
     * ticks after the last activity leaves 1400 ticks, which is 70 s and gives "1:10". Past the
     * limit the value clamps to "0:00", and with no world or no baseline it shows "2:00".
     */
    public static String afkCountdownText(Minecraft client) {
        if (client.level == null || lastActivityTick < 0L) {
            return "2:00";
        }
        long ticks = Math.max(0L, 2400L - (client.level.getGameTime() - lastActivityTick));
        long seconds = ticks / 20L;
        return seconds / 60L + ":" + String.format(Locale.ROOT, "%02d", seconds % 60L);
    }

    private static void updateLocalEmote(Minecraft client) {
        // With no player or world, all tracking is cleared, so the next join starts from a fresh
        // baseline and replays the saved cosmetics.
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
            return;
        }
        // On a context change the baseline is taken again and the rest of the tick is skipped. A
        // teleport-sized jump is therefore not seen as movement, and the cleared key lets
        // cosmetics replay on the next tick.
        if (changedPlayContext(client)) {
            resetAfkTimer(client);
            restoredCosmeticsKey = "";
            return;
        }
        // Recorded every tick so changedPlayContext can see game time going backwards.
        lastObservedGameTime = client.level.getGameTime();
        restoreSavedCosmetics(client);
        for (AbstractClientPlayer player : client.level.players()) {
            EmoteSelectPreferences.markSeen(player.getName().getString());
        }
        ActiveEmote active = ClientEmoteState.get(client.player.getId(), client.level.getGameTime());
        boolean attackDown = client.options.keyAttack.isDown();
        // Only the tick on which attack goes down counts as a click.
        boolean attackClicked = attackDown && !attackWasDown;
        attackWasDown = attackDown;
        // Jump counts as movement for disableOnMove. Use and sneak count as activity but not as
        // movement.
        boolean moving = client.options.keyUp.isDown()
            || client.options.keyDown.isDown()
            || client.options.keyLeft.isDown()
            || client.options.keyRight.isDown()
            || client.options.keyJump.isDown();
        boolean activeInput = moving
            || attackClicked
            || client.options.keyUse.isDown()
            || client.options.keyShift.isDown();
        // Rotation must change by more than 0.01 degrees on an axis. Position is compared squared,
        // so 0.0004 means a distance of 0.02 blocks.
        boolean changedView = Math.abs(client.player.getYRot() - lastYRot) > 0.01F
            || Math.abs(client.player.getXRot() - lastXRot) > 0.01F;
        boolean changedPosition = client.player.distanceToSqr(lastX, lastY, lastZ) > 0.0004D;
        boolean activity = activeInput || changedView || changedPosition;
        // Without a baseline the tick is forced to count as activity, so the snapshot below is
        // filled in.
        if (lastActivityTick < 0L) {
            activity = true;
        }
        // The snapshot is only taken on activity, so slow drift adds up against the old snapshot.
        // At 0.015 blocks per tick the second tick is 0.03 blocks away and counts as activity.
        if (activity) {
            lastActivityTick = client.level.getGameTime();
            lastX = client.player.getX();
            lastY = client.player.getY();
            lastZ = client.player.getZ();
            lastYRot = client.player.getYRot();
            lastXRot = client.player.getXRot();
        }
        if (active == null) {
            // The health baseline is refreshed while no emote runs, so damage taken before an
            // emote starts does not stop it.
            previousHealth = client.player.getHealth();
            if (localActiveEmoteLastTick) {
                restoreFirstPerson(client);
            }
            localActiveEmoteLastTick = false;
            // While an AFK id is pending, the started flag is left as it is, so a confirmation
            // that is under way is not lost.
            if (pendingAutoAfkEmote.isEmpty()) {
                autoAfkEmoteStarted = false;
            }
            // Start the AFK emote after two minutes (2400 ticks) without activity.
            EmoteType afkEmote = EmoteSelectPreferences.afkEmote();
            // Fires once 2400 ticks pass without activity and no main emote is active. The local
            // play inside send makes an emote active, which ends this branch on later ticks.
            if (afkEmote != null && lastActivityTick >= 0L && client.level.getGameTime() - lastActivityTick >= 2400L) {
                sendAfk(afkEmote);
            }
            return;
        }
        localActiveEmoteLastTick = true;
        float health = client.player.getHealth();
        // A drop only counts as damage when a non-negative baseline exists.
        boolean wasDamaged = previousHealth >= 0.0F && health < previousHealth;
        previousHealth = health;
        // Activity ends the emote only when it was auto-started and is still the configured AFK
        // emote. A manually chosen emote of the same type keeps playing.
        boolean afkActivity = autoAfkEmoteStarted && activity && active.type() == EmoteSelectPreferences.afkEmote();
        // && binds tighter than ||, so disableOnMove applies only together with moving and
        // disableOnHit only together with damage. An attack click stops any main emote.
        if (afkActivity || attackClicked || active.settings().disableOnMove() && moving || active.settings().disableOnHit() && wasDamaged) {
            stopActiveEmote(client, active.type());
        }
    }

    private static boolean changedPlayContext(Minecraft client) {
        // Game time going backwards, for example 5000 seen last tick and 120 now, is treated like
        // a new world.
        return trackedLevel != client.level
            || !client.player.getUUID().equals(trackedPlayerUuid)
            || client.player.getId() != trackedPlayerEntityId
            || lastObservedGameTime >= 0L && client.level.getGameTime() < lastObservedGameTime;
    }

    /**
     * Takes a new baseline for every tracked value. The attack key's current state is stored so a
     * key that is already held does not count as a fresh click.
     */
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

    public static void send(EmoteType emote) {
        Minecraft client = Minecraft.getInstance();
        // A manual main emote cancels any pending or running AFK emote. Cosmetics, and the call
        // made by sendAfk, leave that state alone.
        if (!ClientEmoteState.isCosmetic(emote) && !startingAutoAfkEmote) {
            autoAfkEmoteStarted = false;
            pendingAutoAfkEmote = "";
        }
        // Cosmetics toggle: an active one is stopped. Otherwise other nametag-style cosmetics, or
        // the other wing, are stopped first, so only one of each kind stays on.
        if (client.level != null && client.player != null && ClientEmoteState.isCosmetic(emote)) {
            ActiveEmote active = ClientEmoteState.getCosmetic(client.player.getId(), emote, client.level.getGameTime());
            if (active != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + emote.id()), emote, true);
                return;
            }
            if (ClientEmoteState.isNametagStyleCosmetic(emote)) {
                stopOtherNametags(client, emote);
            }
            if (ClientEmoteState.isWingCosmetic(emote)) {
                stopOtherWings(client, emote);
            }
        }
        sendOrPlayLocal(client, emotePayload(emote.id()), emote, false);
    }

    public static void sendFromMenu(EmoteType emote) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && !ClientEmoteState.isCosmetic(emote)) {
            // A main emote started from the menu switches to the third-person back view so the
            // player can see it. Cosmetics leave the camera as it is.
            client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
        send(emote);
    }

    private static void sendAfk(EmoteType emote) {
        // The id is set before send so that updateAutoAfkState, reached through sendOrPlayLocal,
        // matches it and marks the AFK emote as started.
        pendingAutoAfkEmote = emote.id();
        startingAutoAfkEmote = true;
        try {
            send(emote);
        } finally {
            // The finally block clears the flag even when send throws, so later manual sends still
            // reset the AFK state.
            startingAutoAfkEmote = false;
        }
        // If the start was not confirmed, for example because the call stopped an active cosmetic,
        // the id is set pending again so a later sync with that id can still confirm it.
        if (!autoAfkEmoteStarted) {
            pendingAutoAfkEmote = emote.id();
        }
    }

    private static void updateAutoAfkState(Minecraft client, int entityId, EmoteType emote) {
        // Only the local player's own emotes affect AFK state.
        if (client.player == null || client.player.getId() != entityId) {
            return;
        }
        if (emote != null && emote.id().equals(pendingAutoAfkEmote)) {
            autoAfkEmoteStarted = true;
            pendingAutoAfkEmote = "";
            return;
        }
        // Any other emote or a stop cancels the AFK handshake.
        autoAfkEmoteStarted = false;
        startingAutoAfkEmote = false;
        pendingAutoAfkEmote = "";
    }

    public static Set<String> incomingFriendRequests() {
        // A read-only live view that reflects later adds and removes.
        return Collections.unmodifiableSet(INCOMING_FRIEND_REQUESTS);
    }

    public static Set<String> incomingLocationRequests() {
        return Collections.unmodifiableSet(INCOMING_LOCATION_REQUESTS);
    }

    public static void sendFriendRequest(String playerName) {
        // Blank names and servers without the friend channel are ignored. The name is sent
        // trimmed.
        if (playerName == null || playerName.trim().isEmpty() || !canSendFriendRequest()) {
            return;
        }
        ClientPlayNetworking.send(new FriendRequestPayload("request", playerName.trim()));
    }

    public static void acceptFriendRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) {
            return;
        }
        // The request is removed and the friend is stored locally even when the server cannot
        // receive the reply.
        String clean = playerName.trim();
        INCOMING_FRIEND_REQUESTS.remove(clean);
        EmoteSelectPreferences.addFriend(clean);
        if (canSendFriendRequest()) {
            ClientPlayNetworking.send(new FriendRequestPayload("accept", clean));
        }
    }

    public static void declineFriendRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) {
            return;
        }
        String clean = playerName.trim();
        INCOMING_FRIEND_REQUESTS.remove(clean);
        if (canSendFriendRequest()) {
            ClientPlayNetworking.send(new FriendRequestPayload("decline", clean));
        }
    }

    public static void requestLocation(String playerName) {
        if (playerName == null || playerName.trim().isEmpty() || !canSendLocationRequest()) {
            return;
        }
        ClientPlayNetworking.send(new LocationRequestPayload("request", playerName.trim(), ""));
    }

    public static void acceptLocationRequest(String playerName) {
        Minecraft client = Minecraft.getInstance();
        if (playerName == null || playerName.trim().isEmpty() || client.player == null) {
            return;
        }
        String clean = playerName.trim();
        INCOMING_LOCATION_REQUESTS.remove(clean);
        // The accepting player's block coordinates are sent as "x y z".
        String location = client.player.getBlockX() + " " + client.player.getBlockY() + " " + client.player.getBlockZ();
        if (canSendLocationRequest()) {
            ClientPlayNetworking.send(new LocationRequestPayload("accept", clean, location));
        }
    }

    public static void declineLocationRequest(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) {
            return;
        }
        String clean = playerName.trim();
        INCOMING_LOCATION_REQUESTS.remove(clean);
        if (canSendLocationRequest()) {
            ClientPlayNetworking.send(new LocationRequestPayload("decline", clean, ""));
        }
    }

    public static void sendChat(String playerName, String message, boolean includeScreenshot) {
        if (playerName == null || playerName.trim().isEmpty() || !canSendChat()) {
            return;
        }
        // A message needs text or a screenshot. Only the newest screenshot's file name is sent,
        // along with the current time in milliseconds.
        String cleanMessage = message == null ? "" : message.trim();
        String screenshotName = includeScreenshot ? latestScreenshotName() : "";
        if (cleanMessage.isEmpty() && screenshotName.isEmpty()) {
            return;
        }
        ClientPlayNetworking.send(new ChatRequestPayload(
            playerName.trim(),
            cleanMessage,
            screenshotName,
            System.currentTimeMillis()
        ));
    }

    /**
     * Case-insensitive lookup among players in the loaded world. With no match, the result is the
     * trimmed lowercase name, not a UUID.
     */
    public static String uuidForName(String playerName) {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null && playerName != null) {
            for (AbstractClientPlayer player : client.level.players()) {
                if (player.getName().getString().equalsIgnoreCase(playerName)) {
                    return player.getUUID().toString();
                }
            }
        }
        return playerName == null ? "" : playerName.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * stopOne true stops this emote and false plays it. The order is: store the cosmetic
     * preference, update local state at once, then notify the server and the bridge.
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
        if (canSendToServer()) {
            ClientPlayNetworking.send(payload);
        }
        // The bridge request carries only the id and no friends list, so it is skipped in
        // friends-only mode.
        if (!EmoteSelectPreferences.friendsOnlyEmotes() && canSendBridge()) {
            ClientPlayNetworking.send(new EmoteBridgeRequestPayload(payload.emoteId()));
        }
    }

    /**
     * Runs once for each player UUID, replaying every enabled cosmetic through the normal send
     * path so the server learns of it too.
     */
    private static void restoreSavedCosmetics(Minecraft client) {
        String key = client.player.getUUID().toString();
        if (restoredCosmeticsKey.equals(key)) {
            return;
        }
        restoredCosmeticsKey = key;
        for (EmoteType cosmetic : EmoteSelectPreferences.enabledCosmetics()) {
            sendOrPlayLocal(client, emotePayload(cosmetic.id()), cosmetic, false);
        }
    }

    /**
     * Clears the AFK handshake so a stopped AFK emote is not treated as still running.
     */
    private static void stopActiveEmote(Minecraft client, EmoteType emote) {
        sendOrPlayLocal(client, emotePayload("stop:" + emote.id()), emote, true);
        localActiveEmoteLastTick = false;
        autoAfkEmoteStarted = false;
        startingAutoAfkEmote = false;
        pendingAutoAfkEmote = "";
    }

    private static void stopOtherNametags(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) {
            return;
        }
        for (EmoteType nametag : ClientEmoteState.nametagCosmetics()) {
            if (nametag != selected && ClientEmoteState.getCosmetic(client.player.getId(), nametag, client.level.getGameTime()) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + nametag.id()), nametag, true);
            }
        }
    }

    private static void stopOtherWings(Minecraft client, EmoteType selected) {
        if (client.level == null || client.player == null) {
            return;
        }
        // These two wing types exclude each other.
        for (EmoteType wing : new EmoteType[] { EmoteType.LAVA_WINGS, EmoteType.ENGEL_FLUEGEL }) {
            if (wing != selected && ClientEmoteState.getCosmetic(client.player.getId(), wing, client.level.getGameTime()) != null) {
                sendOrPlayLocal(client, emotePayload("stop:" + wing.id()), wing, true);
            }
        }
    }

    private static EmoteRequestPayload emotePayload(String emoteId) {
        // In friends-only mode the payload carries the friends list as CSV; otherwise that field
        // is empty.
        return new EmoteRequestPayload(emoteId, EmoteSelectPreferences.friendsOnlyEmotes() ? EmoteSelectPreferences.friendsCsv() : "");
    }

    /**
     * canSend throws IllegalStateException when no server connection exists, and each of these
     * checks treats that as unable to send.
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

    private static void handleFriendEvent(FriendEventPayload payload) {
        String playerName = payload.playerName().trim();
        if (playerName.isEmpty()) {
            return;
        }
        // Unknown actions are ignored. "accepted" adds the friend but does not touch the incoming
        // set.
        if ("incoming".equals(payload.action())) {
            INCOMING_FRIEND_REQUESTS.add(playerName);
            showFriendRequestInChat(playerName);
            return;
        }
        if ("accepted".equals(payload.action())) {
            EmoteSelectPreferences.addFriend(playerName);
            showFriendResultInChat(playerName, true);
            return;
        }
        if ("declined".equals(payload.action())) {
            INCOMING_FRIEND_REQUESTS.remove(playerName);
            showFriendResultInChat(playerName, false);
        }
    }

    private static void showFriendRequestInChat(String requester) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) {
            return;
        }
        // The accept and decline buttons run /emoteselect_friend with the requester's name when
        // clicked.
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
        if (client.player == null || client.gui == null) {
            return;
        }
        String ownName = client.player.getName().getString();
        String message = accepted
            ? ClientTranslations.get("friends.now_friends", ownName, otherPlayer)
            : ClientTranslations.get("friends.declined", otherPlayer);
        client.gui.hud.getChat().addClientSystemMessage(Component.literal(message));
    }

    private static void handleLocationEvent(LocationEventPayload payload) {
        String playerName = payload.playerName().trim();
        if (playerName.isEmpty()) {
            return;
        }
        if ("incoming".equals(payload.action())) {
            INCOMING_LOCATION_REQUESTS.add(playerName);
            showLocationRequestInChat(playerName);
            return;
        }
        if ("accepted".equals(payload.action())) {
            // Stores the payload's data, which is the "x y z" string from acceptLocationRequest,
            // for that player.
            EmoteSelectPreferences.setSharedLocation(playerName, payload.data());
            return;
        }
        if ("declined".equals(payload.action())) {
            INCOMING_LOCATION_REQUESTS.remove(playerName);
        }
    }

    private static void showLocationRequestInChat(String requester) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.gui == null) {
            return;
        }
        // Coordinates are taken when the message is shown, not when it is clicked, so the shared
        // position can be out of date.
        String ownName = client.player.getName().getString();
        String coordinates = client.player.getBlockX() + " " + client.player.getBlockY() + " " + client.player.getBlockZ();
        String accept = "/msg " + requester + " " + ownName + " " + ClientTranslations.get("friends.coordinates_shared") + " " + coordinates;
        String decline = "/msg " + requester + " " + ownName + " " + ClientTranslations.get("friends.coordinates_declined");
        Component message = Component.literal("/msg " + ownName + " " + ClientTranslations.get("friends.coordinates_request", requester) + " ")
            .append(Component.literal("[" + ClientTranslations.get("friends.accept") + "]").withStyle(style -> style
                .withColor(0x55FF55)
                .withClickEvent(new ClickEvent.RunCommand(accept))))
            .append(Component.literal(" "))
            .append(Component.literal("[" + ClientTranslations.get("friends.decline") + "]").withStyle(style -> style
                .withColor(0xFF5555)
                .withClickEvent(new ClickEvent.RunCommand(decline))));
        client.gui.hud.getChat().addClientSystemMessage(message);
    }

    private static void handleChatEvent(ChatEventPayload payload) {
        // Both directions are stored in the conversation. A popup appears only for incoming
        // messages.
        boolean incoming = "incoming".equals(payload.direction());
        ChatStorage.add(
            payload.partnerUuid(),
            payload.partnerName(),
            payload.senderName(),
            payload.message(),
            payload.screenshotName(),
            payload.timestamp(),
            incoming
        );
        if (incoming) {
            ChatPopup.show(payload.senderName(), payload.message(), payload.screenshotName());
        }
    }

    /**
     * Picks the .png, matched case-insensitively, with the newest modification time. A file whose
     * time cannot be read counts as 0 and loses, and a missing or unreadable folder gives "".
     */
    private static String latestScreenshotName() {
        Path screenshots = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        if (!Files.isDirectory(screenshots)) {
            return "";
        }
        try (Stream<Path> stream = Files.list(screenshots)) {
            return stream.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                .max(Comparator.comparingLong(EmoteSelectClient2::modifiedTime))
                .map(path -> path.getFileName().toString())
                .orElse("");
        } catch (IOException ignored) {
            return "";
        }
    }

    private static long modifiedTime(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return 0L;
        }
    }

    private static void handleBridgeSync(Minecraft client, UUID senderUuid, String emoteId) {
        // The player's own bridge echo is ignored. Senders not among the loaded players are
        // dropped, and AFK state is not touched for them.
        if (client.level == null || client.player == null || client.player.getUUID().equals(senderUuid)) {
            return;
        }
        AbstractClientPlayer player = null;
        for (AbstractClientPlayer candidate : client.level.players()) {
            if (candidate.getUUID().equals(senderUuid)) {
                player = candidate;
                break;
            }
        }
        if (player == null) {
            return;
        }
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
        if (emote != null) {
            ClientEmoteState.play(player.getId(), emote, client.level.getGameTime());
        }
    }

    private static void restoreFirstPersonIfLocal(int entityId) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.getId() == entityId) {
            restoreFirstPerson(client);
            localActiveEmoteLastTick = false;
        }
    }

    /**
     * Only clears the flag. The camera type is not changed here.
     */
    private static void restoreFirstPerson(Minecraft client) {
        returnToFirstPersonAfterEmote = false;
    }
}
