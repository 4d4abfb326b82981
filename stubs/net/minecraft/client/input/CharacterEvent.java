// Stand-in for Minecraft's CharacterEvent: one typed code point.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(this.codepoint);
    }

    // Minecraft's rule: printable, not the section sign, not DEL
    public boolean isAllowedChatCharacter() {
        return this.codepoint >= 32 && this.codepoint != 127 && this.codepoint != 0xA7;
    }
}
