/*
 * Drives the mod's menus and client entrypoint through key presses, clicks, typing and rendered
 * frames. Steve's client is joined to the test server, and other players join through other().
 * Assertions read the open screen, drawn texts and pixels, preferences, the saved player JSON,
 * chat lines and the payloads each other connection received. Many steps depend on exact tick
 * counts and on the pixel offsets passed to click().
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.network.ChatEventPayload;
import com.example.emoteselect.network.ChatRequestPayload;
import com.example.emoteselect.network.EmoteBridgeSyncPayload;
import com.example.emoteselect.network.EmoteSyncPayload;
import com.example.emoteselect.network.FriendEventPayload;
import com.example.emoteselect.network.FriendRequestPayload;
import com.example.emoteselect.network.LocationEventPayload;
import com.example.emoteselect.network.LocationRequestPayload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.RemoteClientConnection;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.stats.Stats;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

// The menus and the client entrypoint, with Steve's client joined to the stand-in server.
class MenusTest extends ClientFixture {
    /**
     * Joined players register these four payload types. The server can then deliver the sync,
     * friend, location and chat events sent by Steve's client, and received(...) can read them
     * back.
     */
    static final CustomPacketPayload.Type<?>[] CLIENT = {EmoteSyncPayload.TYPE, FriendEventPayload.TYPE, LocationEventPayload.TYPE, ChatEventPayload.TYPE};
    /**
     * Holds the label of every emote, used to tell emote cards apart from other drawn text.
     */
    static final Set<String> EMOTE_LABELS = Set.copyOf(Arrays.stream(EmoteType.values()).map(EmoteType::label).toList());

    /**
     * The tick after the join lets Steve's client learn of the new player before the test goes on.
     */
    RemoteClientConnection other(String name) {
        RemoteClientConnection other = server.join(name, Level.OVERWORLD, CLIENT);
        mc.tick();
        return other;
    }

    /**
     * Looks up a key binding by its translation key, failing the test if none is registered. The
     * key is held for exactly one tick, so the client's tick handler sees one press.
     */
    void press(String name) {
        KeyMapping key = mc.options.keyMappings.stream().filter(mapping -> mapping.getName().equals(name)).findFirst().orElseThrow();
        key.press();
        mc.tick();
        key.release();
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            mc.tick();
        }
    }

    /**
     * Draws a new frame and returns the first text starting with the given prefix. When none
     * matches, it fails with every drawn text listed.
     */
    DrawnText find(String start) {
        return mc.renderFrame().texts().stream().filter(text -> text.text().startsWith(start)).findFirst().orElseThrow(() -> new AssertionError(start + " not in " + texts()));
    }

    /**
     * Sends the key, with no scancode or modifiers, straight to the open screen instead of through
     * key bindings.
     */
    void key(int key) {
        mc.gui.screen().keyPressed(new KeyEvent(key, 0, 0));
    }

    /**
     * Returns emote labels in the order they were drawn, which is the order of the cards on the
     * current page.
     */
    List<String> cards() {
        return texts().stream().filter(EMOTE_LABELS::contains).toList();
    }

    // The UI settings list is paged: turn to the page that shows the widget
    void uiSettingsRow(String label) {
        mc.gui.setScreen(new UiSettingsScreen());
        // Clicks the ">" page button until the label is drawn.
        while (!texts().contains(label)) {
            click(">");
        }
    }

    JsonObject saved() throws IOException {
        // Player preferences are saved outside the game directory, under the user's home in
        // .emoteselect/players/<player UUID>.json.
        Path file = Path.of(System.getProperty("user.home"), ".emoteselect", "players", mc.player.getUUID() + ".json");
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    MutableComponent chatLine(String start) {
        // Reduces to the last matching line, so the newest message wins when several start alike.
        return (MutableComponent) mc.gui.hud.getChat().messages().stream().filter(line -> line.getString().startsWith(start)).reduce((a, b) -> b).orElseThrow();
    }

    ActiveEmote playing(int entityId) {
        // Returns the emote the entity plays at the current game time, or null when none.
        return ClientEmoteState.get(entityId, mc.level.getGameTime());
    }

    /**
     * The open key leads to the hub, whose buttons lead to each category, the UI settings and the
     * timer. Its toggles flip visual settings in place.
     */
    @Test
    void hubOnKeyBLeadsToEveryMenu() {
        press("key.emoteselect.open");
        assertInstanceOf(EmoteSelectHubScreen.class, mc.gui.screen());
        for (EmoteSelectScreen.Category category : EmoteSelectScreen.Category.values()) {
            String key = "category." + category.name().toLowerCase() + ".";
            mc.gui.setScreen(new EmoteSelectHubScreen());
            click(ClientTranslations.get(key + "title"));
            // The chat category opens the friend chat screen. Every other category opens the emote
            // menu, which shows that category's subtitle.
            assertEquals(category == EmoteSelectScreen.Category.CHAT ? FriendChatScreen.class : EmoteSelectScreen.class, mc.gui.screen().getClass());
            assertTrue(texts().contains(ClientTranslations.get(key + "subtitle")), key);
        }
        mc.gui.setScreen(new EmoteSelectHubScreen());
        click("UI-Einstellungen");
        assertInstanceOf(UiSettingsScreen.class, mc.gui.screen());
        mc.gui.setScreen(new EmoteSelectHubScreen());
        click("Timer");
        assertInstanceOf(TimerDurationScreen.class, mc.gui.screen());
        // One added minute gives 360 seconds, so the duration was 300 before. The end time lies
        // more than 350 seconds ahead.
        click("+1 min");
        click("Starten");
        assertEquals(360, EmoteSelectPreferences.timerDurationSeconds());
        assertTrue(EmoteSelectPreferences.timerEndMillis() > System.currentTimeMillis() + 350_000L);

        mc.gui.setScreen(new EmoteSelectHubScreen());
        // Each toggle advances one step and relabels itself: effects go from on to off, quality
        // from medium to high, and fireflies from off to on.
        click("Effekte: AN");
        click("Qualitaet: Mittel");
        click(VisualEffect.FIREFLIES.label() + ": AUS");
        assertFalse(EmoteSelectPreferences.visualsEnabled());
        assertEquals(VisualQuality.HIGH, EmoteSelectPreferences.visualQuality());
        assertTrue(EmoteSelectPreferences.isVisualEffectSelected(VisualEffect.FIREFLIES));
        assertTrue(texts().containsAll(List.of("Effekte: AUS", "Qualitaet: Hoch", VisualEffect.FIREFLIES.label() + ": AN")));
    }

    /**
     * The emote menu lists non-cosmetic emotes alphabetically, four to a page, with search and
     * favourites. Playing an emote closes the menu and syncs it to other players.
     */
    @Test
    void emoteMenuOnKeyR() {
        RemoteClientConnection bob = other("Bob");
        press("key.emoteselect.open_emotes");
        assertInstanceOf(EmoteSelectScreen.class, mc.gui.screen());
        List<String> sorted = Arrays.stream(EmoteType.values()).filter(emote -> !ClientEmoteState.isCosmetic(emote)).map(EmoteType::label).sorted().toList();
        // The first page holds the first four labels of the sorted list. "v" moves the start to
        // the fifth label, and "^" moves it back.
        assertEquals(sorted.subList(0, 4), cards());
        click("v");
        assertEquals(sorted.get(4), cards().get(0));
        click("^");
        assertEquals(sorted.get(0), cards().get(0));
        click(ClientTranslations.get("category.cosmetics.title"));
        // The cosmetics tab draws only cosmetic cards.
        assertTrue(Arrays.stream(EmoteType.values()).filter(ClientEmoteState::isCosmetic).map(EmoteType::label).toList().containsAll(cards()));
        // Opening the menu again brings back the emote list, where the search finds Winken.
        press("key.emoteselect.open_emotes");

        click(ClientTranslations.get("common.search"));
        type("winken");
        assertEquals(List.of("Winken"), cards());
        click("Winken", 59, 2); // its star
        press("key.emoteselect.open_emotes");
        // Once starred, Winken leads the list even with no search.
        assertEquals("Winken", cards().get(0));

        click("Winken");
        assertNull(mc.gui.screen());
        // Playing an emote switches the camera to third person behind the player and starts the
        // emote locally.
        assertEquals(CameraType.THIRD_PERSON_BACK, mc.options.getCameraType());
        assertEquals(EmoteType.WINKEN, playing(mc.player.getId()).type());
        // Bob receives one sync carrying Steve's server-side entity id and the emote id.
        assertEquals(List.of(new EmoteSyncPayload(me.getId(), "winken")), bob.received(EmoteSyncPayload.class));

        // Friends only, with no friends yet: Bob sees nothing
        press("key.emoteselect.open_emotes");
        // After the visibility button is clicked, playing again sends Bob nothing new.
        click("ALL");
        click("Winken");
        assertEquals(1, bob.received(EmoteSyncPayload.class).size());

        // A page cut short by a section header: the next one starts at the first card not shown
        mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.NAMETAG));
        // Searching "i" gives three pages, and the first ends early at a section header.
        click(ClientTranslations.get("common.search"));
        type("i");
        click("1/3", 6, 27); // the down arrow under the page number (Steve's nametag preview has a "v" too)
        // The card switched on from page two is the blink nametag, which is the card the shortened
        // first page did not show.
        click("AUS");
        assertEquals(Set.of(EmoteType.NAMETAG_BLINK), EmoteSelectPreferences.enabledCosmetics());
    }

    @Test
    void cosmeticsSavedAndRestoredOneByOne() throws IOException {
        mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.COSMETICS));
        click(ClientTranslations.get("common.search"));
        type("fluegel");
        // Picking a second wing replaces the first: lava wings are off, angel wings are on, and
        // only angel wings are saved.
        click("Lava-Fluegel");
        click("Engelsfluegel");
        long time = mc.level.getGameTime();
        assertNull(ClientEmoteState.getCosmetic(mc.player.getId(), EmoteType.LAVA_WINGS, time));
        assertTrue(ClientEmoteState.isRealCosmeticActive(mc.player.getId(), EmoteType.ENGEL_FLUEGEL, time));
        assertEquals("[\"engel_fluegel\"]", saved().get("enabledCosmetics").toString());

        mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.COSMETICS));
        click(ClientTranslations.get("common.search"));
        type("pet");
        // In the same way, the rabbit pet replaces the slime pet.
        click("Slime-Pet");
        click("Kaninchen-Pet");
        assertNull(ClientEmoteState.getCosmetic(mc.player.getId(), EmoteType.SLIME_PET, time));
        // The turtle pet first asks which shoulder to use. Picking the right one returns to the
        // menu and stores the choice, and the turtle is saved beside the rabbit.
        click("Schildkroeten-Pet");
        assertInstanceOf(TurtleShoulderScreen.class, mc.gui.screen());
        click("Rechte Schulter");
        assertInstanceOf(EmoteSelectScreen.class, mc.gui.screen());
        assertTrue(EmoteSelectPreferences.isTurtlePetRightShoulder());

        // After a rejoin, the saved cosmetics return one at a time. At cumulative ticks 20, 21,
        // 24, 25, 28 and 29, the counts worn are 0, 1, 1, 2, 2 and 3, so the first appears on tick
        // 21 and each next one four ticks later.
        UUID account = mc.player.getUUID();
        leave();
        rejoin(account);
        List<EmoteType> saved = List.of(EmoteType.ENGEL_FLUEGEL, EmoteType.KANINCHEN_PET, EmoteType.SCHILDKROETEN_PET);
        int[] wornAfter = {20, 1, 3, 1, 3, 1};
        int[] expected = {0, 1, 1, 2, 2, 3};
        for (int step = 0; step < wornAfter.length; step++) {
            ticks(wornAfter[step]);
            assertEquals(expected[step], saved.stream().filter(emote -> ClientEmoteState.isRealCosmeticActive(mc.player.getId(), emote, mc.level.getGameTime())).count());
        }
    }

    @Test
    void afkEmoteAfterTwoIdleMinutes() {
        mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.AFK));
        click(ClientTranslations.get("common.search"));
        type("sitzen");
        click("Sitzen");
        assertEquals(EmoteType.SIT, EmoteSelectPreferences.afkEmote());
        mc.gui.setScreen(null);
        // Enables the AFK timer widget, which draws the countdown.
        EmoteSelectPreferences.toggleUiWidget(UiWidget.AFK_TIMER.id());

        ticks(100);
        // 100 ticks are 5 seconds, leaving 1:55 of the two minutes.
        assertTrue(texts().contains("AFK in: 1:55"), texts().toString());
        // After 2399 idle ticks nothing plays. Tick 2400, which is 120 seconds at 20 per second,
        // starts the chosen emote.
        ticks(2299);
        assertNull(playing(mc.player.getId()));
        mc.tick();
        assertEquals(EmoteType.SIT, playing(mc.player.getId()).type());
        // A movement key ends the AFK emote on the next tick.
        mc.options.keyUp.press();
        mc.tick();
        mc.options.keyUp.release();
        assertNull(playing(mc.player.getId()));
    }

    @Test
    void j14j15FriendsAndCoordinates() {
        RemoteClientConnection bob = other("Bob");
        RemoteClientConnection carol = other("Carol");
        RemoteClientConnection dave = other("Dave");
        mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
        // "+" opens the name field, and Enter sends the request, so Bob gets an "incoming" event
        // naming Steve.
        click("+");
        type("Bob");
        key(GLFW.GLFW_KEY_ENTER);
        assertEquals(List.of(new FriendEventPayload("incoming", "Steve")), bob.received(FriendEventPayload.class));

        // Incoming requests: as cards (Bob accepted, Carol declined), by the chat line's click, by the client command
        for (RemoteClientConnection requester : List.of(bob, carol, dave)) {
            requester.send(new FriendRequestPayload("request", "Steve"));
        }
        mc.tick();
        // Clicking Bob's card accepts. The click 66 pixels right of Carol's name declines.
        click("Bob");
        click("Carol", 66, 1);
        // Dave's chat line carries a run-command click event. Its command is sent without the
        // leading slash.
        ClickEvent accept = ((MutableComponent) chatLine("Dave").getSiblings().get(0)).getStyle().clickEvent();
        mc.getConnection().sendCommand(((ClickEvent.RunCommand) accept).command().substring(1));
        // Carol asks again and is declined through the client command, so she receives two
        // "declined" events.
        carol.send(new FriendRequestPayload("request", "Steve"));
        mc.tick();
        mc.getConnection().sendCommand("emoteselect_friend decline Carol");
        // Friends are stored in lower case.
        assertEquals(Set.of("bob", "dave"), EmoteSelectPreferences.friends());
        assertTrue(EmoteSelectClient.incomingFriendRequests().isEmpty());
        assertTrue(bob.received(FriendEventPayload.class).contains(new FriendEventPayload("accepted", "Steve")));
        assertTrue(dave.received(FriendEventPayload.class).contains(new FriendEventPayload("accepted", "Steve")));
        assertEquals(2, carol.received(FriendEventPayload.class).stream().filter(event -> event.action().equals("declined")).count());
        // With Dave gone, the friends menu shows Bob online and Dave's last-seen text cut to the
        // card's width.
        server.leave(dave.player);
        mc.tick();
        mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
        assertTrue(texts().containsAll(List.of("Online", "zule...")), texts().toString()); // Dave: "zuletzt jetzt", cut to the card

        // Coordinates: asked from the friend's screen, shared back, shown in chat (copy button), on the card and the screen
        mc.gui.setScreen(new FriendActionScreen("bob"));
        // Asking sends Bob an "incoming" location event with an empty position.
        click("Koordinaten anfragen");
        assertEquals(List.of(new LocationEventPayload("incoming", "Steve", "")), bob.received(LocationEventPayload.class));
        bob.send(new LocationRequestPayload("accept", "Steve", "5 64 7"));
        mc.tick();
        // The shared position arrives as a chat line whose button copies it to the clipboard. It
        // is also shown on the action screen and the friend card.
        assertEquals(new ClickEvent.CopyToClipboard("5 64 7"), ((MutableComponent) chatLine("Bob").getSiblings().get(0)).getStyle().clickEvent());
        assertTrue(texts().contains("Position: 5 64 7"));
        mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
        assertTrue(texts().contains("5 64 7"));

        // Bob asks: accepted with the own block position, then declined
        mc.player.setPos(12.5, 70.0, -4.5);
        // Clears Bob's earlier packets so only the two replies below are compared.
        bob.received.clear();
        bob.send(new LocationRequestPayload("request", "Steve", ""));
        mc.tick();
        // Clicking the card accepts and the offset click declines, as with friend requests. The
        // accepted reply sends block coordinates: 12.5 and -4.5 round down to 12 and -5.
        click("Bob");
        bob.send(new LocationRequestPayload("request", "Steve", ""));
        mc.tick();
        click("Bob", 66, 1);
        assertEquals(List.of(new LocationEventPayload("accepted", "Steve", "12 70 -5"), new LocationEventPayload("declined", "Steve", "")),
                bob.received(LocationEventPayload.class));
    }

    @Test
    void friendChat() throws IOException {
        RemoteClientConnection bob = other("Bob");
        EmoteSelectPreferences.addFriend("Bob");
        // Two screenshots are created, the second modified a minute later. With pictures switched
        // on, the newest, neu.png, is attached.
        Path screenshots = Files.createDirectories(mc.gameDirectory.toPath().resolve("screenshots"));
        Files.setLastModifiedTime(Files.write(screenshots.resolve("alt.png"), new byte[0]), FileTime.fromMillis(System.currentTimeMillis()));
        Files.setLastModifiedTime(Files.write(screenshots.resolve("neu.png"), new byte[0]), FileTime.fromMillis(System.currentTimeMillis() + 60_000L));

        mc.gui.setScreen(new FriendChatScreen());
        type("Hallo");
        click("Bild: AUS");
        key(GLFW.GLFW_KEY_ENTER);
        ChatEventPayload sent = bob.received(ChatEventPayload.class).get(0);
        // Bob's payload names Steve as sender and is marked "incoming", the direction from Bob's
        // side.
        assertEquals(List.of("Steve", "Hallo", "neu.png", "incoming"), List.of(sent.senderName(), sent.message(), sent.screenshotName(), sent.direction()));
        bob.send(new ChatRequestPayload("Steve", "Hi Steve", "", 0L));
        mc.tick();
        // The chat screen lists both messages, with Steve's showing the picture's name.
        assertTrue(texts().containsAll(List.of("Steve: Hallo [Bild: neu.png]", "Bob: Hi Steve")), texts().toString());
        mc.gui.setScreen(null);
        // With the chat screen closed, the reply still shows as the popup.
        assertTrue(texts().contains("Hi Steve"), texts().toString());
    }

    @Test
    void j17j19HudTextWidgetsAndTheirSettings() throws IOException {
        uiSettingsRow("FPS");
        // A click 123 pixels right of a row's label switches the widget on. FPS and coordinates
        // then stack at x 10, 14 pixels apart.
        click("FPS", 123, 0);
        click(UiWidget.COORDS.label(), 123, 0);
        mc.gui.setScreen(null);
        assertEquals(List.of(10, 9), List.of(find("FPS: ").x(), find("FPS: ").y()));
        assertEquals(List.of(10, 23), List.of(find("XYZ: ").x(), find("XYZ: ").y()));

        uiSettingsRow("FPS");
        // A click 163 pixels right of the label opens the widget's settings screen instead.
        click("FPS", 163, 0);
        assertInstanceOf(HudWidgetSettingsScreen.class, mc.gui.screen());
        // Moves the default position away from the top left, after which the FPS text starts right
        // of x 400.
        click("Standard: Links oben");
        click("Farbe w\u00e4hlen");
        click("FPS Farbe", 128, 17); // top of the hue bar: red
        click("FPS Farbe", 118, 17); // full saturation and brightness
        // Applying the colour returns to the settings screen, and the FPS text is then drawn in
        // the chosen red.
        click("Uebernehmen");
        assertInstanceOf(HudWidgetSettingsScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
        assertTrue(find("FPS: ").x() > 400);
        assertEquals(0xFFFF0000, find("FPS: ").color());

        mc.gui.setScreen(new HudWidgetPositionScreen(UiWidget.FPS));
        int textX = find("FPS: ").x();
        int textY = find("FPS: ").y();
        assertTrue(textX > 400); // the preview starts where the widget stands
        // Grabs the text at its drawn spot, drags it to (104, 53) and scrolls up five steps. E
        // then leads back to the settings screen.
        mc.gui.screen().mouseClicked(new MouseButtonEvent(textX, textY, 0, 0), false);
        mc.gui.screen().mouseDragged(new MouseButtonEvent(104, 53, 0, 0), 104 - textX, 53 - textY);
        mc.gui.screen().mouseScrolled(104, 53, 0, 5);
        key(GLFW.GLFW_KEY_E);
        assertInstanceOf(HudWidgetSettingsScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
        // The text is drawn at (106, 55), while the layout saved for it holds (100, 50) with scale
        // 1.5.
        assertEquals(List.of(106, 55), List.of(find("FPS: ").x(), find("FPS: ").y()));
        // A pixel inside the widget's area must change once the background leaves transparent
        // mode.
        int transparent = mc.renderFrame().image().getRGB(101, 51);
        mc.gui.setScreen(new HudWidgetSettingsScreen(UiWidget.FPS));
        click("Hintergrund: Durchsichtig");
        mc.gui.setScreen(null);
        assertNotEquals(transparent, mc.renderFrame().image().getRGB(101, 51));
        JsonObject saved = saved();
        assertEquals(0xFFFF0000, saved.getAsJsonObject("hudCustomColors").get("fps").getAsInt());
        assertEquals("{\"x\":100,\"y\":50,\"scale\":1.5}", saved.getAsJsonObject("hudLayouts").get("fps").toString());

        // The clock follows the time of day, which sleeping or a command moves on
        setWidget(UiWidget.GAME_TIME, true);
        // Day time 18000 is 18 hours after the 06:00 that day time 0 stands for, so the clock
        // reads 00:00.
        mc.level.getLevelData().setDayTime(18000L);
        assertTrue(texts().contains("Spielzeit: 00:00"), texts().toString());
    }

    @Test
    void locatorBarSettings() {
        uiSettingsRow(UiWidget.LOCATOR_BAR.label());
        click(UiWidget.LOCATOR_BAR.label(), 163, 0);
        assertInstanceOf(LocatorBarSettingsScreen.class, mc.gui.screen());
        // The mode button shows the current mode and advances it to next(). The on/off button
        // flips the widget.
        EmoteSelectPreferences.LocatorBarMode mode = EmoteSelectPreferences.locatorBarMode();
        click("Anzeige: " + mode.label());
        assertEquals(mode.next(), EmoteSelectPreferences.locatorBarMode());
        boolean on = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.LOCATOR_BAR.id());
        click(on ? "Locatorbar: AN" : "Locatorbar: AUS");
        assertNotEquals(on, EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.LOCATOR_BAR.id()));

        // Switches to free positioning, and the next frame places the bar at the top centre.
        click("Pos frei");
        mc.renderFrame(); // centres the bar at the top
        mc.gui.screen().mouseClicked(new MouseButtonEvent(140, 10, 0, 0), false);
        // The mouse moves by (-90, 90) from a point on the bar. The corner saved below is (43,
        // 95).
        mc.gui.screen().mouseDragged(new MouseButtonEvent(50, 100, 0, 0), -90, 90);
        mc.renderFrame(); // the bar stays where it was dragged
        key(GLFW.GLFW_KEY_E);
        assertInstanceOf(LocatorBarSettingsScreen.class, mc.gui.screen());
        assertEquals(List.of(43, 95), List.of(EmoteSelectPreferences.hudX(UiWidget.LOCATOR_BAR.id(), -1), EmoteSelectPreferences.hudY(UiWidget.LOCATOR_BAR.id(), -1)));
    }

    @Test
    void statisticsRequestedEveryTenSeconds() throws InterruptedException {
        EmoteSelectPreferences.toggleUiWidget(UiWidget.DEATHS.id());
        // The death count changes only on the server, so the HUD still shows the 0 fetched when
        // Steve joined.
        me.getStats().setValue(Stats.CUSTOM.get(Stats.DEATHS), 3);
        mc.tick();
        assertTrue(texts().contains("Tode: 0"), texts().toString()); // asked when Steve joined
        // After ten seconds, the next tick asks again and the HUD shows 3.
        Thread.sleep(10_000L);
        mc.tick();
        assertTrue(texts().contains("Tode: 3"), texts().toString());
    }

    @Test
    void themeAndFontChangeHowSettingsDraw() {
        mc.gui.setScreen(new HudWidgetSettingsScreen(UiWidget.FPS));
        // Captures a frame with the starting theme and font, for comparison.
        GuiGraphicsExtractor before = mc.renderFrame();
        mc.gui.setScreen(new EmoteSelectHubScreen());
        // Each button advances to the next choice: the theme goes from dark to ocean, and the font
        // moves twice, from normal past shadow.
        click("Theme: " + MenuTheme.DARK.label());
        click("Schrift: " + MenuFont.NORMAL.label());
        click("Schrift: " + MenuFont.SHADOW.label());
        mc.gui.setScreen(new HudWidgetSettingsScreen(UiWidget.FPS));
        GuiGraphicsExtractor after = mc.renderFrame();
        // The panel's left edge is the theme's accent; bold draws the title twice
        assertEquals(List.of(MenuTheme.DARK.accent(), MenuTheme.OCEAN.accent()), List.of(before.image().getRGB(121, 134), after.image().getRGB(121, 134)));
        assertEquals(List.of(1L, 2L), List.of(before, after).stream().map(frame -> frame.texts().stream().filter(text -> text.text().equals("FPS")).count()).toList());
    }

    @Test
    void bridgeSyncsPlayOnOtherPlayersOnly() {
        RemoteClientConnection bob = other("Bob");
        // Bridge syncs carry a player UUID and an emote id. A "stop:" prefix ends the emote, and a
        // sync naming Steve himself is ignored.
        ServerPlayNetworking.send(me, new EmoteBridgeSyncPayload(bob.player.getUUID(), "winken"));
        mc.tick();
        assertEquals(EmoteType.WINKEN, playing(bob.player.getId()).type());
        ServerPlayNetworking.send(me, new EmoteBridgeSyncPayload(bob.player.getUUID(), "stop:winken"));
        mc.tick();
        assertNull(playing(bob.player.getId()));
        ServerPlayNetworking.send(me, new EmoteBridgeSyncPayload(me.getUUID(), "winken"));
        mc.tick();
        assertNull(playing(mc.player.getId()));
    }
}
