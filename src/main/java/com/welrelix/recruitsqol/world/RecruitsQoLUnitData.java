/*
 * Keeps the recruit-to-owner map for each level, along with a per-player count of owned recruits
 * that is derived from it. Both maps are saved and loaded under fixed tag names through SavedData.
 * setRecruitOwner is the only method that changes ownership, and it keeps the counts in step with
 * the owner map. Callers reach the instance through get.
 */
package com.welrelix.recruitsqol.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class RecruitsQoLUnitData extends SavedData {
    private static final String DATA_NAME = "recruitsqol_unit_data";

    /**
     * Derived from recruitOwners and clamped at zero. It is changed only through addPlayerCount.
     */
    private final Map<UUID, Integer> playerCounts = new HashMap<>();
    private final Map<UUID, UUID> recruitOwners = new HashMap<>();

    /**
     * Rebuilds both maps from their tags. Every key must be a UUID string, or UUID.fromString
     * throws and the load fails.
     */
    public static RecruitsQoLUnitData load(CompoundTag tag) {
        RecruitsQoLUnitData data = new RecruitsQoLUnitData();

        CompoundTag counts = tag.m_128469_("playerCounts");
        for (String key : counts.m_128431_()) {
            data.playerCounts.put(UUID.fromString(key), counts.m_128451_(key));
        }

        CompoundTag owners = tag.m_128469_("recruitOwners");
        for (String key : owners.m_128431_()) {
            data.recruitOwners.put(UUID.fromString(key), UUID.fromString(owners.m_128461_(key)));
        }

        return data;
    }

    public static RecruitsQoLUnitData get(ServerLevel level) {
        // Loads the data from the level's storage under DATA_NAME using load, or creates an empty
        // instance through the constructor when nothing is stored.
        return level.m_8895_().m_164861_(RecruitsQoLUnitData::load, RecruitsQoLUnitData::new, DATA_NAME);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag counts = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : playerCounts.entrySet()) {
            // Writes the same tag names that load reads, and clamps counts at zero once more on
            // the way out.
            counts.m_128405_(entry.getKey().toString(), Math.max(0, entry.getValue()));
        }
        tag.m_128365_("playerCounts", counts);

        CompoundTag owners = new CompoundTag();
        for (Map.Entry<UUID, UUID> entry : recruitOwners.entrySet()) {
            owners.m_128359_(entry.getKey().toString(), entry.getValue().toString());
        }
        tag.m_128365_("recruitOwners", owners);

        return tag;
    }

    public void setRecruitOwner(UUID recruitId, UUID ownerId) {
        UUID oldOwner = recruitOwners.get(recruitId);
        // Assigning the current owner again returns early, so the count is not raised twice and
        // the data is not marked as changed.
        if (oldOwner != null && oldOwner.equals(ownerId)) {
            return;
        }

        // Moving recruit R from owner A with 3 recruits to owner B with 0 leaves A at 2 and B at
        // 1.
        if (oldOwner != null) {
            addPlayerCount(oldOwner, -1);
        }

        // A null owner only removes the mapping. If the recruit was unknown, nothing changes apart
        // from the call below.
        if (ownerId == null) {
            recruitOwners.remove(recruitId);
        } else {
            recruitOwners.put(recruitId, ownerId);
            addPlayerCount(ownerId, 1);
        }
        m_77762_();
    }

    /**
     * Drops the recruit and lowers its previous owner's count by one, if it had an owner.
     */
    public void removeRecruit(UUID recruitId) {
        setRecruitOwner(recruitId, null);
    }

    public int getPlayerCount(UUID playerId) {
        return playerCounts.getOrDefault(playerId, 0);
    }

    /**
     * Returns a new HashMap, so changes made by the caller do not reach the stored counts.
     */
    public Map<UUID, Integer> copyPlayerCounts() {
        return new HashMap<>(playerCounts);
    }

    private void addPlayerCount(UUID playerId, int delta) {
        // Clamping means a decrement at zero stays at 0 rather than going to -1.
        playerCounts.put(playerId, Math.max(0, getPlayerCount(playerId) + delta));
    }
}
