// Stand-in for Minecraft's LivingEntity: health, death time, attributes and line of sight over the
// level's solid blocks.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;
    // Ticks since its health reached 0; the server removes it after 20, as its death animation ends.
    public int f_20919_;

    public LivingEntity(Level level, Attribute... attributes) {
        super(level);
        this.attributes.put(Attributes.f_22276_, new AttributeInstance(Attributes.f_22276_));
        for (Attribute attribute : attributes) {
            this.attributes.put(attribute, new AttributeInstance(attribute));
        }
        this.health = m_21233_();
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public float m_21233_() {
        return (float) attributes.get(Attributes.f_22276_).getValue();
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    // Samples the line between the two entities' eyes every tenth of a block for solid blocks.
    public boolean m_142582_(Entity other) {
        // Unlike Minecraft, which returns false across levels or past 128 blocks, this samples
        // points at any range.
        double x = m_20185_();
        double y = m_20186_() + m_20206_() * 0.85D;
        double z = m_20189_();
        double dx = other.m_20185_() - x;
        double dy = other.m_20186_() + other.m_20206_() * 0.85D - y;
        double dz = other.m_20189_() - z;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 10.0D);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = new BlockPos((int) Math.floor(x + dx * t), (int) Math.floor(y + dy * t), (int) Math.floor(z + dz * t));
            if (m_9236_().solidBlocks.contains(pos)) {
                return false;
            }
        }
        return true;
    }
}
