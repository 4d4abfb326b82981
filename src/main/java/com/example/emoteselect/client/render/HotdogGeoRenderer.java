/*
 * Points GeckoLib at the model, texture and animation files of whichever emote the animatable is
 * currently playing.
 */
package com.example.emoteselect.client.render;

import com.example.emoteselect.EmoteSelectMod;
import com.geckolib.renderer.GeoObjectRenderer;

import net.minecraft.resources.Identifier;

// Each custom-geometry emote brings its own model, texture and animations, named by its id
public class HotdogGeoRenderer extends GeoObjectRenderer<HotdogAnimatable> {
	@Override
	public Identifier getModelResource(HotdogAnimatable animatable) {
		return asset(animatable, "geckolib/models/", ".geo.json");
	}

	@Override
	public Identifier getTextureResource(HotdogAnimatable animatable) {
		return asset(animatable, "textures/geckolib/", ".png");
	}

	@Override
	public Identifier getAnimationResource(HotdogAnimatable animatable) {
		return asset(animatable, "geckolib/animations/", ".animation.json");
	}

	private static Identifier asset(HotdogAnimatable animatable, String folder, String suffix) {
		// For emote id x the paths become geckolib/models/x.geo.json, textures/geckolib/x.png and
		// geckolib/animations/x.animation.json, all in the mod's namespace.
		return Identifier.fromNamespaceAndPath(EmoteSelectMod.MOD_ID, folder + animatable.currentEmote().id() + suffix);
	}
}
