// Stand-in for Minecraft's client: the player, level, GUI, options and task queue; ticks and paints frames.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory = new File(System.getProperty("emoteselect.gameDir", System.getProperty("user.dir")));
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public double mouseX;
    public double mouseY;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Deque<Long> frameTimes = new ArrayDeque<>();
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;
    private ServerData currentServer;
    private final PackRepository resourcePackRepository = new PackRepository();
    public int resourceReloads;

    public static Minecraft getInstance() {
        // The instance is created on first call here; Minecraft's getInstance only returns the
        // instance set when the client starts.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public ClientPacketListener getConnection() {
        return this.connection;
    }

    public void setConnection(ClientPacketListener connection, MinecraftServer server, ServerData serverData) {
        this.connection = connection;
        this.singleplayerServer = server;
        this.currentServer = serverData;
    }

    public MinecraftServer getSingleplayerServer() {
        return this.singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return this.currentServer;
    }

    public PackRepository getResourcePackRepository() {
        return this.resourcePackRepository;
    }

    public void reloadResourcePacks() {
        // This only counts reloads, unlike Minecraft, which reloads the packs and returns a future
        // that completes when they are done.
        this.resourceReloads++;
    }

    public DeltaTracker getDeltaTracker() {
        return this.deltaTracker;
    }

    // Frames painted during the last second
    public int getFps() {
        long now = System.currentTimeMillis();
        // This is a rolling count over the last second; Minecraft updates its figure once a second
        // instead.
        this.frameTimes.removeIf(time -> now - time > 1000L);
        return this.frameTimes.size();
    }

    public void tick() {
        Runnable task;
        while ((task = this.tasks.poll()) != null) {
            task.run();
        }
        if (this.level != null) {
            this.level.tick();
        }
        if (this.connection != null) {
            this.connection.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // Paints the HUD elements, then the open screen on top
    public GuiGraphicsExtractor renderFrame() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Vanilla's HUD part: the locator bar above the hotbar
        new net.minecraft.client.gui.contextualbar.LocatorBar(this).extractRenderState(graphics, this.deltaTracker);
        for (HudElement element : HudElementRegistry.ELEMENTS.values()) {
            element.extractRenderState(graphics, this.deltaTracker);
        }
        if (this.gui.screen() != null) {
            this.gui.screen().extractRenderState(graphics, (int) this.mouseX, (int) this.mouseY, this.deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        this.frameTimes.add(System.currentTimeMillis());
        return graphics;
    }
}
