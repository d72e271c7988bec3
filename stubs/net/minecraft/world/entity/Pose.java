// Stand-in for Minecraft's Pose: only the two the mod sets.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING
}
