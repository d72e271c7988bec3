// Stand-in for Minecraft's Screen: its height, and whether Ctrl is held, which the host sets.
package net.minecraft.client.gui.screens;

public class Screen {
    public static boolean controlDown;
    public int f_96544_ = 240;

    /**
     * Reads a flag the host sets, not the keyboard as Minecraft does.
     */
    public static boolean m_96637_() {
        return controlDown;
    }
}
