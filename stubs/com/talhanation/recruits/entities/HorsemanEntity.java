// Stand-in for Recruits' HorsemanEntity: one of the hireable unit types.
package com.talhanation.recruits.entities;

import net.minecraft.world.level.Level;

public class HorsemanEntity extends AbstractRecruitEntity {
    public HorsemanEntity(Level level) {
        super(level);
    }
}
