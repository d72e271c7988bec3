// Stand-in for Recruits' client state: the selected group, the player's faction and the claims
// the server sent.
package com.talhanation.recruits.client;

import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsGroup;

import java.util.ArrayList;
import java.util.List;

public class ClientManager {
    public static RecruitsGroup selectedGroup;
    public static RecruitsFaction ownFaction;
    public static List<RecruitsClaim> recruitsClaims = new ArrayList<>();

    public static RecruitsGroup getSelectedGroup() {
        return selectedGroup;
    }
}
