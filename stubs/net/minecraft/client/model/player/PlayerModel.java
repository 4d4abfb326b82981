package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;

// Stand-in for Minecraft's PlayerModel: the humanoid model players are drawn with.
public class PlayerModel extends HumanoidModel {
}
