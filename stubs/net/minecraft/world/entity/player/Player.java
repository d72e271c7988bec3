// Stand-in for Minecraft's Player: a name, an inventory, creative mode, and the messages the
// player was shown, kept in order for the host to read.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public final String name;
    public final SimpleContainer inventory = new SimpleContainer(36);
    public final List<String> messages = new ArrayList<>();
    public boolean creative;

    public Player(Level level, String name) {
        super(level);
        this.name = name;
    }

    public void m_5661_(Component message, boolean actionBar) {
        // The action-bar flag is ignored here.
        messages.add(message.getString());
    }

    public boolean m_7500_() {
        return creative;
    }
}
