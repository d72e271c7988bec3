// Stand-in for Minecraft's ResourceLocation: a namespaced name.
package net.minecraft.resources;

/**
 * Accepts any namespace and path; Minecraft rejects invalid characters.
 */
public record ResourceLocation(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
