// Stand-in for Recruits' NomadEntity: one of the hireable unit types.
package com.talhanation.recruits.entities;

import net.minecraft.world.level.Level;

public class NomadEntity extends AbstractRecruitEntity {
    public NomadEntity(Level level) {
        super(level);
    }
}
