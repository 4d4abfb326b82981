// Stand-in for Fabric API's ResourceLoader: a mod's resourcepacks/<path> folder (with its pack.mcmeta)
// becomes a pack "<namespace>/<path>" of the client's pack repository.
package net.fabricmc.fabric.api.resource.v1;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static boolean registerBuiltinPack(Identifier id, FabricLoader.ModContainer container, Component displayName, PackActivationType activationType) {
        if (ResourceLoader.class.getResource("/resourcepacks/" + id.getPath() + "/pack.mcmeta") == null) {
            return false;
        }
        // container, displayName and activationType are ignored here, unlike Fabric.
        Minecraft.getInstance().getResourcePackRepository().addPack(id.getNamespace() + "/" + id.getPath());
        return true;
    }
}
