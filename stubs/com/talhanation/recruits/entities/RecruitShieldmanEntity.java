// Stand-in for Recruits' RecruitShieldmanEntity: one of the hireable unit types.
package com.talhanation.recruits.entities;

import net.minecraft.world.level.Level;

public class RecruitShieldmanEntity extends AbstractRecruitEntity {
    public RecruitShieldmanEntity(Level level) {
        super(level);
    }
}
