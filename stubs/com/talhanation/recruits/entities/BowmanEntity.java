// Stand-in for Recruits' BowmanEntity: one of the hireable unit types.
package com.talhanation.recruits.entities;

import net.minecraft.world.level.Level;

public class BowmanEntity extends AbstractRecruitEntity {
    public BowmanEntity(Level level) {
        super(level);
    }
}
