// Stand-in for Recruits' CaptainEntity: a leader unit.
package com.talhanation.recruits.entities;

import net.minecraft.world.level.Level;

public class CaptainEntity extends AbstractLeaderEntity {
    public CaptainEntity(Level level) {
        super(level);
    }
}
