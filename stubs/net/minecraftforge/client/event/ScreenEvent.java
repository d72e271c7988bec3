// Stand-in for Forge's ScreenEvent: rendering, mouse clicks and key presses on a screen.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Render is not an event in this stub and has no Pre. In Forge, Post extends Render, which
     * extends ScreenEvent.
     */
    public static class Render {
        public static class Post extends ScreenEvent {
            private final GuiGraphics guiGraphics;
            private final int mouseX;
            private final int mouseY;

            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
                super(screen);
                this.guiGraphics = guiGraphics;
                this.mouseX = mouseX;
                this.mouseY = mouseY;
            }

            public GuiGraphics getGuiGraphics() {
                return guiGraphics;
            }

            public int getMouseX() {
                return mouseX;
            }

            public int getMouseY() {
                return mouseY;
            }
        }
    }

    public static class MouseButtonPressed {
        public static class Pre extends ScreenEvent {
            private final double mouseX;
            private final double mouseY;
            private final int button;

            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen);
                this.mouseX = mouseX;
                this.mouseY = mouseY;
                this.button = button;
            }

            public int getButton() {
                return button;
            }

            public double getMouseX() {
                return mouseX;
            }

            public double getMouseY() {
                return mouseY;
            }
        }
    }

    public static class KeyPressed {
        public static class Pre extends ScreenEvent {
            /**
             * Only the key code is kept, while Forge's key events also carry the scan code and
             * modifiers.
             */
            private final int keyCode;

            public Pre(Screen screen, int keyCode) {
                super(screen);
                this.keyCode = keyCode;
            }

            public int getKeyCode() {
                return keyCode;
            }
        }
    }
}
