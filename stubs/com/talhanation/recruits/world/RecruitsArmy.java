// Stand-in for the army a Recruits leader commands: its recruits.
package com.talhanation.recruits.world;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

public class RecruitsArmy {
    private final List<AbstractRecruitEntity> units;

    public RecruitsArmy(List<AbstractRecruitEntity> units) {
        this.units = units;
    }

    public List<AbstractRecruitEntity> getAllRecruitUnits() {
        return units;
    }
}
