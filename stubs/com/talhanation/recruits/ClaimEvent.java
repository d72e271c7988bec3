// Stand-in for Recruits' claim events.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsClaim;

import net.minecraftforge.eventbus.api.Event;

public class ClaimEvent extends Event {
    public static class Updated extends ClaimEvent {
        private final RecruitsClaim claim;

        public Updated(RecruitsClaim claim) {
            this.claim = claim;
        }

        public RecruitsClaim getClaim() {
            return claim;
        }
    }
}
