// Stand-in for Minecraft's ResourceKey: compared by identity, so each key is made once.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    /**
     * Makes a fresh key on each call; Minecraft interns keys.
     */
    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }
}
