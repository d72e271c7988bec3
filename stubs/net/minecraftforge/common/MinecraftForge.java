// Stand-in for Forge's MinecraftForge: holds the game's event bus. The host lays a new bus for
// each game it starts, so it is not final here.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    public static IEventBus EVENT_BUS = new EventBus();
}
