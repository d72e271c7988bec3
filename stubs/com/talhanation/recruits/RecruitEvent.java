// Stand-in for Recruits' recruit events.
package com.talhanation.recruits;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraftforge.eventbus.api.Event;

public class RecruitEvent extends Event {
    public static class Dismissed extends RecruitEvent {
        private final AbstractRecruitEntity recruit;

        public Dismissed(AbstractRecruitEntity recruit) {
            this.recruit = recruit;
        }

        public AbstractRecruitEntity getRecruit() {
            return recruit;
        }
    }
}
