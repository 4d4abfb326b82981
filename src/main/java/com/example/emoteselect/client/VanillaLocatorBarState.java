package com.example.emoteselect.client;

/**
 * Merkt sich, ob die Vanilla-Locator-Bar schon einen Spieler-Waypoint gezeichnet hat,
 * also ob der Server Spieler in der Locator Bar zeigt.
 */
public final class VanillaLocatorBarState {
	private static boolean playersAvailable;

	private VanillaLocatorBarState() {
	}

	public static void markPlayerWaypoint() {
		playersAvailable = true;
	}

	public static boolean playersAvailable() {
		return playersAvailable;
	}
}
