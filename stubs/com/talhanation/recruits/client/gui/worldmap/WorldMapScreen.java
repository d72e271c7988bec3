// Stand-in for Recruits' world map screen: its pan offsets and zoom, and its buffer-zone rule.
package com.talhanation.recruits.client.gui.worldmap;

import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsFaction;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.ChunkPos;

public class WorldMapScreen extends Screen {
    public double offsetX;
    public double offsetZ;
    public static double scale = 1.0D;

    // Within 3 chunks (diagonals too) of a chunk claimed by another faction.
    public static boolean isInBufferZone(ChunkPos chunk, RecruitsFaction faction) {
        for (RecruitsClaim claim : ClientManager.recruitsClaims) {
            if (faction != null && claim.getOwnerFactionStringID().equals(faction.getStringID())) {
                continue;
            }
            for (ChunkPos claimed : claim.getClaimedChunks()) {
                if (Math.abs(claimed.f_45578_ - chunk.f_45578_) <= 3 && Math.abs(claimed.f_45579_ - chunk.f_45579_) <= 3) {
                    return true;
                }
            }
        }
        return false;
    }
}
