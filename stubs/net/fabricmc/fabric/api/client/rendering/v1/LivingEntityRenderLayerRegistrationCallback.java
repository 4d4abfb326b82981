// Stand-in for Fabric API's LivingEntityRenderLayerRegistrationCallback: called when a living-entity renderer is
// created, so mods can add layers to it (the real one also passes the entity type and the renderer context).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = Event.create(listeners -> (entityRenderer, helper) -> {
        for (LivingEntityRenderLayerRegistrationCallback listener : listeners) {
            listener.registerRenderers(entityRenderer, helper);
        }
    });

    void registerRenderers(RenderLayerParent<?, ?> entityRenderer, RegistrationHelper registrationHelper);

    interface RegistrationHelper {
        void register(RenderLayer<?, ?> renderLayer);
    }
}
