// Stand-in for Fabric Loader's entrypoint runner: runs the entrypoints fabric.mod.json lists, once per JVM and kind.
package net.fabricmc.loader.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class Entrypoints {
	private static final Set<String> RUN = new HashSet<>();

	private Entrypoints() {
	}

	// kind: "main" or "client" (the client starts after the main entrypoints, as in Fabric)
	public static synchronized void run(String kind) {
		if (kind.equals("client")) {
			run("main");
		}
		if (!RUN.add(kind)) {
			return;
		}
		try (Reader reader = new InputStreamReader(Entrypoints.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
			// The mod is loaded (has its container) before its entrypoints run
			net.fabricmc.loader.api.FabricLoader.getInstance().addMod(mod.get("id").getAsString(), mod.get("name").getAsString());
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
				Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
				if (entrypoint instanceof ModInitializer main) {
					main.onInitialize();
				} else {
					((ClientModInitializer) entrypoint).onInitializeClient();
				}
			}
		} catch (ReflectiveOperationException | java.io.IOException e) {
			throw new IllegalStateException("Cannot run the " + kind + " entrypoints", e);
		}
	}
}
