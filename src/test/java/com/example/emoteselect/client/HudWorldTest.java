/*
 * Checks the mod's HUD widgets, world effects and integrations by driving the client through
 * ticks, rendered frames and menu clicks, then reading back spawned particles, drawn texts,
 * preferences and files. Setup goes through inherited helpers such as server joins, setWidget,
 * click, texts, leave and rejoin. The mod's registered tick and HUD handlers do the reacting. Many
 * checks depend on the exact number of ticks run, since popups, counters and cosmetics are
 * measured in ticks.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.network.ChatRequestPayload;
import com.example.emoteselect.network.EmoteRequestPayload;

import dzwdz.chat_heads.ChatHeads;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RemoteClientConnection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

// The HUD, world and integration parts, run by the client's tick and HUD as the mod registers them.
class HudWorldTest extends ClientFixture {
    /**
     * Returns how many particles of one type a single client tick spawns. The level's particle
     * list is emptied first, so spawns from earlier ticks never add to the count.
     */
    long particles(ParticleOptions type) {
        mc.level.particles.clear();
        mc.tick();
        return mc.level.particles.stream().filter(spawn -> spawn.type() == type).count();
    }

    // Drags the scale slider under a menu's search field to its right end (3.0x)
    void slideToTheEnd(EmoteSelectScreen.Category category, String label) {
        // The slider is found from the scale label, 10 pixels above it, so the menu must be open
        // and laid out first. The drag ends on the screen's last column, right of the slider, so
        // the value lands at its top end whatever it was. Closing the screen afterwards lets the
        // following tick run with no menu open.
        mc.gui.setScreen(new EmoteSelectScreen(category));
        click(label, 0, -10);
        mc.gui.screen().mouseDragged(new MouseButtonEvent(GuiGraphicsExtractor.WIDTH - 1, 0, 0, 0), 300.0D, 0.0D);
        mc.gui.setScreen(null);
    }

    /**
     * Another player's heart cosmetic and the local player's arrow trail each spawn a fixed count
     * per tick, which the particle scale multiplies: 2 at 1.0x and 6 at 3.0x.
     */
    @Test
    void particleCosmeticsAndArrowTrail() {
        // Alice stands at x 30, so the position check below tells her hearts apart from anything
        // spawned around Steve.
        RemoteClientConnection alice = server.join("Alice", Level.OVERWORLD);
        alice.player.setPos(30.0D, 64.0D, 0.0D);
        // The emote reaches Steve's client only through the server. This tick delivers it, and
        // particles() then measures the next tick on its own.
        alice.send(new EmoteRequestPayload(EmoteType.PARTICLE_HEARTS.id(), ""));
        mc.tick();
        assertEquals(2, particles(ParticleTypes.HEART));
        // Every spawn lies within one block of Alice on the x axis, so the hearts follow the
        // emoting player.
        assertTrue(mc.level.particles.stream().allMatch(spawn -> Math.abs(spawn.x() - alice.player.getX()) < 1.0D));
        slideToTheEnd(EmoteSelectScreen.Category.PARTICLES, "Partikel 1.0x");
        assertEquals(6, particles(ParticleTypes.HEART));

        // The arrow belongs to Steve and moves 1.5 blocks per tick along +x. With no trail chosen
        // yet, it spawns no flames.
        AbstractArrow arrow = new AbstractArrow(mc.level, mc.player);
        arrow.setPos(20.0D, 70.0D, 0.0D);
        arrow.setDeltaMovement(new Vec3(1.5D, 0.0D, 0.0D));
        mc.level.addEntity(arrow);
        assertEquals(0, particles(ParticleTypes.FLAME));
        mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.ARROWTRAIL));
        assertTrue(texts().containsAll(List.of("Flammen", "Herzen", "Noten", "Schnee")), "all four cards");
        // Choosing the flame card selects the trail. The menu is closed before counting so the
        // tick runs in the world.
        click(EmoteType.PARTICLE_FLAMES.label());
        mc.gui.setScreen(null);
        assertEquals(2, particles(ParticleTypes.FLAME));
        slideToTheEnd(EmoteSelectScreen.Category.ARROWTRAIL, "Arrowtrail 1.0x");
        assertEquals(6, particles(ParticleTypes.FLAME));
        // All flames stay at a smaller x than the arrow, which flies towards +x, so the trail is
        // laid behind it.
        assertTrue(mc.level.particles.stream().filter(spawn -> spawn.type() == ParticleTypes.FLAME).allMatch(spawn -> spawn.x() < arrow.getX()));
        // Once the arrow sticks in the ground, its trail stops.
        arrow.setInGround(true);
        assertEquals(0, particles(ParticleTypes.FLAME));
        // A fresh arrow owned by Alice's client-side entity gets no flames either, so Steve's
        // chosen trail is not drawn for another player's arrow.
        mc.level.addEntity(new AbstractArrow(mc.level, mc.level.getEntity(alice.player.getId())));
        assertEquals(0, particles(ParticleTypes.FLAME));
    }

    /**
     * Chat messages show as a timed popup and are written per account to a JSON history. A history
     * file that fails to parse is moved aside rather than overwritten.
     */
    @Test
    void chatStorageAndPopup() throws IOException {
        RemoteClientConnection bob = server.join("Bob", Level.OVERWORLD);
        String bobUuid = bob.player.getUUID().toString();
        // One incoming message from Bob, carrying a screenshot name, and one outgoing message to
        // Bob make up the history checked after the rejoin.
        bob.send(new ChatRequestPayload("Steve", "Hallo Steve", "shot.png", 0L));
        EmoteSelectClient.sendChat("Bob", "Hallo Bob", false);
        mc.tick();
        assertTrue(texts().containsAll(List.of("Nachricht von Bob", "Hallo Steve", "Screenshot: shot.png")));
        // Counting the tick that delivered the message, the popup is still drawn after 99 ticks
        // and is gone after the 100th.
        for (int i = 0; i < 98; i++) {
            mc.tick();
        }
        assertTrue(texts().contains("Hallo Steve"));
        mc.tick();
        assertFalse(texts().contains("Hallo Steve"));

        // The same account plays again after a restart: the conversation is read back from the file
        UUID steve = mc.player.getUUID();
        // Leaving empties the history held in memory. The messages seen after rejoining with the
        // same account UUID can therefore only come from the file.
        leave();
        assertTrue(ChatStorage.messages(bobUuid).isEmpty());
        rejoin(steve);
        List<ChatStorage.Message> messages = ChatStorage.messages(bobUuid);
        // Messages keep the order they arrived in, and the incoming flag tells Bob's message apart
        // from Steve's reply.
        assertEquals(List.of("Hallo Steve", "Hallo Bob"), messages.stream().map(ChatStorage.Message::message).toList());
        assertTrue(messages.get(0).incoming() && !messages.get(1).incoming());
        assertEquals("shot.png", messages.get(0).screenshotName());
        // Looking the partner up by lower-case name yields the same list as looking it up by UUID.
        assertEquals(messages, ChatStorage.messages("bob"));

        // A history file that can't be read is kept beside the one the next message writes
        UUID other = UUID.randomUUID();
        // Each account's history lives under the game directory at
        // config/emoteselect-chat/<account UUID>.json. A fresh random UUID gives a new account,
        // whose file is written here before it joins.
        Path file = mc.gameDirectory.toPath().resolve("config").resolve("emoteselect-chat").resolve(other + ".json");
        // The JSON object is cut off inside its messages array, so parsing fails.
        String broken = "{\"" + bobUuid + "\": {\"partnerName\": \"Bob\", \"messages\": [";
        Files.writeString(file, broken);
        leave();
        rejoin(other);
        server.join("Bob", Level.OVERWORLD).send(new ChatRequestPayload("Steve", "Wieder da", "", 0L));
        mc.tick();
        // The unreadable text is kept unchanged in a .bak file next to the history. The history
        // itself starts over with only the new message.
        assertEquals(broken, Files.readString(file.resolveSibling(other + ".json.bak")));
        assertEquals(List.of("Wieder da"), ChatStorage.messages("Bob").stream().map(ChatStorage.Message::message).toList());
    }

    /**
     * HUD widgets read their values from the player, the targeted block or entity, the integrated
     * server, key states, the wall clock and recent clicks.
     */
    @Test
    void potionsInfoArmorKeystrokesTimerAndCps() throws InterruptedException {
        setWidget(UiWidget.POTIONS, true);
        setWidget(UiWidget.BLOCK_INFO, true);
        // Amplifier 1 is shown as the level "II", and 1200 ticks as "1m".
        mc.player.addEffect(new MobEffectInstance(MobEffects.SPEED, 1200, 1));
        BlockPos pos = new BlockPos(1, 64, 1);
        mc.level.setBlock(pos, Blocks.STONE.defaultBlockState());
        mc.hitResult = new BlockHitResult(pos);
        assertTrue(texts().containsAll(List.of("II", "1m", "Stein", "Minecraft")), texts().toString());
        // For a targeted entity, the info shows its name and its current over maximum health.
        mc.hitResult = new EntityHitResult(new LivingEntity(mc.level, "Kuh", 10.0F));
        assertTrue(texts().containsAll(List.of("Kuh", "Leben: 10.0 / 10.0")), texts().toString());
        AgeableMob calf = new AgeableMob(mc.level, "Kalb", 10.0F);
        calf.setAge(-24000);
        mc.hitResult = new EntityHitResult(calf);
        assertTrue(texts().contains("W\u00e4chst: unbekannt"), texts().toString()); // the client knows no baby's age
        // A server-side calf with the same UUID and age -24000 lets the HUD show the growth time.
        // 24000 ticks at 20 per second are 1200 seconds, drawn as 20:00.
        AgeableMob onServer = new AgeableMob(server.getLevel(Level.OVERWORLD), "Kalb", 10.0F);
        onServer.setUUID(calf.getUUID());
        onServer.setAge(-24000);
        onServer.level().addEntity(onServer);
        assertTrue(texts().contains("W\u00e4chst in 20:00"), texts().toString());

        ItemStack helmet = new ItemStack(Items.DIAMOND_HELMET, 1);
        // A diamond helmet holds 363 uses, so 63 damage leaves 300/363, and the undamaged boots
        // show 429/429. Neither is drawn until the ARMOR widget is on.
        helmet.setDamageValue(63);
        mc.player.setItemSlot(EquipmentSlot.HEAD, helmet);
        mc.player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.DIAMOND_BOOTS, 1));
        assertFalse(texts().contains("300/363"));
        setWidget(UiWidget.ARMOR, true);
        assertTrue(texts().containsAll(List.of("300/363", "429/429")));

        setWidget(UiWidget.KEYSTROKES, true);
        // Places the keystrokes widget at (100, 50) with scale 2.0. The expected text positions
        // below depend on these three values.
        EmoteSelectPreferences.setKeystrokesLayout(100, 50, 2.0F);
        mc.options.keyUp.press();
        List<GuiGraphicsExtractor.DrawnText> texts = mc.renderFrame().texts();
        // The held forward key draws its label in a fixed dark colour, while the idle A key uses
        // the widget's HUD colour.
        assertTrue(texts.contains(new GuiGraphicsExtractor.DrawnText("W", 164, 64, 0xFF05070D)));
        assertTrue(texts.contains(new GuiGraphicsExtractor.DrawnText("A", 116, 112, EmoteSelectPreferences.hudColor(UiWidget.KEYSTROKES.id()))));
        mc.options.keyUp.release();

        // 65 seconds are formatted as minutes and seconds, 01:05.
        EmoteSelectPreferences.setTimerDurationSeconds(65);
        EmoteSelectPreferences.startTimer();
        assertTrue(texts().contains("Timer: 01:05"));
        EmoteSelectPreferences.setTimerDurationSeconds(1);
        EmoteSelectPreferences.startTimer();
        // Waiting 1.1 seconds runs past the 1-second timer. No tick runs in between, yet the timer
        // text is gone and its end time is reset to 0.
        Thread.sleep(1100L);
        assertFalse(texts().stream().anyMatch(text -> text.startsWith("Timer")));
        assertEquals(0L, EmoteSelectPreferences.timerEndMillis());

        // Twenty ticks, one second, pass without clicks, so no earlier click is still counted.
        for (int i = 0; i < 20; i++) {
            mc.tick(); // a second without clicks
        }
        // Three clicks land on ticks 21, 23 and 25, each held for one tick.
        for (int i = 0; i < 3; i++) {
            mc.options.keyAttack.press();
            mc.tick();
            mc.options.keyAttack.release();
            mc.tick();
        }
        assertEquals(3, CpsCounter.cps());
        assertTrue(texts().contains("3 CPS"));
        // At tick 40 the first click, from tick 21, still counts. By tick 45 even the last one,
        // from tick 25, has dropped out, so a click counts for about twenty ticks.
        for (int i = 0; i < 14; i++) {
            mc.tick();
        }
        assertEquals(3, CpsCounter.cps());
        for (int i = 0; i < 5; i++) {
            mc.tick();
        }
        assertEquals(0, CpsCounter.cps());
    }

    /**
     * A death places a waypoint scoped to the current world, and coming back close to it removes
     * it.
     */
    @Test
    void deathWaypointsComeAndGo() {
        mc.player.setPos(100.0D, 64.0D, 100.0D);
        mc.player.setHealth(0.0F);
        mc.tick();
        mc.tick();
        assertEquals(List.of(new EmoteSelectPreferences.Waypoint("Todespunkt", 0xFFFF5555, "minecraft:overworld", 100, 64, 100, true,
                EmoteSelectPreferences.worldScope())), EmoteSelectPreferences.waypoints());
        // Another singleplayer world of the same account has its own waypoints
        UUID steve = mc.player.getUUID();
        // Rejoining the same account on a server with another world name shows that world's own,
        // empty list. Returning to "Testwelt" brings the death point back.
        leave();
        server = new MinecraftServer("Zweitwelt");
        rejoin(steve);
        assertTrue(EmoteSelectPreferences.waypoints().isEmpty());
        leave();
        server = new MinecraftServer("Testwelt");
        rejoin(steve);
        mc.player.setHealth(20.0F);
        // At 11 blocks from the death point, the waypoint stays. At (105, 66, 100), about 5.4
        // blocks away, it is removed.
        mc.player.setPos(111.0D, 64.0D, 100.0D);
        mc.tick();
        assertEquals(1, EmoteSelectPreferences.waypoints().size());
        mc.player.setPos(105.0D, 66.0D, 100.0D);
        mc.tick();
        assertTrue(EmoteSelectPreferences.waypoints().isEmpty());
    }

    /**
     * Firefly particles per tick scale with the visual quality and stop when visual effects as a
     * whole are off.
     */
    @Test
    void visualEffectsFollowQuality() {
        assertEquals(0, particles(ParticleTypes.FIREFLY));
        // Switching fireflies on leaves the quality at MEDIUM, giving 2 per tick. The next quality
        // step doubles that to 4.
        EmoteSelectPreferences.toggleVisualEffect(VisualEffect.FIREFLIES);
        assertEquals(VisualQuality.MEDIUM, EmoteSelectPreferences.visualQuality());
        assertEquals(2, particles(ParticleTypes.FIREFLY));
        EmoteSelectPreferences.cycleVisualQuality();
        assertEquals(4, particles(ParticleTypes.FIREFLY));
        EmoteSelectPreferences.toggleVisualsEnabled();
        assertEquals(0, particles(ParticleTypes.FIREFLY));
    }

    /**
     * Turning the widget on or off selects or unselects its built-in resource pack, and each
     * change reloads resources once.
     */
    @Test
    void builtinPacksFollowTheirWidgets() {
        String pack = "emoteselect/" + UiWidget.RECOVERED_RESOURCEPACK.id();
        assertTrue(mc.getResourcePackRepository().getAvailableIds().containsAll(List.of(pack,
                "emoteselect/visual_tool_durability", "emoteselect/kupfertool_oxidierung")));
        // Switching the widget off first gives a known starting state and a reload count to
        // compare against.
        setWidget(UiWidget.RECOVERED_RESOURCEPACK, false);
        mc.tick();
        int reloads = mc.resourceReloads;
        setWidget(UiWidget.RECOVERED_RESOURCEPACK, true);
        mc.tick();
        mc.tick();
        assertTrue(mc.getResourcePackRepository().getSelectedIds().contains(pack));
        assertEquals(reloads + 1, mc.resourceReloads);
        setWidget(UiWidget.RECOVERED_RESOURCEPACK, false);
        mc.tick();
        assertFalse(mc.getResourcePackRepository().getSelectedIds().contains(pack));
        assertEquals(reloads + 2, mc.resourceReloads);
    }

    @Test
    void chatHeadsSwitch() {
        // The chat heads widget starts on, and its switch reaches the ChatHeads flag on the next
        // tick.
        assertTrue(EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.CHAT_HEADS.id()));
        setWidget(UiWidget.CHAT_HEADS, false);
        mc.tick();
        assertFalse(ChatHeads.enabled);
        setWidget(UiWidget.CHAT_HEADS, true);
        mc.tick();
        assertTrue(ChatHeads.enabled);
    }
}
