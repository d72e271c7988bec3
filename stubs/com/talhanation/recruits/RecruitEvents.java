// Stand-in for Recruits' RecruitEvents: holds the server's unit and group managers.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsGroupsManager;
import com.talhanation.recruits.world.RecruitsPlayerUnitManager;

public class RecruitEvents {
    public static RecruitsPlayerUnitManager recruitsPlayerUnitManager;
    public static RecruitsGroupsManager recruitsGroupsManager;
}
