// Stand-in for Recruits' FactionEvents: the currency (emeralds) counted in and taken from a
// player's inventory.
package com.talhanation.recruits;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class FactionEvents {
    public static ItemStack getCurrency() {
        return new ItemStack(Items.EMERALD);
    }

    public static boolean playerHasEnoughEmeralds(Player player, int amount) {
        int held = 0;
        for (int slot = 0; slot < player.inventory.m_6643_(); slot++) {
            ItemStack stack = player.inventory.m_8020_(slot);
            if (stack.m_41720_() == Items.EMERALD) {
                held += stack.getCount();
            }
        }
        return held >= amount;
    }

    public static void doPayment(Player player, int amount) {
        for (int slot = 0; slot < player.inventory.m_6643_() && amount > 0; slot++) {
            ItemStack stack = player.inventory.m_8020_(slot);
            if (stack.m_41720_() == Items.EMERALD) {
                int taken = Math.min(amount, stack.getCount());
                stack.m_41774_(taken);
                amount -= taken;
            }
        }
    }
}
