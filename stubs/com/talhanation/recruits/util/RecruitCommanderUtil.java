// Stand-in for Recruits' RecruitCommanderUtil: gives each recruit of a list the same order.
package com.talhanation.recruits.util;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;
import java.util.UUID;

public class RecruitCommanderUtil {
    public static void setRecruitsAggroState(List<AbstractRecruitEntity> recruits, int state) {
        recruits.forEach(recruit -> recruit.setAggroState(state));
    }

    public static void setRecruitsWanderFreely(List<AbstractRecruitEntity> recruits) {
        recruits.forEach(recruit -> recruit.setFollowState(0));
    }

    public static void setRecruitsFollow(List<AbstractRecruitEntity> recruits, UUID followed) {
        for (AbstractRecruitEntity recruit : recruits) {
            recruit.setFollowState(1);
            recruit.setProtectUUID(followed);
        }
    }

    public static void setRecruitsHoldPos(List<AbstractRecruitEntity> recruits) {
        recruits.forEach(recruit -> recruit.setFollowState(2));
    }
}
