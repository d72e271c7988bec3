// Stand-in for Recruits' server config: the three settings the mod reads.
package com.talhanation.recruits.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class RecruitsServerConfig {
    public static final ForgeConfigSpec.BooleanValue AllowClaiming;
    public static final ForgeConfigSpec.IntValue ChunkCost;
    public static final ForgeConfigSpec.IntValue RecruitsMaxXpForLevelUp;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        AllowClaiming = builder.define("AllowClaiming", true);
        ChunkCost = builder.defineInRange("ChunkCost", 10, 0, 1000);
        RecruitsMaxXpForLevelUp = builder.defineInRange("RecruitsMaxXpForLevelUp", 250, 1, 100000);
    }
}
