/*
 * Posts Forge events and runs server ticks against a simulated game to check the mod's handlers.
 * These cover training with thrown experience bottles, level-based attribute bonuses, per-player
 * unit counts, water handling, automatic crouching, horse armor upkeep, captain orders and the
 * horseman charge. Timed behaviours are checked by presetting an entity's tick count with tickAt,
 * so the next server tick lands on the tick that matters. Config values are changed only inside
 * with(), which puts the old value back afterwards because the settings are static and shared
 * between tests.
 */
package com.welrelix.recruitsqol;

import static org.junit.jupiter.api.Assertions.*;

import com.talhanation.recruits.RecruitEvent;
import com.talhanation.recruits.config.RecruitsServerConfig;
import com.talhanation.recruits.entities.AbstractLeaderEntity.State;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.CaptainEntity;
import com.talhanation.recruits.entities.HorsemanEntity;
import com.talhanation.recruits.entities.RecruitEntity;
import com.talhanation.recruits.events.RecruitsOnWriteSpawnEggEvent;
import com.talhanation.recruits.world.RecruitsArmy;
import com.welrelix.recruitsqol.config.RecruitsQoLConfig;
import com.welrelix.recruitsqol.network.SelectedGroupAction;
import com.welrelix.recruitsqol.world.RecruitsQoLUnitData;
import example.SinglePlayerGame;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.Test;

class RecruitsQoLEventsTest {
    private static final Item BARDING = new HorseArmorItem("Iron Horse Armor");
    private final SinglePlayerGame game = new SinglePlayerGame();
    /**
     * The two guard recruits the game spawns, owned by the player and used as subjects by most
     * tests.
     */
    private final AbstractRecruitEntity first = game.guardRecruits.get(0), second = game.guardRecruits.get(1);
    private final UUID me = game.player.m_20148_();

