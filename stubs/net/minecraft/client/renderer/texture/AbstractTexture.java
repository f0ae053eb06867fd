/* Stand-in for the game's AbstractTexture: a GL texture name. */
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    private final int id;

    public AbstractTexture(int id) { this.id = id; }
    public int getId() { return id; }
}
