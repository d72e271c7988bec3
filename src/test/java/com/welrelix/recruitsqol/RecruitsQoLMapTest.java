/*
 * Tests the mod's world-map additions and its bulk claim handling. Lost-recruit markers are drawn
 * by posting a screen render event, and the captured draw calls are compared as strings. Bulk
 * claims are made either through Ctrl+clicks and Ctrl+Enter on the map screen or by calling the
 * server handler directly. Refusals are checked by the reply message, the claim's chunk count and
 * the unchanged emerald stack, while successful claims are checked by their chunks, center, cost
 * and saved data. Settings and screen statics are shared between tests, so the lost-recruit tests
 * restore them in a finally block.
 */
package com.welrelix.recruitsqol;

import static org.junit.jupiter.api.Assertions.*;

import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.client.gui.worldmap.WorldMapScreen;
import com.talhanation.recruits.config.RecruitsServerConfig;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsFaction;
import com.talhanation.recruits.world.RecruitsPlayerInfo;
import com.welrelix.recruitsqol.client.RecruitsQoLClientEvents;
import com.welrelix.recruitsqol.config.RecruitsQoLConfig;
import example.SinglePlayerGame;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.scores.Team;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class RecruitsQoLMapTest {
    /**
     * The single reply used when any chunk in a selection is rejected.
     */
    private static final String INVALID = "Invalid bulk claim selection. No chunks were claimed.";

    interface Body {
        void run() throws Exception;
    }

    /**
     * Shrinks both lost-recruit timers to one second so the tests run quickly. Afterwards it
     * restores them, the map scale and the static marker list, which would otherwise leak into
     * later tests.
     */
    private static void fastLostRecruits(Body body) throws Exception {
        int unseen = RecruitsQoLConfig.LOST_RECRUIT_UNSEEN_SECONDS.get();
        int sync = RecruitsQoLConfig.LOST_RECRUIT_SYNC_SECONDS.get();
        double scale = WorldMapScreen.scale;
        RecruitsQoLConfig.LOST_RECRUIT_UNSEEN_SECONDS.set(1);
        RecruitsQoLConfig.LOST_RECRUIT_SYNC_SECONDS.set(1);
        try {
            body.run();
        } finally {
            RecruitsQoLConfig.LOST_RECRUIT_UNSEEN_SECONDS.set(unseen);
            RecruitsQoLConfig.LOST_RECRUIT_SYNC_SECONDS.set(sync);
            WorldMapScreen.scale = scale;
            RecruitsQoLClientEvents.setLostRecruitMarkers(List.of());
        }
    }

    private static void ticks(SinglePlayerGame game, int n) {
        for (int i = 0; i < n; i++) {
            game.server.tick();
        }
    }

    private static List<String> render(WorldMapScreen screen) {
        GuiGraphics graphics = new GuiGraphics();
        // Only the Post render event is posted, so the list holds just what the mod's handler
        // draws on top of the map.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, 0, 0));
        return graphics.drawn;
    }

    private static RecruitsClaim claim(SinglePlayerGame game, String faction, UUID leader, UUID owner, ChunkPos... chunks) {
        RecruitsClaim claim = new RecruitsClaim(new RecruitsFaction(faction, leader), new RecruitsPlayerInfo(owner));
        for (ChunkPos chunk : chunks) {
            claim.addChunk(chunk);
        }
        // Registering through the claim manager also updates the claim, as the split test relies
        // on after removing a chunk.
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(game.level, claim);
        return claim;
    }

    private static RecruitsClaim ownClaim(SinglePlayerGame game) {
        // The player is put on team "f" and set as leader and owner, so every check except the one
        // under test passes.
        game.player.team = new Team("f");
        UUID id = game.player.m_20148_();
        return claim(game, "f", id, id, c(0, 0));
    }

    private static void assertRefused(ServerPlayer player, RecruitsClaim claim, UUID claimId, String message, ChunkPos... chunks) {
        // A refused request must leave the chunk count and the 64 emeralds in slot 0 as they were,
        // and its reason must be the last message.
        int size = claim.getClaimedChunks().size();
        RecruitsQoLEvents.handleBulkClaimChunks(player, claimId, List.of(chunks));
        assertEquals(message, player.messages.get(player.messages.size() - 1));
        assertEquals(size, claim.getClaimedChunks().size());
        assertEquals(64, player.inventory.m_8020_(0).getCount());
    }

    private static ChunkPos c(int x, int z) {
        return new ChunkPos(x, z);
    }

    @Test
    void farRecruitBecomesMarkerOnlyAfterUnseenTimeUnlessClientSawIt() throws Exception {
        fastLostRecruits(() -> {
            SinglePlayerGame game = new SinglePlayerGame();
            // A view distance of 150 lets the client see the recruit at x = 120 but not the one at
            // x = 200.
            Minecraft.m_91087_().f_91073_.viewDistance = 150;
            AbstractRecruitEntity lost = game.guardRecruits.get(0);
            lost.setPos(200, 0, 0);
            game.guardRecruits.get(1).setPos(120, 0, 0);
            WorldMapScreen screen = new WorldMapScreen();
            game.server.tick();
            assertEquals(List.of(), render(screen));

            // The sleep passes the one-second unseen time in real time. The 21 ticks then go past
            // a one-second sync period, after which only the unseen recruit becomes a marker.
            Thread.sleep(1100);
            Minecraft.m_91087_().tick();
            ticks(game, 21);
            // At the default view the marker is drawn 8 left and 8 up of the recruit's spot (200,
            // 0), and the count label at 14 right and 4 up of the marker.
            assertEquals(List.of("item Marker 192 -8", "text 1 206 -12"), render(screen));

            // Moving the recruit back into view removes its marker at the next sync.
            lost.setPos(50, 0, 0);
            ticks(game, 21);
            assertEquals(List.of(), render(screen));
        });
    }

    @Test
    void lostRecruitsInOneChunkShareOneMarkerDrawnAtTheirAveragePosition() throws Exception {
        fastLostRecruits(() -> {
            SinglePlayerGame game = new SinglePlayerGame();
            // Blocks (200, 5) and (206, 9) are both in chunk (12, 0), so they share one marker at
            // their average (203, 7). The recruit at x = -300 gets its own.
            game.guardRecruits.get(0).setPos(200, 0, 5);
            game.guardRecruits.get(1).setPos(206, 0, 9);
            game.spawn(new RecruitEntity(game.level), -300, 0, 0).setOwnerUUID(game.player.m_20148_());
            game.server.tick();
            Thread.sleep(1100);
            ticks(game, 21);

            WorldMapScreen screen = new WorldMapScreen();
            screen.offsetX = 10;
            screen.offsetZ = 20;
            WorldMapScreen.scale = 2;
            List<String> drawn = render(screen);
            assertEquals(4, drawn.size());
            // With offsets (10, 20) and scale 2, the average maps to 10 + 203 × 2 − 8 = 408 and 20
            // + 7 × 2 − 8 = 26. The lone recruit maps to 10 − 600 − 8 = −598 and 20 − 8 = 12. The
            // labels give the counts 2 and 1.
            assertTrue(drawn.containsAll(List.of("item Marker 408 26", "text 2 422 22",
                    "item Marker -598 12", "text 1 -584 8")), drawn.toString());
        });
    }

    @Test
    void ctrlClickedChunksAreClaimedAndPaidWithCtrlEnterAfterOneIsDeselectedAndSelectedAgain() {
        SinglePlayerGame game = new SinglePlayerGame();
        game.player.team = new Team("f");
        UUID id = game.player.m_20148_();
        RecruitsClaim claim = claim(game, "f", id, id, c(-3, 2));
        // The player stands at block (-56, 40), which is chunk (-4, 2), next to the existing claim
        // chunk (-3, 2).
        game.player.setPos(-56, 0, 40);
        ClientManager.ownFaction = claim.getOwnerFaction();
        WorldMapScreen screen = new WorldMapScreen();
        screen.offsetX = 100;
        screen.offsetZ = 40;
        Screen.controlDown = true;
        try {
            // Clicks land on the centers of chunks -4, -5 and -6 in row 2. The next click on -5
            // deselects it and the last one selects it again, so 3 chunks are selected. Each click
            // must be consumed by the handler.
            for (int x : new int[] {-4, -5, -6, -5, -5}) {
                assertTrue(MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(
                        screen, 100 + (x * 16 + 8) * WorldMapScreen.scale, 40 + 40 * WorldMapScreen.scale,
                        GLFW.GLFW_MOUSE_BUTTON_LEFT)));
            }
            assertTrue(render(screen).contains("text Ctrl+Enter: claim 3 selected chunks | Esc: clear 12 196"));
            // Ctrl+Enter sends the selection. Escape in finally clears any selection and Ctrl is
            // released even if an assertion fails.
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, GLFW.GLFW_KEY_ENTER));
        } finally {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, GLFW.GLFW_KEY_ESCAPE));
            Screen.controlDown = false;
        }
        assertEquals(List.of("Sent bulk claim request for 3 chunks."), game.localPlayer.messages);
        // Three chunks at 10 emeralds each cost 30, leaving 34 of 64. The claim grows to four
        // chunks in a row, with center (-4, 2).
        assertEquals(List.of("Claimed 3 chunks for 30 Emerald."), game.player.messages);
        assertEquals(List.of(c(-6, 2), c(-5, 2), c(-4, 2), c(-3, 2)), claim.getClaimedChunks().stream().sorted(
                (a, b) -> a.f_45578_ - b.f_45578_).toList());
        assertEquals(c(-4, 2), claim.getCenter());
        assertEquals(34, game.player.inventory.m_8020_(0).getCount());
        assertEquals(4, ClaimEvents.recruitsClaimManager.saved.get(claim.getUUID()).size());
    }

    @Test
    void bulkClaimRefusedWhenDisabledElsewhereUnknownOrNotEditable() {
        SinglePlayerGame game = new SinglePlayerGame();
        RecruitsClaim claim = ownClaim(game);
        UUID id = claim.getUUID();
        // AllowClaiming is a shared server setting, so it is switched back on in finally.
        RecruitsServerConfig.AllowClaiming.set(false);
        try {
            assertRefused(game.player, claim, id, "Claiming is disabled on this server.", c(1, 0));
        } finally {
            RecruitsServerConfig.AllowClaiming.set(true);
        }
        // A player on a level keyed the_nether is refused even with the right team and a full
        // emerald stack.
        ServerPlayer nether = new ServerPlayer(new ServerLevel(game.server,
                new ResourceKey<>(new ResourceLocation("minecraft", "the_nether"))), "Nether");
        nether.team = new Team("f");
        nether.inventory.m_6836_(0, new ItemStack(Items.EMERALD, 64));
        assertRefused(nether, claim, id, "Claims can only be changed in the overworld.", c(1, 0));
        assertRefused(game.player, claim, UUID.randomUUID(), "Target claim no longer exists.", c(1, 0));
        // A player on another team may not edit the claim. On the same team, the claim "others"
        // fails too because its leader and owner are both other UUIDs.
        game.player.team = new Team("g");
        assertRefused(game.player, claim, id, "You are not allowed to edit this claim.", c(1, 0));
        game.player.team = new Team("f");
        RecruitsClaim others = claim(game, "f", UUID.randomUUID(), UUID.randomUUID(), c(-2, 0));
        assertRefused(game.player, others, others.getUUID(), "You are not allowed to edit this claim.", c(-3, 0));
    }

    @Test
    void claimsOwnPlayerMayBulkClaimWithoutLeadingTheFaction() {
        SinglePlayerGame game = new SinglePlayerGame();
        game.player.team = new Team("f");
        // The leader is a random UUID but the player is the claim's owner, which is enough to
        // claim one chunk for 10 emeralds.
        RecruitsClaim claim = claim(game, "f", UUID.randomUUID(), game.player.m_20148_(), c(0, 0));
        RecruitsQoLEvents.handleBulkClaimChunks(game.player, claim.getUUID(), List.of(c(1, 0)));
        assertEquals(List.of("Claimed 1 chunks for 10 Emerald."), game.player.messages);
        assertTrue(claim.containsChunk(c(1, 0)));
    }

    @Test
    void bulkClaimRejectsWholeSelectionWhenAnyChunkIsInvalid() {
        SinglePlayerGame game = new SinglePlayerGame();
        RecruitsClaim claim = ownClaim(game);
        UUID id = claim.getUUID();
        // Each request pairs the valid chunk (1, 0) with one that fails, such as the already
        // claimed (0, 0). The whole selection is refused and nothing is charged.
        assertRefused(game.player, claim, id, INVALID, c(1, 0), c(0, 0));
        assertRefused(game.player, claim, id, INVALID, c(1, 0), c(0, 2));
        game.player.setPos(-64, 0, 0);
        assertRefused(game.player, claim, id, INVALID, c(-1, 0), c(1, 0));
        game.player.setPos(0, 0, 0);
        // A claim from another faction placed at (5, 0) is enough to make the (1, 0) and (2, 0)
        // request fail.
        claim(game, "other", UUID.randomUUID(), UUID.randomUUID(), c(5, 0));
        assertRefused(game.player, claim, id, INVALID, c(1, 0), c(2, 0));
    }

    @Test
    void bulkClaimRefusedWithoutEnoughCurrencyOrBeyondMaximumSize() {
        SinglePlayerGame game = new SinglePlayerGame();
        RecruitsClaim claim = ownClaim(game);
        // Removing 45 of 64 emeralds leaves 19, one short of the 20 needed for two chunks, so
        // nothing is claimed or taken.
        game.player.inventory.m_8020_(0).m_41774_(45);
        RecruitsQoLEvents.handleBulkClaimChunks(game.player, claim.getUUID(), List.of(c(1, 0), c(2, 0)));
        assertEquals(List.of("Not enough currency. Need 20 Emerald."), game.player.messages);
        assertEquals(1, claim.getClaimedChunks().size());
        assertEquals(19, game.player.inventory.m_8020_(0).getCount());

        game.player.inventory.m_6836_(0, new ItemStack(Items.EMERALD, 64));
        // The claim is filled to MAX_SIZE − 1 chunks: (0, 0) plus MAX_SIZE − 2 more. Two more
        // chunks would go one over the limit.
        for (int z = 1; z < RecruitsClaim.MAX_SIZE - 1; z++) {
            claim.addChunk(c(0, -z));
        }
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(game.level, claim);
        assertRefused(game.player, claim, claim.getUUID(),
                "Claim would exceed the maximum size of " + RecruitsClaim.MAX_SIZE + " chunks.", c(1, 0), c(2, 0));
    }

    @Test
    void claimSplitInTwoKeepsThePartJoinedToItsCenter() {
        SinglePlayerGame game = new SinglePlayerGame();
        RecruitsClaim claim = ownClaim(game);
        // The row (0, 0) to (4, 0) has center (2, 0). Removing (1, 0) cuts off (0, 0), so only the
        // part still joined to the center remains, and its center moves to (3, 0).
        for (int x = 1; x <= 4; x++) {
            claim.addChunk(c(x, 0));
        }
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(game.level, claim);
        assertEquals(c(2, 0), claim.getCenter());
        claim.getClaimedChunks().remove(c(1, 0));
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(game.level, claim);
        assertEquals(List.of(c(2, 0), c(3, 0), c(4, 0)), claim.getClaimedChunks());
        assertEquals(c(3, 0), claim.getCenter());
    }
}
