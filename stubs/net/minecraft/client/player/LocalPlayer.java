// Stand-in for Minecraft's LocalPlayer: the client's side of the player, with the same UUID as
// its server side.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, name);
        this.uuid = uuid;
    }
}
