package com.mojang.blaze3d.pipeline;

// Stand-in for Blaze3D's RenderPipeline: just its name.
public record RenderPipeline(String name) {
}
