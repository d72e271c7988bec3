// Stand-in for Minecraft's Horse: slot 401 is its armor slot, which takes only horse armor.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Horse extends Mob {
    private ItemStack armor = ItemStack.EMPTY;

    public Horse(Level level) {
        super(level);
        // Minecraft's horse is about 1.3965 wide.
        this.width = 1.4F;
        this.height = 1.6F;
    }

    public ItemStack m_30722_() {
        return armor;
    }

    @Override
    public SlotAccess m_141942_(int slot) {
        if (slot != 401) {
            return super.m_141942_(slot);
        }
        return stack -> {
            if (!stack.m_41619_() && !(stack.m_41720_() instanceof HorseArmorItem)) {
                return false;
            }
            armor = stack;
            return true;
        };
    }
}
