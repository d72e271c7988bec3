// Stand-in for Minecraft's CompoundTag: named values kept in memory. Absent ints read as 0,
// strings as "", booleans as false and compounds as a new empty tag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public Set<String> m_128431_() {
        return values.keySet();
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public UUID m_128342_(String key) {
        return (UUID) values.get(key);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public void m_128362_(String key, UUID value) {
        values.put(key, value);
    }

    public Tag m_128365_(String key, Tag value) {
        values.put(key, value);
        // This stub returns the tag just stored, while Minecraft's put returns the tag the key
        // held before, or null.
        return value;
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }
}
