/*
 * Shader helpers shared by the mod's GL passes: compiling a shader and reading its source from the
 * mod's assets.
 */
package com.example.sbwhelldiver.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.lwjgl.opengl.GL33C;

public final class FieldVolumeRenderer {
    private FieldVolumeRenderer() {}

    /** Compiles a shader; on failure it is deleted and the info log is thrown. */
    public static int shader(int type, String source) {
        int shader = GL33C.glCreateShader(type);
        GL33C.glShaderSource(shader, source);
        GL33C.glCompileShader(shader);
        if (GL33C.glGetShaderi(shader, GL33C.GL_COMPILE_STATUS) != 0) return shader;
        String log = GL33C.glGetShaderInfoLog(shader);
        GL33C.glDeleteShader(shader);
        throw new IllegalStateException(log);
    }

    public static String source(String name) throws IOException {
        String path = "assets/sbw_helldiver/shaders/" + name;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new FileNotFoundException(path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
