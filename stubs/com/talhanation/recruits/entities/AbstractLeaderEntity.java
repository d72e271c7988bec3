// Stand-in for Recruits' AbstractLeaderEntity: a recruit that leads an army and may patrol
// waypoints.
package com.talhanation.recruits.entities;

import com.talhanation.recruits.world.RecruitsArmy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class AbstractLeaderEntity extends AbstractRecruitEntity {
    public enum State {
        IDLE,
        PATROLLING,
        WAITING,
        RETREATING,
        UPKEEP,
        ATTACKING;

        public static State fromIndex(int index) {
            return values()[index];
        }
    }

    public final List<BlockPos> WAYPOINTS = new ArrayList<>();
    public RecruitsArmy army;
    public RecruitsArmy enemyArmy;
    private State patrolState = State.IDLE;

    protected AbstractLeaderEntity(Level level) {
        super(level);
    }

    public int getPatrollingState() {
        return patrolState.ordinal();
    }

    public void setPatrolState(State state) {
        this.patrolState = state;
    }
}
