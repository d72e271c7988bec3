// Stand-in for Minecraft's SlotAccess: one slot of an entity that a stack can be put into.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface SlotAccess {
    SlotAccess NULL = stack -> false;

    boolean m_142104_(ItemStack stack);
}
