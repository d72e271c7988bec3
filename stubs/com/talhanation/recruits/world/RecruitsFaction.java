// Stand-in for Recruits' RecruitsFaction: a faction (a team) and its leader.
package com.talhanation.recruits.world;

import java.util.UUID;

public class RecruitsFaction {
    private final String stringID;
    private final UUID teamLeaderUUID;

    public RecruitsFaction(String stringID, UUID teamLeaderUUID) {
        this.stringID = stringID;
        this.teamLeaderUUID = teamLeaderUUID;
    }

    public String getStringID() {
        return stringID;
    }

    public UUID getTeamLeaderUUID() {
        return teamLeaderUUID;
    }
}
