package net.minecraft.client.renderer.entity;

// Stand-in for Minecraft's RenderLayerParent: a renderer whose model its layers draw on.
public interface RenderLayerParent<S, M> {
    M getModel();
}
