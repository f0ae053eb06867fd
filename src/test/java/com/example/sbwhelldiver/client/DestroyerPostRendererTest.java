/*
 * Drives the client entry the way the loader would: it opens a hidden 64×64 GL target, constructs
 * the @Mod classes so the AFTER_LEVEL listener is registered, then posts that event and reads back
 * the pixels. frame() resets the depth buffer and the shared flight list before each post, so each
 * assertion sees only its own flights. The test marked @Order(1) checks the shader-failure path
 * and the GL state restore. The unmarked test runs after it and swaps in a larger hull.
 */
package com.example.sbwhelldiver.client;

import static org.junit.jupiter.api.Assertions.*;

import com.example.sbwhelldiver.stratagem.DestroyerWarp;

import java.io.*;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.*;
import org.lwjgl.opengl.GL33C;

/** Draws through the mod's start as the loader constructs it, under Xvfb. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DestroyerPostRendererTest {
    /**
     * Two triangles with six floats per vertex. The first two floats of each vertex are x and y of
     * a unit square centred on the origin at z = 0, and these are what the second test scales by
     * 400.
     */
    static final float[] QUAD = { -.5f, -.5f, 0, 0, 0, 1, .5f, -.5f, 0, 1, 0, 1, .5f, .5f, 0, 1, 1, 1, -.5f, -.5f, 0, 0, 0, 1, .5f, .5f, 0, 1, 1, 1, -.5f, .5f, 0, 0, 1, 1 };
    static Minecraft minecraft;

    @BeforeAll
    static void start() throws Exception {
        // The GL context must exist before any mod code or render target call runs, and
        // getInstance returns a value only once this constructor has run.
        minecraft = new Minecraft(64, 64);
        // Constructs SbwHelldiverClient, whose constructor adds the listener that frame()
        // triggers; without this, posting the event draws nothing.
        ModLoader.constructMods(Dist.CLIENT);
    }

    /** The pixels of one frame of the flights over a black sky at the given scene depth. */
    static int[] frame(float sceneDepth, DestroyerWarp.Pose... flights) {
        // Depth is cleared to sceneDepth as if the level had drawn there. A value of 1 leaves the
        // far plane free. A value of 0.5 places scene geometry at about 0.2 units with this
        // projection (near 0.1, far 1000), nearer than any test flight.
        minecraft.getMainRenderTarget().clear(0, 0, 0, sceneDepth);
        DestroyerWarp.clientFlights().clear();
        DestroyerWarp.clientFlights().addAll(java.util.List.of(flights));
        // The camera sits at the origin with one identity matrix and one square 90° perspective,
        // so a flight on the -z axis lands on the middle pixel, index 32 * 64 + 32.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new Matrix4f(), new Matrix4f().perspective((float) Math.PI / 2, 1, .1f, 1000), new Camera(new Vec3(0, 0, 0))));
        return minecraft.getMainRenderTarget().pixels();
    }

    static DestroyerWarp.Pose at(double z) { return new DestroyerWarp.Pose(new Vec3(0, 0, z), new Vec3(.01, 0, 0), 0, 300); }

    @Test
    @Order(1)
    void drawsHullAndTrailOnceAShaderFailureIsClearedBySetMesh() {
        DestroyerPostRenderer.setMesh(QUAD);
        ClassLoader assets = Thread.currentThread().getContextClassLoader();
        // Every resource now reads as the text "broken", so FieldVolumeRenderer.source hands that
        // to the compiler and shader throws with the info log.
        Thread.currentThread().setContextClassLoader(new ClassLoader(assets) {
            @Override
            public InputStream getResourceAsStream(String name) { return new ByteArrayInputStream("broken".getBytes()); }
        });
        assertEquals(0xFF000000, frame(1, at(-10))[32 * 64 + 32]);
        Thread.currentThread().setContextClassLoader(assets);
        // The pixel stays black even with the real assets back, because the failed shader is not
        // retried on its own; only the setMesh call below clears the failure.
        assertEquals(0xFF000000, frame(1, at(-10))[32 * 64 + 32]);
        DestroyerPostRenderer.setMesh(QUAD);
        // Sets a non-default blend, viewport and active texture unit; the last assertion checks
        // that the pass puts them back.
        GL33C.glEnable(GL33C.GL_BLEND); GL33C.glViewport(1, 2, 3, 4); GL33C.glActiveTexture(GL33C.GL_TEXTURE3);
        long frames = DestroyerPostRenderer.renderedFrames();
        int[] pixels = frame(1, at(-10));
        assertEquals(frames + 1, DestroyerPostRenderer.renderedFrames());
        // The hull at z = -10 covers the middle pixel with mid grey.
        assertEquals(0xFF808080, pixels[32 * 64 + 32]);
        // This pixel is ten to the left of the middle, on the side opposite the +x motion, where
        // the trail must be strongly blue and bluer than it is red.
        int trail = pixels[32 * 64 + 22];
        assertTrue((trail & 0xFF) > 200 && (trail & 0xFF) > (trail >> 16 & 0xFF));
        int[] viewport = new int[4]; GL33C.glGetIntegerv(GL33C.GL_VIEWPORT, viewport);
        assertEquals("true [1, 2, 3, 4] " + GL33C.GL_TEXTURE3, GL33C.glIsEnabled(GL33C.GL_BLEND) + " " + java.util.Arrays.toString(viewport) + " " + GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE));
    }

    @Test
    void farFlightsArePulledInWhileNearerSceneAndOutOfRangeFlightsHideThem() {
        float[] hull = QUAD.clone();
        for (int i = 0; i < hull.length; i += 6) { hull[i] *= 400; hull[i + 1] *= 400; }
        DestroyerPostRenderer.setMesh(hull);
        // At z = -2000 the ship lies beyond the far plane of 1000 yet still covers the middle, so
        // it is drawn nearer than its true distance.
        assertEquals(0xFF808080, frame(1, at(-2000))[32 * 64 + 32]);
        // Scene depth 0.5 sits nearer than the flight at z = -10, so the scene hides it.
        assertEquals(0xFF000000, frame(.5f, at(-10))[32 * 64 + 32]);
        // Neither a flight half a unit away nor one 20000 away shows on the middle pixel.
        assertEquals(0xFF000000, frame(1, at(-.5), at(-20000))[32 * 64 + 32]);
    }
}
