/*
 * Watches the local player each tick to drop a death waypoint where they died and to clear death
 * waypoints they walk back to. wasDead keeps the last tick's state, so only the change from living
 * to dead adds a point. Leaving the world resets it.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;

public final class WaypointManager {
    private static boolean wasDead;

    private WaypointManager() {
    }

    public static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            wasDead = false;
            return;
        }
        String dimension = client.level.dimension().identifier().toString();
        boolean dead = client.player.isDeadOrDying();
        if (dead && !wasDead) {
            EmoteSelectPreferences.addWaypoint("Todespunkt", 0xFFFF5555, dimension,
                    client.player.getBlockX(), client.player.getBlockY(), client.player.getBlockZ(), true);
        }
        wasDead = dead;
        // A death point is cleared once the living player comes back to it
        if (!dead) {
            EmoteSelectPreferences.removeNearbyDeathWaypoints(dimension, client.player.getX(), client.player.getY(), client.player.getZ());
        }
    }
}
