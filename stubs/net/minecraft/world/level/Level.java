// Stand-in for Minecraft's Level: its entities, the blocks the host made solid, and its block
// entities. Entity queries look at bounding boxes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

public class Level {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));
    public final List<Entity> entities = new ArrayList<>();
    public final Set<BlockPos> solidBlocks = new HashSet<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final ResourceKey<Level> dimension;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    /**
     * Returns the entity here, unlike Minecraft's addFreshEntity, which returns a boolean for
     * whether it was added.
     */
    public <E extends Entity> E addFreshEntity(E entity) {
        entities.add(entity);
        return entity;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, area, entity -> entity != except && (filter == null || filter.test(entity)));
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    // False when the box overlaps a solid block.
    public boolean m_45756_(Entity entity, AABB box) {
        // Only the host's solid blocks are checked here, while Minecraft's noCollision also checks
        // colliding entities and the world border.
        for (BlockPos pos : solidBlocks) {
            if (pos.x() < box.maxX && pos.x() + 1 > box.minX && pos.y() < box.maxY && pos.y() + 1 > box.minY
                    && pos.z() < box.maxZ && pos.z() + 1 > box.minZ) {
                return false;
            }
        }
        return true;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }
}
