// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps each thing it was asked to draw,
// in order, as a line of text in `drawn`.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();

    public void m_280480_(ItemStack stack, int x, int y) {
        drawn.add("item " + stack.m_41786_().getString() + " " + x + " " + y);
    }

    /**
     * Ignores color and shadow, and returns no width as Minecraft's drawString does.
     */
    public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text " + text + " " + x + " " + y);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + Integer.toHexString(color));
    }
}
