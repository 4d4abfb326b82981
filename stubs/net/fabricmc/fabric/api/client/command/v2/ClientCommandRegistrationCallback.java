// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired when the client joins a server and builds its client commands.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = Event.create(listeners -> (dispatcher, registryAccess) -> listeners.forEach(listener -> listener.register(dispatcher, registryAccess)));

    // registryAccess: Minecraft's CommandBuildContext, which nothing here uses
    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
