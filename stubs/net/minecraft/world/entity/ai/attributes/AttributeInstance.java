// Stand-in for Minecraft's AttributeInstance: an entity's base value of one attribute and its
// modifiers; the value is the base plus every ADDITION modifier.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;

public class AttributeInstance {
    private final double baseValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    /**
     * Adding one twice counts it twice here; Minecraft throws instead.
     */
    public void m_22125_(AttributeModifier modifier) {
        modifiers.add(modifier);
    }

    public void m_22130_(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }

    public List<AttributeModifier> m_22122_() {
        return List.copyOf(modifiers);
    }

    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers) {
            value += modifier.m_22218_();
        }
        return value;
    }
}
