// Stand-in for Minecraft's Items: the air item behind empty stacks, the emerald that Recruits
// takes as currency, and the plain item the lost-recruit markers show.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item("Air");
    public static final Item EMERALD = new Item("Emerald");
    public static final Item f_42383_ = new Item("Marker");
}
