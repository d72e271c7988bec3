/*
 * Sets up the mod when it loads. It registers the server config, the command handler and the
 * common event handler on the Forge bus, adds client-only handlers when running on a client, and
 * registers four packet types on one network channel.
 */
package com.welrelix.recruitsqol;

import com.welrelix.recruitsqol.client.ClientCommandInterceptor;
import com.welrelix.recruitsqol.client.RecruitsQoLClientEvents;
import com.welrelix.recruitsqol.config.RecruitsQoLConfig;
import com.welrelix.recruitsqol.network.BulkClaimChunksPacket;
import com.welrelix.recruitsqol.network.LostRecruitsPacket;
import com.welrelix.recruitsqol.network.SeenRecruitsPacket;
import com.welrelix.recruitsqol.network.SelectedGroupActionPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod(RecruitsQoLMod.MOD_ID)
public class RecruitsQoLMod {
   public static final String MOD_ID = "recruitsqol";
   private static final String NETWORK_VERSION = "1";
   /**
    * Both the client-side and server-side version checks require an exact match with "1", so a
    * peer with any other protocol version is refused.
    */
   public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
      new ResourceLocation(MOD_ID, "main"),
      () -> NETWORK_VERSION,
      version -> NETWORK_VERSION.equals(version),
      version -> NETWORK_VERSION.equals(version)
   );

   public RecruitsQoLMod() {
      ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, RecruitsQoLConfig.SERVER_SPEC);

      IEventBus forgeBus = MinecraftForge.EVENT_BUS;
      forgeBus.register(new RecruitsQoLEvents());
      forgeBus.register(new RecruitsQoLCommands());
      
      // The client-only handlers are registered only on the client, which keeps client classes
      // from loading on a dedicated server.
      if (FMLEnvironment.dist == Dist.CLIENT) {
         forgeBus.register(new ClientCommandInterceptor());
         forgeBus.register(new RecruitsQoLClientEvents());
      }

      // Packet ids are handed out from 0 in registration order, giving 0 to 3 here. Both sides
      // must register in the same order, and inserting a packet in the middle changes the ids of
      // every packet after it.
      int packetId = 0;
      CHANNEL.registerMessage(
         packetId++,
         SelectedGroupActionPacket.class,
         SelectedGroupActionPacket::encode,
         SelectedGroupActionPacket::decode,
         SelectedGroupActionPacket::handle
      );
      CHANNEL.registerMessage(
         packetId++,
         SeenRecruitsPacket.class,
         SeenRecruitsPacket::encode,
         SeenRecruitsPacket::decode,
         SeenRecruitsPacket::handle
      );
      CHANNEL.registerMessage(
         packetId++,
         LostRecruitsPacket.class,
         LostRecruitsPacket::encode,
         LostRecruitsPacket::decode,
         LostRecruitsPacket::handle
      );
      CHANNEL.registerMessage(
         packetId++,
         BulkClaimChunksPacket.class,
         BulkClaimChunksPacket::encode,
         BulkClaimChunksPacket::decode,
         BulkClaimChunksPacket::handle
      );
   }
}
