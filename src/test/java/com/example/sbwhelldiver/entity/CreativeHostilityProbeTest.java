/*
 * Checks the probe through the transformed Player. A creative player counts as an enemy only while
 * isEligible runs, and invulnerable or unseen players stay excluded even then. The probe count is
 * cleared both after a throw and after nested probes unwind.
 */
package com.example.sbwhelldiver.entity;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

/** Runs through Player as the loader's agent transformed it with the mod's mixin. */
class CreativeHostilityProbeTest {
    @Test
    void creativePlayerIsAnEnemyOnlyInsideTheProbe() {
        Player creative = new Player("creative", false, true);
        // Outside a probe, the gamemode rule still excludes this player.
        assertFalse(creative.canBeSeenAsEnemy());
        assertTrue(CreativeHostilityProbe.isEligible(creative));
        assertFalse(CreativeHostilityProbe.isProbing(creative));
        assertTrue(CreativeHostilityProbe.isEligible(new Player("survival", false, true)));
    }

    @Test
    void invulnerableOrUnseenPlayerIsNeverAnEnemy() {
        for (Player player : new Player[] { new Player("creative", true, true), new Player("creative", false, false) }) {
            assertFalse(player.canBeSeenAsEnemy());
            assertFalse(CreativeHostilityProbe.isEligible(player));
        }
    }

    @Test
    void probeEndsAfterAThrowAndOnlyWithTheOutermostProbe() {
        // isInvulnerable is reached only once the gamemode test is skipped, which happens inside
        // the probe, so this throw comes mid-probe and must still end it.
        Player thrower = new Player("creative", false, true) {
            @Override
            public boolean isInvulnerable() { throw new IllegalStateException("broken"); }
        };
        assertThrows(IllegalStateException.class, () -> CreativeHostilityProbe.isEligible(thrower));
        assertFalse(CreativeHostilityProbe.isProbing(thrower));
        int[] calls = new int[1];
        Player nested = new Player("creative", false, true) {
            @Override
            public boolean canBeSeenByAnyone() { return calls[0]++ > 0 || CreativeHostilityProbe.isEligible(this) && CreativeHostilityProbe.isProbing(this); }
        };
        assertTrue(CreativeHostilityProbe.isEligible(nested));
        assertFalse(CreativeHostilityProbe.isProbing(nested));
    }
}
