// Stand-in for Minecraft's Attributes: the four that recruits have.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("max_health", 20.0D);
    public static final Attribute f_22281_ = new Attribute("attack_damage", 2.0D);
    public static final Attribute f_22282_ = new Attribute("attack_knockback", 0.0D);
    /**
     * Minecraft's default is 0.7.
     */
    public static final Attribute f_22279_ = new Attribute("movement_speed", 0.3D);
}
