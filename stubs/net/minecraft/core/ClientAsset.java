package net.minecraft.core;

import net.minecraft.resources.Identifier;

// Stand-in for Minecraft's ClientAsset: a texture the client draws.
public interface ClientAsset {
    record Texture(Identifier texturePath) implements ClientAsset {
    }
}
