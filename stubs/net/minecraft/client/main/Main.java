/* Stand-in that plays the game and mod loader: one frame of the given flights into a PNG, and the enemy checks. */
package net.minecraft.client.main;

import com.example.sbwhelldiver.client.DestroyerPostRenderer;
import com.example.sbwhelldiver.entity.CreativeHostilityProbe;
import com.example.sbwhelldiver.stratagem.DestroyerWarp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.*;

import javax.imageio.ImageIO;

import net.minecraft.client.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

public final class Main {
    /**
     * The game's Main parses launch options and runs the game loop. This one instead takes a mesh
     * file, a camera x,y,z, an output PNG path, then eight-number flights or
     * gamemode,invulnerable,seen players. It draws one frame over a sky-blue clear, writes it out,
     * and prints the frame count and the enemy checks.
     */
    public static void main(String[] args) throws Exception {
        float[] mesh = null;
        Vec3 camera = null;
        Map<String, Player> players = new LinkedHashMap<>();
        try {
            mesh = numbers(Files.readString(Path.of(args[0])), "\\s+", 6);
            camera = vec(numbers(args[1], ",", 3), 0);
            for (String arg : Arrays.copyOfRange(args, 3, args.length)) {
                if (arg.matches("(creative|survival|spectator)(,(true|false)){2}")) { String[] p = arg.split(","); players.put(arg, new Player(p[0], p[1].equals("true"), p[2].equals("true"))); }
                else { float[] f = numbers(arg, ",", 8); DestroyerWarp.clientFlights().add(new DestroyerWarp.Pose(vec(f, 0), vec(f, 3), f[6], f[7])); }
            }
        } catch (Exception bad) { System.err.println("bad input (see README): " + bad); System.exit(1); }
        Minecraft minecraft = new Minecraft(640, 360);
        minecraft.getMainRenderTarget().clear(.5f, .7f, 1f, 1f);
        ModLoader.constructMods(Dist.CLIENT);
        DestroyerPostRenderer.setMesh(mesh);
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70), 640 / 360f, .05f, 1000);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, new Matrix4f(), projection, new Camera(camera)));
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 640, 360, minecraft.getMainRenderTarget().pixels(), 0, 640);
        ImageIO.write(image, "png", new File(args[2]));
        System.out.println("renderedFrames " + DestroyerPostRenderer.renderedFrames());
        players.forEach((arg, player) -> System.out.println(arg + ": canBeSeenAsEnemy " + player.canBeSeenAsEnemy() + ", probe " + CreativeHostilityProbe.isEligible(player)));
    }

    /** The numbers in text: a comma list holds exactly count, a mesh file a multiple of it. */
    private static float[] numbers(String text, String separator, int count) {
        boolean list = separator.equals(",");
        String[] words = text.trim().split(separator);
        float[] values = new float[words.length];
        for (int i = 0; i < words.length; i++) values[i] = Float.parseFloat(words[i]);
        if (list ? values.length != count : values.length % count != 0) throw new IllegalArgumentException("need " + count + " numbers" + (list ? ": " + text : " a vertex"));
        return values;
    }

    private static Vec3 vec(float[] values, int at) { return new Vec3(values[at], values[at + 1], values[at + 2]); }
}
