// Stand-in for Recruits' RecruitsGroup: a player's named group of recruits.
package com.talhanation.recruits.world;

import java.util.UUID;

public class RecruitsGroup {
    private final UUID uuid = UUID.randomUUID();
    private final String name;

    public RecruitsGroup(String name) {
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
