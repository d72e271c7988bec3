// Stand-in for Recruits' RecruitEntity: one of the hireable unit types.
package com.talhanation.recruits.entities;

import net.minecraft.world.level.Level;

public class RecruitEntity extends AbstractRecruitEntity {
    public RecruitEntity(Level level) {
        super(level);
    }
}
