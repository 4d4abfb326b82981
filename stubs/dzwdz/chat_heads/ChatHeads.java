// Stand-in for the Chat Heads mod's main class: its switch for drawing player heads in the chat, and the head it draws
// in front of a chat line.
package dzwdz.chat_heads;

import java.util.Collection;
import java.util.Comparator;
import java.util.regex.Pattern;

public final class ChatHeads {
    public static boolean enabled = true;

    private ChatHeads() {
    }

    // While enabled, a chat line shows the head of the player whose name it names first; null for no head
    public static String head(String line, Collection<String> playerNames) {
        return !enabled ? null : playerNames.stream().filter(name -> Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(line).find())
                .min(Comparator.comparingInt(line::indexOf)).orElse(null);
    }
}
