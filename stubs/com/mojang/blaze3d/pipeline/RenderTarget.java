/* Stand-in for the game's RenderTarget: a framebuffer with an RGBA color texture and a depth texture, in real GL. */
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL33C;

public class RenderTarget {
    public final int width;
    public final int height;
    private final int color;
    private final int depth;
    private final int frameBuffer;

    public RenderTarget(int width, int height) {
        this.width = width; this.height = height;
        color = texture(GL33C.GL_RGBA8, GL33C.GL_RGBA, GL33C.GL_UNSIGNED_BYTE);
        depth = texture(GL33C.GL_DEPTH_COMPONENT24, GL33C.GL_DEPTH_COMPONENT, GL33C.GL_FLOAT);
        frameBuffer = GL33C.glGenFramebuffers();
        GL33C.glBindFramebuffer(GL33C.GL_FRAMEBUFFER, frameBuffer);
        GL33C.glFramebufferTexture2D(GL33C.GL_FRAMEBUFFER, GL33C.GL_COLOR_ATTACHMENT0, GL33C.GL_TEXTURE_2D, color, 0);
        GL33C.glFramebufferTexture2D(GL33C.GL_FRAMEBUFFER, GL33C.GL_DEPTH_ATTACHMENT, GL33C.GL_TEXTURE_2D, depth, 0);
        GL33C.glBindFramebuffer(GL33C.GL_FRAMEBUFFER, 0);
    }

    private int texture(int internal, int format, int type) {
        int id = GL33C.glGenTextures();
        GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, id);
        GL33C.glTexImage2D(GL33C.GL_TEXTURE_2D, 0, internal, width, height, 0, format, type, 0L);
        GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MIN_FILTER, GL33C.GL_NEAREST);
        GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MAG_FILTER, GL33C.GL_NEAREST);
        return id;
    }

    public int getColorTextureId() { return color; }
    public int getDepthTextureId() { return depth; }

    /** Clears the color to the given sky and the depth to the given value, as the level pass leaves them. */
    public void clear(float r, float g, float b, float sceneDepth) {
        GL33C.glBindFramebuffer(GL33C.GL_FRAMEBUFFER, frameBuffer);
        GL33C.glClearColor(r, g, b, 1f); GL33C.glClearDepth(sceneDepth);
        GL33C.glClear(GL33C.GL_COLOR_BUFFER_BIT | GL33C.GL_DEPTH_BUFFER_BIT);
        GL33C.glBindFramebuffer(GL33C.GL_FRAMEBUFFER, 0);
    }

    /** The color texture as ARGB pixels, top row first. */
    public int[] pixels() {
        int[] rows = new int[width * height], argb = new int[width * height];
        GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, color);
        GL33C.glGetTexImage(GL33C.GL_TEXTURE_2D, 0, GL33C.GL_BGRA, GL33C.GL_UNSIGNED_INT_8_8_8_8_REV, rows);
        for (int y = 0; y < height; y++) System.arraycopy(rows, (height - 1 - y) * width, argb, y * width, width);
        return argb;
    }
}
