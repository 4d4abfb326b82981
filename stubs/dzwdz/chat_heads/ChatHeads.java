// Stand-in for the Chat Heads mod's main class: its switch for drawing player heads in the chat.
package dzwdz.chat_heads;

public final class ChatHeads {
    public static boolean enabled = true;

    private ChatHeads() {
    }
}
