// Stand-in for Recruits' groups manager: each player's recruit groups.
package com.talhanation.recruits.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class RecruitsGroupsManager {
    private final Map<UUID, List<RecruitsGroup>> groups = new HashMap<>();

    public void addPlayersGroup(ServerPlayer player, RecruitsGroup group) {
        groups.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>()).add(group);
    }

    public RecruitsGroup getPlayersGroupByName(ServerPlayer player, String name) {
        for (RecruitsGroup group : groups.getOrDefault(player.m_20148_(), List.of())) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }
}
