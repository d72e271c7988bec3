/*
 * Drives the mod's "/recruitsqol" command tree through a simulated single-player game and checks
 * the chat replies and the state each subcommand leaves on recruits, configs and inventories. Each
 * test sends a command with game.chat or the dispatcher, then reads player messages or entity
 * fields, sometimes across server ticks. The subcommands covered are train, mount, charge,
 * massrecruit, crouch and uncrouch, including the short forms that fall back to the client's
 * selected group. Failure paths are checked through their exact reply text.
 */
package com.welrelix.recruitsqol;

import static org.junit.jupiter.api.Assertions.*;

import com.talhanation.recruits.RecruitEvents;
import com.talhanation.recruits.client.ClientManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.BowmanEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.world.RecruitsGroup;
import com.welrelix.recruitsqol.config.RecruitsQoLConfig;
import example.SinglePlayerGame;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RecruitsQoLCommandsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts from a fresh
     * game with its own guard recruits, armor stand and horse.
     */
    private final SinglePlayerGame game = new SinglePlayerGame();

    private List<BowmanEntity> bowmen() {
        // Scans every entity in the level, so bowmen hired by the command and unowned bowmen
        // waiting to be hired are both counted.
        return game.level.entities.stream().filter(e -> e instanceof BowmanEntity).map(e -> (BowmanEntity) e).toList();
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            game.server.tick();
        }
    }

    @Test
    void trainSendsGroupToArmorStandAndKeepsItAsTargetWhileItLives() {
        // Aggro state 2 and follow state 1 are set first so that the reset to 0 done by the train
        // order can be seen.
        for (AbstractRecruitEntity r : game.guardRecruits) {
            r.setAggroState(2);
            r.setFollowState(1);
        }
        game.chat("/recruitsqol train Guards");
        // Both guard recruits get the order and each one finds the game's armor stand.
        assertEquals(List.of("Training order sent to 2 recruits; 2 found armor stands."), game.player.messages);
        for (AbstractRecruitEntity r : game.guardRecruits) {
            assertEquals(0, r.getState());
            assertEquals(0, r.getFollowState());
            assertEquals(r.getUpkeepCooldown(), r.upkeepTimer);
            assertSame(game.armorStand, r.m_5448_());
        }
        // The target is wiped before each tick. Getting the armor stand back twice shows the
        // training target is restored on every tick, not once.
        for (int i = 0; i < 2; i++) {
            game.guardRecruits.forEach(r -> r.m_6710_(null));
            tick(1);
            game.guardRecruits.forEach(r -> assertSame(game.armorStand, r.m_5448_()));
        }
        // Once the armor stand is gone, one tick must drop the stored training tag. After that, a
        // cleared target has to stay empty.
        game.armorStand.discard();
        tick(1);
        for (AbstractRecruitEntity r : game.guardRecruits) {
            assertFalse(r.getPersistentData().m_128403_("recruitsqol_training_target"));
            r.m_6710_(null);
        }
        tick(1);
        // With the tag gone nothing restores the target, so the null set above is kept.
        game.guardRecruits.forEach(r -> assertNull(r.m_5448_()));
    }

    @Test
    void mountSendsGroupToNearestHorse() {
        game.chat("/recruitsqol mount Guards");
        assertEquals(List.of("Mount order sent to 2 recruits."), game.player.messages);
        for (AbstractRecruitEntity r : game.guardRecruits) {
            assertTrue(r.shouldMount);
            // The horse's UUID is stored as the mount target on both guards. The game has only one
            // horse, so it is also the nearest one.
            assertEquals(game.horse.m_20148_(), r.mountUUID);
        }
    }

    @Test
    void chargeOnAndOffSetAndSaveTheConfigForOperatorsOnly() {
        try {
            // The player has no operator level yet, so the dispatcher rejects the subcommand as
            // unknown and the config stays off.
            game.chat("/recruitsqol charge on");
            assertFalse(RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED.get());
            assertEquals(List.of("Unknown or incomplete command: recruitsqol charge on"), game.player.messages);
            game.player.messages.clear();
            // Permission level 2 makes the charge subcommand visible. Each switch then updates the
            // live value and the saved spec entry.
            game.player.permissionLevel = 2;
            game.chat("/recruitsqol charge on");
            assertTrue(RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED.get());
            assertEquals(true, RecruitsQoLConfig.SERVER_SPEC.saved.get("horseman_charge.enabled"));
            game.chat("/recruitsqol charge off");
            assertFalse(RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED.get());
            assertEquals(false, RecruitsQoLConfig.SERVER_SPEC.saved.get("horseman_charge.enabled"));
            assertEquals(List.of("Horseman charge mode enabled.", "Horseman charge mode disabled."),
                    game.player.messages);
        } finally {
            // The config value is static and shared between tests, so it is reset here even when
            // an assertion fails.
            RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED.set(false);
        }
    }

    @Test
    void massrecruitHiresAllNearbyUnitsOfTypeIntoGroup() {
        game.chat("/recruitsqol massrecruit bowman Guards");
        // Two unowned bowmen are within range, and both end up owned by the player and placed in
        // the Guards group.
        assertEquals(List.of("Mass recruited 2 bowman units into Guards."), game.player.messages);
        assertEquals(2, bowmen().size());
        for (BowmanEntity b : bowmen()) {
            assertEquals(game.player.m_20148_(), b.getOwnerUUID());
            assertEquals(game.guards.getUUID(), b.groupUUID);
        }
        // The player starts with 64 emeralds in slot 0. Hiring two bowmen costs 20, leaving 44.
        assertEquals(44, game.player.inventory.m_8020_(0).getCount());
    }

    @Test
    void massrecruitSuggestsTheSixUnitTypes() throws Exception {
        // The suggestion order must match this list exactly.
        assertEquals(List.of("recruit", "bowman", "crossbowman", "shieldman", "horseman", "nomad"),
                game.dispatcher.suggest("recruitsqol massrecruit ", new CommandSourceStack(game.player)));
    }

    @Test
    void groupCommandsReportUnknownGroupAndGroupWithoutRecruits() {
        // The "Empty" group exists but has no recruits, so mount fails with a different message
        // than train on a group that does not exist.
        RecruitEvents.recruitsGroupsManager.addPlayersGroup(game.player, new RecruitsGroup("Empty"));
        game.chat("/recruitsqol train Nobody");
        game.chat("/recruitsqol mount Empty");
        assertEquals(List.of("Unknown group: Nobody", "No recruits matched the selected group."), game.player.messages);
        game.guardRecruits.forEach(r -> assertNull(r.m_5448_()));
    }

    @Test
    void consoleIsToldToRunAsPlayer() throws Exception {
        for (String command : List.of("recruitsqol train Guards", "recruitsqol massrecruit bowman Guards")) {
            // A source with no player stands for the console. Both a group command and massrecruit
            // must return 0 and print the player-only message.
            CommandSourceStack console = new CommandSourceStack(null);
            assertEquals(0, game.dispatcher.execute(command, console));
            assertEquals("This command must be run by a player.",
                    console.consoleOutput.get(console.consoleOutput.size() - 1), command);
        }
    }

    @Test
    void massrecruitRefusesBadTypeNoUnitsTooFewSlotsAndTooLittleCurrency() {
        game.chat("/recruitsqol massrecruit knight Guards");
        game.chat("/recruitsqol massrecruit nomad Guards");
        // With a cap of 3 and the two guards already owned, 1 slot is free but 2 bowmen are
        // needed. The cap is then set back to 20.
        RecruitEvents.recruitsPlayerUnitManager.maxRecruitsPerPlayer = 3;
        game.chat("/recruitsqol massrecruit bowman Guards");
        RecruitEvents.recruitsPlayerUnitManager.maxRecruitsPerPlayer = 20;
        // Emptying slot 0 removes the emerald stack, so the last attempt fails on currency even
        // though slots are now free.
        game.player.inventory.m_6836_(0, ItemStack.EMPTY);
        game.chat("/recruitsqol massrecruit bowman Guards");
        // The first two refusals come from validation: the unit type is not in the suggested six,
        // and no nomads are spawned nearby.
        assertEquals(List.of("Unknown unit type: knight",
                "No hireable nomad units found within 32 blocks.",
                "Not enough recruit slots. Need 2, available 1.",
                "Not enough currency. Need 20 Emerald."), game.player.messages);
        // None of the refused attempts may hire a bowman or take it over.
        bowmen().forEach(b -> assertFalse(b.isOwned()));
    }

    @Test
    void chatShortcutSendsSelectedGroupToServer() {
        // The extra recruit belongs to the player but is not in the selected group, so the train
        // order must leave its target empty.
        RecruitEntity other = game.spawn(new RecruitEntity(game.level), 1, 0, 1);
        other.setOwnerUUID(game.player.m_20148_());
        // Without a group argument the command uses the client's selected group, which in this
        // game is the guards.
        game.chat("/recruitsqol train");
        assertEquals(List.of("Training order sent to 2 recruits; 2 found armor stands."), game.player.messages);
        assertNull(other.m_5448_());
        // With no group selected, the reply goes only to the client-side player and nothing
        // reaches the server, so the server-side list keeps its single train reply.
        ClientManager.selectedGroup = null;
        game.chat("/recruitsqol mount");
        assertEquals(List.of("No Recruits group is currently selected."), game.localPlayer.messages);
        assertEquals(1, game.player.messages.size());
        game.guardRecruits.forEach(r -> assertFalse(r.shouldMount));
    }

    @Test
    void crouchHoldsAcrossTicksUntilUncrouch() {
        // Each guard is put on the ground, pressing forward along +z, with a solid block at head
        // height. This makes the automatic crouch start on the next tick.
        for (AbstractRecruitEntity r : game.guardRecruits) {
            r.setPos(r.m_20185_(), 0.3, 0);
            r.onGround = true;
            r.f_19862_ = true;
            r.lookAngle = new Vec3(0, 0, 1);
            game.level.solidBlocks.add(new BlockPos((int) r.m_20185_(), 2, 0));
        }
        tick(1);
        game.guardRecruits.forEach(r -> assertEquals(Pose.CROUCHING, r.m_20089_()));
        // The crouch order holds the pose even after the low block is removed, which the five
        // ticks below confirm.
        game.chat("/recruitsqol crouch");
        game.level.solidBlocks.clear();
        for (int i = 0; i < 5; i++) {
            tick(1);
            game.guardRecruits.forEach(r -> assertEquals(Pose.CROUCHING, r.m_20089_()));
        }
        game.chat("/recruitsqol uncrouch");
        // Two ticks are allowed after uncrouch before both recruits must be standing again.
        tick(2);
        game.guardRecruits.forEach(r -> assertEquals(Pose.STANDING, r.m_20089_()));
        // Index 0 is the reply to the earlier crouch order.
        assertEquals("Uncrouch order sent to 2 recruits.", game.player.messages.get(1));
    }
}
