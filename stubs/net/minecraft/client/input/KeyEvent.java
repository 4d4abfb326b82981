// Stand-in for Minecraft's KeyEvent: GLFW key, scancode and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
