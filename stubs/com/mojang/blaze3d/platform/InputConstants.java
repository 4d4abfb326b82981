// Stand-in for Blaze3D's InputConstants: input kinds and the key codes the mod binds.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_B = GLFW.GLFW_KEY_B;
    public static final int KEY_R = GLFW.GLFW_KEY_R;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM, MOUSE
    }
}
