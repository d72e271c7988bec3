// Stand-in for Minecraft's HorseArmorItem: the items a horse's armor slot takes.
package net.minecraft.world.item;

public class HorseArmorItem extends Item {
    public HorseArmorItem(String name) {
        super(name);
    }
}
