// Stand-in for Recruits' AbstractRecruitEntity: a hireable soldier with an owner, a group, orders,
// experience levels, upkeep and an inventory (slots 0 to 5 are equipment).
package com.talhanation.recruits.entities;

import com.talhanation.recruits.config.RecruitsServerConfig;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractRecruitEntity extends Mob {
    private final SimpleContainer inventory = new SimpleContainer(15);
    private UUID ownerUUID;
    public UUID groupUUID;
    private int cost = 1;
    private int xpLevel = 1;
    private int xp;
    private int state;
    private int followState;
    private boolean shouldFollow;
    private UUID protectUUID;
    public int upkeepTimer;
    public boolean forcedUpkeep;
    private BlockPos upkeepPos;
    private UUID upkeepUUID;
    public boolean shouldMount;
    public UUID mountUUID;
    public int dismount;
    private BlockPos movePos;
    private boolean shouldMovePos;

    protected AbstractRecruitEntity(Level level) {
        super(level, Attributes.f_22281_, Attributes.f_22282_, Attributes.f_22279_);
    }

    public boolean isOwned() {
        return ownerUUID != null;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public boolean canBeHired() {
        return !isOwned();
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getXpLevel() {
        return xpLevel;
    }

    public void setXpLevel(int xpLevel) {
        this.xpLevel = xpLevel;
    }

    public int getXp() {
        return xp;
    }

    public void addXp(int amount) {
        xp += amount;
    }

    // One level up once the experience reaches the server's maximum; the rest is kept.
    public void checkLevel() {
        int max = RecruitsServerConfig.RecruitsMaxXpForLevelUp.get();
        if (xp >= max) {
            xp -= max;
            xpLevel++;
        }
    }

    public int getState() {
        return state;
    }

    public void setAggroState(int state) {
        this.state = state;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public void setShouldFollow(boolean shouldFollow) {
        this.shouldFollow = shouldFollow;
    }

    public UUID getProtectUUID() {
        return protectUUID;
    }

    public void setProtectUUID(UUID protectUUID) {
        this.protectUUID = protectUUID;
    }

    public void setUpkeepTimer(int upkeepTimer) {
        this.upkeepTimer = upkeepTimer;
    }

    public int getUpkeepCooldown() {
        return 3000;
    }

    public boolean hasUpkeep() {
        return upkeepPos != null || upkeepUUID != null;
    }

    public BlockPos getUpkeepPos() {
        return upkeepPos;
    }

    public void setUpkeepPos(BlockPos upkeepPos) {
        this.upkeepPos = upkeepPos;
    }

    public UUID getUpkeepUUID() {
        return upkeepUUID;
    }

    public void shouldMount(boolean should, UUID mountUUID) {
        this.shouldMount = should;
        this.mountUUID = should ? mountUUID : null;
    }

    public boolean canMountEntity(Entity entity) {
        return entity instanceof Horse;
    }

    public BlockPos getMovePos() {
        return movePos;
    }

    public void setMovePos(BlockPos movePos) {
        this.movePos = movePos;
    }

    public void clearMovePos() {
        this.movePos = null;
    }

    public boolean getShouldMovePos() {
        return shouldMovePos;
    }

    public void setShouldMovePos(boolean shouldMovePos) {
        this.shouldMovePos = shouldMovePos;
    }

    public SimpleContainer getInventory() {
        return inventory;
    }

    // Owned by that player and, where a group is given, in that group.
    public boolean isEffectedByCommand(UUID player, UUID group) {
        return isOwned() && ownerUUID.equals(player) && (group == null || group.equals(groupUUID));
    }

    // Mobs and players are enemies, except the owner and recruits of the same owner.
    public boolean shouldAttack(LivingEntity target) {
        if (!(target instanceof Mob) && !(target instanceof Player)) {
            return false;
        }
        if (target.m_20148_().equals(ownerUUID)) {
            return false;
        }
        return !(target instanceof AbstractRecruitEntity recruit && Objects.equals(recruit.getOwnerUUID(), ownerUUID));
    }
}
