package com.example.emoteselect.client;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.standin.Entrypoints;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

// The client started once per JVM through the mod's entrypoints; for each test Steve (a new account, so with his
// own preferences) joins a new stand-in server running EmoteSelectMod, and leaves it afterwards.
abstract class ClientFixture {
    /**
     * One client instance serves all tests in the JVM.
     */
    final Minecraft mc = Minecraft.getInstance();
    MinecraftServer server;
    ServerPlayer me;

    @BeforeAll
    static void start() {
        Entrypoints.run("client");
    }

    @BeforeEach
    void join() {
        server = new MinecraftServer("Testwelt");
        // A random account per test, so preferences and chat files start empty.
        rejoin(UUID.randomUUID());
    }

    @AfterEach
    void leave() {
        // Screen and hit result are cleared so the next test starts without them. The tick lets
        // the client see the leave.
        mc.gui.setScreen(null);
        mc.hitResult = null;
        List.copyOf(server.getPlayerList().getPlayers()).forEach(server::leave);
        mc.tick();
    }

    // Steve joins with the given account (after leave(): comes back with it)
    void rejoin(UUID account) {
        // The server player and the client player get the same uuid. The tick lets the client take
        // in the join.
        me = server.joinLocal("Steve", null);
        me.setUUID(account);
        mc.player.setUUID(account);
        mc.tick();
    }

    /**
     * Preferences only offer a toggle, so it is used only when the state differs.
     */
    static void setWidget(UiWidget widget, boolean on) {
        if (EmoteSelectPreferences.isUiWidgetEnabled(widget.id()) != on) {
            EmoteSelectPreferences.toggleUiWidget(widget.id());
        }
    }

    List<String> texts() {
        // Renders one frame and returns its texts in drawing order.
        return mc.renderFrame().texts().stream().map(DrawnText::text).toList();
    }

    // Clicks a drawn text, or a point dx/dy away from it
    void click(String label, int dx, int dy) {
        DrawnText text = mc.renderFrame().texts().stream().filter(drawn -> drawn.text().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError(label + " not in " + texts()));
        // One pixel in, so the click lands inside the text's box.
        mc.gui.screen().mouseClicked(new MouseButtonEvent(text.x() + dx + 1, text.y() + dy + 1, 0, 0), false);
    }

    void click(String label) {
        click(label, 0, 0);
    }

    void type(String text) {
        // One charTyped per UTF-16 unit.
        text.chars().forEach(c -> mc.gui.screen().charTyped(new CharacterEvent(c, 0)));
    }
}
