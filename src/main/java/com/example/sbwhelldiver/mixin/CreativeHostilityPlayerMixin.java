/*
 * Patches Player so that, while a creative-hostility probe is active for that player,
 * canBeSeenAsEnemy is answered at the start of the method and the vanilla body is skipped. Players
 * not being probed reach the unmodified logic.
 */
package com.example.sbwhelldiver.mixin;

import com.example.sbwhelldiver.entity.CreativeHostilityProbe;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces a probe target's eligibility WITHOUT changing what it is.
 *
 * while a probe is running for this player, canBeSeenAsEnemy() ignores the gamemode and only
 * requires the player to be not invulnerable and visible to anyone. players that are not
 * being probed keep the vanilla result.
 */
@Mixin(Player.class)
public abstract class CreativeHostilityPlayerMixin {

    /**
     * Because the injection is cancellable, setting a return value at HEAD ends the call before
     * the vanilla gamemode check runs.
     */
    @Inject(method = "canBeSeenAsEnemy", at = @At("HEAD"), cancellable = true)
    private void helldivers$testCreativeEligibility(CallbackInfoReturnable<Boolean> cir) {
        // A double cast is needed because the mixin class is not a Player subtype at compile time.
        Player self = (Player) (Object) this;

        // Returning without setting a value lets the vanilla body run.
        if (!CreativeHostilityProbe.isProbing(self)) {
            return;
        }

        cir.setReturnValue(!self.isInvulnerable() && self.canBeSeenByAnyone());
    }
}
