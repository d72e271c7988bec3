/*
 * Lets a client report which recruit UUIDs its player has seen, and the server records them
 * against that player as owner. The wire form is an int count followed by each UUID, and decode
 * reads at most 2048 of them. The server work runs on the main thread through enqueueWork and is
 * skipped when there is no sending player.
 */
package com.welrelix.recruitsqol.network;

import com.welrelix.recruitsqol.RecruitsQoLEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SeenRecruitsPacket {
    private final List<UUID> recruitIds;

    public SeenRecruitsPacket(List<UUID> recruitIds) {
        this.recruitIds = recruitIds;
    }

    public static void encode(SeenRecruitsPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.recruitIds.size());
        for (UUID recruitId : packet.recruitIds) {
            buffer.m_130077_(recruitId);
        }
    }

    public static SeenRecruitsPacket decode(FriendlyByteBuf buffer) {
        // Cap the number of ids read from a single packet
        int size = Math.min(buffer.readInt(), 2048);
        List<UUID> recruitIds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Each id is read with the call that pairs with the one encode writes it with, so the
            // order of ids is kept.
            recruitIds.add(buffer.m_130259_());
        }
        return new SeenRecruitsPacket(recruitIds);
    }

    public static void handle(SeenRecruitsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                // The sending player is passed along with the ids so that the seen state is
                // recorded for that player.
                RecruitsQoLEvents.markRecruitsSeenByOwner(sender, packet.recruitIds);
            }
        });
        context.setPacketHandled(true);
    }
}
