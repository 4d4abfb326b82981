/*
 * Checks, end to end, how the client features reach what the game draws and how it handles input,
 * using the `mc` client and `server` inherited from `ClientFixture`. Each test sets up world or
 * screen state and advances time with `mc.tick()` or level ticks only. It then checks what one
 * `LevelRenderer` pass submits, filtered by kind ("model", "outline", "text"), or the blits and
 * texts of a HUD frame. All positions and distances asserted here assume the player stands at (0,
 * 64, 0), which is set before every test.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.network.EmoteRequestPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.contextualbar.LocatorBar;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RemoteClientConnection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

// What the four mixins do, as the stand-in host applies them.
class MixinJobsTest extends ClientFixture {
    /**
     * The outline, waypoint and locator-bar numbers below are all computed from this spawn point,
     * so it must be reset in case an earlier test moved the player.
     */
    @BeforeEach
    void atSpawn() {
        mc.player.setPos(0.0, 64.0, 0.0);
    }

    /**
     * Renders a whole level frame into a fresh collector on every call, so two calls a moment
     * apart can differ, as the rainbow outline check relies on.
     */
    List<SubmitNodeCollector.Submission> world(String kind) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        new LevelRenderer(mc).renderLevel(collector);
        return collector.submissions().stream().filter(submission -> submission.kind().equals(kind)).toList();
    }

    /**
     * Advances only the level clock, not `mc.tick()`, so emote timings move on without any client
     * input or network handling.
     */
    void ticks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.level.tick();
        }
    }

    /**
     * The rest pose (`zRot` 0, arm x -5) is checked before any emote so that later values can be
     * seen to come from the emote and to return afterwards.
     */
    @Test
    void emotePoseOnThePlayerModel() {
        PlayerModel model = new PlayerModel();
        AvatarRenderState state = new AvatarRenderState();
        state.id = mc.player.getId();
        model.setupAnim(state);
        assertEquals(0.0F, model.rightArm.zRot);
        assertEquals(-5.0F, model.rightArm.x);

        ClientEmoteState.play(state.id, EmoteType.T_POSE, mc.level.getGameTime());
        ticks(2);
        model.setupAnim(state);
        // After 2 of the ticks the T-pose is still easing in, so the arm lies strictly between
        // rest and π/2; 3 more ticks reach the full angle.
        assertTrue(model.rightArm.zRot > 0.0F && model.rightArm.zRot < Math.PI / 2);
        ticks(3);
        model.setupAnim(state);
        assertEquals(Math.PI / 2, model.rightArm.zRot, 1e-5);
        assertEquals(-Math.PI / 2, model.leftArm.zRot, 1e-5);
        ticks(100);
        assertNotNull(ClientEmoteState.get(state.id, mc.level.getGameTime()), "T-Pose holds");

        ClientEmoteState.play(state.id, EmoteType.SIT, mc.level.getGameTime());
        ticks(10);
        model.setupAnim(state);
        // SIT leans the body and bends the legs to fixed angles once its 10 ticks have passed; the
        // tolerance of 1e-4 matches the four decimals given.
        assertEquals(-0.5672F, model.body.xRot, 1e-4);
        assertEquals(-1.5250F, model.rightLeg.xRot, 1e-4);

        ClientEmoteState.play(state.id, EmoteType.WINKEN, mc.level.getGameTime());
        ticks(6);
        model.setupAnim(state);
        assertEquals(Math.toRadians(150), model.rightArm.zRot, 1e-4);

        ClientEmoteState.play(state.id, EmoteType.HANDY, mc.level.getGameTime());
        ticks(20);
        model.setupAnim(state);
        assertEquals(Math.toRadians(-59.3147), model.rightArm.xRot, 1e-4);
        // HANDY has now run 20 + 136 = 156 ticks, i.e. 7.8 s at 20 ticks per second, just past its
        // 7.75 s (155 ticks).
        ticks(136);
        assertNull(ClientEmoteState.get(state.id, mc.level.getGameTime()), "HANDY ended after 7.75 s");
        // Once the emote has ended, `setupAnim` puts the arm back to 0 instead of leaving the last
        // pose in place.
        model.setupAnim(state);
        assertEquals(0.0F, model.rightArm.xRot, 1e-6);

        // Another player's emote reaches the player model the world draws
        RemoteClientConnection alice = server.join("Alice", Level.OVERWORLD);
        mc.tick();
        // The request goes from Alice's connection through the server, and the result is seen in
        // the model this client's world renders under her name.
        alice.send(new EmoteRequestPayload(EmoteType.T_POSE.id(), ""));
        mc.tick();
        ticks(4);
        // The rotation is printed as "x y z" with two decimals, so 1.57 is π/2 on z: her right arm
        // fully raised.
        assertTrue(world("model").stream().anyMatch(model2 -> model2.what().startsWith("player Alice")
                && model2.what().contains("rightArm(0.00 0.00 1.57)")));
    }

    @Test
    void localEmoteStopsOnMoveAttackOrDamage() {
        // Each activity is run against a fresh WINKEN: pressing forward, pressing attack, or a
        // health drop from 20 to 15, and each must end the emote within one client tick.
        for (Runnable activity : List.<Runnable>of(mc.options.keyUp::press, mc.options.keyAttack::press, () -> mc.player.setHealth(15.0F))) {
            EmoteSelectClient.send(EmoteType.WINKEN);
            mc.tick();
            assertEquals(EmoteType.WINKEN, ClientEmoteState.get(mc.player.getId(), mc.level.getGameTime()).type());
            activity.run();
            mc.tick();
            // The keys are released inside the loop so that the next round starts with no movement
            // or attack held.
            mc.options.keyUp.release();
            mc.options.keyAttack.release();
            assertNull(ClientEmoteState.get(mc.player.getId(), mc.level.getGameTime()));
        }
        // Damage taken while no emote plays does not stop the next one
        mc.player.setHealth(10.0F);
        // This tick takes in the drop from 15 to 10 before the emote starts, so only damage taken
        // during an emote stops it.
        mc.tick();
        EmoteSelectClient.send(EmoteType.KLATSCHEN);
        mc.tick();
        assertEquals(EmoteType.KLATSCHEN, ClientEmoteState.get(mc.player.getId(), mc.level.getGameTime()).type());
    }

    @Test
    void blockOutlineAndItsSettings() {
        BlockPos pos = new BlockPos(2, 64, -3);
        mc.level.setBlock(pos, Blocks.STONE.defaultBlockState());
        mc.hitResult = new BlockHitResult(pos);
        mc.gui.setScreen(new BlockOutlineSettingsScreen());
        // Each button shows the current state and flips it: "Outline: AUS" turns the custom
        // outline on and "Rainbow: AN" turns the rainbow off, so a fixed colour can be chosen.
        click("Outline: AUS");
        click("Rainbow: AN");
        click("Dicke: 2.0", 95, 14); // the middle of the width slider
        click("Farbe w\u00e4hlen");
        click("Outline Farbe", 128, 17); // top of the hue bar: red
        click("Outline Farbe", 118, 17); // full saturation and brightness
        click("Uebernehmen");
        // Applying keeps the settings screen open; the world is still rendered behind it.
        assertInstanceOf(BlockOutlineSettingsScreen.class, mc.gui.screen());
        List<SubmitNodeCollector.Submission> outlines = world("outline");
        assertEquals(1, outlines.size());
        SubmitNodeCollector.Submission outline = outlines.get(0);
        assertEquals(0xFFFF0000, outline.color());
        // Clicking the middle of the slider sets the width to 4.5, not to the 2.0 shown on its
        // label before.
        assertEquals(4.5F, outline.width());
        assertEquals(2.0F, outline.x(), 1e-4);
        // Outline coordinates are relative to the camera: the block at y 64 seen from eyes 1.62
        // above the feet at y 64 gives -1.62, while x and z are the block's own 2 and -3.
        assertEquals(-1.62F, outline.y(), 1e-4);
        assertEquals(-3.0F, outline.z(), 1e-4);

        click("Outline: AN");
        outlines = world("outline");
        assertEquals(1, outlines.size());
        // With the custom outline off, the vanilla outline is drawn, in translucent black.
        assertEquals(0x66000000, outlines.get(0).color(), "vanilla outline");

        click("Outline: AUS");
        click("Rainbow: AUS");
        int first = world("outline").get(0).color();
        // Real time passes rather than ticks, because the rainbow hue follows the clock; 50 ms is
        // 1/80 of a turn, enough to change the colour while alpha stays at 0xFF.
        sleep(50); // the hue goes round once in 4 s
        int second = world("outline").get(0).color();
        assertEquals(0xFF, first >>> 24);
        assertNotEquals(first, second);
    }

    @Test
    void playerHeadsOnTheLocatorBars() {
        // Alice stands 20 blocks along z from the player, which the "20m" label below shows.
        RemoteClientConnection alice = server.join("Alice", Level.OVERWORLD);
        alice.player.setPos(0.0, 64.0, 20.0);
        mc.tick();
        setWidget(UiWidget.PLAYER_HEAD_LOCATORBAR, true);
        List<GuiGraphicsExtractor.Blit> blits = locatorBar();
        // With the head widget on, the vanilla locator bar draws Alice's skin texture twice, the
        // first at x (WIDTH - 9) / 2, the left edge of a 9-pixel head centred on the screen.
        assertEquals(List.of("minecraft:skins/alice", "minecraft:skins/alice"), blits.stream().map(GuiGraphicsExtractor.Blit::texture).toList());
        assertEquals((GuiGraphicsExtractor.WIDTH - 9) / 2, blits.get(0).x());
        assertTrue(VanillaLocatorBarState.playersAvailable());

        setWidget(UiWidget.PLAYER_HEAD_LOCATORBAR, false);
        // Turning the widget off gives back the vanilla dot.
        assertEquals(List.of("minecraft:hud/locator_bar_dot/default_0"), locatorBar().stream().map(GuiGraphicsExtractor.Blit::texture).toList());

        // The mod's own bar (LocatorBarRenderer): Alice's head, 20 blocks away
        setWidget(UiWidget.LOCATOR_BAR, true);
        // A full HUD frame is rendered here because the mod's own bar is not part of the vanilla
        // `LocatorBar` that the helper draws.
        GuiGraphicsExtractor hud = mc.renderFrame();
        assertEquals(2, hud.blits().stream().filter(blit -> blit.texture().equals("minecraft:skins/alice")).count());
        assertTrue(hud.texts().stream().anyMatch(text -> text.text().equals("20m")));
    }

    /**
     * Draws only the vanilla locator bar into a fresh extractor, using the client's delta tracker,
     * and returns just its blits.
     */
    List<GuiGraphicsExtractor.Blit> locatorBar() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        new LocatorBar(mc).extractRenderState(graphics, mc.getDeltaTracker());
        return graphics.blits();
    }

    @Test
    void waypointsInTheWorldAndOnTheBar() {
        EmoteSelectPreferences.addWaypoint("Tod", 0xFFFF0000, "minecraft:overworld", 30, 64, 0, true);
        EmoteSelectPreferences.addWaypoint("Nether", 0xFF00FF00, "minecraft:the_nether", 5, 64, 5, false);
        // Only the overworld waypoint becomes text in the world, because the player is in the
        // overworld and "Nether" belongs to `the_nether`.
        List<SubmitNodeCollector.Submission> texts = world("text");
        assertEquals(1, texts.size());
        assertEquals("Tod (31m)", texts.get(0).what());
        // The label sits at the block centre, 30.5; horizontally (30.5, 0.5) is about 30.5 blocks
        // away, shown rounded as 31m.
        assertEquals(30.5F, texts.get(0).x(), 1e-4);
        assertEquals(0xFFFF0000, world("model").stream().filter(model -> model.what().contains("Tod")).findFirst().orElseThrow().color());
        setWidget(UiWidget.LOCATOR_BAR, true);
        List<String> bar = texts();
        // "8m" would be the Nether waypoint, about 7.8 blocks from (5.5, 5.5), so the bar must
        // also leave out waypoints of other dimensions.
        assertTrue(bar.contains("31m") && !bar.contains("8m"), bar.toString());
    }

    @Test
    void damageNumbers() {
        setWidget(UiWidget.DAMAGE_NUMBERS, true);
        LivingEntity zombie = new LivingEntity(mc.level, "Zombie", 20.0F);
        zombie.setPos(3.0, 64.0, 0.0);
        mc.level.addEntity(zombie);
        mc.tick();
        zombie.setHealth(14.0F);
        mc.tick();
        List<SubmitNodeCollector.Submission> texts = world("text");
        // The number is the health lost, 20 - 14, shown with one decimal.
        assertEquals(List.of("6.0"), texts.stream().map(SubmitNodeCollector.Submission::what).toList());
        assertEquals(3.0F, texts.get(0).x(), 1e-4);
        // It rises 2 blocks above the zombie's feet, relative to the eyes at 1.62, and drops out
        // within 20 client ticks.
        assertEquals(2.0F - 1.62F, texts.get(0).y(), 1e-4);
        for (int i = 0; i < 20; i++) {
            mc.tick();
        }
        assertTrue(world("text").isEmpty(), "gone after its lifetime");

        setWidget(UiWidget.DAMAGE_NUMBERS, false);
        zombie.setHealth(10.0F);
        mc.tick();
        // With the widget off, a new hit adds no number.
        assertTrue(world("text").isEmpty());
    }

    @Test
    void inventoryMouseTweaks() {
        SimpleContainer chest = new SimpleContainer(27);
        Inventory inventory = mc.player.getInventory();
        List<String> clicks = new ArrayList<>();
        ChestMenu menu = new ChestMenu(inventory, chest, 3);
        ContainerScreen screen = new ContainerScreen(menu, Component.literal("Truhe")) {
            @Override
            protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
                // Every slot click the screen makes is recorded here before the normal handling
                // runs, so the tests can check which slots were acted on.
                clicks.add(slotId + " " + input);
                super.slotClicked(slot, slotId, button, input);
            }
        };
        mc.gui.setScreen(screen);
        chest.setItem(0, new ItemStack(Items.COBBLESTONE, 10));
        chest.setItem(1, new ItemStack(Items.BREAD, 5));

        screen.mouseClicked(at(menu.slots.get(0), 0, GLFW.GLFW_MOD_SHIFT), false);
        for (int slot : new int[]{0, 1, 1, 2}) {
            // The shift-drag passes slot 1 twice and ends on slot 2; only slots 0 and 1 are
            // quick-moved, and each only once.
            screen.mouseDragged(at(menu.slots.get(slot), 0, GLFW.GLFW_MOD_SHIFT), 18.0, 0.0);
        }
        screen.mouseReleased(at(menu.slots.get(2), 0, GLFW.GLFW_MOD_SHIFT));
        assertEquals(List.of("0 QUICK_MOVE", "1 QUICK_MOVE"), clicks);
        assertEquals(10, count(inventory, Items.COBBLESTONE));
        assertEquals(5, count(inventory, Items.BREAD));

        chest.setItem(2, new ItemStack(Items.COBBLESTONE, 20));
        chest.setItem(5, new ItemStack(Items.COBBLESTONE, 7));
        // A button-2 click with no modifier on slot 2 gathers every matching stack onto the
        // cursor: 20 there, 7 from chest slot 5 and 10 in the inventory make 37.
        screen.mouseClicked(at(menu.slots.get(2), 2, 0), false);
        assertEquals(37, menu.getCarried().getCount());
        assertEquals(0, count(inventory, Items.COBBLESTONE) + chest.getItem(5).getCount());

        screen.mouseClicked(at(menu.slots.get(2), 0, 0), false);
        // Scrolling up over the slot holding the 37 just put down moves them all into the
        // inventory and reports the scroll as handled.
        assertTrue(screen.mouseScrolled(at(menu.slots.get(2), 0, 0).x(), at(menu.slots.get(2), 0, 0).y(), 0.0, 1.0));
        assertEquals(37, count(inventory, Items.COBBLESTONE));
        assertFalse(chest.getItem(2).is(Items.COBBLESTONE));

        clicks.clear();
        // Scrolling over empty slot 3 is not handled and clicks nothing.
        assertFalse(screen.mouseScrolled(at(menu.slots.get(3), 0, 0).x(), at(menu.slots.get(3), 0, 0).y(), 0.0, 1.0));
        assertEquals(List.of(), clicks);
    }

    /**
     * Maps a slot to the screen point at its centre: the chest panel is 176 wide and 114 + 3 × 18
     * = 168 tall, centred on the screen, and +8 is the middle of a 16-pixel slot.
     */
    static MouseButtonEvent at(Slot slot, int button, int modifiers) {
        int left = (GuiGraphicsExtractor.WIDTH - 176) / 2;
        int top = (GuiGraphicsExtractor.HEIGHT - (114 + 3 * 18)) / 2;
        return new MouseButtonEvent(left + slot.x + 8, top + slot.y + 8, button, modifiers);
    }

    /**
     * Adds up the counts of matching stacks over every inventory slot; slots holding anything else
     * add 0.
     */
    static int count(Inventory inventory, net.minecraft.world.item.Item item) {
        int count = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            count += inventory.getItem(i).is(item) ? inventory.getItem(i).getCount() : 0;
        }
        return count;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so the tests need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
