// Stand-in for Forge's FMLEnvironment: the host is a single-player game, so the client side.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed; Forge detects the side.
     */
    public static Dist dist = Dist.CLIENT;
}
