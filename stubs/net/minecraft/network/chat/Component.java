package net.minecraft.network.chat;

// Stand-in for Minecraft's Component: a text that can be read back as a plain string.
public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
