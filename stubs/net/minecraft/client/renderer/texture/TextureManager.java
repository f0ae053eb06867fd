/* Stand-in for the game's TextureManager: loads assets/<namespace>/<path> PNGs from the classpath into GL textures, once each. */
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL33C;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public AbstractTexture getTexture(ResourceLocation location) { return textures.computeIfAbsent(location, TextureManager::load); }

    private static AbstractTexture load(ResourceLocation location) {
        String path = "assets/" + location.namespace() + "/" + location.path();
        try (InputStream in = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            // A missing file throws here, whereas the game's TextureManager logs a warning and
            // returns its missing-texture placeholder.
            if (in == null) throw new IOException("Missing texture " + path);
            BufferedImage image = ImageIO.read(in);
            int[] argb = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            int id = GL33C.glGenTextures();
            GL33C.glBindTexture(GL33C.GL_TEXTURE_2D, id);
            GL33C.glTexImage2D(GL33C.GL_TEXTURE_2D, 0, GL33C.GL_RGBA8, image.getWidth(), image.getHeight(), 0, GL33C.GL_BGRA, GL33C.GL_UNSIGNED_INT_8_8_8_8_REV, argb);
            GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MIN_FILTER, GL33C.GL_NEAREST);
            GL33C.glTexParameteri(GL33C.GL_TEXTURE_2D, GL33C.GL_TEXTURE_MAG_FILTER, GL33C.GL_NEAREST);
            return new AbstractTexture(id);
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
