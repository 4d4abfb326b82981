package net.minecraft.client.input;

// Stand-in for Minecraft's KeyEvent: GLFW key, scancode and modifier bits.
public record KeyEvent(int key, int scancode, int modifiers) {
}
