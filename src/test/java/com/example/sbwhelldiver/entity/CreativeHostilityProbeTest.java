package com.example.sbwhelldiver.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

/** Runs through Player as the loader's agent transformed it with the mod's mixin. */
class CreativeHostilityProbeTest {
    @Test
    void creativePlayerIsAnEnemyOnlyInsideTheProbe() {
        Player creative = new Player("creative", false, true);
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
        boolean[] innerStillProbing = new boolean[1];
        Player thrower = new Player("creative", false, true) {
            @Override
            public boolean isInvulnerable() { throw new IllegalStateException("broken"); }
        };
        assertThrows(IllegalStateException.class, () -> CreativeHostilityProbe.isEligible(thrower));
        assertFalse(CreativeHostilityProbe.isProbing(thrower));
        Player nested = new Player("creative", false, true) {
            @Override
            public boolean canBeSeenByAnyone() {
                if (CreativeHostilityProbe.isProbing(this) && !innerStillProbing[0]) {
                    innerStillProbing[0] = true;
                    CreativeHostilityProbe.isEligible(this);
                    innerStillProbing[0] = CreativeHostilityProbe.isProbing(this);
                }
                return true;
            }
        };
        assertTrue(CreativeHostilityProbe.isEligible(nested));
        assertTrue(innerStillProbing[0]);
        assertFalse(CreativeHostilityProbe.isProbing(nested));
    }
}
