// Stand-in for Minecraft's ChatComponent: keeps the chat lines added, newest last.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addClientSystemMessage(Component message) {
        this.messages.add(message);
    }

    public List<Component> messages() {
        return this.messages;
    }
}
