// Stand-in for Minecraft's ModelPart: the position and rotation (radians) of one model part.
package net.minecraft.client.model.geom;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
}
