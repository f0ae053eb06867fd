/*
 * Runs an enemy check for a player "as if hostile": while the probe runs, the Player mixin ignores
 * the gamemode. Probes of the same player may nest; only the outermost one ends the probing.
 */
package com.example.sbwhelldiver.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class CreativeHostilityProbe {
    /** How many probes are running for each player. */
    private static final Map<Player, Integer> DEPTH = new ConcurrentHashMap<>();
    private CreativeHostilityProbe() {}

    public static boolean isProbing(Player player) { return DEPTH.containsKey(player); }

    /** Whether the player would be a valid enemy whatever its gamemode. */
    public static boolean isEligible(Player player) {
        DEPTH.merge(player, 1, Integer::sum);
        try {
            return player.canBeSeenAsEnemy();
        } finally {
            // Dropping the count at zero removes the entry, so a throw never leaves it probed.
            DEPTH.computeIfPresent(player, (key, depth) -> depth == 1 ? null : depth - 1);
        }
    }
}
