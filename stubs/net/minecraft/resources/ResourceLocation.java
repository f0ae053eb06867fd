/* Stand-in for the game's ResourceLocation: a namespace and a path inside assets/<namespace>/. */
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
}
