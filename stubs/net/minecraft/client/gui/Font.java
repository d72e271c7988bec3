// Stand-in for Minecraft's Font: text is not drawn here, so it holds nothing.
package net.minecraft.client.gui;

/**
 * Holds no glyphs or metrics, unlike Minecraft's Font.
 */
public class Font {
}
