// Stand-in for Minecraft's scoreboard Team: known by its name.
package net.minecraft.world.scores;

public class Team {
    private final String name;

    public Team(String name) {
        this.name = name;
    }

    public String m_5758_() {
        return name;
    }
}
