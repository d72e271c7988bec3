// Stand-in for Forge's ProjectileImpactEvent: a projectile hit something.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Event;

public class ProjectileImpactEvent extends Event {
    /**
     * Any Entity is taken here, while Forge's event holds a Projectile.
     */
    private final Entity projectile;
    private final HitResult hitResult;

    public ProjectileImpactEvent(Entity projectile, HitResult hitResult) {
        this.projectile = projectile;
        this.hitResult = hitResult;
    }

    public Entity getEntity() {
        return projectile;
    }

    public HitResult getRayTraceResult() {
        return hitResult;
    }
}
