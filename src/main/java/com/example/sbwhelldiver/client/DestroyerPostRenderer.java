/*
 * Draws a textured hull mesh and two additive trail ribbons for each flight pose straight into the
 * main render target's color texture. It attaches that texture to its own framebuffer, which has a
 * private depth renderbuffer, and binds the scene's depth texture to unit 1 for the shader.
 * setMesh supplies interleaved vertex data. render lazily builds the program and buffers, uploads
 * the mesh when the array reference changes, saves the GL state it touches, draws, and then
 * restores that state. Any exception sets a failure flag that stops further drawing until setMesh
 * is called again.
 */
package com.example.sbwhelldiver.client;

import com.example.sbwhelldiver.stratagem.DestroyerWarp;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.logging.LogUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL33C;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryStack;

/** Renders destroyer hulls and their trails into the main color target, using a private depth buffer. */
public final class DestroyerPostRenderer {
    /**
     * Interleaved vertices of six floats each (position xyz, UV, shade). It is volatile so a write
     * from setMesh on another thread is seen by the render thread. An empty array makes render do
     * nothing.
     */
    private static volatile float[] mesh = new float[0];
    /**
     * The array last sent to vbo, compared by reference, so editing the same array in place is
     * never re-uploaded.
     */
    private static float[] uploaded;
    private static int program;
    private static int vao;
    private static int vbo;
    private static int trailVao;
    private static int trailVbo;
    private static int fbo;
    private static int depth;
    /**
     * Size of the depth renderbuffer storage. It starts at 0, so the first render always allocates
     * it.
     */
    private static int width;
    private static int height;
    private static int vertices;
    private static int viewUniform;
    private static int projectionUniform;
    private static int inverseUniform;
    private static int scaleUniform;
    private static int tintUniform;
    private static int viewportUniform;
    /**
     * Set when render throws and cleared only by setMesh, so a broken setup is not retried every
     * frame.
     */
    private static boolean failed;
    /**
     * Counts passes that reach the end of the flight loop, including passes where every flight was
     * skipped by distance.
     */
    private static long frames;
    private static final ResourceLocation HULL =
            ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "textures/mesh/super_destroyer.png");
    private static final ResourceLocation WHITE = ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "textures/mesh/white.png");
    private DestroyerPostRenderer() {}
    /**
     * Clearing failed here lets a new mesh retry initialization and drawing.
     */
    public static void setMesh(float[] data) { mesh = data; failed = false; }
    public static long renderedFrames() { return frames; }

    /**
     * Does nothing once program is nonzero. If compile or link fails, the finally block deletes
     * the shaders and the partial program and program stays 0. Shaders are deleted even on success
     * because the linked program no longer needs them.
     */
    private static void initialize() throws Exception {
        if (program != 0) return;
        int vs = FieldVolumeRenderer.shader(GL33C.GL_VERTEX_SHADER, FieldVolumeRenderer.source("destroyer.vsh"));
        int fs = 0;
        int built = 0;
        try {
            fs = FieldVolumeRenderer.shader(GL33C.GL_FRAGMENT_SHADER, FieldVolumeRenderer.source("destroyer.fsh"));
            built = GL33C.glCreateProgram();
            GL33C.glAttachShader(built, vs);
            GL33C.glAttachShader(built, fs);
            // These locations must match the attribute indices set up in layout.
            GL33C.glBindAttribLocation(built, 0, "Position");
            GL33C.glBindAttribLocation(built, 1, "UV");
            GL33C.glBindAttribLocation(built, 2, "Shade");
            GL33C.glLinkProgram(built);
            if (GL33C.glGetProgrami(built, GL33C.GL_LINK_STATUS) == 0)
                throw new IllegalStateException(GL33C.glGetProgramInfoLog(built));
            program = built;
            // Zeroing built keeps the finally block from deleting the program that was just
            // stored.
            built = 0;
        } finally {
            GL33C.glDeleteShader(vs);
            if (fs != 0) GL33C.glDeleteShader(fs);
            if (built != 0) GL33C.glDeleteProgram(built);
        }
        viewUniform = GL33C.glGetUniformLocation(program, "ViewTransform");
        projectionUniform = GL33C.glGetUniformLocation(program, "Projection");
        inverseUniform = GL33C.glGetUniformLocation(program, "InverseProjection");
        scaleUniform = GL33C.glGetUniformLocation(program, "DistanceScale");
        tintUniform = GL33C.glGetUniformLocation(program, "Tint");
        viewportUniform = GL33C.glGetUniformLocation(program, "Viewport");
        vao = GL33C.glGenVertexArrays(); vbo = GL33C.glGenBuffers(); layout(vao, vbo);
        trailVao = GL33C.glGenVertexArrays(); trailVbo = GL33C.glGenBuffers(); layout(trailVao, trailVbo);
        fbo = GL33C.glGenFramebuffers(); depth = GL33C.glGenRenderbuffers();
    }

    /**
     * A stride of 24 bytes is six floats: position at offset 0 (3 floats), UV at 12 (2 floats),
     * shade at 20 (1 float). Hull and trail buffers share this format.
     */
    private static void layout(int array, int buffer) {
        GL33C.glBindVertexArray(array); GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, buffer);
        GL33C.glVertexAttribPointer(0, 3, GL33C.GL_FLOAT, false, 24, 0L);
        GL33C.glVertexAttribPointer(1, 2, GL33C.GL_FLOAT, false, 24, 12L);
        GL33C.glVertexAttribPointer(2, 1, GL33C.GL_FLOAT, false, 24, 20L);
        GL33C.glEnableVertexAttribArray(0); GL33C.glEnableVertexAttribArray(1); GL33C.glEnableVertexAttribArray(2);
    }

    public static void render(Matrix4f projection, Matrix4f view, List<DestroyerWarp.Pose> flights, Vec3 camera) {
        // Skips the pass when there is nothing to draw, drawing already failed, or no GL context
        // is current on this thread.
        if (flights.isEmpty() || mesh.length == 0 || failed || GLFW.glfwGetCurrentContext() == 0L) return;
        final GLCapabilities caps;
        // LWJGL throws IllegalStateException when no capabilities are set for the current thread,
        // so this returns quietly.
        try { caps = GL.getCapabilities(); } catch (IllegalStateException absent) { return; }
        if (!caps.OpenGL32) return;
        Minecraft mc = Minecraft.getInstance(); RenderTarget target = mc.getMainRenderTarget();
        int hullTexture = mc.getTextureManager().getTexture(HULL).getId();
        int whiteTexture = mc.getTextureManager().getTexture(WHITE).getId();
        // Sampler bindings exist only with GL 3.3 or the sampler-objects extension. Without them
        // their save and restore are skipped.
        boolean samplers = caps.OpenGL33 || caps.GL_ARB_sampler_objects;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Every value read from here on is written back in the finally block, so the rest of
            // the frame sees unchanged state even after a failure.
            int oldProgram = GL33C.glGetInteger(GL33C.GL_CURRENT_PROGRAM), oldVao = GL33C.glGetInteger(GL33C.GL_VERTEX_ARRAY_BINDING);
            int oldBuffer = GL33C.glGetInteger(GL33C.GL_ARRAY_BUFFER_BINDING), oldDraw = GL33C.glGetInteger(GL33C.GL_DRAW_FRAMEBUFFER_BINDING);
            int oldRead = GL33C.glGetInteger(GL33C.GL_READ_FRAMEBUFFER_BINDING), oldRenderbuffer = GL33C.glGetInteger(GL33C.GL_RENDERBUFFER_BINDING);
            int oldActive = GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE);
            GL33C.glActiveTexture(GL33C.GL_TEXTURE0); int texture0 = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D); int sampler0 = samplers ? GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING) : 0;
            GL33C.glActiveTexture(GL33C.GL_TEXTURE1); int texture1 = GL33C.glGetInteger(GL33C.GL_TEXTURE_BINDING_2D); int sampler1 = samplers ? GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING) : 0;
            boolean depthTest = GL33C.glIsEnabled(GL33C.GL_DEPTH_TEST), blend = GL33C.glIsEnabled(GL33C.GL_BLEND), cull = GL33C.glIsEnabled(GL33C.GL_CULL_FACE), scissor = GL33C.glIsEnabled(GL33C.GL_SCISSOR_TEST);
            boolean writeDepth = GL33C.glGetBoolean(GL33C.GL_DEPTH_WRITEMASK); int depthFunction = GL33C.glGetInteger(GL33C.GL_DEPTH_FUNC);
            int src = GL33C.glGetInteger(GL33C.GL_BLEND_SRC_RGB), dst = GL33C.glGetInteger(GL33C.GL_BLEND_DST_RGB), srcA = GL33C.glGetInteger(GL33C.GL_BLEND_SRC_ALPHA), dstA = GL33C.glGetInteger(GL33C.GL_BLEND_DST_ALPHA);
            int eq = GL33C.glGetInteger(GL33C.GL_BLEND_EQUATION_RGB), eqA = GL33C.glGetInteger(GL33C.GL_BLEND_EQUATION_ALPHA);
            IntBuffer viewport = stack.mallocInt(4); GL33C.glGetIntegerv(GL33C.GL_VIEWPORT, viewport); ByteBuffer mask = stack.malloc(4); GL33C.glGetBooleanv(GL33C.GL_COLOR_WRITEMASK, mask);
            try {
                // Unbinding samplers makes the textures' own filtering and wrap settings apply.
                initialize(); if (samplers) { GL33C.glBindSampler(0, 0); GL33C.glBindSampler(1, 0); }
                // The vertex count is the float count divided by 6. For example, 36 floats give 6
                // vertices, and any leftover floats are ignored.
                float[] data = mesh; if (uploaded != data) { GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, vbo); GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, data, GL33C.GL_STATIC_DRAW); uploaded = data; vertices = data.length / 6; }
                GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, fbo);
                // Attaching the main color texture means the draws write directly into the scene
                // image.
                GL33C.glFramebufferTexture2D(GL33C.GL_DRAW_FRAMEBUFFER, GL33C.GL_COLOR_ATTACHMENT0, GL33C.GL_TEXTURE_2D, target.getColorTextureId(), 0);
                GL33C.glBindRenderbuffer(GL33C.GL_RENDERBUFFER, depth);
                // Storage is reallocated only when the target size changes, for example after a
                // window resize.
                if (width != target.width || height != target.height) { width = target.width; height = target.height; GL33C.glRenderbufferStorage(GL33C.GL_RENDERBUFFER, GL33C.GL_DEPTH_COMPONENT24, width, height); }
                GL33C.glFramebufferRenderbuffer(GL33C.GL_DRAW_FRAMEBUFFER, GL33C.GL_DEPTH_ATTACHMENT, GL33C.GL_RENDERBUFFER, depth); GL33C.glDrawBuffer(GL33C.GL_COLOR_ATTACHMENT0);
                if (GL33C.glCheckFramebufferStatus(GL33C.GL_DRAW_FRAMEBUFFER) != GL33C.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Incomplete destroyer target");
                // Only the private depth is cleared to 1.0. The scene color stays and is drawn
                // over.
                GL33C.glViewport(0, 0, width, height); GL33C.glDisable(GL33C.GL_SCISSOR_TEST); GL33C.glDisable(GL33C.GL_CULL_FACE); GL33C.glEnable(GL33C.GL_DEPTH_TEST); GL33C.glDepthFunc(GL33C.GL_LEQUAL); GL33C.glDepthMask(true); GL33C.glColorMask(true, true, true, true); GL33C.glDisable(GL33C.GL_BLEND); GL33C.glClearBufferfv(GL33C.GL_DEPTH, 0, new float[] { 1.0f });
                // Surface reads texture unit 0, and SceneDepth reads unit 1, which holds the main
                // depth texture.
                GL33C.glUseProgram(program); GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "Surface"), 0); GL33C.glUniform1i(GL33C.glGetUniformLocation(program, "SceneDepth"), 1); GL33C.glUniform2f(viewportUniform, width, height);
                FloatBuffer matrix = stack.mallocFloat(16); projection.get(matrix); GL33C.glUniformMatrix4fv(projectionUniform, false, matrix);
                new Matrix4f(projection).invert().get(matrix); GL33C.glUniformMatrix4fv(inverseUniform, false, matrix);
                // Unit 0 is left active so later binds in the loop set the hull or trail texture.
                GL33C.glActiveTexture(GL33C.GL_TEXTURE1); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, target.getDepthTextureId()); GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
                for (DestroyerWarp.Pose flight : flights) {
                    // Flights nearer than 1 unit or farther than 16384 are skipped.
                    Vec3 delta = flight.getPosition().subtract(camera); double distance = delta.length(); if (distance < 1.0 || distance > 16384.0) continue;
                    // Far ships are pulled toward the camera and shrunk by the same factor, so
                    // their on-screen size is kept. At distance 960 the factor is 0.1, which
                    // places the ship 96 units away at one tenth scale. Within 96 units the factor
                    // is 1.
                    float factor = (float) Math.min(1.0, 96.0 / distance);
                    // Translate, then scale, then rotateY: the mesh is turned by yaw in model
                    // space, scaled, and placed camera-relative.
                    new Matrix4f(view).translate((float) (delta.x * factor), (float) (delta.y * factor), (float) (delta.z * factor)).scale(factor).rotateY((float) Math.toRadians(flight.getYaw())).get(matrix);
                    GL33C.glUniformMatrix4fv(viewUniform, false, matrix); GL33C.glUniform1f(scaleUniform, factor); GL33C.glUniform4f(tintUniform, 1f, 1f, 1f, 1f);
                    // Reset for each flight because the previous flight's trail enabled blending
                    // and disabled depth writes.
                    GL33C.glDisable(GL33C.GL_BLEND); GL33C.glDepthMask(true); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, hullTexture);
                    GL33C.glBindVertexArray(vao); GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, vertices);
                    if (flight.getTrailLength() > 0.0) {
                        // Ribbon vertices are already camera-relative and scaled, so the plain
                        // view matrix is used. trailVbo is bound explicitly because glBufferData
                        // in ribbon targets the current array buffer, which a VAO does not store.
                        view.get(matrix); GL33C.glUniformMatrix4fv(viewUniform, false, matrix); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, whiteTexture); GL33C.glBindVertexArray(trailVao); GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, trailVbo);
                        // RGB is added weighted by source alpha while the target's alpha is kept.
                        // Trails test against the hull depth but do not write depth, so they never
                        // hide each other.
                        GL33C.glEnable(GL33C.GL_BLEND); GL33C.glBlendEquationSeparate(GL33C.GL_FUNC_ADD, GL33C.GL_FUNC_ADD); GL33C.glBlendFuncSeparate(GL33C.GL_SRC_ALPHA, GL33C.GL_ONE, GL33C.GL_ZERO, GL33C.GL_ONE); GL33C.glDepthMask(false);
                        // A wide, faint ribbon first, then a narrow, more opaque core over it.
                        ribbon(flight, camera, factor, 4.5f, 0.25f, 0.55f, 1.0f, 0.40f); ribbon(flight, camera, factor, 1.4f, 0.8f, 0.93f, 1.0f, 0.95f);
                    }
                }
                frames++;
            } catch (Exception failure) { failed = true; LogUtils.getLogger().error("Unable to render shader-pack destroyer", failure); }
            finally {
                // Runs after success and after failure alike, restoring bindings, viewport and
                // texture units.
                GL33C.glUseProgram(oldProgram); GL33C.glBindVertexArray(oldVao); GL33C.glBindBuffer(GL33C.GL_ARRAY_BUFFER, oldBuffer); GL33C.glBindRenderbuffer(GL33C.GL_RENDERBUFFER, oldRenderbuffer); GL33C.glBindFramebuffer(GL33C.GL_DRAW_FRAMEBUFFER, oldDraw); GL33C.glBindFramebuffer(GL33C.GL_READ_FRAMEBUFFER, oldRead); GL33C.glViewport(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
                GL33C.glActiveTexture(GL33C.GL_TEXTURE0); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, texture0); GL33C.glActiveTexture(GL33C.GL_TEXTURE1); GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, texture1); GL33C.glActiveTexture(oldActive); if (samplers) { GL33C.glBindSampler(0, sampler0); GL33C.glBindSampler(1, sampler1); }
                set(GL33C.GL_DEPTH_TEST, depthTest); set(GL33C.GL_BLEND, blend); set(GL33C.GL_CULL_FACE, cull); set(GL33C.GL_SCISSOR_TEST, scissor); GL33C.glDepthMask(writeDepth); GL33C.glDepthFunc(depthFunction); GL33C.glBlendFuncSeparate(src, dst, srcA, dstA); GL33C.glBlendEquationSeparate(eq, eqA); GL33C.glColorMask(mask.get(0) != 0, mask.get(1) != 0, mask.get(2) != 0, mask.get(3) != 0);
            }
        }
    }

    /**
     * The head is 110 motion lengths behind the ship's position, and the tail lies a further trail
     * length of motion behind that. All points are made camera-relative and multiplied by factor,
     * matching the hull's placement.
     */
    private static void ribbon(DestroyerWarp.Pose flight, Vec3 camera, float factor, float width, float r, float g, float b, float alpha) {
        Vec3 forward = flight.getMotion(); Vec3 head = flight.getPosition().subtract(forward.scale(110.0)), tail = head.subtract(forward.scale(flight.getTrailLength()));
        // The edge is perpendicular to both the motion and the camera-to-head line, so the ribbon
        // is seen broadside. When those are parallel the cross product vanishes and the x axis is
        // used instead.
        Vec3 right = forward.cross(head.subtract(camera)).normalize(); if (right.lengthSqr() < 0.000001) right = new Vec3(1.0, 0.0, 0.0); Vec3 edge = right.scale(width);
        // The tail keeps 0.12 of the half-width, so the ribbon tapers. With width 4.5 the tail
        // half-width is 0.54.
        Vec3[] points = { head.add(edge), tail.add(edge.scale(0.12)), tail.subtract(edge.scale(0.12)), head.subtract(edge) };
        // Two triangles, 0-1-2 and 0-2-3, each vertex with zero UV and shade 1, give 6 × 6 = 36
        // floats.
        float[] data = new float[36]; int i = 0; for (int k : new int[] { 0, 1, 2, 0, 2, 3 }) { Vec3 p = points[k].subtract(camera).scale(factor); data[i++] = (float) p.x; data[i++] = (float) p.y; data[i++] = (float) p.z; data[i++] = 0.0f; data[i++] = 0.0f; data[i++] = 1.0f; }
        // Fills whatever array buffer the caller bound, which is trailVbo, then draws with this
        // pass's tint.
        GL33C.glBufferData(GL33C.GL_ARRAY_BUFFER, data, GL33C.GL_STREAM_DRAW); GL33C.glUniform4f(tintUniform, r, g, b, alpha); GL33C.glDrawArrays(GL33C.GL_TRIANGLES, 0, 6);
    }
    /**
     * Turns a capability on or off to match a value saved earlier.
     */
    private static void set(int state, boolean enabled) { if (enabled) GL33C.glEnable(state); else GL33C.glDisable(state); }
}
