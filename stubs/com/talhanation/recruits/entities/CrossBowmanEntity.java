// Stand-in for Recruits' CrossBowmanEntity: one of the hireable unit types.
package com.talhanation.recruits.entities;

import net.minecraft.world.level.Level;

public class CrossBowmanEntity extends AbstractRecruitEntity {
    public CrossBowmanEntity(Level level) {
        super(level);
    }
}
