/*
 * Lists every emote and cosmetic with a string id, a display label, a run length in seconds and a
 * play mode (once, hold or loop) that decides whether it ends on its own. byId maps an id string
 * back to a constant. infinite() and loops() expose the private play mode as two flags, so callers
 * never see Play itself. The id also serves as the animation name, and customGeometry is a fixed
 * yes/no set over twelve of the constants.
 */
package com.example.emoteselect;

public enum EmoteType {
	HOTDOG("hotdog", "Hotdog essen", 3.0F, Play.ONCE),
	GAMING("gaming", "Gaming", 2.0F, Play.LOOP),
	HANDY("handy", "Handy", 7.75F, Play.ONCE),
	ANBETEN("anbeten", "Anbeten", 2.0F, Play.LOOP),
	KLATSCHEN("klatschen", "Klatschen", 2.0F, Play.ONCE),
	MINI_T_POSE("mini_t_pose", "Mini T-Pose", 1.5F, Play.ONCE),
	WINKEN("winken", "Winken", 2.0F, Play.ONCE),
	I_LOVE_CHICKENNUGGET("i_love_chickennugget", "I love Chickennugget", 3.0F, Play.ONCE),
	AUF_STUHL_SITZEN("auf_stuhl_sitzen", "Auf Stuhl sitzen", 1.0F, Play.HOLD),
	HERSTELLUNG("herstellung", "Herstellung", 3.0F, Play.ONCE),
	BUCH_LESEN("buch_lesen", "Buch lesen", 1.0F, Play.HOLD),
	WEB_HANG("web_hang", "Im Netz haengen", 1.0F, Play.HOLD),
	T_POSE("t_pose", "T-Pose", 1.0F, Play.HOLD),
	SIT("sit", "Sitzen", 1.0F, Play.HOLD),
	HUHN_COSMETIC("huhn_cosmetic", "Huhn", 1.0F, Play.LOOP),
	STROHHUT("strohhut", "Strohhut", 1.0F, Play.LOOP),
	ROTE_JACKE("rote_jacke", "Rote Jacke", 1.0F, Play.LOOP),
	LAVA_WINGS("lava_wings", "Lava-Fluegel", 1.0F, Play.LOOP),
	ENGEL_FLUEGEL("engel_fluegel", "Engelsfluegel", 1.0F, Play.LOOP),
	BEE_PET("bee_pet", "Bienen-Pet", 1.0F, Play.LOOP),
	SCHILDKROETEN_PET("schildkroeten_pet", "Schildkroeten-Pet", 1.0F, Play.LOOP),
	SLIME_PET("slime_pet", "Slime-Pet", 1.0F, Play.LOOP),
	KANINCHEN_PET("kaninchen_pet", "Kaninchen-Pet", 1.0F, Play.LOOP),
	ENGELS_RING("engels_ring", "Engelsring", 1.0F, Play.LOOP),
	PARTICLE_HEARTS("particle_hearts", "Herzen", 1.0F, Play.LOOP),
	PARTICLE_FLAMES("particle_flames", "Flammen", 1.0F, Play.LOOP),
	PARTICLE_NOTES("particle_notes", "Noten", 1.0F, Play.LOOP),
	PARTICLE_SNOW("particle_snow", "Schnee", 1.0F, Play.LOOP),
	NAMETAG_RAINBOW("nametag_rainbow", "Nametag Regenbogen", 1.0F, Play.LOOP),
	NAMETAG_OUTLINE("nametag_outline", "Nametag Umriss", 1.0F, Play.LOOP),
	NAMETAG_GOLD("nametag_gold", "Nametag Gold", 1.0F, Play.LOOP),
	NAMETAG_ICE("nametag_ice", "Nametag Eis", 1.0F, Play.LOOP),
	NAMETAG_SLIDE("nametag_slide", "Nametag Gleiten", 1.0F, Play.LOOP),
	NAMETAG_WAVE("nametag_wave", "Nametag Welle", 1.0F, Play.LOOP),
	NAMETAG_BOUNCE("nametag_bounce", "Nametag Huepfen", 1.0F, Play.LOOP),
	NAMETAG_SHAKE("nametag_shake", "Nametag Zittern", 1.0F, Play.LOOP),
	NAMETAG_SWING("nametag_swing", "Nametag Schaukeln", 1.0F, Play.LOOP),
	NAMETAG_SPIN("nametag_spin", "Nametag Drehen", 1.0F, Play.LOOP),
	NAMETAG_PULSE("nametag_pulse", "Nametag Pulsieren", 1.0F, Play.LOOP),
	NAMETAG_STRETCH("nametag_stretch", "Nametag Strecken", 1.0F, Play.LOOP),
	NAMETAG_FLIP("nametag_flip", "Nametag Wenden", 1.0F, Play.LOOP),
	NAMETAG_FADE("nametag_fade", "Nametag Verblassen", 1.0F, Play.LOOP),
	NAMETAG_BLINK("nametag_blink", "Nametag Blinken", 1.0F, Play.LOOP),
	NAMETAG_GLITCH("nametag_glitch", "Nametag Glitch", 1.0F, Play.LOOP),
	NAMETAG_TYPEWRITER("nametag_typewriter", "Nametag Schreibmaschine", 1.0F, Play.LOOP);

	private final String id;
	private final String label;
	private final float seconds;
	private final Play play;

	EmoteType(String id, String label, float seconds, Play play) {
		this.id = id;
		this.label = label;
		this.seconds = seconds;
		this.play = play;
	}

	/**
	 * Linear scan over all constants that returns null for an unknown or null id, since equals
	 * with a null argument is false, so callers must check for null. The ids are all distinct, so
	 * the first match is the only one.
	 */
	public static EmoteType byId(String id) {
		for (EmoteType emote : values()) {
			if (emote.id.equals(id)) {
				return emote;
			}
		}
		return null;
	}

	public String id() {
		return this.id;
	}

	public String label() {
		return this.label;
	}

	// Length of one run in seconds: once-emotes end after it, hold-emotes stay in their last pose, loops start over
	public float seconds() {
		return this.seconds;
	}

	/**
	 * True for both HOLD and LOOP, so those emotes are not dropped once their seconds have passed
	 * (ClientEmoteState.get drops only ONCE emotes).
	 */
	public boolean infinite() {
		return this.play != Play.ONCE;
	}

	/**
	 * Only LOOP counts here: a HOLD emote is infinite but not looping, so its progress clamps at 1
	 * instead of wrapping back to 0.
	 */
	public boolean loops() {
		return this.play == Play.LOOP;
	}

	/**
	 * The animation name is the id itself, e.g. "buch_lesen" for BUCH_LESEN, so changing an id
	 * also changes which animation is looked up.
	 */
	public String animationName() {
		return this.id;
	}

	/**
	 * Fixed set of twelve constants. Every other constant returns false, including all particle
	 * and nametag entries.
	 */
	public boolean customGeometry() {
		return switch (this) {
			case HOTDOG, WEB_HANG, HUHN_COSMETIC, STROHHUT, ROTE_JACKE, LAVA_WINGS, ENGEL_FLUEGEL, BEE_PET,
				SCHILDKROETEN_PET, SLIME_PET, KANINCHEN_PET, ENGELS_RING -> true;
			default -> false;
		};
	}

	/**
	 * Private, so only the derived flags infinite() and loops() leave the enum.
	 */
	private enum Play {
		ONCE, HOLD, LOOP
	}
}
