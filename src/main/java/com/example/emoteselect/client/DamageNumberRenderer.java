/*
 * On each client tick, compares every living entity's health with the value saved on the previous
 * tick and queues a number for any drop; healing adds nothing. submit draws the queued numbers in
 * the world every frame, placed relative to the camera. The saved health and the queue are both
 * cleared while no level is loaded or the DAMAGE_NUMBERS widget is off, so re-enabling starts
 * without stale values.
 */
package com.example.emoteselect.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Schadenszahlen: verliert ein Lebewesen zwischen zwei Ticks Leben, schwebt die Menge
 * eine Sekunde lang ueber ihm.
 */
public final class DamageNumberRenderer {
	private static final int LIFETIME_TICKS = 20;
	/**
	 * Entity id mapped to health at the end of the last tick. An entity missing from this map,
	 * such as one seen for the first time, gets no number on that tick.
	 */
	private static final Map<Integer, Float> LAST_HEALTH = new HashMap<>();
	private static final List<DamageNumber> NUMBERS = new ArrayList<>();

	private DamageNumberRenderer() {
	}

	public static void tick(Minecraft client) {
		if (client.level == null || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.DAMAGE_NUMBERS.id())) {
			LAST_HEALTH.clear();
			NUMBERS.clear();
			return;
		}

		long gameTime = client.level.getGameTime();
		// Expires old numbers before adding new ones, so each number lives exactly 20 ticks of
		// game time.
		NUMBERS.removeIf(number -> gameTime - number.spawnTick() >= LIFETIME_TICKS);
		// Rebuilt on every tick, so entities that left the level also drop out of LAST_HEALTH.
		Map<Integer, Float> health = new HashMap<>();
		for (Entity entity : client.level.entities()) {
			if (!(entity instanceof LivingEntity living)) {
				continue;
			}
			Float previous = LAST_HEALTH.get(living.getId());
			if (previous != null && living.getHealth() < previous) {
				// Ueber dem Kopf eines spielergrossen Wesens
				NUMBERS.add(new DamageNumber(previous - living.getHealth(), new Vec3(living.getX(), living.getY() + 2.0, living.getZ()), gameTime));
			}
			health.put(living.getId(), living.getHealth());
		}
		LAST_HEALTH.clear();
		LAST_HEALTH.putAll(health);
	}

	public static void submit(PoseStack poseStack, LevelRenderState levelRenderState, SubmitNodeCollector collector) {
		Minecraft client = Minecraft.getInstance();
		if (NUMBERS.isEmpty() || client.level == null || levelRenderState.cameraRenderState == null
				|| !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.DAMAGE_NUMBERS.id())) {
			return;
		}

		Vec3 camera = levelRenderState.cameraRenderState.pos;
		for (DamageNumber number : NUMBERS) {
			// Adds the partial tick so the rise stays smooth between ticks, e.g. 10 ticks old at
			// partial 0.5 gives age 10.5 and a lift of 0.315 blocks.
			float age = client.level.getGameTime() - number.spawnTick() + client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			poseStack.pushPose();
			// Steigt langsam auf
			poseStack.translate(number.pos().x - camera.x, number.pos().y - camera.y + age * 0.03, number.pos().z - camera.z);
			// Shrinks each font pixel to 0.025 blocks and mirrors the x and y axes of the text
			// coordinates.
			poseStack.scale(-0.025F, -0.025F, 0.025F);
			// One decimal in the root locale so the separator is always a dot, e.g. a drop from
			// 20.0 to 16.0 shows "4.0".
			collector.submitText(poseStack, String.format(Locale.ROOT, "%.1f", number.amount()), 0xFFFF5555);
			poseStack.popPose();
		}
	}

	private record DamageNumber(float amount, Vec3 pos, long spawnTick) {
	}
}
