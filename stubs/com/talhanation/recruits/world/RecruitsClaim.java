// Stand-in for Recruits' RecruitsClaim: a faction's claimed chunks around a center.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

public class RecruitsClaim {
    public static final int MAX_SIZE = 50;
    private final UUID uuid = UUID.randomUUID();
    private final RecruitsFaction ownerFaction;
    private final RecruitsPlayerInfo playerInfo;
    private final List<ChunkPos> claimedChunks = new ArrayList<>();
    private ChunkPos center;
    public boolean isRemoved;

    public RecruitsClaim(RecruitsFaction ownerFaction, RecruitsPlayerInfo playerInfo) {
        this.ownerFaction = ownerFaction;
        this.playerInfo = playerInfo;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RecruitsFaction getOwnerFaction() {
        return ownerFaction;
    }

    public String getOwnerFactionStringID() {
        return ownerFaction.getStringID();
    }

    public List<ChunkPos> getClaimedChunks() {
        return claimedChunks;
    }

    public boolean containsChunk(ChunkPos chunk) {
        return claimedChunks.contains(chunk);
    }

    public void addChunk(ChunkPos chunk) {
        if (!claimedChunks.contains(chunk)) {
            claimedChunks.add(chunk);
        }
    }

    public ChunkPos getCenter() {
        return center;
    }

    public void setCenter(ChunkPos center) {
        this.center = center;
    }

    public RecruitsPlayerInfo getPlayerInfo() {
        return playerInfo;
    }
}
