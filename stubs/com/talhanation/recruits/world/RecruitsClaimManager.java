// Stand-in for Recruits' claim manager: the server's claims and which claim holds each chunk.
// An update first posts ClaimEvent.Updated, then indexes the claim's chunks and hands all claims
// to the client; save(level) keeps a copy of every claim's chunks in `saved`.
package com.talhanation.recruits.world;

import com.talhanation.recruits.ClaimEvent;
import com.talhanation.recruits.client.ClientManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;

public class RecruitsClaimManager {
    private final Map<UUID, RecruitsClaim> claims = new LinkedHashMap<>();
    private final Map<ChunkPos, RecruitsClaim> claimsByChunk = new HashMap<>();
    public final Map<UUID, List<ChunkPos>> saved = new HashMap<>();

    public Collection<RecruitsClaim> getAllClaims() {
        return claims.values();
    }

    public RecruitsClaim getClaim(ChunkPos chunk) {
        return claimsByChunk.get(chunk);
    }

    public void addOrUpdateClaim(ServerLevel level, RecruitsClaim claim) {
        MinecraftForge.EVENT_BUS.post(new ClaimEvent.Updated(claim));
        claimsByChunk.values().removeIf(indexed -> indexed == claim);
        if (claim.isRemoved) {
            claims.remove(claim.getUUID());
        } else {
            claims.put(claim.getUUID(), claim);
            for (ChunkPos chunk : claim.getClaimedChunks()) {
                claimsByChunk.put(chunk, claim);
            }
        }
        ClientManager.recruitsClaims = new ArrayList<>(claims.values());
    }

    public void save(ServerLevel level) {
        saved.clear();
        for (RecruitsClaim claim : claims.values()) {
            saved.put(claim.getUUID(), List.copyOf(claim.getClaimedChunks()));
        }
    }
}
