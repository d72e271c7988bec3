/*
 * Declares the server config spec and its bounded settings for training, lost recruits, mass
 * recruiting and horseman charges. The static block fills every public field in four sections
 * before it builds SERVER_SPEC, and each section is opened with push and closed with pop. A value
 * defined between a push and its pop sits under that section name, so the first one is stored as
 * training.bottlesPerLevel.
 */
package com.welrelix.recruitsqol.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RecruitsQoLConfig {
    public static final ForgeConfigSpec SERVER_SPEC;

    public static final ForgeConfigSpec.IntValue TRAINING_BOTTLES_PER_LEVEL;
    public static final ForgeConfigSpec.DoubleValue RECRUIT_HP_PER_LEVEL;
    public static final ForgeConfigSpec.IntValue LOST_RECRUIT_DISTANCE_BLOCKS;
    public static final ForgeConfigSpec.IntValue LOST_RECRUIT_UNSEEN_SECONDS;
    public static final ForgeConfigSpec.IntValue LOST_RECRUIT_SYNC_SECONDS;
    public static final ForgeConfigSpec.IntValue MASS_RECRUIT_RANGE_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue HORSEMAN_CHARGE_ENABLED;
    public static final ForgeConfigSpec.IntValue HORSEMAN_CHARGE_RETURN_SECONDS;

    static {
        // The builder is shared by the whole block, so the order of push, define and pop calls
        // decides where each key ends up.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Without the matching pop, every later section would be nested inside this one and its
        // keys would change.
        builder.push("training");
        TRAINING_BOTTLES_PER_LEVEL = builder
                .comment("How many experience bottles are needed to give one full recruit level.")
                .defineInRange("bottlesPerLevel", 32, 1, 1024);

        // Assuming the value is added per level above 1 as the text says, a recruit at level 5
        // with the default 2.0 gets 4 × 2.0 = 8 extra max health.
        RECRUIT_HP_PER_LEVEL = builder
                .comment("Fixed max health added for each recruit level after level 1.")
                .defineInRange("hpPerLevel", 2.0D, 0.0D, 1000.0D);
        builder.pop();

        builder.push("lost_recruits");
        LOST_RECRUIT_DISTANCE_BLOCKS = builder
                .comment("Owned recruits farther than this from their owner can be shown as lost on the Recruits map.")
                .defineInRange("distanceBlocks", 100, 1, 100000);

        LOST_RECRUIT_UNSEEN_SECONDS = builder
                .comment("How long a far recruit must be unseen by its owner before it is shown on the Recruits map.")
                .defineInRange("unseenSeconds", 60, 1, 86400);

        LOST_RECRUIT_SYNC_SECONDS = builder
                .comment("How often the server rebuilds and syncs lost recruit map markers.")
                .defineInRange("syncSeconds", 5, 1, 300);
        builder.pop();

        // Every section follows the same push, define, pop pattern, so new settings belong between
        // a section's push and its pop.
        builder.push("mass_recruit");
        MASS_RECRUIT_RANGE_BLOCKS = builder
                .comment("Search radius for /recruitsqol massrecruit.")
                .defineInRange("rangeBlocks", 32, 1, 512);
        builder.pop();

        builder.push("horseman_charge");
        HORSEMAN_CHARGE_ENABLED = builder
                .comment("Whether horsemen ordered to attack should return after charging.")
                .define("enabled", false);

        HORSEMAN_CHARGE_RETURN_SECONDS = builder
                .comment("How many seconds a charging horseman fights after reaching the target before returning.")
                .defineInRange("returnAfterSeconds", 10, 1, 300);
        builder.pop();

        // Comes after every define, so the built spec covers all eight values and each field is
        // assigned before the class finishes initialising.
        SERVER_SPEC = builder.build();
    }

    private RecruitsQoLConfig() {
    }
}
