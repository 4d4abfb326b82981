package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Merkt sich die Verbindung, für die die Vanilla-Locator-Bar schon einen Spieler-Waypoint gezeichnet hat,
 * also ob der Server der aktuellen Verbindung Spieler in der Locator Bar zeigt.
 */
public final class VanillaLocatorBarState {
	private static ClientPacketListener playersShownBy;

	private VanillaLocatorBarState() {
	}

	/**
	 * Called when the vanilla bar has drawn a player waypoint on the current connection.
	 */
	public static void markPlayerWaypoint() {
		playersShownBy = Minecraft.getInstance().getConnection();
	}

	public static boolean playersAvailable() {
		// Compared by identity, so after a change of connection this is false until a player
		// waypoint is drawn again.
		return playersShownBy != null && playersShownBy == Minecraft.getInstance().getConnection();
	}
}
