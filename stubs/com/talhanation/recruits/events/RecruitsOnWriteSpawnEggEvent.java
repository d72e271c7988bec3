// Stand-in for Recruits' event when a recruit is written into a spawn egg's tag.
package com.talhanation.recruits.events;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.eventbus.api.Event;

public class RecruitsOnWriteSpawnEggEvent extends Event {
    public final AbstractRecruitEntity recruit;
    public final CompoundTag tag;

    public RecruitsOnWriteSpawnEggEvent(AbstractRecruitEntity recruit, CompoundTag tag) {
        this.recruit = recruit;
        this.tag = tag;
    }
}
