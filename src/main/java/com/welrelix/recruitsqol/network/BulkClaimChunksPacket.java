/*
 * Carries a claim id and a list of chunk positions from a client to the server for a bulk claim.
 * On the wire it is the UUID, an int count, then an int pair for each chunk, and decode reads
 * these in the same order. The handler queues the work on the main thread and passes it to
 * RecruitsQoLEvents only when a sending player exists.
 */
package com.welrelix.recruitsqol.network;

import com.welrelix.recruitsqol.RecruitsQoLEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

public class BulkClaimChunksPacket {
    private final UUID claimId;
    private final List<ChunkPos> chunks;

    public BulkClaimChunksPacket(UUID claimId, List<ChunkPos> chunks) {
        this.claimId = claimId;
        this.chunks = chunks;
    }

    public static void encode(BulkClaimChunksPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.claimId);
        buffer.writeInt(packet.chunks.size());
        for (ChunkPos chunk : packet.chunks) {
            // The first field is written before the second, matching the argument order ChunkPos
            // is rebuilt with in decode.
            buffer.writeInt(chunk.f_45578_);
            buffer.writeInt(chunk.f_45579_);
        }
    }

    public static BulkClaimChunksPacket decode(FriendlyByteBuf buffer) {
        UUID claimId = buffer.m_130259_();
        // Cap the number of chunks read from a single packet
        int size = Math.min(buffer.readInt(), 256);
        // Whatever count arrives, no more than 256 positions are read into the list.
        List<ChunkPos> chunks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            chunks.add(new ChunkPos(buffer.readInt(), buffer.readInt()));
        }
        return new BulkClaimChunksPacket(claimId, chunks);
    }

    public static void handle(BulkClaimChunksPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Read inside the queued task, so a packet with no sending player does nothing but is
            // still marked handled.
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                RecruitsQoLEvents.handleBulkClaimChunks(sender, packet.claimId, packet.chunks);
            }
        });
        context.setPacketHandled(true);
    }
}
