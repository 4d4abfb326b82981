// Stand-in for Blaze3D's RenderPipeline: just its name.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
