/*
 * Sends lost-recruit map markers from the server to the client. Each marker goes on the wire as
 * two doubles and an int, which is 20 bytes, after an int count, and decode reads at most 2048
 * markers. Handling queues the work and then hands the list to the client event class only on the
 * client side.
 */
package com.welrelix.recruitsqol.network;

import com.welrelix.recruitsqol.client.RecruitsQoLClientEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class LostRecruitsPacket {
    private final List<Marker> markers;

    public LostRecruitsPacket(List<Marker> markers) {
        this.markers = markers;
    }

    public static void encode(LostRecruitsPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.markers.size());
        for (Marker marker : packet.markers) {
            buffer.writeDouble(marker.x);
            buffer.writeDouble(marker.z);
            buffer.writeInt(marker.count);
        }
    }

    public static LostRecruitsPacket decode(FriendlyByteBuf buffer) {
        // Cap the number of markers read from a single packet
        int size = Math.min(buffer.readInt(), 2048);
        List<Marker> markers = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Reads x before z and then the count, because Java evaluates constructor arguments
            // from left to right, matching the write order in encode.
            markers.add(new Marker(buffer.readDouble(), buffer.readDouble(), buffer.readInt()));
        }
        return new LostRecruitsPacket(markers);
    }

    public static void handle(LostRecruitsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor runs the inner supplier only on the client distribution, so the client-only
        // class is not called on a dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RecruitsQoLClientEvents.setLostRecruitMarkers(packet.markers)));
        context.setPacketHandled(true);
    }

    /**
     * One map position in x and z with the number of recruits it stands for.
     */
    public record Marker(double x, double z, int count) {
    }
}
