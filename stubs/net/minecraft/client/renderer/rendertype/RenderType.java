package net.minecraft.client.renderer.rendertype;

// Stand-in for Minecraft's RenderType: just its name.
public record RenderType(String name) {
}
