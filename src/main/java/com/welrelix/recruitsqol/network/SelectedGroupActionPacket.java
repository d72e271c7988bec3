/*
 * Sends a group command from a client to the server, with an optional group UUID. The action is
 * written first, then a presence flag, then the UUID only when the flag is true, so a null group
 * id stays null after decoding. The server hands the action to RecruitsQoLEvents on the main
 * thread.
 */
package com.welrelix.recruitsqol.network;

import com.welrelix.recruitsqol.RecruitsQoLEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class SelectedGroupActionPacket {
    private final SelectedGroupAction action;
    private final UUID groupId;

    public SelectedGroupActionPacket(SelectedGroupAction action, UUID groupId) {
        this.action = action;
        this.groupId = groupId;
    }

    public static void encode(SelectedGroupActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
        // Without this flag the decoder could not tell whether a UUID follows, so encode and
        // decode must keep the same order.
        buffer.writeBoolean(packet.groupId != null);
        if (packet.groupId != null) {
            buffer.m_130077_(packet.groupId);
        }
    }

    public static SelectedGroupActionPacket decode(FriendlyByteBuf buffer) {
        SelectedGroupAction action = buffer.m_130066_(SelectedGroupAction.class);
        UUID groupId = buffer.readBoolean() ? buffer.m_130259_() : null;
        return new SelectedGroupActionPacket(action, groupId);
    }

    public static void handle(SelectedGroupActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is read before the work is queued, so with no player nothing is queued, but
        // the packet is still marked handled.
        ServerPlayer player = context.getSender();
        if (player != null) {
            context.enqueueWork(() -> RecruitsQoLEvents.handleSelectedGroupAction(player, packet.action, packet.groupId));
        }
        context.setPacketHandled(true);
    }
}
