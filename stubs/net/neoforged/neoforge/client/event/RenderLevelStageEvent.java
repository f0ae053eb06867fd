/* Stand-in for NeoForge's RenderLevelStageEvent: posted by the game at each stage of drawing the level. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    /**
     * Only two stages here, while NeoForge's event also posts stages in between, such as after
     * entities.
     */
    public enum Stage { AFTER_SKY, AFTER_LEVEL }

    private final Stage stage;
    private final Matrix4f modelView;
    private final Matrix4f projection;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, Matrix4f modelView, Matrix4f projection, Camera camera) { this.stage = stage; this.modelView = modelView; this.projection = projection; this.camera = camera; }
    public Stage getStage() { return stage; }
    public Matrix4f getModelViewMatrix() { return modelView; }
    public Matrix4f getProjectionMatrix() { return projection; }
    public Camera getCamera() { return camera; }
}
