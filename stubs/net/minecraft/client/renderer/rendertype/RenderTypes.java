// Stand-in for Minecraft's RenderTypes: the line type outlines are drawn with.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines");

    private RenderTypes() {
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType entityCutoutNoCull(net.minecraft.resources.Identifier texture) {
        return new RenderType("entity_cutout_no_cull " + texture);
    }
}
