// Stand-in for Minecraft's ClientAsset: a texture the client draws.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    record Texture(Identifier texturePath) implements ClientAsset {
    }
}