    private static void post(Event event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) game.server.tick();
    }

    // One server tick on which the entity's tick count becomes `count`.
    private void tickAt(Entity entity, int count) {
        // A server tick advances the counter by one, so presetting count - 1 makes the handler see
        // exactly count. For example, tickAt(e, 40) leaves 39 here.
        entity.f_19797_ = count - 1;
        game.server.tick();
    }

    private void bottle(HitResult hit) {
        // Only the impact event is posted. Whether it trains anyone depends on what the hit result
        // points at.
        post(new ProjectileImpactEvent(new ThrownExperienceBottle(game.level), hit));
    }

    /**
     * Restores the previous value in finally, so a failing assertion inside body cannot leak the
     * setting into later tests.
     */
    private static <T> void with(ForgeConfigSpec.ConfigValue<T> setting, T value, Runnable body) {
        T old = setting.get();
        setting.set(value);
        try {
            body.run();
        } finally {
            setting.set(old);
        }
    }

    private static long count(LivingEntity entity, Attribute attribute, String name) {
        // Counts the attribute modifiers whose name matches exactly, so duplicate modifiers would
        // show up as a count above one.
        return entity.m_21051_(attribute).m_22122_().stream().filter(m -> m.m_22214_().equals(name)).count();
    }

    /**
     * Health bonuses are checked apart from the three combat attributes, because the tests expect
     * them to stop at different levels.
     */
    private static void assertBonuses(LivingEntity entity, int health, int combat) {
        // The "heath" spelling is the modifier name the handlers actually use, so the lookup has
        // to match it.
        assertEquals(health, count(entity, Attributes.f_22276_, "heath_bonus_level"));
        assertEquals(combat, count(entity, Attributes.f_22281_, "attack_bonus_level"));
        assertEquals(combat, count(entity, Attributes.f_22282_, "knockback_bonus_level"));
        assertEquals(combat, count(entity, Attributes.f_22279_, "speed_bonus_level"));
    }

    private int owned(UUID owner) {
        // Reads the per-player count kept in the level's saved unit data, not the live entity
        // list.
        return RecruitsQoLUnitData.get(game.level).getPlayerCount(owner);
    }

    private <E extends AbstractRecruitEntity> E ownedAt(E recruit, double x, double z) {
        // Spawns the recruit and makes the test player its owner, so owner-only handlers apply to
        // it.
        game.spawn(recruit, x, 0, z).setOwnerUUID(me);
        return recruit;
    }

    @Test
    void bottleThrownAtRecruitTrainsItOnlyWhenOwned() {
        RecruitEntity unowned = game.spawn(new RecruitEntity(game.level), 10, 0, 10);
        bottle(new EntityHitResult(first));
        bottle(new EntityHitResult(unowned));
        // A direct hit trains only an owned recruit. The unowned one at (10, 10) keeps 0 xp.
        assertEquals(7, first.getXp());
        assertEquals(0, unowned.getXp());
    }

    @Test
    void bottleOnTheGroundTrainsNearestLivingRecruitWithinReach() {
        // A ground impact at (2.4, 0, 0) reaches only the first guard. Once that guard is at 0
        // health, the same spot trains the second one instead.
        bottle(new HitResult(new Vec3(2.4, 0, 0)));
        assertEquals(7, first.getXp());
        assertEquals(0, second.getXp());
        first.m_21153_(0);
        bottle(new HitResult(new Vec3(2.4, 0, 0)));
        assertEquals(7, second.getXp());
        // Nobody alive is within reach of (3, 0, 3), so the second guard's xp stays 7.
        bottle(new HitResult(new Vec3(3, 0, 3)));
        assertEquals(7, second.getXp());
    }

    @Test
    void bottleRemainderCarriesOverUntilRecruitLevelsUp() {
        // With 10 xp per level and 3 bottles per level, two bottles leave 6 xp at level 1. The
        // third carries the remainder, levels the recruit to 2 and resets xp to 0.
        with(RecruitsServerConfig.RecruitsMaxXpForLevelUp, 10, () -> with(RecruitsQoLConfig.TRAINING_BOTTLES_PER_LEVEL, 3, () -> {
            bottle(new EntityHitResult(first));
            bottle(new EntityHitResult(first));
            assertEquals(6, first.getXp());
            assertEquals(1, first.getXpLevel());
            bottle(new EntityHitResult(first));
            assertEquals(2, first.getXpLevel());
            assertEquals(0, first.getXp());
        }));
    }

    @Test
    void tickGivesLevelBonusesInPlaceOfRandomBonusAndTopsUpFullHealth() {
        first.setXpLevel(5);
        // A bonus modifier named "heath_bonus" is added and health is set to 23, which is full
        // health with that bonus.
        first.m_21051_(Attributes.f_22276_).m_22125_(new AttributeModifier("heath_bonus", 3, AttributeModifier.Operation.ADDITION));
        first.m_21153_(23);
        tick(2);
        // At level 5 the recruit gets 4 bonuses of each kind, and the old "heath_bonus" modifier
        // is removed. The expected 28 fits a base of 20 plus 2 per health bonus. Because health
        // was full, it is raised to the new maximum.
        assertBonuses(first, 4, 4);
        assertEquals(0, count(first, Attributes.f_22276_, "heath_bonus"));
        assertEquals(28, first.m_21233_());
        assertEquals(28, first.m_21223_());
    }

    @Test
    void combatBonusesStopAfterTenLevelsAndWoundedRecruitIsNotHealed() {
        first.setXpLevel(15);
        first.m_21153_(10);
        game.server.tick();
        // Level 15 gives 14 health bonuses but only 10 combat bonuses, since combat bonuses stop
        // at ten. 20 + 14 × 2 = 48 max health, while the wounded recruit stays at 10 health.
        assertBonuses(first, 14, 10);
        assertEquals(48, first.m_21233_());
        assertEquals(10, first.m_21223_());
    }

    @Test
    void changedHpPerLevelRebuildsHealthBonusesOnNextTick() {
        first.setXpLevel(3);
        game.server.tick();
        // At level 3 there are 2 health bonuses. At 5 HP per level, the next tick rebuilds them to
        // give 20 + 2 × 5 = 30 max health.
        with(RecruitsQoLConfig.RECRUIT_HP_PER_LEVEL, 5.0, () -> {
            game.server.tick();
            assertEquals(2, count(first, Attributes.f_22276_, "heath_bonus_level"));
            assertEquals(30, first.m_21233_());
        });
    }

    @Test
    void countsSurviveSaveAndFollowRecruitToItsNewOwner() {
        UUID other = UUID.randomUUID();
        game.server.tick();
        // Saving the level's data storage between ticks must not reset the counts.
        game.level.m_8895_().save();
        assertEquals(2, owned(me));
        // Handing a recruit to another UUID moves one unit from the player's count to the new
        // owner on the next tick.
        second.setOwnerUUID(other);
        game.server.tick();
        assertEquals(1, owned(me));
        assertEquals(1, owned(other));
    }

    @Test
    void dismissedOrDeadRecruitIsReleasedAndStopsTraining() {
        // The train order is sent straight through the handler, as the client packet would do. The
        // first tick then registers both recruits and sets their training tags.
        RecruitsQoLEvents.handleSelectedGroupAction(game.player, SelectedGroupAction.TRAIN, game.guards.getUUID());
        game.server.tick();
        assertEquals(2, owned(me));
        assertTrue(first.getPersistentData().m_128441_("recruitsqol_training_target"));
        // Dismissing one recruit and killing the other must each free a slot and remove the
        // training tag at once, without waiting for a tick.
        post(new RecruitEvent.Dismissed(first));
        second.m_21153_(0);
        post(new LivingDeathEvent(second));
        assertEquals(0, owned(me));
        for (AbstractRecruitEntity recruit : game.guardRecruits) {
            assertFalse(recruit.getPersistentData().m_128441_("recruitsqol_training_target"));
        }
        // With no owner and an empty target, the tick must not put the training target back.
        first.setOwnerUUID(null);
        first.m_6710_(null);
        game.server.tick();
        assertNull(first.m_5448_());
        // After 25 more ticks the dead recruit is gone from the level and the count stays at 0.
        tick(25);
        assertEquals(0, owned(me));
        assertFalse(game.level.entities.contains(second));
    }

    @Test
    void spawnEggKeepsLevelAndXp() {
        first.setXpLevel(4);
        first.addXp(17);
        CompoundTag tag = new CompoundTag();
        // Writing a spawn egg must copy both the level and the xp into its tag.
        post(new RecruitsOnWriteSpawnEggEvent(first, tag));
        assertEquals(4, tag.m_128451_("Level"));
        assertEquals(17, tag.m_128451_("Xp"));
    }

    @Test
    void recruitInWaterGetsAirAndRisesUnlessRiding() {
        // Both guards start in water, low on air and sinking. Only the second one is mounted.
        for (AbstractRecruitEntity recruit : game.guardRecruits) {
            recruit.inWater = true;
            recruit.m_20301_(10);
            recruit.m_20334_(0.1, -0.3, 0);
        }
        second.startRiding(game.horse);
        game.server.tick();
        // The unmounted recruit gets full air and 0.08 upward speed while keeping its horizontal
        // motion. The mounted one keeps its low air and its sinking speed.
        assertEquals(300, first.airSupply);
        assertEquals(0.08, first.m_20184_().f_82480_, 1e-9);
        assertEquals(0.1, first.m_20184_().f_82479_, 1e-9);
        assertEquals(10, second.airSupply);
        assertEquals(-0.3, second.m_20184_().f_82480_, 1e-9);
    }

    // On a slab (y 0.5) pushing east into a block at head height only: standing is blocked, crouched is clear.
    private void pushIntoLowPassage(Vec3 look) {
        first.setPos(1.5, 0.5, 0.5);
        first.onGround = true;
        first.f_19862_ = true;
        first.lookAngle = look;
        game.level.solidBlocks.add(new BlockPos(2, 2, 0));
    }

    @Test
    void recruitCrouchesThroughLowPassageAndStandsWhenClear() {
        pushIntoLowPassage(new Vec3(1, 0, 0));
        // The crouch lasts only while the recruit is pushing against the block. Once the flag
        // f_19862_ is false, the recruit stands again the next tick and shiftKeyDown is cleared.
        game.server.tick();
        assertEquals(Pose.CROUCHING, first.m_20089_());
        assertTrue(first.shiftKeyDown);
        first.f_19862_ = false;
        game.server.tick();
        assertEquals(Pose.STANDING, first.m_20089_());
        assertFalse(first.shiftKeyDown);
    }

    @Test
    void crouchProbesAlongMotionBeforeLookAndNeedsRoomAtCrouchHeight() {
        // Looking west with no motion, the probe checks the open west side, so the recruit stays
        // standing. Eastward motion of 0.2 then takes priority over the look direction and finds
        // the low block.
        pushIntoLowPassage(new Vec3(-1, 0, 0));
        game.server.tick();
        assertEquals(Pose.STANDING, first.m_20089_());
        first.m_20334_(0.2, 0, 0);
        game.server.tick();
        assertEquals(Pose.CROUCHING, first.m_20089_());
        // A second block at crouch height leaves no room to pass even crouched, so the recruit
        // stands.
        game.level.solidBlocks.add(new BlockPos(2, 1, 0));
        game.server.tick();
        assertEquals(Pose.STANDING, first.m_20089_());
    }

    @Test
    void ridingRecruitPutsHorseArmorOnItsHorseOnTenthTick() {
        first.startRiding(game.horse);
        // Two armor items are placed in inventory slot 6.
        first.getInventory().m_6836_(6, new ItemStack(BARDING, 2));
        // On tick 9 the horse is still bare. On tick 10 one item goes onto the horse and one stays
        // in slot 6.
        tickAt(first, 9);
        assertTrue(game.horse.m_30722_().m_41619_());
        game.server.tick();
        assertSame(BARDING, game.horse.m_30722_().m_41720_());
        assertEquals(1, first.getInventory().m_8020_(6).getCount());
    }

    /**
     * A minimal container block entity with three slots, backed by a SimpleContainer, so the
     * upkeep handler can find horse armor at the recruit's upkeep position.
     */
    static class Chest extends BlockEntity implements Container {
        final SimpleContainer items = new SimpleContainer(3);

        public int m_6643_() {
            return items.m_6643_();
        }

        public ItemStack m_8020_(int slot) {
            return items.m_8020_(slot);
        }
    }

    @Test
    void recruitWithUpkeepFetchesOneHorseArmorOnFortiethTick() {
        Chest chest = new Chest();
        ItemStack stock = new ItemStack(BARDING, 3);
        chest.items.m_6836_(1, stock);
        BlockPos pos = new BlockPos(5, 0, 5);
        game.level.blockEntities.put(pos, chest);
        first.setUpkeepPos(pos);
        first.startRiding(game.horse);
        // On tick 39 the stock of 3 is untouched. Tick 40 moves one item into slot 6, and within
        // the next 10 ticks the recruit puts it on the horse.
        tickAt(first, 39);
        assertEquals(3, stock.getCount());
        game.server.tick();
        assertEquals(2, stock.getCount());
        assertSame(BARDING, first.getInventory().m_8020_(6).m_41720_());
        tick(10);
        assertSame(BARDING, game.horse.m_30722_().m_41720_());
        // 150 more ticks let the handler take a second item from the chest, leaving 1 in stock and
        // slot 6 filled again.
        tick(150);
        assertEquals(1, stock.getCount());
        assertSame(BARDING, first.getInventory().m_8020_(6).m_41720_());
    }

    @Test
    void captainPassesItsOrdersToItsArmyOnFortiethTick() {
        CaptainEntity captain = ownedAt(new CaptainEntity(game.level), 0, 5);
        captain.army = new RecruitsArmy(game.guardRecruits);
        captain.setAggroState(2);
        captain.setFollowState(1);
        // The army is unchanged through tick 39. On tick 40 each member takes the captain's aggro
        // and follow states and is set to protect the captain's owner.
        tickAt(captain, 39);
        assertEquals(0, first.getState());
        game.server.tick();
        for (AbstractRecruitEntity recruit : game.guardRecruits) {
            assertEquals(2, recruit.getState());
            assertEquals(1, recruit.getFollowState());
            assertEquals(me, recruit.getProtectUUID());
        }
    }

    @Test
    void patrollingCaptainLeavesItsArmyAlone() {
        CaptainEntity captain = ownedAt(new CaptainEntity(game.level), 0, 5);
        captain.army = new RecruitsArmy(game.guardRecruits);
        captain.setAggroState(2);
        captain.setFollowState(2);
        captain.setPatrolState(State.PATROLLING);
        // Even on tick 40, a patrolling captain's states must not be pushed onto its army.
        tickAt(captain, 40);
        assertEquals(0, first.getState());
        assertEquals(0, first.getFollowState());
    }

    @Test
    void captainWithoutWaypointsStopsAttackingOnTwentiethTick() {
        CaptainEntity lost = ownedAt(new CaptainEntity(game.level), 0, 5);
        CaptainEntity patrol = ownedAt(new CaptainEntity(game.level), 0, 8);
        patrol.WAYPOINTS.add(new BlockPos(9, 0, 9));
        for (CaptainEntity captain : List.of(lost, patrol)) {
            captain.setPatrolState(State.ATTACKING);
            captain.enemyArmy = new RecruitsArmy(List.of());
            // Starting from 18, the first tick makes the count 19 and changes nothing. The second
            // makes it 20, which sets the captain with no waypoints to idle and clears its enemy
            // army.
            captain.f_19797_ = 18;
        }
        game.server.tick();
        assertEquals(State.ATTACKING.ordinal(), lost.getPatrollingState());
        game.server.tick();
        assertEquals(State.IDLE.ordinal(), lost.getPatrollingState());
        assertNull(lost.enemyArmy);
        // The captain that has a waypoint keeps attacking on the same tick.
        assertEquals(State.ATTACKING.ordinal(), patrol.getPatrollingState());
    }

    @Test
    void aggressiveCaptainTargetsNearestVisibleEnemy() {
        CaptainEntity captain = ownedAt(new CaptainEntity(game.level), 20, 0);
        captain.setAggroState(1);
        first.setPos(20, 0, 2);
        // The mob 4 blocks east is hidden by the block at (22, 1, 0), so the visible mob 6 blocks
        // south is picked even though it is farther. The owned recruit at (20, 0, 2) is not a
        // candidate target.
        game.spawn(new Mob(game.level), 24, 0, 0);
        game.level.solidBlocks.add(new BlockPos(22, 1, 0));
        Mob seen = game.spawn(new Mob(game.level), 20, 0, 6);
        tickAt(captain, 20);
        assertSame(seen, captain.m_5448_());
    }

    // Aggressive, holding position, with a move position it is not using, targeting a mob 20 blocks east.
    private HorsemanEntity horseman() {
        HorsemanEntity horseman = ownedAt(new HorsemanEntity(game.level), 10, 10);
        horseman.setAggroState(1);
        horseman.setFollowState(2);
        horseman.setMovePos(new BlockPos(5, 0, 5));
        horseman.m_6710_(game.spawn(new Mob(game.level), 30, 0, 10));
        return horseman;
    }

    private static void assertOrdersRestored(HorsemanEntity horseman) {
        assertEquals(1, horseman.getState());
        assertEquals(2, horseman.getFollowState());
        assertEquals(new BlockPos(5, 0, 5), horseman.getMovePos());
        assertFalse(horseman.getShouldMovePos());
    }

    @Test
    void chargingHorsemanFightsForReturnTimeThenRidesBackAndResumesOrders() {
        // The return time is set to 1 second.
        with(RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED, true, () -> with(RecruitsQoLConfig.HORSEMAN_CHARGE_RETURN_SECONDS, 1, () -> {
            HorsemanEntity horseman = horseman();
            LivingEntity target = horseman.m_5448_();
            tick(5);
            horseman.setPos(26, 0, 10);
            // Nineteen ticks after being moved 4 blocks from the target, the horseman still holds
            // it. On the 20th tick it drops the target and heads back to its start at (10, 0, 10).
            tick(19);
            assertSame(target, horseman.m_5448_());
            game.server.tick();
            assertNull(horseman.m_5448_());
            assertEquals(new BlockPos(10, 0, 10), horseman.getMovePos());
            assertTrue(horseman.getShouldMovePos());
            // A target given while riding back is cleared on the next tick, and the state stays 0
            // until the horseman is back.
            horseman.m_6710_(target);
            game.server.tick();
            assertNull(horseman.m_5448_());
            assertEquals(0, horseman.getState());
            // Arriving near the start restores the original aggro, follow and move-position
            // orders.
            horseman.setPos(12, 0, 12);
            game.server.tick();
            assertOrdersRestored(horseman);
        }));
    }

    @Test
    void turningChargeOffUndoesChargeInProgress() {
        HorsemanEntity horseman = horseman();
        with(RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED, true, () -> {
            // One tick with charge enabled starts a charge. Clearing the target then moves it to
            // the return phase, with state 0.
            game.server.tick();
            horseman.m_6710_(null);
            game.server.tick();
            assertEquals(0, horseman.getState());
        });
        with(RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED, false, () -> {
            // Turning charge off mid-charge restores the saved orders on the next tick without the
            // horseman riding back.
            game.server.tick();
            assertOrdersRestored(horseman);
        });
    }
}
