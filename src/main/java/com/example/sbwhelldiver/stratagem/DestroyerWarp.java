/*
 * Destroyer flights: each pose is where a ship is, how it moves and how long its trail is. The
 * client keeps the active flights in one list that the render hook draws every frame.
 */
package com.example.sbwhelldiver.stratagem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.phys.Vec3;

public final class DestroyerWarp {
    /** Safe to change from another thread while the render thread walks it. */
    private static final List<Pose> CLIENT_FLIGHTS = new CopyOnWriteArrayList<>();
    private DestroyerWarp() {}
    public static List<Pose> clientFlights() { return CLIENT_FLIGHTS; }

    /** Yaw is in degrees; motion is per tick. */
    public static final class Pose {
        private final Vec3 position;
        private final Vec3 motion;
        private final float yaw;
        private final double trailLength;
        public Pose(Vec3 position, Vec3 motion, float yaw, double trailLength) { this.position = position; this.motion = motion; this.yaw = yaw; this.trailLength = trailLength; }
        public Vec3 getPosition() { return position; }
        public Vec3 getMotion() { return motion; }
        public float getYaw() { return yaw; }
        public double getTrailLength() { return trailLength; }
    }
}
