// Stand-in for Minecraft's BlockEntity: the extra state of a block, such as a chest's items.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
