// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public boolean m_41619_() {
        return item == Items.AIR || count <= 0;
    }

    public ItemStack m_255036_(int count) {
        return m_41619_() ? EMPTY : new ItemStack(item, count);
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    public Component m_41786_() {
        return Component.m_237113_(item.getName());
    }

    public int getCount() {
        return count;
    }
}
