// Stand-in for Minecraft's thrown bottle o' enchanting.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ThrownExperienceBottle extends Entity {
    public ThrownExperienceBottle(Level level) {
        super(level);
        this.width = 0.25F;
        this.height = 0.25F;
    }
}
