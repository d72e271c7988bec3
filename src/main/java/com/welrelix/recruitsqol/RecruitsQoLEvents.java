/*
 * Runs server-side recruit upkeep and handles player requests for recruits and claims. Each living
 * tick on a recruit, onLivingTick records its owner in RecruitsQoLUnitData, fixes its level-based
 * attribute modifiers, keeps its training target, and handles crouching, horse armor, captain
 * orders and the horseman charge. It also fills two static maps keyed by recruit UUID, which
 * onServerTick reads at intervals to send each online player the markers of recruits left far
 * away. Training targets live both in a static map and in the recruit's persistent tag, and
 * horseman charge state lives only in that tag. Bulk claim requests grow a claim only through
 * edge-connected chunks, and claim updates drop chunks that no longer connect to the claim's main
 * part.
 */
package com.welrelix.recruitsqol;

import com.welrelix.recruitsqol.config.RecruitsQoLConfig;
import com.welrelix.recruitsqol.network.LostRecruitsPacket;
import com.welrelix.recruitsqol.network.SelectedGroupAction;
import com.welrelix.recruitsqol.world.RecruitsQoLUnitData;
import com.talhanation.recruits.ClaimEvent;
import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.CommandEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvent;
import com.talhanation.recruits.config.RecruitsServerConfig;
import com.talhanation.recruits.entities.AbstractLeaderEntity;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.CaptainEntity;
import com.talhanation.recruits.entities.HorsemanEntity;
import com.talhanation.recruits.events.RecruitsOnWriteSpawnEggEvent;
import com.talhanation.recruits.util.RecruitCommanderUtil;
import com.talhanation.recruits.world.RecruitsClaim;
import com.talhanation.recruits.world.RecruitsFaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class RecruitsQoLEvents {
    /**
     * Keys under which state is kept in each recruit's persistent data tag. Each key is read back
     * under the same string, so renaming one orphans values already stored.
     */
    private static final String TRAINING_PROGRESS_TAG = "recruitsqol_training_bottle_progress";
    private static final String TRAINING_TARGET_TAG = "recruitsqol_training_target";
    private static final String FORCED_CROUCH_TAG = "recruitsqol_forced_crouch";
    private static final String MANUAL_CROUCH_TAG = "recruitsqol_manual_crouch";
    /**
     * Together the charge keys form one record: ACTIVE once a target is captured, ENGAGED once the
     * horseman is within reach, RETURNING while it rides back, TICKS counting engaged ticks,
     * RETURN_* holding the start block, and PREV_* holding the orders from before the charge so
     * they can be put back.
     */
    private static final String CHARGE_ACTIVE_TAG = "recruitsqol_charge_active";
    private static final String CHARGE_ENGAGED_TAG = "recruitsqol_charge_engaged";
    private static final String CHARGE_RETURNING_TAG = "recruitsqol_charge_returning";
    private static final String CHARGE_TICKS_TAG = "recruitsqol_charge_ticks";
    private static final String CHARGE_TARGET_TAG = "recruitsqol_charge_target";
    private static final String CHARGE_RETURN_X_TAG = "recruitsqol_charge_return_x";
    private static final String CHARGE_RETURN_Y_TAG = "recruitsqol_charge_return_y";
    private static final String CHARGE_RETURN_Z_TAG = "recruitsqol_charge_return_z";
    private static final String CHARGE_PREV_AGGRO_TAG = "recruitsqol_charge_prev_aggro";
    private static final String CHARGE_PREV_FOLLOW_STATE_TAG = "recruitsqol_charge_prev_follow_state";
    private static final String CHARGE_PREV_SHOULD_MOVE_TAG = "recruitsqol_charge_prev_should_move";
    private static final String CHARGE_PREV_MOVE_X_TAG = "recruitsqol_charge_prev_move_x";
    private static final String CHARGE_PREV_MOVE_Y_TAG = "recruitsqol_charge_prev_move_y";
    private static final String CHARGE_PREV_MOVE_Z_TAG = "recruitsqol_charge_prev_move_z";
    /**
     * Attribute modifiers are found by exact name equality, so these strings must match the names
     * of modifiers already on the entities for counting and removal to find them.
     */
    private static final String RANDOM_HEALTH_BONUS_NAME = "heath_bonus";
    private static final String LEVEL_HEALTH_BONUS_NAME = "heath_bonus_level";
    private static final String LEVEL_ATTACK_BONUS_NAME = "attack_bonus_level";
    private static final String LEVEL_KNOCKBACK_BONUS_NAME = "knockback_bonus_level";
    private static final String LEVEL_SPEED_BONUS_NAME = "speed_bonus_level";
    /**
     * Ranges are in blocks and are used as box inflation or distances. The _SQR values are squared
     * distances, so 36 means 6 blocks and 9 means 3 blocks.
     */
    private static final double TRAIN_TARGET_RANGE = 48.0D;
    private static final double MOUNT_SEARCH_RANGE = 32.0D;
    private static final double XP_BOTTLE_TARGET_RANGE = 2.5D;
    private static final double CAPTAIN_TARGET_RANGE = 48.0D;
    private static final double HORSEMAN_CHARGE_REACHED_RANGE_SQR = 36.0D;
    private static final double HORSEMAN_CHARGE_RETURNED_RANGE_SQR = 9.0D;
    /**
     * Wall-clock milliseconds at which each recruit was last near its owner or reported by
     * markRecruitsSeenByOwner; syncLostRecruitMarkers measures the unseen time from this.
     */
    private static final Map<UUID, Long> LAST_SEEN_RECRUIT_TIME = new HashMap<>();
    /**
     * Dimension in which each owned recruit last ticked. syncLostRecruitMarkers uses it to look
     * recruits up and prunes entries whose recruit cannot be found there.
     */
    private static final Map<UUID, ResourceKey<Level>> TRACKED_RECRUIT_LEVELS = new HashMap<>();
    /**
     * Recruit UUID to armor-stand UUID. It is mirrored in the TRAINING_TARGET_TAG tag so the entry
     * can be rebuilt from the tag when the map lacks it.
     */
    private static final Map<UUID, UUID> TRAINING_TARGET_MAP = new HashMap<>();
    /**
     * Ticks left before the next marker sync. It starts at 0, so the first END tick sends markers
     * at once.
     */
    private int lostRecruitSyncCooldown;

    @SubscribeEvent
    public void onProjectileImpact(ProjectileImpactEvent event) {
        // Only thrown experience bottles count. Other projectiles pass through untouched, and the
        // event is never cancelled.
        if (!(event.getEntity() instanceof ThrownExperienceBottle bottle)) {
            return;
        }

        if (!(bottle.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Picks the recruit hit directly, or else the nearest live recruit near the impact point.
        // Unowned recruits get no training progress.
        AbstractRecruitEntity recruit = findBottleTarget(level, event.getRayTraceResult());
        if (recruit != null && recruit.isOwned()) {
            applyTrainingBottleExperience(recruit);
        }
    }

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living instanceof AbstractRecruitEntity recruit)) {
            return;
        }
        if (!(recruit.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Ownership record and stat modifiers are reconciled on every tick, so changes made
        // elsewhere are corrected within one tick.
        reconcileRecruitUnitData(serverLevel, recruit);
        reconcileLevelStatBonuses(recruit);
        maintainTrainingTarget(serverLevel, recruit);
        if (recruit.isOwned()) {
            // Refreshing the entry each tick keeps the stored dimension current after the recruit
            // changes dimension. Losing ownership drops the recruit from both lost-marker maps at
            // once.
            TRACKED_RECRUIT_LEVELS.put(recruit.m_20148_(), recruit.m_9236_().m_46472_());
        } else {
            TRACKED_RECRUIT_LEVELS.remove(recruit.m_20148_());
            LAST_SEEN_RECRUIT_TIME.remove(recruit.m_20148_());
        }
        keepRecruitAfloat(recruit);
        // A manual crouch order takes precedence. The low-passage logic runs only when no manual
        // crouch is set, so it cannot undo an ordered crouch.
        if (!applyManualCrouch(recruit)) {
            applySneakThroughLowPassage(recruit);
        }
        // Periodic work is gated on recruit.f_19797_: equipping is tried on one call in ten, and
        // restocking plus captain order sync on one in forty.
        if (recruit.f_19797_ % 10 == 0) {
            autoEquipHorseArmor(recruit);
        }
        if (recruit.f_19797_ % 40 == 0) {
            restockHorseArmorFromUpkeep(recruit);
            if (recruit instanceof CaptainEntity captain) {
                syncCaptainCommands(captain);
            }
        }
        // The charge state machine advances on every tick, so its tick counter counts real ticks.
        if (recruit instanceof HorsemanEntity horseman) {
            applyHorsemanCharge(horseman);
        }
        // Captain combat repair runs on one call in twenty, offset from the forty-tick order sync.
        if (recruit instanceof CaptainEntity captain && recruit.f_19797_ % 20 == 0) {
            fixCaptainCombatState(captain);
        }
    }

    @SubscribeEvent
    public void onWriteSpawnEgg(RecruitsOnWriteSpawnEggEvent event) {
        // Copies the level and xp into the egg's tag under "Level" and "Xp".
        event.tag.m_128405_("Level", event.recruit.getXpLevel());
        event.tag.m_128405_("Xp", event.recruit.getXp());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so the cooldown drops once per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Post-decrement: the sync runs only when the counter was already 0 or below. After a
        // reset to N the next N ticks return early, so a 5-second setting gives a reset to 100 and
        // one sync every 101 ticks.
        if (lostRecruitSyncCooldown-- > 0) {
            return;
        }

        // The floor of 20 keeps at least 21 ticks between syncs even when the setting is 0 or
        // negative.
        lostRecruitSyncCooldown = Math.max(20, RecruitsQoLConfig.LOST_RECRUIT_SYNC_SECONDS.get() * 20);
        syncLostRecruitMarkers(event.getServer());
    }

    @SubscribeEvent
    public void onClaimUpdated(ClaimEvent.Updated event) {
        // Every update to a claim triggers pruning of chunks that no longer touch the claim's main
        // part.
        removeDisconnectedClaimChunks(event.getClaim());
    }

    @SubscribeEvent
    public void onRecruitDismissed(RecruitEvent.Dismissed event) {
        // Dismissal clears the unit record and both copies of the training target. Otherwise
        // maintainTrainingTarget would reload the target from the tag on the next tick.
        if (event.getRecruit().m_9236_() instanceof ServerLevel serverLevel) {
            RecruitsQoLUnitData.get(serverLevel).removeRecruit(event.getRecruit().m_20148_());
        }
        TRAINING_TARGET_MAP.remove(event.getRecruit().m_20148_());
        event.getRecruit().getPersistentData().m_128473_(TRAINING_TARGET_TAG);
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Death clears the same state as dismissal, so the map does not keep an entry for a dead
        // recruit.
        if (!(event.getEntity() instanceof AbstractRecruitEntity recruit)) {
            return;
        }
        if (!(recruit.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        RecruitsQoLUnitData.get(serverLevel).removeRecruit(recruit.m_20148_());
        TRAINING_TARGET_MAP.remove(recruit.m_20148_());
        recruit.getPersistentData().m_128473_(TRAINING_TARGET_TAG);
    }

    /**
     * Entry for a group command from a player. It selects the recruits within 100 blocks that
     * isEffectedByCommand accepts for this player and group, and reports back when none match.
     */
    public static void handleSelectedGroupAction(ServerPlayer player, SelectedGroupAction action,
            @Nullable UUID groupId) {
        List<AbstractRecruitEntity> recruits = getCommandedRecruits(player, groupId);
        if (recruits.isEmpty()) {
            player.m_213846_(Component.m_237113_("No recruits matched the selected group."));
            return;
        }

        // Each listed action gets its own handler. With no default branch, any other action value
        // does nothing and sends no message.
        switch (action) {
            case TRAIN -> applyTrainAction(player, recruits);
            case MOUNT -> applyMountAction(player, recruits);
            case CROUCH -> applyCrouchAction(player, recruits, true);
            case UNCROUCH -> applyCrouchAction(player, recruits, false);
        }
    }

    /**
     * Puts each recruit into aggro state 0 and follow state 0 and restarts its upkeep timer, then
     * aims it at the nearest live armor stand. The target is set even when no stand is found,
     * which clears any previous target.
     */
    private static void applyTrainAction(ServerPlayer player, List<AbstractRecruitEntity> recruits) {
        int assigned = 0;
        for (AbstractRecruitEntity recruit : recruits) {
            recruit.setAggroState(0);
            recruit.setFollowState(0);
            recruit.setUpkeepTimer(recruit.getUpkeepCooldown());
            recruit.forcedUpkeep = false;
            CommandEvents.checkPatrolLeaderState(recruit);

            // The search box is the recruit's box inflated by 48, so a stand near a corner can be
            // farther than 48 blocks and still be picked.
            ArmorStand stand = findNearestArmorStand(recruit, TRAIN_TARGET_RANGE);
            recruit.m_6710_(stand);
            if (stand != null) {
                // A found stand is stored in both the map and the tag so maintainTrainingTarget
                // holds the recruit on it each tick. Without a stand both are cleared.
                TRAINING_TARGET_MAP.put(recruit.m_20148_(), stand.m_20148_());
                recruit.getPersistentData().m_128362_(TRAINING_TARGET_TAG, stand.m_20148_());
                assigned++;
            } else {
                TRAINING_TARGET_MAP.remove(recruit.m_20148_());
                recruit.getPersistentData().m_128473_(TRAINING_TARGET_TAG);
            }
        }

        player.m_213846_(Component.m_237113_("Training order sent to " + recruits.size()
                + " recruits; " + assigned + " found armor stands."));
    }

    /**
     * Recruits for which m_20159_ is true are skipped. For the rest the nearest mountable, live,
     * rider-free entity within a 32-block inflated box is picked, and the recruit is told to mount
     * it by UUID.
     */
    private static void applyMountAction(ServerPlayer player, List<AbstractRecruitEntity> recruits) {
        int mounted = 0;
        for (AbstractRecruitEntity recruit : recruits) {
            if (recruit.m_20159_()) {
                continue;
            }

            Entity mount = findNearestMount(recruit, MOUNT_SEARCH_RANGE);
            if (mount == null) {
                continue;
            }

            recruit.shouldMount(true, mount.m_20148_());
            recruit.dismount = 0;
            recruit.setUpkeepTimer(recruit.getUpkeepCooldown());
            recruit.forcedUpkeep = false;
            CommandEvents.checkPatrolLeaderState(recruit);
            mounted++;
        }

        // The count is of orders sent, not of mounts that succeeded. Recruits that were skipped or
        // had no mount nearby are left out.
        player.m_213846_(Component.m_237113_("Mount order sent to " + mounted + " recruits."));
    }

    /**
     * The MANUAL_CROUCH_TAG flag persists and applyManualCrouch reapplies it every tick. Setting
     * it false hands control back to applySneakThroughLowPassage on the next tick.
     */
    private static void applyCrouchAction(ServerPlayer player, List<AbstractRecruitEntity> recruits, boolean crouching) {
        for (AbstractRecruitEntity recruit : recruits) {
            recruit.getPersistentData().m_128379_(MANUAL_CROUCH_TAG, crouching);
            recruit.m_20260_(crouching);
            recruit.m_20124_(crouching ? Pose.CROUCHING : Pose.STANDING);
            if (!crouching) {
                // Clearing the forced flag on uncrouch makes the low-passage logic start from a
                // standing state rather than keep a crouch it believes it made.
                recruit.getPersistentData().m_128473_(FORCED_CROUCH_TAG);
            }
        }

        player.m_213846_(Component.m_237113_((crouching ? "Crouch" : "Uncrouch") + " order sent to " + recruits.size() + " recruits."));
    }

    /**
     * Each UUID is looked up in every server level until found. Its timestamp is refreshed only if
     * the entity is an owned recruit whose owner is this player, and unknown or foreign UUIDs are
     * ignored.
     */
    public static void markRecruitsSeenByOwner(ServerPlayer owner, List<UUID> recruitIds) {
        long now = System.currentTimeMillis();
        for (UUID recruitId : recruitIds) {
            Entity entity = null;
            for (ServerLevel level : owner.f_8924_.m_129785_()) {
                entity = level.m_8791_(recruitId);
                if (entity != null) {
                    break;
                }
            }
            if (entity instanceof AbstractRecruitEntity recruit
                    && recruit.isOwned()
                    && owner.m_20148_().equals(recruit.getOwnerUUID())) {
                // Only the timestamp is written. A recruit absent from TRACKED_RECRUIT_LEVELS
                // still gets no marker until its own tick adds it.
                LAST_SEEN_RECRUIT_TIME.put(recruitId, now);
            }
        }
    }

    /**
     * Validates a request to add several chunks to one claim. The checks run in this order:
     * claiming enabled, player in the overworld, non-empty list, claim exists with a faction,
     * player may edit, every chunk connects, size limit, funds. Any failure claims nothing.
     */
    public static void handleBulkClaimChunks(ServerPlayer player, UUID claimId, List<ChunkPos> requestedChunks) {
        if (!RecruitsServerConfig.AllowClaiming.get()) {
            player.m_213846_(Component.m_237113_("Claiming is disabled on this server."));
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level) || player.m_9236_().m_46472_() != Level.f_46428_) {
            player.m_213846_(Component.m_237113_("Claims can only be changed in the overworld."));
            return;
        }
        if (requestedChunks == null || requestedChunks.isEmpty()) {
            return;
        }

        RecruitsClaim claim = findClaim(claimId);
        if (claim == null || claim.getOwnerFaction() == null) {
            player.m_213846_(Component.m_237113_("Target claim no longer exists."));
            return;
        }
        if (!canPlayerEditClaim(player, claim)) {
            player.m_213846_(Component.m_237113_("You are not allowed to edit this claim."));
            return;
        }

        // Every requested chunk must join the claim through the other chunks, in whatever order
        // they come: passes go on until one accepts none, and one chunk left over rejects all.
        // Duplicate chunks in the request are skipped silently, so they neither fail the request
        // nor add to the cost.
        List<ChunkPos> chunks = new ArrayList<>();
        Set<ChunkPos> pending = new LinkedHashSet<>(requestedChunks);
        Set<ChunkPos> connected = new HashSet<>(claim.getClaimedChunks());
        boolean accepted = true;
        // Example: the claim holds (0,0) and the request is [(2,0),(1,0)]. Pass one rejects (2,0),
        // which has no connected neighbour, and accepts (1,0). Pass two accepts (2,0), and pass
        // three accepts none, so the loop ends with nothing pending.
        while (accepted) {
            accepted = false;
            for (Iterator<ChunkPos> it = pending.iterator(); it.hasNext(); ) {
                ChunkPos chunk = it.next();
                if (canBulkClaimChunk(player, claim, chunk, connected)) {
                    it.remove();
                    chunks.add(chunk);
                    connected.add(chunk);
                    accepted = true;
                }
            }
        }
        // Leftovers include chunks that never touch the claim and also chunks that are already
        // claimed, too far from the player, null, or in another faction's buffer zone.
        if (!pending.isEmpty()) {
            player.m_213846_(Component.m_237113_("Invalid bulk claim selection. No chunks were claimed."));
            return;
        }

        if (chunks.isEmpty()) {
            return;
        }

        // The size limit is checked only after connectivity, against existing plus new chunks, so
        // a request that crosses the limit is refused whole instead of in part.
        if (claim.getClaimedChunks().size() + chunks.size() > RecruitsClaim.MAX_SIZE) {
            player.m_213846_(Component.m_237113_("Claim would exceed the maximum size of " + RecruitsClaim.MAX_SIZE + " chunks."));
            return;
        }

        // The cost is linear in the accepted chunk count; for example 5 chunks at a ChunkCost of
        // 10 give 50.
        int totalCost = chunks.size() * RecruitsServerConfig.ChunkCost.get();
        if (!FactionEvents.playerHasEnoughEmeralds(player, totalCost)) {
            player.m_213846_(Component.m_237113_("Not enough currency. Need " + totalCost + " "
                    + FactionEvents.getCurrency().m_41786_().getString() + "."));
            return;
        }

        // Chunks are added in acceptance order, which the passes above made connected at each
        // step.
        for (ChunkPos chunk : chunks) {
            claim.addChunk(chunk);
        }
        recalculateClaimCenter(claim);
        // The funds check above applies to every player, but payment is skipped when
        // player.m_7500_() is true.
        if (!player.m_7500_()) {
            FactionEvents.doPayment(player, totalCost);
        }

        // The claim is updated in the manager and then saved to the overworld level.
        ClaimEvents.recruitsClaimManager.addOrUpdateClaim(level, claim);
        ClaimEvents.recruitsClaimManager.save(level);
        player.m_213846_(Component.m_237113_("Claimed " + chunks.size() + " chunks for " + totalCost + " "
                + FactionEvents.getCurrency().m_41786_().getString() + "."));
    }

    /**
     * Linear scan over every claim by UUID. It returns null for a null id or when the manager is
     * not set.
     */
    @Nullable
    private static RecruitsClaim findClaim(UUID claimId) {
        if (claimId == null || ClaimEvents.recruitsClaimManager == null) {
            return null;
        }
        for (RecruitsClaim claim : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            if (claimId.equals(claim.getUUID())) {
                return claim;
            }
        }
        return null;
    }

    /**
     * The player's team name must equal the faction's string id. Within that faction, only the
     * team leader or the player in the claim's player info may edit.
     */
    private static boolean canPlayerEditClaim(ServerPlayer player, RecruitsClaim claim) {
        RecruitsFaction faction = claim.getOwnerFaction();
        if (faction == null || player.m_5647_() == null
                || !Objects.equals(player.m_5647_().m_5758_(), faction.getStringID())) {
            return false;
        }
        if (player.m_20148_().equals(faction.getTeamLeaderUUID())) {
            return true;
        }
        return claim.getPlayerInfo() != null && player.m_20148_().equals(claim.getPlayerInfo().getUUID());
    }

    /**
     * A chunk is accepted only if it is non-null, in no claim, within range of the player, outside
     * another faction's buffer, and edge-adjacent to a chunk already in the set. A diagonal
     * neighbour alone does not count.
     */
    private static boolean canBulkClaimChunk(ServerPlayer player, RecruitsClaim claim, ChunkPos chunk,
            Set<ChunkPos> connectedChunks) {
        if (chunk == null || ClaimEvents.recruitsClaimManager.getClaim(chunk) != null) {
            return false;
        }
        if (isPlayerTooFarFromChunk(player, chunk)) {
            return false;
        }
        if (isInBufferZone(chunk, claim.getOwnerFaction())) {
            return false;
        }
        for (ChunkPos neighbor : neighbors(chunk)) {
            if (connectedChunks.contains(neighbor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Limits requests to a 9 by 9 chunk square centred on the player's chunk: 4 on each side per
     * axis, with each axis checked on its own.
     */
    private static boolean isPlayerTooFarFromChunk(ServerPlayer player, ChunkPos chunk) {
        return Math.abs(player.m_146902_().f_45578_ - chunk.f_45578_) > 4
                || Math.abs(player.m_146902_().f_45579_ - chunk.f_45579_) > 4;
    }

    // True if the chunk lies within 3 chunks of another faction's claim.
    private static boolean isInBufferZone(ChunkPos chunk, RecruitsFaction ownFaction) {
        // Claims owned by the same faction string id, and claims with no faction, are ignored.
        // Example: chunk (5,5) against another faction's chunk (8,2) gives dx 3 and dz 3, so it is
        // in the buffer, while (9,5) gives dx 4 and is not.
        if (ownFaction == null || ClaimEvents.recruitsClaimManager == null) {
            return false;
        }
        for (RecruitsClaim claim : ClaimEvents.recruitsClaimManager.getAllClaims()) {
            if (claim.getOwnerFaction() == null
                    || claim.getOwnerFactionStringID().equals(ownFaction.getStringID())) {
                continue;
            }
            for (ChunkPos claimChunk : claim.getClaimedChunks()) {
                int dx = Math.abs(chunk.f_45578_ - claimChunk.f_45578_);
                int dz = Math.abs(chunk.f_45579_ - claimChunk.f_45579_);
                if (dx <= 3 && dz <= 3 && (dx != 0 || dz != 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps only the component containing the center chunk, or the first chunk when the center is
     * not claimed, and drops the rest. Example: (0,0),(1,0),(5,5) with center (0,0) loses (5,5),
     * and the center stays (0,0). The surviving part is the one holding the start, even if it is
     * the smaller part.
     */
    private static void removeDisconnectedClaimChunks(RecruitsClaim claim) {
        if (claim == null || claim.isRemoved || claim.getClaimedChunks().size() <= 1) {
            // A claim of 0 or 1 chunks cannot be disconnected, so it is left untouched.
            return;
        }

        Set<ChunkPos> all = new HashSet<>(claim.getClaimedChunks());
        ChunkPos start = claim.getCenter();
        if (start == null || !all.contains(start)) {
            start = claim.getClaimedChunks().get(0);
        }

        Set<ChunkPos> connected = collectConnectedChunks(start, all);
        // Even when all chunks connect, the center is recomputed, so updates that only moved
        // chunks still get a fresh center.
        if (connected.size() == all.size()) {
            recalculateClaimCenter(claim);
            return;
        }

        claim.getClaimedChunks().removeIf(chunk -> !connected.contains(chunk));
        // Marking the claim removed when nothing survives is unreachable with a start taken from
        // the claim, since the start chunk itself is always kept.
        if (claim.getClaimedChunks().isEmpty()) {
            claim.isRemoved = true;
        } else {
            recalculateClaimCenter(claim);
        }
    }

    /**
     * Breadth-first flood over the four edge neighbours, limited to the given chunks. The start is
     * counted as visited even if it is not among them.
     */
    private static Set<ChunkPos> collectConnectedChunks(ChunkPos start, Collection<ChunkPos> allChunks) {
        Set<ChunkPos> all = new HashSet<>(allChunks);
        Set<ChunkPos> visited = new HashSet<>();
        Queue<ChunkPos> queue = new ArrayDeque<>();
        queue.add(start);
        visited.add(start);

        while (!queue.isEmpty()) {
            ChunkPos current = queue.poll();
            for (ChunkPos neighbor : neighbors(current)) {
                if (all.contains(neighbor) && visited.add(neighbor)) {
                    queue.add(neighbor);
                }
            }
        }

        return visited;
    }

    /**
     * Sets the center to the middle of the chunks' bounding box. The result need not be a claimed
     * chunk: the L shape (0,0),(1,0),(2,0),(0,1),(0,2) gives (1,1). Integer division truncates
     * toward zero, so minX -3 and maxX 0 give -1, not -2.
     */
    private static void recalculateClaimCenter(RecruitsClaim claim) {
        if (claim == null || claim.getClaimedChunks().isEmpty()) {
            return;
        }

        int minX = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (ChunkPos chunk : claim.getClaimedChunks()) {
            minX = Math.min(minX, chunk.f_45578_);
            maxX = Math.max(maxX, chunk.f_45578_);
            minZ = Math.min(minZ, chunk.f_45579_);
            maxZ = Math.max(maxZ, chunk.f_45579_);
        }
        claim.setCenter(new ChunkPos((minX + maxX) / 2, (minZ + maxZ) / 2));
    }

    /**
     * The four edge-adjacent chunks only; diagonals are excluded, which defines connectivity for
     * both claiming and pruning.
     */
    private static List<ChunkPos> neighbors(ChunkPos chunk) {
        return List.of(
                new ChunkPos(chunk.f_45578_ + 1, chunk.f_45579_),
                new ChunkPos(chunk.f_45578_ - 1, chunk.f_45579_),
                new ChunkPos(chunk.f_45578_, chunk.f_45579_ + 1),
                new ChunkPos(chunk.f_45578_, chunk.f_45579_ - 1));
    }

    /**
     * Walks the tracked recruits and groups the ones away from their online owner for too long
     * into per-owner, per-chunk markers. It then sends every online player a packet with their
     * marker list.
     */
    private static void syncLostRecruitMarkers(MinecraftServer server) {
        long now = System.currentTimeMillis();
        double lostDistance = RecruitsQoLConfig.LOST_RECRUIT_DISTANCE_BLOCKS.get();
        double lostDistanceSqr = lostDistance * lostDistance;
        long unseenMillis = RecruitsQoLConfig.LOST_RECRUIT_UNSEEN_SECONDS.get() * 1000L;
        Map<UUID, Map<ChunkKey, MarkerAccumulator>> markersByOwner = new HashMap<>();
        Set<UUID> staleRecruitIds = new HashSet<>();

        for (Map.Entry<UUID, ResourceKey<Level>> entry : TRACKED_RECRUIT_LEVELS.entrySet()) {
            UUID recruitId = entry.getKey();
            ServerLevel level = server.m_129880_(entry.getValue());
            // A recruit counts as stale when its level is gone, its UUID is not found in that
            // level, or it is dead, unowned or has no owner UUID. Stale entries are removed after
            // the loop, since removing during entrySet iteration would throw
            // ConcurrentModificationException.
            if (level == null || !(level.m_8791_(recruitId) instanceof AbstractRecruitEntity recruit)
                    || !recruit.m_6084_() || !recruit.isOwned() || recruit.getOwnerUUID() == null) {
                staleRecruitIds.add(recruitId);
                continue;
            }

            ServerPlayer owner = server.m_6846_().m_11259_(recruit.getOwnerUUID());
            // With the owner offline or in another dimension, nothing is updated, so the unseen
            // time keeps growing and the recruit may be marked as soon as the owner returns.
            if (owner == null || owner.m_9236_().m_46472_() != level.m_46472_()) {
                continue;
            }

            // Compared as squared distances; a 64-block setting becomes 4096.
            if (owner.m_20280_(recruit) <= lostDistanceSqr) {
                LAST_SEEN_RECRUIT_TIME.put(recruitId, now);
                continue;
            }

            // The first time a recruit is seen out of range, its timer starts now. It becomes a
            // marker once the elapsed time reaches the configured seconds times 1000.
            long lastSeen = LAST_SEEN_RECRUIT_TIME.computeIfAbsent(recruitId, id -> now);
            if (now - lastSeen < unseenMillis) {
                continue;
            }

            // Lost recruits in the same chunk of the same owner are merged into one marker.
            ChunkKey key = new ChunkKey(recruit.m_146902_().f_45578_, recruit.m_146902_().f_45579_);
            markersByOwner
                    .computeIfAbsent(owner.m_20148_(), id -> new HashMap<>())
                    .computeIfAbsent(key, k -> new MarkerAccumulator())
                    .add(recruit.m_20185_(), recruit.m_20189_());
        }

        for (UUID staleId : staleRecruitIds) {
            TRACKED_RECRUIT_LEVELS.remove(staleId);
            LAST_SEEN_RECRUIT_TIME.remove(staleId);
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Map<ChunkKey, MarkerAccumulator> accumulators = markersByOwner.get(player.m_20148_());
            List<LostRecruitsPacket.Marker> markers = new ArrayList<>();
            if (accumulators != null) {
                for (MarkerAccumulator accumulator : accumulators.values()) {
                    markers.add(accumulator.toMarker());
                }
            }
            // Players with no lost recruits get an empty list rather than no packet.
            RecruitsQoLMod.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LostRecruitsPacket(markers));
        }
    }

    // Each bottle grants maxXp / bottlesPerLevel; the remainder is carried over to the next bottle.
    private static void applyTrainingBottleExperience(AbstractRecruitEntity recruit) {
        int bottlesPerLevel = RecruitsQoLConfig.TRAINING_BOTTLES_PER_LEVEL.get();
        int maxXp = RecruitsServerConfig.RecruitsMaxXpForLevelUp.get();
        // Example: maxXp 100 and 3 bottles per level. Bottle one gives 100/3 = 33 xp with
        // remainder 1; bottle two 101/3 = 33 with remainder 2; bottle three 102/3 = 34 with
        // remainder 0, for 100 in total.
        int storedProgress = recruit.getPersistentData().m_128451_(TRAINING_PROGRESS_TAG);
        int totalProgress = storedProgress + maxXp;
        int xpToAdd = totalProgress / bottlesPerLevel;
        int remainder = totalProgress % bottlesPerLevel;

        recruit.getPersistentData().m_128405_(TRAINING_PROGRESS_TAG, remainder);
        // checkLevel runs only after xp was added; when bottlesPerLevel exceeds the stored total,
        // only the remainder grows.
        if (xpToAdd > 0) {
            recruit.addXp(xpToAdd);
            recruit.checkLevel();
        }
    }

    /**
     * Runs on every tick. A live, owned recruit with an owner UUID is written with that owner, and
     * any other state removes its record.
     */
    private static void reconcileRecruitUnitData(ServerLevel level, AbstractRecruitEntity recruit) {
        RecruitsQoLUnitData data = RecruitsQoLUnitData.get(level);
        if (recruit.m_6084_() && recruit.isOwned() && recruit.getOwnerUUID() != null) {
            data.setRecruitOwner(recruit.m_20148_(), recruit.getOwnerUUID());
        } else {
            data.removeRecruit(recruit.m_20148_());
        }
    }

    /**
     * Level 1 gives no bonus and each further level gives one modifier of each kind. Combat
     * bonuses stop at 10, so level 15 has 14 health modifiers but 10 each of attack (+0.3 total),
     * knockback (+0.012) and speed (+0.025).
     */
    private static void reconcileLevelStatBonuses(AbstractRecruitEntity recruit) {
        int bonusLevels = Math.max(0, recruit.getXpLevel() - 1);
        float oldMaxHealth = recruit.m_21233_();
        int expectedHealthBonuses = bonusLevels;
        int expectedCombatBonuses = Math.min(bonusLevels, 10);
        boolean changed = false;

        changed |= normalizeHealthLevelModifiers(recruit, expectedHealthBonuses);
        changed |= addMissingLevelModifiers(recruit, Attributes.f_22281_, LEVEL_ATTACK_BONUS_NAME, 0.03D, expectedCombatBonuses);
        changed |= addMissingLevelModifiers(recruit, Attributes.f_22282_, LEVEL_KNOCKBACK_BONUS_NAME, 0.0012D, expectedCombatBonuses);
        changed |= addMissingLevelModifiers(recruit, Attributes.f_22279_, LEVEL_SPEED_BONUS_NAME, 0.0025D, expectedCombatBonuses);

        // A recruit at full health before the change is healed to the new maximum. With max 20,
        // health 20 and four added modifiers of 2, health becomes 28, while a wounded recruit
        // keeps its current health.
        if (changed && recruit.m_21223_() >= oldMaxHealth - 0.01F) {
            recruit.m_21153_(recruit.m_21233_());
        }
    }

    /**
     * Removes every RANDOM_HEALTH_BONUS_NAME modifier, then rebuilds the level health modifiers
     * whenever their count differs or any amount or operation does not match the configured value.
     * A changed hp-per-level setting therefore takes effect on the next tick. Unlike the combat
     * bonuses, the count can fall as well as rise.
     */
    private static boolean normalizeHealthLevelModifiers(AbstractRecruitEntity recruit, int expectedCount) {
        AttributeInstance instance = recruit.m_21051_(Attributes.f_22276_);
        if (instance == null) {
            return false;
        }

        boolean changed = removeModifiersByName(instance, RANDOM_HEALTH_BONUS_NAME);
        double hpPerLevel = RecruitsQoLConfig.RECRUIT_HP_PER_LEVEL.get();
        List<AttributeModifier> levelModifiers = modifiersByName(instance, LEVEL_HEALTH_BONUS_NAME);
        boolean needsReplacement = levelModifiers.size() != expectedCount;
        if (!needsReplacement) {
            for (AttributeModifier modifier : levelModifiers) {
                // A tolerance of 1.0E-6 keeps floating-point noise from causing a rebuild on every
                // tick.
                if (Math.abs(modifier.m_22218_() - hpPerLevel) > 1.0E-6
                        || modifier.m_22217_() != AttributeModifier.Operation.ADDITION) {
                    needsReplacement = true;
                    break;
                }
            }
        }

        if (!needsReplacement) {
            return changed;
        }

        changed |= removeModifiersByName(instance, LEVEL_HEALTH_BONUS_NAME);
        for (int i = 0; i < expectedCount; i++) {
            instance.m_22125_(new AttributeModifier(LEVEL_HEALTH_BONUS_NAME, hpPerLevel, AttributeModifier.Operation.ADDITION));
        }
        return true;
    }

    /**
     * Adds modifiers until the named count reaches expectedCount. It only adds, so surplus
     * modifiers from a higher earlier count stay in place.
     */
    private static boolean addMissingLevelModifiers(AbstractRecruitEntity recruit, Attribute attribute, String name, double amount, int expectedCount) {
        AttributeInstance instance = recruit.m_21051_(attribute);
        if (instance == null) {
            return false;
        }

        int existingCount = countModifiersByName(instance, name);
        boolean changed = false;
        for (int i = existingCount; i < expectedCount; i++) {
            instance.m_22125_(new AttributeModifier(name, amount, AttributeModifier.Operation.ADDITION));
            changed = true;
        }
        return changed;
    }

    private static int countModifiersByName(AttributeInstance instance, String name) {
        int count = 0;
        for (AttributeModifier modifier : instance.m_22122_()) {
            if (name.equals(modifier.m_22214_())) {
                count++;
            }
        }
        return count;
    }

    private static List<AttributeModifier> modifiersByName(AttributeInstance instance, String name) {
        List<AttributeModifier> modifiers = new ArrayList<>();
        for (AttributeModifier modifier : instance.m_22122_()) {
            if (name.equals(modifier.m_22214_())) {
                modifiers.add(modifier);
            }
        }
        return modifiers;
    }

    /**
     * The matches are collected into a separate list before removal, so the collection returned by
     * instance.m_22122_() is not changed while it is being iterated.
     */
    private static boolean removeModifiersByName(AttributeInstance instance, String name) {
        boolean removed = false;
        for (AttributeModifier modifier : modifiersByName(instance, name)) {
            instance.m_22130_(modifier);
            removed = true;
        }
        return removed;
    }

    @Nullable
    private static AbstractRecruitEntity findBottleTarget(ServerLevel level, HitResult hitResult) {
        // An entity hit on a non-recruit falls through to the area search around that hit point.
        if (hitResult instanceof EntityHitResult entityHitResult
                && entityHitResult.m_82443_() instanceof AbstractRecruitEntity recruit) {
            return recruit;
        }

        // The box around the impact point reaches 2.5 blocks per axis. Among live recruits, the
        // one with the smallest squared distance to the point wins, and null is returned when none
        // is there.
        Vec3 hit = hitResult.m_82450_();
        return level.m_6443_(AbstractRecruitEntity.class,
                        new AABB(hit, hit).m_82400_(XP_BOTTLE_TARGET_RANGE),
                        LivingEntity::m_6084_)
                .stream()
                .min(Comparator.comparingDouble(recruit -> recruit.m_20238_(hit)))
                .orElse(null);
    }

    // Keeps recruits in water supplied with air and pushes them upward.
    private static void keepRecruitAfloat(AbstractRecruitEntity recruit) {
        // Mounted recruits, those for which m_20159_ is true, are skipped.
        if (!recruit.m_20072_() || recruit.m_20159_()) {
            return;
        }

        recruit.m_20301_(recruit.m_6062_());
        Vec3 motion = recruit.m_20184_();
        // Downward or slow vertical motion is lifted to at least 0.08 per tick. For example -0.2
        // becomes max(-0.12, 0.08) = 0.08 and 0.05 becomes 0.13, while motion already at or above
        // 0.08 is left alone.
        if (motion.f_82480_ < 0.08D) {
            recruit.m_20334_(motion.f_82479_, Math.max(motion.f_82480_ + 0.08D, 0.08D), motion.f_82481_);
            recruit.f_19812_ = true;
        }
    }

    /**
     * Returns true while the manual flag is set, so onLivingTick skips the low-passage check. The
     * crouch is reapplied every tick and holds until an uncrouch order clears the flag.
     */
    private static boolean applyManualCrouch(AbstractRecruitEntity recruit) {
        if (!recruit.getPersistentData().m_128471_(MANUAL_CROUCH_TAG)) {
            return false;
        }

        recruit.m_20260_(true);
        recruit.m_20124_(Pose.CROUCHING);
        return true;
    }

    private static void applySneakThroughLowPassage(AbstractRecruitEntity recruit) {
        // The check runs only for owned recruits with m_20159_ false and both m_20096_ and
        // f_19862_ true. In every other case a forced crouch is released.
        if (!recruit.isOwned() || recruit.m_20159_() || !recruit.m_20096_() || !recruit.f_19862_) {
            clearForcedCrouch(recruit);
            return;
        }

        // The direction comes from the horizontal motion, or from m_20154_ when that motion is
        // nearly zero. If both are below 0.01 there is nothing to probe.
        Vec3 direction = recruit.m_20184_();
        double horizontalSpeed = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        if (horizontalSpeed < 0.01D) {
            direction = recruit.m_20154_();
            horizontalSpeed = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        }
        if (horizontalSpeed < 0.01D) {
            clearForcedCrouch(recruit);
            return;
        }

        // The direction is normalised and scaled to 0.35 blocks. Motion (0.3, 0, 0.4) has speed
        // 0.5 and gives a step of (0.21, 0.28).
        double stepX = direction.f_82479_ / horizontalSpeed * 0.35D;
        double stepZ = direction.f_82481_ / horizontalSpeed * 0.35D;
        AABB standingAhead = recruit.m_20191_().m_82386_(stepX, 0.0D, stepZ);
        AABB crouchingAhead = lowProfileBox(recruit, 1.5D).m_82386_(stepX, 0.0D, stepZ);
        boolean standingBlocked = !recruit.m_9236_().m_45756_(recruit, standingAhead);
        boolean crouchingClear = recruit.m_9236_().m_45756_(recruit, crouchingAhead);

        // Crouching is forced only when the full-height box ahead collides and the low box ahead
        // is free. The forced flag marks this crouch as one the code may undo itself.
        if (standingBlocked && crouchingClear) {
            recruit.getPersistentData().m_128379_(FORCED_CROUCH_TAG, true);
            recruit.m_20260_(true);
            recruit.m_20124_(Pose.CROUCHING);
        } else {
            clearForcedCrouch(recruit);
        }
    }

    /**
     * Builds a box of the entity's width from its feet, with height capped at the entity's own
     * height so it is never taller than the standing box.
     */
    private static AABB lowProfileBox(AbstractRecruitEntity recruit, double height) {
        double halfWidth = recruit.m_20205_() / 2.0D;
        return new AABB(
                recruit.m_20185_() - halfWidth,
                recruit.m_20186_(),
                recruit.m_20189_() - halfWidth,
                recruit.m_20185_() + halfWidth,
                recruit.m_20186_() + Math.min(height, recruit.m_20206_()),
                recruit.m_20189_() + halfWidth);
    }

    /**
     * Acts only when the forced flag is set, so a crouch from any other source is not undone here.
     * The pose is reset only if it is still crouching.
     */
    private static void clearForcedCrouch(AbstractRecruitEntity recruit) {
        if (!recruit.getPersistentData().m_128471_(FORCED_CROUCH_TAG)) {
            return;
        }

        recruit.getPersistentData().m_128473_(FORCED_CROUCH_TAG);
        recruit.m_20260_(false);
        if (recruit.m_20089_() == Pose.CROUCHING) {
            recruit.m_20124_(Pose.STANDING);
        }
    }

    /**
     * Copies the captain's aggro state and follow order to its whole army every 40 ticks. While
     * the captain patrols, waits, retreats or is on upkeep, the army keeps its own orders.
     */
    private static void syncCaptainCommands(CaptainEntity captain) {
        if (!captain.isOwned() || captain.army == null || captain.army.getAllRecruitUnits().isEmpty()) {
            return;
        }

        AbstractLeaderEntity.State patrolState = AbstractLeaderEntity.State.fromIndex(captain.getPatrollingState());
        if (patrolState == AbstractLeaderEntity.State.PATROLLING
                || patrolState == AbstractLeaderEntity.State.WAITING
                || patrolState == AbstractLeaderEntity.State.RETREATING
                || patrolState == AbstractLeaderEntity.State.UPKEEP) {
            return;
        }

        List<AbstractRecruitEntity> army = captain.army.getAllRecruitUnits();
        RecruitCommanderUtil.setRecruitsAggroState(army, captain.getState());
        // Follow state 0 maps to wandering, 1 to following the owner, 2 to 4 to holding position,
        // and 5 to following the protect target. Other values leave the army's follow orders
        // unchanged.
        switch (captain.getFollowState()) {
            case 0 -> RecruitCommanderUtil.setRecruitsWanderFreely(army);
            case 1 -> RecruitCommanderUtil.setRecruitsFollow(army, captain.getOwnerUUID());
            case 2, 3, 4 -> RecruitCommanderUtil.setRecruitsHoldPos(army);
            case 5 -> RecruitCommanderUtil.setRecruitsFollow(army, captain.getProtectUUID());
            default -> {
            }
        }
    }

    private static void fixCaptainCombatState(CaptainEntity captain) {
        AbstractLeaderEntity.State patrolState = AbstractLeaderEntity.State.fromIndex(captain.getPatrollingState());
        boolean hasPatrolRoute = captain.WAYPOINTS != null && !captain.WAYPOINTS.isEmpty();
        // A captain without waypoints cannot keep an attack, retreat or upkeep patrol state, so it
        // is reset to IDLE and its enemy army reference cleared.
        if (!hasPatrolRoute && (patrolState == AbstractLeaderEntity.State.ATTACKING
                || patrolState == AbstractLeaderEntity.State.RETREATING
                || patrolState == AbstractLeaderEntity.State.UPKEEP)) {
            captain.enemyArmy = null;
            captain.setPatrolState(AbstractLeaderEntity.State.IDLE);
        }

        // When captain.getState() returns 1 and the captain has no target, it takes the nearest
        // valid one.
        if (captain.getState() == 1 && captain.m_5448_() == null) {
            LivingEntity target = findNearestCaptainTarget(captain);
            if (target != null) {
                captain.m_6710_(target);
            }
        }
    }

    @Nullable
    private static LivingEntity findNearestCaptainTarget(CaptainEntity captain) {
        // Candidates come from a box inflated by 48 and must be alive, other than the captain,
        // accepted by shouldAttack and pass m_142582_. The nearest by squared distance is
        // returned, or null when none remain.
        return captain.m_9236_().m_6443_(LivingEntity.class,
                        captain.m_20191_().m_82400_(CAPTAIN_TARGET_RANGE),
                        target -> target != captain
                                && target.m_6084_()
                                && captain.shouldAttack(target)
                                && captain.m_142582_(target))
                .stream()
                .min(Comparator.comparingDouble(target -> target.m_20280_(captain)))
                .orElse(null);
    }

    private static void autoEquipHorseArmor(AbstractRecruitEntity recruit) {
        // Runs only while the vehicle is a Horse whose armor stack has m_41619_ true.
        if (!(recruit.m_20202_() instanceof Horse horse) || !horse.m_30722_().m_41619_()) {
            return;
        }

        // The scan starts at slot 6, so slots 0 to 5 are never taken as horse armor.
        for (int slot = 6; slot < recruit.getInventory().m_6643_(); slot++) {
            ItemStack stack = recruit.getInventory().m_8020_(slot);
            if (!(stack.m_41720_() instanceof HorseArmorItem)) {
                continue;
            }

            // Only the first horse armor stack is tried. The method returns whether or not the
            // slot accepted it, and the stack shrinks only when it did.
            SlotAccess armorSlot = horse.m_141942_(401);
            if (armorSlot.m_142104_(stack.m_255036_(1))) {
                stack.m_41774_(1);
            }
            return;
        }
    }

    private static void restockHorseArmorFromUpkeep(AbstractRecruitEntity recruit) {
        // Restocking is skipped unless the recruit has upkeep, and also while any slot from 6 on
        // already holds horse armor, so at most one piece is fetched per run.
        if (!recruit.hasUpkeep() || hasHorseArmorInInventory(recruit)) {
            return;
        }

        Container container = resolveUpkeepContainer(recruit);
        if (container == null) {
            return;
        }

        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (!(stack.m_41720_() instanceof HorseArmorItem)) {
                continue;
            }

            ItemStack extracted = stack.m_255036_(1);
            // The piece goes to the first empty slot from 6 on, where equipping looks for it. The
            // container loses the item only if such a slot was found, so a full inventory loses nothing.
            for (int target = 6; target < recruit.getInventory().m_6643_(); target++) {
                if (recruit.getInventory().m_8020_(target).m_41619_()) {
                    recruit.getInventory().m_6836_(target, extracted);
                    stack.m_41774_(1);
                    return;
                }
            }
            // Only the first horse armor stack in the container is considered, and the method
            // returns after it whether or not a piece moved.
            return;
        }
    }

    private static boolean hasHorseArmorInInventory(AbstractRecruitEntity recruit) {
        for (int slot = 6; slot < recruit.getInventory().m_6643_(); slot++) {
            if (recruit.getInventory().m_8020_(slot).m_41720_() instanceof HorseArmorItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * A block entity at the upkeep position wins over an upkeep entity. For an entity, an
     * InventoryCarrier's inventory is preferred over the entity being a Container itself. The cast
     * to ServerLevel holds because the only call path starts in onLivingTick after the
     * server-level check.
     */
    @Nullable
    private static Container resolveUpkeepContainer(AbstractRecruitEntity recruit) {
        if (recruit.getUpkeepPos() != null) {
            BlockEntity blockEntity = recruit.m_9236_().m_7702_(recruit.getUpkeepPos());
            if (blockEntity instanceof Container container) {
                return container;
            }
        }

        if (recruit.getUpkeepUUID() != null) {
            Entity entity = ((ServerLevel) recruit.m_9236_()).m_8791_(recruit.getUpkeepUUID());
            if (entity instanceof InventoryCarrier carrier) {
                return carrier.m_35311_();
            }
            if (entity instanceof Container container) {
                return container;
            }
        }

        return null;
    }

    /**
     * The result is a fresh list from a box inflated by 100 blocks around the player. A null group
     * id is passed straight to isEffectedByCommand, which decides what it matches.
     */
    private static List<AbstractRecruitEntity> getCommandedRecruits(ServerPlayer player, @Nullable UUID groupId) {
        AABB area = player.m_20191_().m_82400_(100.0D);
        return new ArrayList<>(player.m_9236_().m_6443_(AbstractRecruitEntity.class, area,
                recruit -> recruit.isEffectedByCommand(player.m_20148_(), groupId)));
    }

    private static void maintainTrainingTarget(ServerLevel level, AbstractRecruitEntity recruit) {
        UUID recruitId = recruit.m_20148_();
        // When the map has no entry, it is rebuilt from the persistent tag; with neither there,
        // the recruit has no training target.
        if (!TRAINING_TARGET_MAP.containsKey(recruitId)) {
            CompoundTag data = recruit.getPersistentData();
            if (!data.m_128403_(TRAINING_TARGET_TAG)) {
                return;
            }
            TRAINING_TARGET_MAP.put(recruitId, data.m_128342_(TRAINING_TARGET_TAG));
        }

        UUID standId = TRAINING_TARGET_MAP.get(recruitId);
        Entity entity = level.m_8791_(standId);
        // While the stand is alive and in this level, the recruit is pulled back onto it every
        // tick whenever it has any other target.
        if (entity instanceof ArmorStand stand && stand.m_6084_()) {
            if (recruit.m_5448_() != stand) {
                recruit.m_6710_(stand);
            }
            return;
        }

        // A stand that is dead, gone or in another level ends training, clearing both the map
        // entry and the tag.
        TRAINING_TARGET_MAP.remove(recruitId);
        recruit.getPersistentData().m_128473_(TRAINING_TARGET_TAG);
    }

    @Nullable
    private static ArmorStand findNearestArmorStand(AbstractRecruitEntity recruit, double range) {
        // The nearest live armor stand in a box inflated by range, by squared distance, or null
        // when none is present.
        return recruit.m_9236_().m_6443_(ArmorStand.class,
                        recruit.m_20191_().m_82400_(range),
                        Entity::m_6084_)
                .stream()
                .min(Comparator.comparingDouble(stand -> stand.m_20280_(recruit)))
                .orElse(null);
    }

    @Nullable
    private static Entity findNearestMount(AbstractRecruitEntity recruit, double range) {
        // Candidates exclude the recruit itself, dead entities, anything canMountEntity rejects
        // and anything that already carries a passenger. The nearest by squared distance wins.
        return recruit.m_9236_().m_6249_(recruit,
                        recruit.m_20191_().m_82400_(range),
                        entity -> {
                            if (entity == recruit || !entity.m_6084_()) {
                                return false;
                            }
                            if (!recruit.canMountEntity(entity)) {
                                return false;
                            }
                            return entity.m_20197_().isEmpty();
                        })
                .stream()
                .min(Comparator.comparingDouble(entity -> entity.m_20280_(recruit)))
                .orElse(null);
    }

    /**
     * Per-tick charge state machine. When unowned or disabled, the saved orders are restored and
     * the data cleared. A returning horseman keeps riding back, and a lost target starts the
     * return. A new or changed target starts a fresh charge, and once the horseman is within 6
     * blocks, ticks are counted until the configured time sends it back.
     */
    private static void applyHorsemanCharge(HorsemanEntity horseman) {
        CompoundTag data = horseman.getPersistentData();
        if (!horseman.isOwned() || !RecruitsQoLConfig.HORSEMAN_CHARGE_ENABLED.get()) {
            restoreHorsemanChargeState(horseman, data);
            clearHorsemanChargeData(data);
            return;
        }

        if (data.m_128471_(CHARGE_RETURNING_TAG)) {
            continueHorsemanReturn(horseman, data);
            return;
        }

        LivingEntity target = horseman.m_5448_();
        if (target == null || !target.m_6084_()) {
            if (data.m_128471_(CHARGE_ACTIVE_TAG)) {
                beginHorsemanReturn(horseman, data);
            }
            return;
        }

        // A change of target mid-charge takes a fresh snapshot, so the return point becomes the
        // horseman's position at that moment.
        if (!data.m_128471_(CHARGE_ACTIVE_TAG)
                || !data.m_128403_(CHARGE_TARGET_TAG)
                || !target.m_20148_().equals(data.m_128342_(CHARGE_TARGET_TAG))) {
            startHorsemanCharge(horseman, target, data);
        }

        // Engagement starts once the squared distance is at most 36, that is within 6 blocks, and
        // the tick count restarts from 0.
        if (!data.m_128471_(CHARGE_ENGAGED_TAG)
                && horseman.m_20280_(target) <= HORSEMAN_CHARGE_REACHED_RANGE_SQR) {
            data.m_128379_(CHARGE_ENGAGED_TAG, true);
            data.m_128405_(CHARGE_TICKS_TAG, 0);
        }

        if (!data.m_128471_(CHARGE_ENGAGED_TAG)) {
            return;
        }

        int chargeTicks = data.m_128451_(CHARGE_TICKS_TAG) + 1;
        data.m_128405_(CHARGE_TICKS_TAG, chargeTicks);
        // Example: a 3-second setting returns the horseman after 60 engaged ticks.
        if (chargeTicks >= RecruitsQoLConfig.HORSEMAN_CHARGE_RETURN_SECONDS.get() * 20) {
            beginHorsemanReturn(horseman, data);
        }
    }

    /**
     * Stores the current block as the return point along with the current aggro, follow and move
     * orders. Move coordinates are stored only when a move position exists, and restore relies on
     * their absence.
     */
    private static void startHorsemanCharge(HorsemanEntity horseman, LivingEntity target, CompoundTag data) {
        BlockPos currentMovePos = horseman.getMovePos();
        data.m_128379_(CHARGE_ACTIVE_TAG, true);
        data.m_128379_(CHARGE_ENGAGED_TAG, false);
        data.m_128379_(CHARGE_RETURNING_TAG, false);
        data.m_128405_(CHARGE_TICKS_TAG, 0);
        data.m_128362_(CHARGE_TARGET_TAG, target.m_20148_());
        data.m_128405_(CHARGE_RETURN_X_TAG, horseman.m_20183_().m_123341_());
        data.m_128405_(CHARGE_RETURN_Y_TAG, horseman.m_20183_().m_123342_());
        data.m_128405_(CHARGE_RETURN_Z_TAG, horseman.m_20183_().m_123343_());
        data.m_128405_(CHARGE_PREV_AGGRO_TAG, horseman.getState());
        data.m_128405_(CHARGE_PREV_FOLLOW_STATE_TAG, horseman.getFollowState());
        data.m_128379_(CHARGE_PREV_SHOULD_MOVE_TAG, horseman.getShouldMovePos());
        if (currentMovePos != null) {
            data.m_128405_(CHARGE_PREV_MOVE_X_TAG, currentMovePos.m_123341_());
            data.m_128405_(CHARGE_PREV_MOVE_Y_TAG, currentMovePos.m_123342_());
            data.m_128405_(CHARGE_PREV_MOVE_Z_TAG, currentMovePos.m_123343_());
        }
    }

    /**
     * Dropping the target and setting aggro 0 keep the horseman from picking a fight on the way
     * back.
     */
    private static void beginHorsemanReturn(HorsemanEntity horseman, CompoundTag data) {
        data.m_128379_(CHARGE_RETURNING_TAG, true);
        data.m_128379_(CHARGE_ENGAGED_TAG, false);
        horseman.m_6710_(null);
        horseman.setAggroState(0);
        moveHorsemanToChargeReturn(horseman, data);
    }

    /**
     * Target, aggro and move order are reapplied on every tick of the return. It ends within 3
     * blocks, a squared distance of 9, of the point m_252807_ gives for the return block, at which
     * point the old orders are restored and the data removed.
     */
    private static void continueHorsemanReturn(HorsemanEntity horseman, CompoundTag data) {
        horseman.m_6710_(null);
        horseman.setAggroState(0);
        moveHorsemanToChargeReturn(horseman, data);
        if (horseman.m_20238_(chargeReturnPos(data).m_252807_()) <= HORSEMAN_CHARGE_RETURNED_RANGE_SQR) {
            restoreHorsemanChargeState(horseman, data);
            clearHorsemanChargeData(data);
        }
    }

    private static void moveHorsemanToChargeReturn(HorsemanEntity horseman, CompoundTag data) {
        horseman.setMovePos(chargeReturnPos(data));
        horseman.setShouldMovePos(true);
        horseman.setShouldFollow(false);
    }

    /**
     * Missing keys read as 0, so without a stored start the point is (0,0,0).
     */
    private static BlockPos chargeReturnPos(CompoundTag data) {
        return new BlockPos(
                data.m_128451_(CHARGE_RETURN_X_TAG),
                data.m_128451_(CHARGE_RETURN_Y_TAG),
                data.m_128451_(CHARGE_RETURN_Z_TAG));
    }

    /**
     * Does nothing unless a charge is active. The move position comes back only if all three
     * coordinates were stored. Otherwise it is cleared when the old flag was false, and when the
     * flag was true the return point stays as the move target.
     */
    private static void restoreHorsemanChargeState(HorsemanEntity horseman, CompoundTag data) {
        if (!data.m_128471_(CHARGE_ACTIVE_TAG)) {
            return;
        }

        horseman.setAggroState(data.m_128451_(CHARGE_PREV_AGGRO_TAG));
        horseman.setFollowState(data.m_128451_(CHARGE_PREV_FOLLOW_STATE_TAG));
        horseman.setShouldMovePos(data.m_128471_(CHARGE_PREV_SHOULD_MOVE_TAG));
        if (data.m_128441_(CHARGE_PREV_MOVE_X_TAG)
                && data.m_128441_(CHARGE_PREV_MOVE_Y_TAG)
                && data.m_128441_(CHARGE_PREV_MOVE_Z_TAG)) {
            horseman.setMovePos(new BlockPos(
                    data.m_128451_(CHARGE_PREV_MOVE_X_TAG),
                    data.m_128451_(CHARGE_PREV_MOVE_Y_TAG),
                    data.m_128451_(CHARGE_PREV_MOVE_Z_TAG)));
        } else if (!data.m_128471_(CHARGE_PREV_SHOULD_MOVE_TAG)) {
            horseman.clearMovePos();
        }
    }

    /**
     * Removes all fourteen charge keys, so the next charge starts from absent keys, which read as
     * false or 0.
     */
    private static void clearHorsemanChargeData(CompoundTag data) {
        data.m_128473_(CHARGE_ACTIVE_TAG);
        data.m_128473_(CHARGE_ENGAGED_TAG);
        data.m_128473_(CHARGE_RETURNING_TAG);
        data.m_128473_(CHARGE_TICKS_TAG);
        data.m_128473_(CHARGE_TARGET_TAG);
        data.m_128473_(CHARGE_RETURN_X_TAG);
        data.m_128473_(CHARGE_RETURN_Y_TAG);
        data.m_128473_(CHARGE_RETURN_Z_TAG);
        data.m_128473_(CHARGE_PREV_AGGRO_TAG);
        data.m_128473_(CHARGE_PREV_FOLLOW_STATE_TAG);
        data.m_128473_(CHARGE_PREV_SHOULD_MOVE_TAG);
        data.m_128473_(CHARGE_PREV_MOVE_X_TAG);
        data.m_128473_(CHARGE_PREV_MOVE_Y_TAG);
        data.m_128473_(CHARGE_PREV_MOVE_Z_TAG);
    }

    /**
     * Key for grouping lost recruits by chunk; a record's equality and hash come from x and z.
     */
    private record ChunkKey(int x, int z) {
    }

    /**
     * Sums recruit coordinates per chunk so the marker sits at their mean. It is created only by
     * computeIfAbsent followed by add, so count is at least 1 when toMarker divides.
     */
    private static final class MarkerAccumulator {
        private double x;
        private double z;
        private int count;

        private void add(double recruitX, double recruitZ) {
            x += recruitX;
            z += recruitZ;
            count++;
        }

        private LostRecruitsPacket.Marker toMarker() {
            // Example: recruits at x 10 and x 20 give a marker at x 15 with count 2.
            return new LostRecruitsPacket.Marker(x / count, z / count, count);
        }
    }
}
