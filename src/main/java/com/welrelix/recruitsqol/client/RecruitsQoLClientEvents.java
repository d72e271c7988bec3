/*
 * Client-side handlers that add two features to the recruits world map screen, and periodically
 * report which of the local player's recruits are visible. Lost-recruit markers arrive through
 * setLostRecruitMarkers and are drawn over the map. A bulk claim selection is built up chunk by
 * chunk with left clicks and submitted with Enter. Selection, target claim id, markers and the
 * reflected map fields are static, so every handler instance shares them. Each map interaction
 * first reads the screen's pan and zoom through reflection, then converts between screen pixels
 * and chunk coordinates.
 */
package com.welrelix.recruitsqol.client;

import com.welrelix.recruitsqol.RecruitsQoLMod;
import com.welrelix.recruitsqol.network.BulkClaimChunksPacket;
import com.welrelix.recruitsqol.network.LostRecruitsPacket;
import com.welrelix.recruitsqol.network.SeenRecruitsPacket;
import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.world.RecruitsClaim;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.lwjgl.glfw.GLFW;

public class RecruitsQoLClientEvents {
    private static final String RECRUITS_MAP_CLASS = "com.talhanation.recruits.client.gui.worldmap.WorldMapScreen";
    /**
     * Icon drawn at each lost-recruit marker position.
     */
    private static final ItemStack LOST_RECRUIT_ICON = new ItemStack(Items.f_42383_);
    /**
     * Replaced as a whole by setLostRecruitMarkers; an empty list disables marker drawing.
     */
    private static final List<LostRecruitsPacket.Marker> LOST_RECRUIT_MARKERS = new ArrayList<>();
    /**
     * Chunks chosen for one bulk claim; as a HashSet, clicking a chunk twice toggles it instead of
     * duplicating it.
     */
    private static final Set<ChunkPos> BULK_CLAIM_SELECTION = new HashSet<>();
    /**
     * Resolved lazily from the first map screen seen and then reused for every later screen; the
     * render and read paths share these three fields.
     */
    private static Field recruitsOffsetXField;
    private static Field recruitsOffsetZField;
    private static Field recruitsScaleField;
    /**
     * Claim that the current selection extends; fixed by the first accepted click and reset to
     * null when the selection is emptied.
     */
    private static UUID bulkClaimId;

    /**
     * Elements are copied into the shared list, so later changes to the caller's list are not
     * seen; a null argument throws from addAll.
     */
    public static void setLostRecruitMarkers(List<LostRecruitsPacket.Marker> markers) {
        LOST_RECRUIT_MARKERS.clear();
        LOST_RECRUIT_MARKERS.addAll(markers);
    }

    /**
     * Snapshot of the map transform, where screen x = offsetX + blockX * scale and likewise for z.
     */
    private record MapView(double offsetX, double offsetZ, double scale) {
    }

