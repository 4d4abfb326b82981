/*
 * Counts attack clicks from the last 20 client ticks. tick must run once per client tick: it
 * records a click on each press of the attack key and drops entries 20 or more ticks old. cps
 * returns how many remain.
 */
package com.example.emoteselect.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;

public final class CpsCounter {
    // Client tick (20 per second) of each attack click
    private static final Deque<Long> CLICKS = new ArrayDeque<>();
    private static long ticks;
    private static boolean attackWasDown;

    private CpsCounter() {
    }

    public static void tick(Minecraft client) {
        ticks++;
        boolean attackDown = client.options.keyAttack.isDown();
        // Only the moment the key goes down counts, so holding the key adds a single click.
        if (attackDown && !attackWasDown) {
            CLICKS.addLast(ticks);
        }
        attackWasDown = attackDown;
        // A click at tick 100 is counted through tick 119 and dropped at tick 120.
        while (!CLICKS.isEmpty() && ticks - CLICKS.peekFirst() >= 20L) {
            CLICKS.removeFirst();
        }
    }

    public static int cps() {
        return CLICKS.size();
    }
}
