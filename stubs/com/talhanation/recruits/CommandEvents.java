// Stand-in for Recruits' CommandEvents: hiring a recruit, and stopping a leader's patrol.
package com.talhanation.recruits;

import com.talhanation.recruits.entities.AbstractLeaderEntity;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsGroup;

import net.minecraft.server.level.ServerPlayer;

public class CommandEvents {
    // Hires the recruit into the group when the player has a slot left and can pay its cost
    // (creative players are not charged); true when hired.
    public static boolean handleRecruiting(ServerPlayer player, RecruitsGroup group, AbstractRecruitEntity recruit, boolean message) {
        String factionId = player.m_5647_() == null ? null : player.m_5647_().m_5758_();
        if (RecruitEvents.recruitsPlayerUnitManager.getRemainingRecruitSlots(factionId, player.m_20148_()) <= 0) {
            return false;
        }
        if (!player.m_7500_()) {
            if (!FactionEvents.playerHasEnoughEmeralds(player, recruit.getCost())) {
                return false;
            }
            FactionEvents.doPayment(player, recruit.getCost());
        }
        recruit.setOwnerUUID(player.m_20148_());
        recruit.groupUUID = group.getUUID();
        return true;
    }

    public static void checkPatrolLeaderState(AbstractRecruitEntity recruit) {
        if (recruit instanceof AbstractLeaderEntity leader) {
            leader.setPatrolState(AbstractLeaderEntity.State.IDLE);
        }
    }
}