    /**
     * Per instance, unlike the static state, and starts at 0, so the first END tick sends
     * immediately.
     */
    private int seenSyncCooldown;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Restricting to END makes the check run once per client tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Post-decrement means a reset to 40 skips 40 ticks and then sends on the 41st, when the
        // check sees 0 and leaves -1.
        if (this.seenSyncCooldown-- > 0) {
            return;
        }
        // Reset before the null checks, so a tick with no level or player still waits the full
        // interval.
        this.seenSyncCooldown = 40;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        UUID playerId = minecraft.f_91074_.m_20148_();
        List<UUID> visibleOwnedRecruits = new ArrayList<>();
        // Keeps only recruits that are owned and whose owner UUID equals the local player's.
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity instanceof AbstractRecruitEntity recruit
                    && recruit.isOwned()
                    && playerId.equals(recruit.getOwnerUUID())) {
                visibleOwnedRecruits.add(recruit.m_20148_());
            }
        }
        // An empty list is never sent, so the server gets no update on ticks with nothing visible.
        if (!visibleOwnedRecruits.isEmpty()) {
            RecruitsQoLMod.CHANNEL.sendToServer(new SeenRecruitsPacket(visibleOwnedRecruits));
        }
    }

    @SubscribeEvent
    public void onScreenRender(ScreenEvent.Render.Post event) {
        Screen screen = event.getScreen();
        // Exact class name match, so a subclass of the map screen gets none of these features.
        if (RECRUITS_MAP_CLASS.equals(screen.getClass().getName())) {
            // Selection is drawn before the markers, so markers appear on top.
            renderBulkClaimSelection(screen, event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
            renderLostRecruitsOnRecruitsMap(screen, event.getGuiGraphics());
        }
    }

    @SubscribeEvent
    public void onMousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        Screen screen = event.getScreen();
        // Acts only for a left click on the map while Screen.m_96637_() is true.
        if (!RECRUITS_MAP_CLASS.equals(screen.getClass().getName())
                || event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT
                || !Screen.m_96637_()) {
            return;
        }
        // The click is cancelled only when the map transform could be read, which keeps the map
        // from also handling it; rejected chunks are still cancelled.
        if (toggleBulkClaimChunk(screen, event.getMouseX(), event.getMouseY())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        Screen screen = event.getScreen();
        if (!RECRUITS_MAP_CLASS.equals(screen.getClass().getName())) {
            return;
        }
        if ((event.getKeyCode() == GLFW.GLFW_KEY_ENTER || event.getKeyCode() == GLFW.GLFW_KEY_KP_ENTER)
                && Screen.m_96637_()
                && bulkClaimId != null
                && !BULK_CLAIM_SELECTION.isEmpty()) {
            // A copy of the set is sent, so clearing it afterwards does not affect the packet.
            RecruitsQoLMod.CHANNEL.sendToServer(new BulkClaimChunksPacket(bulkClaimId, new ArrayList<>(BULK_CLAIM_SELECTION)));
            // The message is built before clearing, so it reports the real count.
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(
                    "Sent bulk claim request for " + BULK_CLAIM_SELECTION.size() + " chunks."), false);
            clearBulkClaimSelection();
            event.setCanceled(true);
        } else if (event.getKeyCode() == GLFW.GLFW_KEY_ESCAPE && !BULK_CLAIM_SELECTION.isEmpty()) {
            clearBulkClaimSelection();
            event.setCanceled(true);
        }
    }

    private static void renderLostRecruitsOnRecruitsMap(Screen screen, GuiGraphics guiGraphics) {
        if (LOST_RECRUIT_MARKERS.isEmpty()) {
            return;
        }
        // Any reflection failure is swallowed and simply leaves the markers undrawn.
        try {
            if (recruitsOffsetXField == null) {
                Class<?> mapClass = screen.getClass();
                recruitsOffsetXField = accessibleField(mapClass, "offsetX");
                recruitsOffsetZField = accessibleField(mapClass, "offsetZ");
                recruitsScaleField = accessibleField(mapClass, "scale");
            }
            double offsetX = recruitsOffsetXField.getDouble(screen);
            double offsetZ = recruitsOffsetZField.getDouble(screen);
            // Read with a null receiver, so scale is a static field of the map class while the
            // offsets belong to each screen.
            double scale = recruitsScaleField.getDouble(null);
            Font font = Minecraft.m_91087_().f_91062_;
            for (LostRecruitsPacket.Marker marker : LOST_RECRUIT_MARKERS) {
                // Example: offsetX 100, marker x 50, scale 0.5 gives 125.
                int x = (int) Math.round(offsetX + marker.x() * scale);
                int z = (int) Math.round(offsetZ + marker.z() * scale);
                // Offsetting by 8 centres the 16-pixel item icon on the point; the count is drawn
                // up and to the right.
                guiGraphics.m_280480_(LOST_RECRUIT_ICON, x - 8, z - 8);
                guiGraphics.m_280056_(font, String.valueOf(marker.count()), x + 6, z - 12, 0xFFFFFF, true);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    // Fills the rectangle, widening it to at least one pixel in each direction.
    private static void fill(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        // Example: x1 5 and x2 3 becomes x2 6, so empty or inverted spans still draw one pixel.
        if (x2 <= x1) {
            x2 = x1 + 1;
        }
        if (y2 <= y1) {
            y2 = y1 + 1;
        }
        guiGraphics.m_280509_(x1, y1, x2, y2, color);
    }

    private static void renderBulkClaimSelection(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Skipped only when nothing is selected and Screen.m_96637_() is false; otherwise the
        // hover preview may still be needed.
        if (BULK_CLAIM_SELECTION.isEmpty() && !Screen.m_96637_()) {
            return;
        }
        try {
            MapView view = readRecruitsMapView(screen);
            for (ChunkPos chunk : BULK_CLAIM_SELECTION) {
                // Translucent fill with an opaque outline in the same blue.
                renderClaimSelectionChunk(guiGraphics, view, chunk, 0x6633AAFF, 0xFF33AAFF);
            }
            if (Screen.m_96637_()) {
                ChunkPos hovered = chunkAt(view, mouseX, mouseY);
                // Already selected chunks are not previewed again; the preview is blue when a
                // click would add the chunk and red otherwise.
                if (!BULK_CLAIM_SELECTION.contains(hovered)) {
                    boolean valid = getBulkCandidateTarget(hovered) != null && !isChunkClaimed(hovered) && !WorldMapScreen.isInBufferZone(hovered, ClientManager.ownFaction);
                    renderClaimSelectionChunk(guiGraphics, view, hovered, valid ? 0x3333AAFF : 0x33FF3333, valid ? 0xFF33AAFF : 0xFFFF3333);
                }
            }
            if (!BULK_CLAIM_SELECTION.isEmpty()) {
                Font font = Minecraft.m_91087_().f_91062_;
                // Hint is placed 12 pixels in and 44 pixels above the screen's f_96544_ value.
                guiGraphics.m_280056_(
                        font,
                        "Ctrl+Enter: claim " + BULK_CLAIM_SELECTION.size() + " selected chunks | Esc: clear",
                        12,
                        screen.f_96544_ - 44,
                        0xFFFFFF,
                true);
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Returns false only when reflection fails; every other outcome, including a rejected chunk,
     * returns true so the click is consumed.
     */
    private static boolean toggleBulkClaimChunk(Screen screen, double mouseX, double mouseY) {
        try {
            MapView view = readRecruitsMapView(screen);
            ChunkPos chunk = chunkAt(view, mouseX, mouseY);
            if (BULK_CLAIM_SELECTION.remove(chunk)) {
                // Emptying the selection releases the target, so the next click may start on a
                // different claim.
                if (BULK_CLAIM_SELECTION.isEmpty()) {
                    bulkClaimId = null;
                }
                return true;
            }
            RecruitsClaim claim = getBulkCandidateTarget(chunk);
            if (claim == null) {
                return true;
            }
            // The first accepted chunk fixes the target claim for the rest of the selection.
            if (bulkClaimId == null) {
                bulkClaimId = claim.getUUID();
            }
            if (bulkClaimId.equals(claim.getUUID()) || isAdjacentToSelected(chunk)) {
                if (isAdjacentToClaim(chunk, claim) || isAdjacentToSelected(chunk)) {
                    BULK_CLAIM_SELECTION.add(chunk);
                }
            }
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    // Converts screen coordinates to the chunk under them on the map.
    private static ChunkPos chunkAt(MapView view, double mouseX, double mouseY) {
        // Example: mouseX 164, offsetX 100, scale 2 gives 32 blocks, shifted right by 4 to give
        // chunk 2. The arithmetic shift floors negatives, so -1 gives -1.
        return new ChunkPos(
                (int) Math.floor((mouseX - view.offsetX()) / view.scale()) >> 4,
                (int) Math.floor((mouseY - view.offsetZ()) / view.scale()) >> 4
        );
    }

    private static void renderClaimSelectionChunk(GuiGraphics guiGraphics, MapView view, ChunkPos chunk, int fillColor, int outlineColor) {
        // Chunk edges are coordinate times 16 in block space; example: coordinate 2, offset 100,
        // scale 0.5 gives x1 116 and x2 124.
        int x1 = (int) Math.floor(view.offsetX() + (chunk.f_45578_ * 16.0D) * view.scale());
        int z1 = (int) Math.floor(view.offsetZ() + (chunk.f_45579_ * 16.0D) * view.scale());
        int x2 = (int) Math.floor(view.offsetX() + ((chunk.f_45578_ + 1) * 16.0D) * view.scale());
        int z2 = (int) Math.floor(view.offsetZ() + ((chunk.f_45579_ + 1) * 16.0D) * view.scale());
        fill(guiGraphics, x1, z1, x2, z2, fillColor);
        // Four 2-pixel bars along the inside of the chunk's edges form the outline over the fill.
        fill(guiGraphics, x1, z1, x2, z1 + 2, outlineColor);
        fill(guiGraphics, x1, z2 - 2, x2, z2, outlineColor);
        fill(guiGraphics, x1, z1, x1 + 2, z2, outlineColor);
        fill(guiGraphics, x2 - 2, z1, x2, z2, outlineColor);
    }

    /**
     * Returns the target claim only if the chunk is unclaimed by anyone, outside the own faction's
     * buffer zone, and edge-adjacent to that claim or to the selection; otherwise returns null.
     */
    private static RecruitsClaim getBulkCandidateTarget(ChunkPos chunk) {
        RecruitsClaim claim = resolveBulkTargetClaim(chunk);
        if (claim == null || isChunkClaimed(chunk) || WorldMapScreen.isInBufferZone(chunk, ClientManager.ownFaction)) {
            return null;
        }
        if (bulkClaimId != null && !bulkClaimId.equals(claim.getUUID()) && !isAdjacentToSelected(chunk)) {
            return null;
        }
        return isAdjacentToClaim(chunk, claim) || isAdjacentToSelected(chunk) ? claim : null;
    }

    /**
     * With no target yet, only the first claim found next to the chunk is considered, and it must
     * belong to the own faction. With a target, that claim is looked up by UUID and must still be
     * owned.
     */
    private static RecruitsClaim resolveBulkTargetClaim(ChunkPos chunk) {
        RecruitsClaim adjacent = getNeighborClaim(chunk);
        if (bulkClaimId == null) {
            return isOwnClaim(adjacent) ? adjacent : null;
        }
        for (RecruitsClaim claim : ClientManager.recruitsClaims) {
            if (bulkClaimId.equals(claim.getUUID()) && isOwnClaim(claim)) {
                return claim;
            }
        }
        return null;
    }

    /**
     * False when the claim or its owner faction is null, or when no own faction is known;
     * ownership is compared by string id.
     */
    private static boolean isOwnClaim(RecruitsClaim claim) {
        return claim != null
                && claim.getOwnerFaction() != null
                && ClientManager.ownFaction != null
                && claim.getOwnerFactionStringID().equals(ClientManager.ownFaction.getStringID());
    }

    /**
     * Counts claims of any faction, so chunks owned by others are rejected too.
     */
    private static boolean isChunkClaimed(ChunkPos chunk) {
        for (RecruitsClaim claim : ClientManager.recruitsClaims) {
            if (claim.containsChunk(chunk)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Neighbours are checked in the order +x, -x, +z, -z, and the first matching claim in the
     * client list wins.
     */
    private static RecruitsClaim getNeighborClaim(ChunkPos chunk) {
        for (ChunkPos neighbor : neighbors(chunk)) {
            for (RecruitsClaim claim : ClientManager.recruitsClaims) {
                if (claim.containsChunk(neighbor)) {
                    return claim;
                }
            }
        }
        return null;
    }

    private static boolean isAdjacentToClaim(ChunkPos chunk, RecruitsClaim claim) {
        for (ChunkPos neighbor : neighbors(chunk)) {
            if (claim.containsChunk(neighbor)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAdjacentToSelected(ChunkPos chunk) {
        for (ChunkPos neighbor : neighbors(chunk)) {
            if (BULK_CLAIM_SELECTION.contains(neighbor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the four edge-sharing chunks, so diagonal contact never counts as adjacent.
     */
    private static List<ChunkPos> neighbors(ChunkPos chunk) {
        return List.of(
                new ChunkPos(chunk.f_45578_ + 1, chunk.f_45579_),
                new ChunkPos(chunk.f_45578_ - 1, chunk.f_45579_),
                new ChunkPos(chunk.f_45578_, chunk.f_45579_ + 1),
                new ChunkPos(chunk.f_45578_, chunk.f_45579_ - 1)
        );
    }

    private static void clearBulkClaimSelection() {
        BULK_CLAIM_SELECTION.clear();
        bulkClaimId = null;
    }

    // Reads the map's pan offsets and zoom from the recruits map screen via reflection.
    private static MapView readRecruitsMapView(Screen screen) throws ReflectiveOperationException {
        // Shares the lazily cached fields with the marker renderer, so whichever runs first
        // resolves them.
        if (recruitsOffsetXField == null) {
            Class<?> mapClass = screen.getClass();
            recruitsOffsetXField = accessibleField(mapClass, "offsetX");
            recruitsOffsetZField = accessibleField(mapClass, "offsetZ");
            recruitsScaleField = accessibleField(mapClass, "scale");
        }
        return new MapView(
                recruitsOffsetXField.getDouble(screen),
                recruitsOffsetZField.getDouble(screen),
                recruitsScaleField.getDouble(null)
        );
    }

    private static Field accessibleField(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared on this exact class, not inherited ones; a
        // missing name throws NoSuchFieldException, which callers swallow.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
