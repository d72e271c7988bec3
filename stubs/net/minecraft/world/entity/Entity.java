// Stand-in for Minecraft's Entity. There is no physics: position, motion, being on the ground or
// in water, and running into a wall are state that the host sets.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public class Entity {
    protected UUID uuid = UUID.randomUUID();
    private final Level level;
    private double x;
    private double y;
    private double z;
    protected float width = 0.6F;
    protected float height = 1.8F;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private final CompoundTag persistentData = new CompoundTag();
    private Pose pose = Pose.STANDING;
    public Vec3 lookAngle = new Vec3(0, 0, 1);
    public boolean inWater;
    public boolean onGround;
    public boolean shiftKeyDown;
    public int airSupply = 300;
    public Team team;
    public boolean f_19862_;
    public boolean f_19812_;
    public int f_19797_;

    public Entity(Level level) {
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public boolean m_6084_() {
        return !removed;
    }

    // Takes the entity out of its level, as when it dies or despawns.
    public void discard() {
        removed = true;
        level.entities.remove(this);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_20205_() {
        return width;
    }

    public float m_20206_() {
        return height;
    }

    public AABB m_20191_() {
        return new AABB(x - width / 2.0D, y, z - width / 2.0D, x + width / 2.0D, y + height, z + width / 2.0D);
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public ChunkPos m_146902_() {
        return new ChunkPos(m_20183_().x() >> 4, m_20183_().z() >> 4);
    }

    public double m_20280_(Entity other) {
        return m_20238_(new Vec3(other.x, other.y, other.z));
    }

    public double m_20238_(Vec3 position) {
        return new Vec3(x, y, z).distanceToSqr(position);
    }

    public void startRiding(Entity vehicle) {
        // This stub neither leaves a current vehicle nor checks whether riding is allowed, both of
        // which Minecraft's startRiding does, and it returns nothing.
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public List<Entity> m_20197_() {
        return passengers;
    }

    public boolean m_20072_() {
        return inWater;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public Vec3 m_20154_() {
        // This stub returns whatever vector was set on lookAngle, while Minecraft computes the
        // look angle from the entity's pitch and yaw.
        return lookAngle;
    }

    public void m_20301_(int air) {
        airSupply = air;
    }

    public int m_6062_() {
        return 300;
    }

    public void m_20260_(boolean down) {
        shiftKeyDown = down;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public Pose m_20089_() {
        return pose;
    }

    public Team m_5647_() {
        return team;
    }

    public SlotAccess m_141942_(int slot) {
        return SlotAccess.NULL;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
