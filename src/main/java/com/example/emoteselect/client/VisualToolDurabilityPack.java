/*
 * Registers three built-in resource packs with Fabric and keeps their selection in step with the
 * matching UI widget toggles. register has to run before the packs appear in the repository; until
 * then sync skips them as unavailable. sync adds or removes each pack from the selected list and
 * reloads resources only when something changed.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;

public final class VisualToolDurabilityPack {
    // The built-in resource packs, each in resourcepacks/<widget id>/ and switched by its UI widget
    private static final UiWidget[] PACKS = {UiWidget.VISUAL_TOOL_DURABILITY, UiWidget.RECOVERED_RESOURCEPACK, UiWidget.KUPFERTOOL_OXIDIERUNG};

    private VisualToolDurabilityPack() {
    }

    public static void register() {
        // Registers nothing when no mod with the id emoteselect is loaded, because the pack files
        // come from that mod's container.
        FabricLoader.getInstance().getModContainer("emoteselect").ifPresent(container -> {
            for (UiWidget pack : PACKS) {
                ResourceLoader.registerBuiltinPack(Identifier.fromNamespaceAndPath("emoteselect", pack.id()), container,
                        Component.literal(pack.label()), PackActivationType.NORMAL);
            }
        });
    }

    public static void sync(Minecraft client) {
        PackRepository repository = client.getResourcePackRepository();
        Collection<String> available = repository.getAvailableIds();
        // Works on a copy, so the repository changes only through the setSelected call below.
        List<String> selected = new ArrayList<>(repository.getSelectedIds());
        boolean changed = false;
        for (UiWidget pack : PACKS) {
            // Matches the repository id emoteselect/<widget id>, for example
            // emoteselect/recovered_resourcepack.
            String id = "emoteselect/" + pack.id();
            boolean wanted = EmoteSelectPreferences.isUiWidgetEnabled(pack.id());
            // Acts only when the pack is available and its selection differs from the toggle, so a
            // repeated call with nothing changed causes no reload.
            if (available.contains(id) && wanted != selected.contains(id)) {
                if (wanted) {
                    selected.add(id);
                } else {
                    selected.remove(id);
                }
                changed = true;
            }
        }
        if (changed) {
            repository.setSelected(selected);
            client.reloadResourcePacks();
        }
    }
}
