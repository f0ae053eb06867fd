/*
 * The mod's client entry. The loader constructs it; it hooks the level render so that every
 * frame, once the level is drawn, the active destroyer flights are drawn over it.
 */
package com.example.sbwhelldiver;

import com.example.sbwhelldiver.client.DestroyerPostRenderer;
import com.example.sbwhelldiver.stratagem.DestroyerWarp;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "sbw_helldiver", dist = Dist.CLIENT)
public final class SbwHelldiverClient {
    public SbwHelldiverClient() {
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, event -> {
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
            DestroyerPostRenderer.render(event.getProjectionMatrix(), event.getModelViewMatrix(), DestroyerWarp.clientFlights(), event.getCamera().getPosition());
        });
    }
}
