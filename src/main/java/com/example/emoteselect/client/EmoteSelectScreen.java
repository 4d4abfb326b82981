/*
 * Draws and drives a Minecraft client menu with category tabs and a scrollable two-column grid of
 * cards for emotes, cosmetics, particles, nametag styles, AFK and arrow-trail choices, plus a
 * friends view with incoming requests. On every frame and every left click, entries() rebuilds the
 * list from the current category and search text, and visibleEntries() lays out one page starting
 * at scrollOffset; drawing and hit-testing then walk that same page. The category and scrollOffset
 * are static, so they carry over when the screen is closed and opened again, while the search
 * text, focus and drag flags belong to each instance. Clicks pass the real work to
 * EmoteSelectPreferences and EmoteSelectClient or open other screens.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Every position is recomputed from the current screen size through layout(), so a resize needs no
 * extra handling.
 */
public class EmoteSelectScreen extends Screen {

    private static final int PANEL_WIDTH = 252;
    private static final int PANEL_HEIGHT = 190;
    private static final int TAB_WIDTH = 70;
    private static final int TAB_HEIGHT = 24;
    private static final int TAB_GAP = 6;
    private static final int HEADER_HEIGHT = 54;
    private static final int CARD_WIDTH = 98;
    private static final int CARD_HEIGHT = 38;
    private static final int CARD_GAP_X = 7;
    private static final int CARD_GAP_Y = 7;
    /**
     * Cards fill rows left to right, two per row, and a section header always takes a full row of
     * its own.
     */
    private static final int CARD_COLUMNS = 2;
    /**
     * A page holds at most this many cards. Section headers are not counted, so a page can hold
     * more entries than this.
     */
    private static final int VISIBLE_CARDS = 4;
    private static final int SECTION_HEIGHT = 10;
    private static final int ARROW_SIZE = 18;
    /**
     * Static, so the last tab chosen is reopened by the no-argument constructor. Many methods
     * branch on it, including layout, filtering, footer text and the set of tabs shown.
     */
    private static Category category = Category.EMOTES;
    /**
     * An index into the entries() list, section headers included; it is not a pixel offset. It is
     * clamped against the current list before use because searching or toggling favourites can
     * shorten the list.
     */
    private static int scrollOffset;

    /**
     * Also used as the player-name field while addingFriend is set. charTyped caps it at 28
     * characters.
     */
    private String search = "";
    private boolean searchFocused;
    /**
     * Set by the + button in the friends view. It changes the placeholder, the footer and what
     * Enter does, and it is cleared by a sent request or by switching category.
     */
    private boolean addingFriend;
    /**
     * Set by a press on the slider and cleared by any mouse release, so drags that start elsewhere
     * never move the scale.
     */
    private boolean draggingParticleScale;

    /**
     * Keeps the static category and scroll position from the last time the screen was open.
     */
    public EmoteSelectScreen() {
        super(Component.literal("Emote Select"));
    }

    /**
     * Scroll is reset because the saved offset belongs to the previous category's list.
     */
    public EmoteSelectScreen(Category initialCategory) {
        this();
        category = initialCategory;
        scrollOffset = 0;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xd9080b12);

        Layout layout = layout();
        // A translucent copy offset by 5 and 6 px serves as the panel's drop shadow, so it must be
        // drawn before the panel itself.
        graphics.fill(layout.panelX() + 5, layout.panelY() + 6, layout.panelX() + PANEL_WIDTH + 5, layout.panelY() + PANEL_HEIGHT + 6, 0x99000000);
        graphics.fillGradient(layout.panelX(), layout.panelY(), layout.panelX() + PANEL_WIDTH, layout.panelY() + PANEL_HEIGHT, 0xf0070a12, 0xf0182034);
        graphics.outline(layout.panelX(), layout.panelY(), PANEL_WIDTH, PANEL_HEIGHT, 0xcc75c9ff);
        graphics.fill(layout.panelX(), layout.panelY(), layout.panelX() + PANEL_WIDTH, layout.panelY() + HEADER_HEIGHT, 0xee1a2438);
        graphics.fill(layout.panelX(), layout.panelY() + HEADER_HEIGHT - 2, layout.panelX() + PANEL_WIDTH, layout.panelY() + HEADER_HEIGHT, 0xff65c7ff);
        graphics.fill(layout.panelX() + 12, layout.panelY() + 11, layout.panelX() + 17, layout.panelY() + 34, 0xffffd166);

        drawText(graphics, category.title(), layout.panelX() + 24, layout.panelY() + 9, 0xffffffff);
        drawText(graphics, category.subtitle(), layout.panelX() + 24, layout.panelY() + 24, 0xffb8c7e6);

        drawSearch(graphics, layout.searchX(), layout.searchY(), mouseX, mouseY);
        // Only the friends view shows the 18 px + button. Every other category shows the 42 px
        // visibility toggle, starting 26 px further left so that it ends 16 px past addFriendX.
        if (category == Category.FRIENDS) {
            drawAddFriendButton(graphics, layout.addFriendX(), layout.searchY(), mouseX, mouseY);
        } else {
            drawVisibilityButton(graphics, layout.addFriendX() - 26, layout.searchY(), mouseX, mouseY);
        }
        if (hasParticleScaleSlider()) {
            drawParticleScaleSlider(graphics, layout, mouseX, mouseY);
        }
        var tabs = tabs();
        for (int index = 0; index < tabs.size(); index++) {
            drawTab(graphics, layout.tabX(), layout.tabY() + index * (TAB_HEIGHT + TAB_GAP), tabs.get(index), mouseX, mouseY);
        }

        var entries = entries();
        // Clamping here keeps the stored offset valid after the list has shrunk since the last
        // frame.
        scrollOffset = clampedOffset(entries);
        var visibleEntries = visibleEntries(layout, entries);
        for (var visibleEntry : visibleEntries) {
            Entry entry = visibleEntry.entry();
            // A header entry reuses its Card only for the row's y; drawSectionHeader spans the
            // full content width itself.
            if (entry.section()) {
                drawSectionHeader(graphics, layout, entry.label(), visibleEntry.card().y());
                continue;
            }
            Card card = visibleEntry.card();
            if (entry.emote() != null) {
                drawEmoteCard(graphics, card, entry.emote(), mouseX, mouseY);
            } else if (entry.request() || entry.locationRequest()) {
                drawRequestCard(graphics, card, entry.label(), entry.locationRequest(), mouseX, mouseY);
            } else {
                drawFriendCard(graphics, card, entry.label(), mouseX, mouseY);
            }
        }

        if (entries.isEmpty()) {
            graphics.centeredText(this.font, ClientTranslations.get("common.nothing_found"), layout.panelX() + PANEL_WIDTH / 2, layout.panelY() + 112, 0xff9aa7bd);
        }
        drawScrollArrows(graphics, layout, entries, mouseX, mouseY);

        graphics.fill(layout.panelX() + 12, layout.panelY() + PANEL_HEIGHT - 22, layout.panelX() + PANEL_WIDTH - 12, layout.panelY() + PANEL_HEIGHT - 21, 0x333c4761);
        graphics.centeredText(this.font, footer(), layout.panelX() + PANEL_WIDTH / 2, layout.panelY() + PANEL_HEIGHT - 14, 0xff8ea0c4);
        // Drawn outside the panel near the top edge of the screen.
        if (category == Category.NAMETAG) {
            drawNametagOverview(graphics);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }

        Layout layout = layout();
        double mouseX = event.x();
        double mouseY = event.y();

        // Assigned on every left click, so a click anywhere outside the box unfocuses search. The
        // + branch below sets it again.
        searchFocused = inside(mouseX, mouseY, layout.searchX(), layout.searchY(), layout.searchWidth(), 18);
        if (searchFocused) {
            return true;
        }

        if (category == Category.FRIENDS && inside(mouseX, mouseY, layout.addFriendX(), layout.searchY(), 18, 18)) {
            addingFriend = true;
            searchFocused = true;
            // Clearing the search reuses the same field as an empty name input.
            search = "";
            scrollOffset = 0;
            return true;
        }
        if (category != Category.FRIENDS && inside(mouseX, mouseY, layout.addFriendX() - 26, layout.searchY(), 42, 18)) {
            EmoteSelectPreferences.toggleEmoteVisibility();
            return true;
        }
        // The click strip is 12 px tall at searchY + 24. The hover test in drawParticleScaleSlider
        // uses a slightly taller band starting 2 px higher.
        if (hasParticleScaleSlider() && inside(mouseX, mouseY, layout.searchX(), layout.searchY() + 24, layout.searchWidth(), 12)) {
            draggingParticleScale = true;
            // Applying the value on press lets a single click jump the knob without dragging.
            updateParticleScale(mouseX, layout);
            return true;
        }

        var tabs = tabs();
        for (int index = 0; index < tabs.size(); index++) {
            Category tab = tabs.get(index);
            int tabY = layout.tabY() + index * (TAB_HEIGHT + TAB_GAP);
            if (inside(mouseX, mouseY, layout.tabX(), tabY, TAB_WIDTH, TAB_HEIGHT)) {
                // The chat tab opens its own screen instead of switching the category here.
                if (tab == Category.CHAT) {
                    Minecraft.getInstance().gui.setScreen(new FriendChatScreen());
                    return true;
                }
                switchCategory(tab);
                return true;
            }
        }

        var entries = entries();
        if (inside(mouseX, mouseY, layout.arrowX(), layout.upArrowY(), ARROW_SIZE, ARROW_SIZE)) {
            // Steps back one full page. scroll() clamps at card 0 and converts the card index back
            // into an entry offset.
            scroll(entries, -VISIBLE_CARDS);
            return true;
        }
        if (inside(mouseX, mouseY, layout.arrowX(), layout.downArrowY(), ARROW_SIZE, ARROW_SIZE)) {
            // Steps forward by the number of cards on the current page, headers excluded. If a
            // header left room for only 3 cards, the next page starts 3 cards later, so no card is
            // skipped.
            scroll(entries, (int) visibleEntries(layout, entries).stream().filter(visible -> !visible.entry().section()).count());
            return true;
        }

        // Recomputed so the hit boxes match exactly what the last frame drew for this same list.
        scrollOffset = clampedOffset(entries);
        var visibleEntries = visibleEntries(layout, entries);
        for (var visibleEntry : visibleEntries) {
            Entry entry = visibleEntry.entry();
            if (entry.section()) {
                continue;
            }
            Card card = visibleEntry.card();
            if (!inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT)) {
                continue;
            }

            // The star's 14 x 14 box is tested before any card action, so tapping it only toggles
            // the favourite.
            if (entry.emote() != null && inside(mouseX, mouseY, card.x() + CARD_WIDTH - 22, card.y() + 7, 14, 14)) {
                EmoteSelectPreferences.toggleFavorite(entry.emote());
                return true;
            }

            if (entry.emote() != null && category == Category.AFK) {
                // Clicking the current AFK emote clears the choice by passing null, and clicking
                // any other emote replaces it, so at most one is kept.
                EmoteSelectPreferences.setAfkEmote(EmoteSelectPreferences.isAfkEmote(entry.emote()) ? null : entry.emote());
                return true;
            }

            if (entry.emote() != null && category == Category.ARROWTRAIL) {
                // Works the same way as the AFK toggle: one arrow-trail particle at a time, and
                // clicking it again clears it.
                EmoteSelectPreferences.setArrowTrailParticle(EmoteSelectPreferences.isArrowTrailParticle(entry.emote()) ? null : entry.emote());
                return true;
            }

            if (entry.emote() != null) {
                // Turning on this pet goes through TurtleShoulderScreen first. Once it is active,
                // a click falls through and is sent like any other cosmetic.
                if (category == Category.COSMETICS
                        && entry.emote() == EmoteType.SCHILDKROETEN_PET
                        && !isActiveEntry(entry.emote())) {
                    Minecraft.getInstance().gui.setScreen(new TurtleShoulderScreen(this));
                    return true;
                }
                EmoteSelectClient.sendFromMenu(entry.emote());
                // Cosmetic toggles keep the menu open so several can be switched in a row. A
                // played emote closes the menu.
                if (!ClientEmoteState.isCosmetic(entry.emote())) {
                    onClose();
                }
                return true;
            }

            if (entry.request()) {
                // The 12 x 12 box at the top right matches the drawn "x" and declines. A click
                // anywhere else on the card accepts.
                if (inside(mouseX, mouseY, card.x() + CARD_WIDTH - 18, card.y() + 7, 12, 12)) {
                    EmoteSelectClient.declineFriendRequest(entry.label());
                } else {
                    EmoteSelectClient.acceptFriendRequest(entry.label());
                }
                return true;
            }

            if (entry.locationRequest()) {
                if (inside(mouseX, mouseY, card.x() + CARD_WIDTH - 18, card.y() + 7, 12, 12)) {
                    EmoteSelectClient.declineLocationRequest(entry.label());
                } else {
                    EmoteSelectClient.acceptLocationRequest(entry.label());
                }
                return true;
            }

            // Any other click on a plain friend card, including on its drawn "x" and POS marks,
            // opens the action screen for that name.
            Minecraft.getInstance().gui.setScreen(new FriendActionScreen(entry.label()));
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (draggingParticleScale) {
            updateParticleScale(event.x(), layout());
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        draggingParticleScale = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (searchFocused) {
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !search.isEmpty()) {
                // Removes the last char and jumps back to the top, since the filtered list
                // changes.
                search = search.substring(0, search.length() - 1);
                scrollOffset = 0;
                return true;
            }
            // Escape only leaves the field and is consumed, so the first press does not close the
            // menu.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                searchFocused = false;
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_ENTER) {
                // A request is only sent in add-friend mode with a non-blank name, and the
                // untrimmed text is passed on. Otherwise Enter just unfocuses and leaves
                // addingFriend as it was.
                if (addingFriend && category == Category.FRIENDS && !search.trim().isEmpty()) {
                    EmoteSelectClient.sendFriendRequest(search);
                    search = "";
                    addingFriend = false;
                    searchFocused = false;
                } else {
                    searchFocused = false;
                }
                return true;
            }
        }

        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (searchFocused && isAllowedInput(event)) {
            if (search.length() < 28) {
                search = search + event.codepointAsString();
                scrollOffset = 0;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Resets the per-view state so search text and add-friend mode do not leak between categories;
     * setFocused(null) drops any focused widget of the base Screen.
     */
    private void switchCategory(Category newCategory) {
        category = newCategory;
        scrollOffset = 0;
        searchFocused = false;
        addingFriend = false;
        setFocused(null);
    }

    private void drawSearch(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, layout().searchWidth(), 18);
        // The border shows three states, with focused taking priority over hovered.
        int border = searchFocused ? 0xffffffff : hovered ? 0xff8ba4d6 : 0x774b5875;
        graphics.fill(x, y, x + layout().searchWidth(), y + 18, 0xaa0b101a);
        graphics.outline(x, y, layout().searchWidth(), 18, border);

        // With no text, the placeholder asks for a player name in add-friend mode and offers
        // search otherwise.
        String label = search.isEmpty()
                ? (addingFriend ? ClientTranslations.get("common.player_name") : ClientTranslations.get("common.search"))
                : search;
        drawText(graphics, trimToWidth(label, layout().searchWidth() - 16), x + 8, y + 5, search.isEmpty() ? 0xff6f7b93 : 0xffffffff);
        // Blinking text cursor
        if (searchFocused && System.currentTimeMillis() / 350 % 2 == 0) {
            // The cursor follows the end of the typed text as trimmed to the box, so it stays
            // inside the 96 px field.
            int cursorX = x + 8 + this.font.width(trimToWidth(search, layout().searchWidth() - 18));
            graphics.fill(cursorX, y + 4, cursorX + 1, y + 14, 0xffffffff);
        }
    }

    private void drawAddFriendButton(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 18, 18);
        graphics.fill(x, y, x + 18, y + 18, addingFriend ? 0xee2b6bff : hovered ? 0xcc252d43 : 0xaa0b101a);
        graphics.outline(x, y, 18, 18, addingFriend ? 0xffffffff : 0xff65c7ff);
        graphics.centeredText(this.font, "+", x + 9, y + 5, 0xffffffff);
    }

    private void drawVisibilityButton(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // The button shows "FR" when the friends-only preference is on and "ALL" otherwise,
        // matching the cosmetics footer text.
        boolean friendsOnly = EmoteSelectPreferences.friendsOnlyEmotes();
        boolean hovered = inside(mouseX, mouseY, x, y, 42, 18);
        int border = friendsOnly ? 0xffffd166 : 0xff65c7ff;
        graphics.fill(x, y, x + 42, y + 18, hovered ? 0xcc252d43 : 0xaa0b101a);
        graphics.outline(x, y, 42, 18, border);
        graphics.centeredText(this.font, friendsOnly ? "FR" : "ALL", x + 21, y + 5, 0xffffffff);
    }

    private void drawParticleScaleSlider(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.searchX();
        int y = layout.searchY() + 24;
        int width = layout.searchWidth();
        float scale = currentParticleScale();
        // Scale range 0.5 .. 3.0 mapped onto the slider width
        float progress = (scale - 0.5F) / 2.5F;
        int knobX = x + Math.round(progress * width);
        boolean hovered = inside(mouseX, mouseY, x, y - 2, width, 16);

        graphics.fill(x, y + 4, x + width, y + 8, 0xaa0a0d14);
        // The outline stays highlighted during a drag even when the cursor leaves the slider.
        graphics.outline(x, y + 2, width, 8, hovered || draggingParticleScale ? 0xffffffff : 0xff65c7ff);
        graphics.fill(x, y + 4, knobX, y + 8, 0xff65c7ff);
        graphics.fill(knobX - 3, y, knobX + 3, y + 12, 0xffffd166);
        // The same slider edits either the arrow-trail scale or the particle scale, depending on
        // the category.
        String particleLabel = category == Category.ARROWTRAIL ? "Arrowtrail %.1fx" : "Partikel %.1fx";
        graphics.centeredText(this.font, String.format(Locale.ROOT, particleLabel, scale), x + width / 2, y + 14, 0xffb8c7e6);
    }

    private void drawTab(GuiGraphicsExtractor graphics, int x, int y, Category tab, int mouseX, int mouseY) {
        boolean active = category == tab;
        boolean hovered = inside(mouseX, mouseY, x, y, TAB_WIDTH, TAB_HEIGHT);
        int fill = active ? 0xee2b6bff : hovered ? 0xcc252d43 : 0xaa111520;
        int border = active ? 0xffffffff : hovered ? 0xaa8ba4d6 : 0x663c4761;
        // The tab's shadow is offset by 3 and 4 px, so it has to be drawn before the tab itself.
        graphics.fill(x + 3, y + 4, x + TAB_WIDTH + 3, y + TAB_HEIGHT + 4, 0x66000000);
        graphics.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, fill);
        graphics.outline(x, y, TAB_WIDTH, TAB_HEIGHT, border);
        graphics.centeredText(this.font, tab.title(), x + TAB_WIDTH / 2, y + 8, active ? 0xffffffff : 0xffd8e2f5);
    }

    private void drawScrollArrows(GuiGraphicsExtractor graphics, Layout layout, List<Entry> entries, int mouseX, int mouseY) {
        // This check counts all entries, headers included, while the page counter below counts
        // only cards.
        if (entries.size() <= VISIBLE_CARDS) {
            return;
        }

        drawArrow(graphics, layout.arrowX(), layout.upArrowY(), "^", scrollOffset > 0, mouseX, mouseY);
        drawArrow(graphics, layout.arrowX(), layout.downArrowY(), "v", scrollOffset < maxOffset(entries), mouseX, mouseY);
        // Ceiling division: 10 cards give (10 + 3) / 4 = 3 pages.
        int pages = Math.max(1, (totalCards(entries) + VISIBLE_CARDS - 1) / VISIBLE_CARDS);
        // Counts the cards before the offset. If the offset is at the fifth card, 4 cards precede
        // it, so (4 + 3) / 4 + 1 = page 2. The result is capped at the page count.
        int page = Math.min(pages, (cardIndexForOffset(entries, scrollOffset) + VISIBLE_CARDS - 1) / VISIBLE_CARDS + 1);
        String pageLabel = page + "/" + pages;
        graphics.centeredText(this.font, pageLabel, layout.arrowX() + ARROW_SIZE / 2, layout.upArrowY() + ARROW_SIZE + 8, 0xff8ea0c4);
    }

    private void drawArrow(GuiGraphicsExtractor graphics, int x, int y, String label, boolean enabled, int mouseX, int mouseY) {
        // A disabled arrow never shows a hover state, though clicks on it are still routed to
        // scroll(), which clamps the result.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, ARROW_SIZE, ARROW_SIZE);
        int fill = enabled ? hovered ? 0xee2b6bff : 0xcc171c29 : 0x66171c29;
        int border = enabled ? 0xff65c7ff : 0x554b5875;
        graphics.fill(x, y, x + ARROW_SIZE, y + ARROW_SIZE, fill);
        graphics.outline(x, y, ARROW_SIZE, ARROW_SIZE, border);
        graphics.centeredText(this.font, label, x + ARROW_SIZE / 2, y + 6, enabled ? 0xffffffff : 0xff5c667a);
    }

    private void drawEmoteCard(GuiGraphicsExtractor graphics, Card card, EmoteType emote, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
        boolean cosmetic = ClientEmoteState.isCosmetic(emote);
        boolean active = isActiveEntry(emote);
        // Accent priority is active, then cosmetic, then looping (infinite), then plain. The badge
        // and subtitle below use the same kind of ordered choice.
        int accent = active ? 0xff75f0a6 : cosmetic ? 0xff8a9bff : emote.infinite() ? 0xffff8a5c : 0xff65c7ff;
        String badge = active ? "AN" : category == Category.ARROWTRAIL ? "TRAIL" : cosmetic ? "AUS" : emote.infinite() ? "HOLD" : "PLAY";
        String subtitle = category == Category.AFK ? "nach 2 min"
                : category == Category.ARROWTRAIL ? "Pfeilspur"
                : cosmetic ? cosmeticGroupLabel(emote)
                : emote.infinite() ? "Loop"
                : "Start";

        drawCardBase(graphics, card, hovered, accent);
        // Nametag cosmetics show a live preview instead of the square mark, title and subtitle.
        if (ClientEmoteState.isNametagCosmetic(emote)) {
            drawNametagCard(graphics, card, emote, badge, accent);
        } else {
            int markX = card.x() + 11;
            int markY = card.y() + 10;
            graphics.fill(markX, markY, markX + 8, markY + 8, accent);
            graphics.fill(markX + 1, markY + 1, markX + 7, markY + 7, 0xff0b0f18);
            drawCompactCardTitle(graphics, emote.label(), card.x() + 23, card.y() + 7, 51);
            drawText(graphics, subtitle, card.x() + 23, card.y() + 22, 0xff96a5c2);
            drawTag(graphics, badge, card.x() + CARD_WIDTH - 49, card.y() + CARD_HEIGHT - 16, accent);
        }
        // The star is drawn inside the 14 x 14 box that mouseClicked tests for favourite toggling.
        drawStar(graphics, card.x() + CARD_WIDTH - 18, card.y() + 8, EmoteSelectPreferences.isFavorite(emote));
    }

    private void drawNametagCard(GuiGraphicsExtractor graphics, Card card, EmoteType emote, String badge, int accent) {
        // A wall-clock time in 50 ms steps. The modulo keeps the value below 20,000, so the
        // animation loops.
        float partial = (System.currentTimeMillis() % 1_000_000L) / 50.0F;
        // Takes the colour of letter 0 out of 8 for the thin glow line along the card's top edge.
        int glowColor = NametagEffectRenderer.color(emote, partial, 0, 8);
        graphics.fill(card.x() + 5, card.y() + 4, card.x() + CARD_WIDTH - 5, card.y() + 5, glowColor);
        // Drops the shared "Nametag " prefix so the style name fits in 70 px.
        String label = emote.label().replace("Nametag ", "");
        drawNametagPreview(graphics, trimToWidth(label, 70), emote, card.x() + 10, card.y() + 7, 70, true);
        String sample = previewName();
        // Previews the player's own name in the style: 40 px wide, without the drop shadow.
        drawNametagPreview(graphics, trimToWidth(sample, 40), emote, card.x() + 12, card.y() + 22, 40, false);
        drawTag(graphics, badge, card.x() + CARD_WIDTH - 49, card.y() + CARD_HEIGHT - 16, accent);
    }

    /**
     * Shows the player's name as it would look with the active nametag style and live modifiers,
     * centred above the panel.
     */
    private void drawNametagOverview(GuiGraphicsExtractor graphics) {
        String name = previewName();
        EmoteType active = activeNametagStyle();
        if (active == null) {
            // Falls back to the rainbow style when no style is active or there is no world.
            active = EmoteType.NAMETAG_RAINBOW;
        }

        int previewY = 7;
        int centerX = this.width / 2;
        // The box is the name's width plus 70, at least 150 and at most the screen width minus 44.
        // A 40 px name gives max(150, 110) = 150.
        int previewWidth = Math.min(this.width - 44, Math.max(150, this.font.width(name) + 70));
        graphics.fill(centerX - previewWidth / 2, previewY - 3, centerX + previewWidth / 2, previewY + 20, 0x99070a12);
        // Two thin rules flank the name and stop 12 px from it on each side.
        graphics.fill(centerX - previewWidth / 2 + 8, previewY + 7, centerX - this.font.width(name) / 2 - 12, previewY + 8, 0xaa3c4761);
        graphics.fill(centerX + this.font.width(name) / 2 + 12, previewY + 7, centerX + previewWidth / 2 - 8, previewY + 8, 0xaa3c4761);
        drawNametagCombinedPreview(graphics, name, active, centerX - this.font.width(name) / 2, previewY + 2, previewWidth - 24);
    }

    private void drawSectionHeader(GuiGraphicsExtractor graphics, Layout layout, String label, int y) {
        int labelWidth = this.font.width(label);
        int leftX = layout.panelX() + 14;
        // Stops 48 px short of the panel's right edge, leaving the arrow column clear (arrowX is
        // 24 px from that edge).
        int rightX = layout.panelX() + PANEL_WIDTH - 48;
        int centerX = leftX + (rightX - leftX) / 2;
        int accent = sectionAccent(label);

        graphics.fill(leftX, y + 1, rightX, y + SECTION_HEIGHT - 1, 0x55131b2a);
        graphics.fill(leftX, y + 1, leftX + 3, y + SECTION_HEIGHT - 1, accent);
        // The divider lines leave a 7 px gap on each side of the centred label.
        graphics.fill(leftX + 8, y + 5, centerX - labelWidth / 2 - 7, y + 6, 0x884b5875);
        graphics.fill(centerX + labelWidth / 2 + 7, y + 5, rightX - 8, y + 6, 0x884b5875);
        graphics.centeredText(this.font, label, centerX, y + 1, 0xffe6eeff);
    }

    private void drawFriendCard(GuiGraphicsExtractor graphics, Card card, String name, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
        boolean friend = EmoteSelectPreferences.isFriend(name);
        // Online means a player with this name, ignoring case, is in the currently loaded level.
        boolean online = onlinePlayers().stream().anyMatch(playerName -> playerName.equalsIgnoreCase(name));
        int accent = friend ? 0xff75f0a6 : 0xff65c7ff;

        drawCardBase(graphics, card, hovered, accent);
        drawText(graphics, trimToWidth(name, 68), card.x() + 14, card.y() + 7, 0xffffffff);
        String shared = EmoteSelectPreferences.sharedLocation(name);
        // A shared location wins. Otherwise a friend shows Online or the last-seen text, and a
        // non-friend shows Online.
        String detail = !shared.isEmpty() ? shared : friend ? (online ? "Online" : lastSeenText(name)) : "Online";
        drawText(graphics, trimToWidth(detail, 42), card.x() + 14, card.y() + 22, online ? 0xff75f0a6 : 0xff96a5c2);
        drawTag(graphics, "POS", card.x() + CARD_WIDTH - 42, card.y() + CARD_HEIGHT - 16, accent);
        graphics.centeredText(this.font, "x", card.x() + CARD_WIDTH - 9, card.y() + 7, 0xffff8a5c);
    }

    private void drawRequestCard(GuiGraphicsExtractor graphics, Card card, String name, boolean locationRequest, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
        // Request cards always use the same fixed accent instead of a state-dependent one.
        drawCardBase(graphics, card, hovered, 0xffffd166);
        drawText(graphics, trimToWidth(name, 62), card.x() + 14, card.y() + 7, 0xffffffff);
        drawText(graphics, locationRequest ? "Koords?" : "Anfrage", card.x() + 14, card.y() + 22, 0xffffd166);
        drawTag(graphics, "OK", card.x() + CARD_WIDTH - 42, card.y() + CARD_HEIGHT - 16, 0xff75f0a6);
        graphics.centeredText(this.font, "x", card.x() + CARD_WIDTH - 12, card.y() + 8, 0xffff8a5c);
    }

    private void drawCardBase(GuiGraphicsExtractor graphics, Card card, boolean hovered, int accent) {
        int fill = hovered ? 0xee263246 : 0xdd171c29;
        int border = hovered ? 0xffe7f0ff : 0x884b5875;
        // The shadow is offset by 2 and 3 px and drawn first. The 5 px accent stripe is drawn
        // last, over the left edge of the border.
        graphics.fill(card.x() + 2, card.y() + 3, card.x() + CARD_WIDTH + 2, card.y() + CARD_HEIGHT + 3, 0x66000000);
        graphics.fill(card.x(), card.y(), card.x() + CARD_WIDTH, card.y() + CARD_HEIGHT, fill);
        graphics.outline(card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT, border);
        graphics.fill(card.x(), card.y(), card.x() + 5, card.y() + CARD_HEIGHT, accent);
    }

    private void drawStar(GuiGraphicsExtractor graphics, int x, int y, boolean favorite) {
        // Favourites show "*"; the rest show a dim "+" as a hint to click.
        graphics.centeredText(this.font, favorite ? "*" : "+", x + 5, y + 1, favorite ? 0xffffd166 : 0xff6f7b93);
    }

    private void drawTag(GuiGraphicsExtractor graphics, String label, int x, int y, int color) {
        // The tag grows with its label, with 5 px of padding on each side.
        int width = this.font.width(label) + 10;
        graphics.fill(x, y, x + width, y + 13, 0xaa0a0d14);
        graphics.outline(x, y, width, 13, color);
        graphics.centeredText(this.font, label, x + width / 2, y + 3, 0xffffffff);
    }

    private void drawText(GuiGraphicsExtractor graphics, String value, int x, int y, int color) {
        graphics.text(this.font, value, x, y, color);
    }

    /**
     * Titles that fit are drawn as they are. Wider ones are scaled down, but never below half
     * size.
     */
    private void drawCompactCardTitle(GuiGraphicsExtractor graphics, String value, int x, int y, int maxWidth) {
        int width = this.font.width(value);
        if (width <= maxWidth) {
            drawText(graphics, value, x, y, 0xffffffff);
            return;
        }

        // Shrink long titles down to half size, then trim if still too wide
        float scale = Math.max(0.5F, (float) maxWidth / width);
        // The push/pop pair keeps the translate and scale from affecting anything drawn
        // afterwards.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        String compactValue = scale <= 0.5F ? trimToWidth(value, Math.round(maxWidth / scale)) : value;
        graphics.text(this.font, compactValue, 0, 0, 0xffffffff);
        graphics.pose().popMatrix();
    }

    /**
     * Draws one code point at a time so each letter gets its own colour and vertical wave. Drawing
     * stops at the first letter that would pass maxWidth.
     */
    private void drawNametagPreview(GuiGraphicsExtractor graphics, String value, EmoteType effect, int x, int y, int maxWidth, boolean glow) {
        float partial = (System.currentTimeMillis() % 1_000_000L) / 50.0F;
        int[] codePoints = value.codePoints().toArray();
        int cursorX = x;
        for (int index = 0; index < codePoints.length; index++) {
            String letter = new String(Character.toChars(codePoints[index]));
            int letterWidth = this.font.width(letter);
            if (cursorX + letterWidth > x + maxWidth) {
                break;
            }
            int color = NametagEffectRenderer.color(effect, partial, index, codePoints.length);
            // The wave is damped more for the small sample line (0.35) than for the glowing title
            // (0.65).
            int bounce = Math.round(NametagEffectRenderer.wave(effect, partial, index) * (glow ? 0.65F : 0.35F));
            if (glow) {
                // A dark copy 1 px down and right acts as the glow shadow.
                graphics.text(this.font, letter, cursorX + 1, y + bounce + 1, 0xaa000000);
            }
            graphics.text(this.font, letter, cursorX, y + bounce, color);
            cursorX += letterWidth;
        }
    }

    /**
     * Like drawNametagPreview, but it uses the game's render time and the local player's active
     * modifiers to reveal, move, rotate, scale, fade and glitch each letter.
     */
    private void drawNametagCombinedPreview(GuiGraphicsExtractor graphics, String value, EmoteType base, int x, int y, int maxWidth) {
        Minecraft minecraft = Minecraft.getInstance();
        float partial = NametagEffectRenderer.renderTime(minecraft);
        int[] codePoints = value.codePoints().toArray();
        // With no player or level, an all-false Modifiers record (13 flags) is used, so only the
        // base style applies.
        NametagEffectRenderer.Modifiers modifiers = minecraft.player != null && minecraft.level != null
                ? NametagEffectRenderer.activeModifiers(minecraft.player.getId(), minecraft.level.getGameTime())
                : new NametagEffectRenderer.Modifiers(false, false, false, false, false, false, false, false, false, false, false, false, false);
        // Letters at or beyond this count are hidden but still advance the cursor, so the visible
        // ones do not shift as more are revealed.
        int visible = NametagEffectRenderer.visibleLetters(modifiers, partial, codePoints.length);
        int cursorX = x;
        for (int index = 0; index < codePoints.length; index++) {
            String letter = new String(Character.toChars(codePoints[index]));
            int letterWidth = this.font.width(letter);
            if (cursorX + letterWidth > x + maxWidth) {
                break;
            }
            // Letters not yet revealed still take up their space
            if (index >= visible) {
                cursorX += letterWidth;
                continue;
            }
            NametagEffectRenderer.GlyphTransform transform = NametagEffectRenderer.glyphTransform(base, modifiers, partial, index);
            // Translating to the glyph's centre makes rotation and scale pivot around the letter's
            // middle. The glyph is then drawn at minus half its width.
            float drawX = cursorX + letterWidth / 2.0F + transform.x();
            float drawY = y + transform.y();
            int color = NametagEffectRenderer.color(base, partial, index, codePoints.length);
            // The transform's alpha replaces the colour's alpha and keeps its RGB.
            color = (transform.alpha() << 24) | (color & 0x00ffffff);
            graphics.pose().pushMatrix();
            graphics.pose().translate(drawX, drawY);
            if (transform.rotation() != 0.0F) {
                graphics.pose().rotate(transform.rotation());
            }
            graphics.pose().scale(transform.scaleX(), transform.scaleY());
            // The outline style stamps four dark copies, each 1 px off in one direction, behind
            // the letter.
            if (base == EmoteType.NAMETAG_OUTLINE) {
                graphics.text(this.font, letter, -letterWidth / 2 - 1, 0, 0xff05070c);
                graphics.text(this.font, letter, -letterWidth / 2 + 1, 0, 0xff05070c);
                graphics.text(this.font, letter, -letterWidth / 2, -1, 0xff05070c);
                graphics.text(this.font, letter, -letterWidth / 2, 1, 0xff05070c);
            }
            graphics.text(this.font, letter, -letterWidth / 2 + 1, 1, 0xaa000000);
            graphics.text(this.font, letter, -letterWidth / 2, 0, color);
            // Glitching adds two coloured copies offset diagonally in opposite directions.
            if (transform.glitch()) {
                graphics.text(this.font, letter, -letterWidth / 2 - 1, -1, 0xaaff3b7f);
                graphics.text(this.font, letter, -letterWidth / 2 + 1, 1, 0xaa4be4ff);
            }
            graphics.pose().popMatrix();
            cursorX += letterWidth;
        }
    }

    /**
     * Returns the first style cosmetic in enum order that is active for the local player, or null.
     */
    private EmoteType activeNametagStyle() {
        for (EmoteType emote : EmoteType.values()) {
            if (ClientEmoteState.isNametagStyleCosmetic(emote) && isLocalCosmeticActive(emote)) {
                return emote;
            }
        }
        return null;
    }

    private String previewName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            return minecraft.player.getName().getString();
        }
        // Used when there is no player, so the previews still have text to show.
        return "Preview";
    }

    /**
     * Text that fits is returned unchanged. Otherwise it is cut so that the text plus "..." fits
     * within maxWidth.
     */
    private String trimToWidth(String value, int maxWidth) {
        if (this.font.width(value) <= maxWidth) {
            return value;
        }
        String suffix = "...";
        return this.font.plainSubstrByWidth(value, maxWidth - this.font.width(suffix)) + suffix;
    }

    /**
     * Lays out one page from scrollOffset: up to 4 cards in 2 columns, with each header on its own
     * 10 px row. It stops at the card limit or when the next item would pass maxBottom (panelY +
     * 160). As a side effect it also stores the clamped scrollOffset.
     */
    private List<VisibleEntry> visibleEntries(Layout layout, List<Entry> entries) {
        List<VisibleEntry> result = new ArrayList<>();
        scrollOffset = clampedOffset(entries);
        int visibleCards = 0;
        int column = 0;
        int startX = layout.panelX() + 12;
        int y = contentTop(layout);
        // With no slider, content starts at panelY + 62, and a header plus two card rows ends at
        // 155, which fits. With the slider, the start moves to 77, the second row would end at
        // 170, and only 2 cards fit.
        int maxBottom = layout.panelY() + PANEL_HEIGHT - 30;

        for (int index = scrollOffset; index < entries.size() && visibleCards < VISIBLE_CARDS; index++) {
            Entry entry = entries.get(index);
            if (entry.section()) {
                // Section headers always start on a new row
                if (column != 0) {
                    column = 0;
                    y += CARD_HEIGHT + CARD_GAP_Y;
                }
                if (y + SECTION_HEIGHT > maxBottom) {
                    break;
                }
                result.add(new VisibleEntry(entry, new Card(startX, y)));
                y += SECTION_HEIGHT;
                continue;
            }

            if (y + CARD_HEIGHT > maxBottom) {
                break;
            }
            result.add(new VisibleEntry(entry, new Card(startX + column * (CARD_WIDTH + CARD_GAP_X), y)));
            visibleCards++;
            column++;
            if (column >= CARD_COLUMNS) {
                column = 0;
                y += CARD_HEIGHT + CARD_GAP_Y;
            }
        }

        return result;
    }

    private int contentTop(Layout layout) {
        // The 15 px shift makes room for the particle scale slider's label.
        return layout.panelY() + HEADER_HEIGHT + 8 + (hasParticleScaleSlider() ? 15 : 0);
    }

    /**
     * Picks the header's accent colour by matching labels from cosmeticGroupLabel and
     * addNametagSection. Unknown labels get the default.
     */
    private int sectionAccent(String label) {
        return switch (label) {
            case "Körper" -> 0xffffd166;
            case "Pets" -> 0xff75f0a6;
            case "Wings" -> 0xff8a9bff;
            case "Hut" -> 0xffffd166;
            case "T-Shirts" -> 0xffff8a5c;
            case "Heiligenschein" -> 0xfffff1a8;
            case "Farbe" -> 0xff65c7ff;
            case "Animation" -> 0xffff8a5c;
            default -> 0xff65c7ff;
        };
    }

    private boolean hasParticleScaleSlider() {
        // Both particle views share one slider, which edits a different preference in each.
        return category == Category.PARTICLES || category == Category.ARROWTRAIL;
    }

    private void updateParticleScale(double mouseX, Layout layout) {
        float progress = (float) ((mouseX - layout.searchX()) / layout.searchWidth());
        // Progress is clamped to 0..1, then mapped to 0.5..3.0. For a press 24 px into the 96 px
        // track, 0.25 * 2.5 + 0.5 = 1.125.
        float scale = 0.5F + Math.max(0.0F, Math.min(1.0F, progress)) * 2.5F;
        if (category == Category.ARROWTRAIL) {
            EmoteSelectPreferences.setArrowTrailScale(scale);
        } else {
            EmoteSelectPreferences.setParticleScale(scale);
        }
    }

    private float currentParticleScale() {
        return category == Category.ARROWTRAIL
                ? EmoteSelectPreferences.arrowTrailScale()
                : EmoteSelectPreferences.particleScale();
    }

    private Layout layout() {
        // The tab column, a 12 px gap and the panel are centred together, with at least 4 px from
        // the left edge and 8 px from the top.
        int tabBlockWidth = TAB_WIDTH + 12 + PANEL_WIDTH;
        int startY = Math.max(8, (this.height - PANEL_HEIGHT) / 2);
        int tabX = Math.max(4, (this.width - tabBlockWidth) / 2);
        int tabY = startY + 10;
        int panelX = tabX + TAB_WIDTH + 12;
        int panelY = startY;
        // For a 480 x 270 screen, tabX = 73, panelX = 155 and panelY = 40. Search runs from panelX
        // + 140 for 96 px, and the arrows sit at panelX + 228.
        return new Layout(
                panelX,
                panelY,
                tabX,
                tabY,
                panelX + PANEL_WIDTH - 24,
                panelY + HEADER_HEIGHT + 14,
                panelY + HEADER_HEIGHT + 61,
                panelX + PANEL_WIDTH - 112,
                panelY + 13,
                96
        );
    }

    /**
     * Moves by whole cards, then converts back to an entry offset. The card index is capped at the
     * first card of the last page: 10 cards give (9 / 4) * 4 = 8.
     */
    private static void scroll(List<Entry> entries, int amountInCards) {
        int maxIndex = Math.max(0, (totalCards(entries) - 1) / VISIBLE_CARDS * VISIBLE_CARDS);
        int currentCard = cardIndexForOffset(entries, scrollOffset);
        int nextCard = Math.max(0, Math.min(maxIndex, currentCard + amountInCards));
        scrollOffset = offsetForCardIndex(entries, nextCard);
    }

    /**
     * Keeps the offset between 0 and the last page's start offset for the given list.
     */
    private static int clampedOffset(List<Entry> entries) {
        return Math.max(0, Math.min(maxOffset(entries), scrollOffset));
    }

    /**
     * Returns 0 when all cards fit on one page. Otherwise it is the entry offset of the last
     * page's first card, including the header above it.
     */
    private static int maxOffset(List<Entry> entries) {
        int cards = totalCards(entries);
        if (cards <= VISIBLE_CARDS) {
            return 0;
        }
        int maxPageStartCard = Math.max(0, (cards - 1) / VISIBLE_CARDS * VISIBLE_CARDS);
        return offsetForCardIndex(entries, maxPageStartCard);
    }

    /**
     * Only real cards count, not section headers.
     */
    private static int totalCards(List<Entry> entries) {
        int count = 0;
        for (Entry entry : entries) {
            if (!entry.section()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the cards before the given entry offset. An offset past the end is capped at the list
     * size.
     */
    private static int cardIndexForOffset(List<Entry> entries, int offset) {
        int count = 0;
        for (int index = 0; index < Math.min(offset, entries.size()); index++) {
            if (!entries.get(index).section()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks the entries, counting only cards. If no card has the target index, it returns 0.
     */
    private static int offsetForCardIndex(List<Entry> entries, int targetCardIndex) {
        int count = 0;
        for (int index = 0; index < entries.size(); index++) {
            if (entries.get(index).section()) {
                continue;
            }
            if (count == targetCardIndex) {
                // Include the section header directly above the card
                if (index > 0 && entries.get(index - 1).section()) {
                    return index - 1;
                }
                return index;
            }
            count++;
        }
        return 0;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds, so adjacent boxes never both claim the same pixel.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /**
     * Builds the list in display order for the current category, filtered by the normalised search
     * text. Both drawing and clicking call it anew each time, so preference changes show up at
     * once.
     */
    private List<Entry> entries() {
        String query = searchable(search);
        if (category == Category.FRIENDS) {
            // The linked set drops repeated friend names while keeping their order until the sort
            // below.
            Set<String> names = new LinkedHashSet<>();
            names.addAll(EmoteSelectPreferences.friends());
            List<Entry> entries = new ArrayList<>();
            // Incoming friend requests come first, then location requests, then friends. A friend
            // who also has a pending friend request is listed only as a request.
            for (String request : EmoteSelectClient.incomingFriendRequests()) {
                if (query.isEmpty() || searchable(request).contains(query)) {
                    entries.add(new Entry(null, request, true, false, false));
                }
            }
            for (String request : EmoteSelectClient.incomingLocationRequests()) {
                if (query.isEmpty() || searchable(request).contains(query)) {
                    entries.add(new Entry(null, request, false, true, false));
                }
            }
            entries.addAll(names.stream()
                    .filter(name -> !EmoteSelectClient.incomingFriendRequests().contains(name))
                    .filter(name -> query.isEmpty() || searchable(name).contains(query))
                    .sorted(Comparator.comparing(this::searchable))
                    .map(name -> new Entry(null, name, false, false, false))
                    .toList());
            return entries;
        }

        if (category == Category.CHAT) {
            // The chat view has no cards here, so the panel shows the nothing-found text.
            return List.of();
        }

        List<Entry> entries = Arrays.stream(EmoteType.values())
                .filter(emote -> switch (category) {
                    case COSMETICS -> ClientEmoteState.isCosmetic(emote) && !ClientEmoteState.isParticleCosmetic(emote) && !ClientEmoteState.isNametagCosmetic(emote);
                    case PARTICLES -> ClientEmoteState.isParticleCosmetic(emote);
                    case NAMETAG -> ClientEmoteState.isNametagCosmetic(emote);
                    case AFK -> emote.infinite() && !ClientEmoteState.isCosmetic(emote);
                    case ARROWTRAIL -> ClientEmoteState.isParticleCosmetic(emote);
                    default -> !ClientEmoteState.isCosmetic(emote);
                })
                .filter(emote -> query.isEmpty() || searchable(emote.label()).contains(query) || searchable(emote.id()).contains(query))
                .sorted(category == Category.NAMETAG
                        ? Comparator.comparingInt(this::nametagSectionOrder)
                        .thenComparing(emote -> !EmoteSelectPreferences.isFavorite(emote))
                        .thenComparing(EmoteType::label)
                        : Comparator.<EmoteType, Boolean>comparing(emote -> !EmoteSelectPreferences.isFavorite(emote))
                        .thenComparing(EmoteType::label))
                .map(emote -> new Entry(emote, emote.label(), false, false, false))
                .toList();

        if (category == Category.COSMETICS && !entries.isEmpty()) {
            List<Entry> sectioned = new ArrayList<>();
            // Only the types named in these calls appear, grouped in this order. Within each group
            // the favourite-then-label order from the sort is kept, and no headers are added.
            addCosmeticEntries(sectioned, entries, EmoteType.HUHN_COSMETIC);
            addCosmeticEntries(sectioned, entries, EmoteType.BEE_PET, EmoteType.SCHILDKROETEN_PET, EmoteType.SLIME_PET, EmoteType.KANINCHEN_PET);
            addCosmeticEntries(sectioned, entries, EmoteType.LAVA_WINGS, EmoteType.ENGEL_FLUEGEL);
            addCosmeticEntries(sectioned, entries, EmoteType.STROHHUT, EmoteType.ENGELS_RING);
            addCosmeticEntries(sectioned, entries, EmoteType.ROTE_JACKE);
            return sectioned;
        }

        if (category == Category.NAMETAG && !entries.isEmpty()) {
            List<Entry> sectioned = new ArrayList<>();
            if (category == Category.NAMETAG) {
                // Style entries go under "Farbe" and modifier entries under "Animation". An empty
                // group gets no header.
                addNametagSection(sectioned, entries, false, "Farbe");
                addNametagSection(sectioned, entries, true, "Animation");
            }
            return sectioned;
        }

        return entries;
    }

    private void addNametagSection(List<Entry> sectioned, List<Entry> entries, boolean modifier, String title) {
        // Keeps the entries whose modifier flag matches the requested group.
        List<Entry> section = entries.stream()
                .filter(entry -> entry.emote() != null && ClientEmoteState.isNametagModifierCosmetic(entry.emote()) == modifier)
                .toList();
        if (section.isEmpty()) {
            return;
        }
        sectioned.add(new Entry(null, title, false, false, true));
        sectioned.addAll(section);
    }

    private static void addCosmeticSection(List<Entry> sectioned, List<Entry> entries, String label, EmoteType... types) {
        Set<EmoteType> allowed = Set.of(types);
        List<Entry> section = entries.stream().filter(entry -> entry.emote() != null && allowed.contains(entry.emote())).toList();
        if (section.isEmpty()) {
            return;
        }
        sectioned.add(new Entry(null, label, false, false, true));
        sectioned.addAll(section);
    }

    private static void addCosmeticEntries(List<Entry> sectioned, List<Entry> entries, EmoteType... types) {
        // Set.of rejects duplicate arguments with an exception, so each type may appear only once
        // per call.
        Set<EmoteType> allowed = Set.of(types);
        entries.stream()
                .filter(entry -> entry.emote() != null && allowed.contains(entry.emote()))
                .forEach(sectioned::add);
    }

    /**
     * Provides the subtitle for cosmetic cards. The labels are the same strings that sectionAccent
     * colours.
     */
    private static String cosmeticGroupLabel(EmoteType emote) {
        return switch (emote) {
            case HUHN_COSMETIC -> "Körper";
            case BEE_PET, SCHILDKROETEN_PET, SLIME_PET, KANINCHEN_PET -> "Pets";
            case LAVA_WINGS, ENGEL_FLUEGEL -> "Wings";
            case STROHHUT, ENGELS_RING -> "Hut";
            case ROTE_JACKE -> "T-Shirts";
            default -> "Toggle";
        };
    }

    private int nametagSectionOrder(EmoteType emote) {
        return ClientEmoteState.isNametagModifierCosmetic(emote) ? 1 : 0;
    }

    private static boolean isAllowedInput(CharacterEvent event) {
        if (event.isAllowedChatCharacter()) {
            return true;
        }
        // Lets the listed umlauts and ß through even when the chat-character check rejects them.
        return "äöüÄÖÜß".contains(event.codepointAsString());
    }

    /**
     * Trims, lower-cases with a fixed locale, and spells out umlauts and ß, so " Bär" and "baer"
     * both become "baer".
     */
    private String searchable(String value) {
        return value.trim()
                .toLowerCase(Locale.ROOT)
                .replace("ä", "ae")
                .replace("ö", "oe")
                .replace("ü", "ue")
                .replace("ß", "ss");
    }

    private List<String> onlinePlayers() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return List.of();
        }
        // The names of the players in the loaded level, without duplicates. The list is empty when
        // no level is loaded.
        return minecraft.level.players().stream().map(player -> player.getName().getString()).distinct().toList();
    }

    private boolean isLocalCosmeticActive(EmoteType emote) {
        Minecraft minecraft = Minecraft.getInstance();
        // False whenever there is no world or player, so the cards show as inactive on the title
        // screen.
        return minecraft.level != null
                && minecraft.player != null
                && ClientEmoteState.isRealCosmeticActive(minecraft.player.getId(), emote, minecraft.level.getGameTime());
    }

    /**
     * AFK and arrow-trail views mark the saved choice, while every other view asks whether the
     * cosmetic is currently on.
     */
    private boolean isActiveEntry(EmoteType emote) {
        return switch (category) {
            case AFK -> EmoteSelectPreferences.isAfkEmote(emote);
            case ARROWTRAIL -> EmoteSelectPreferences.isArrowTrailParticle(emote);
            default -> isLocalCosmeticActive(emote);
        };
    }

    private String lastSeenText(String name) {
        long seenAt = EmoteSelectPreferences.lastSeen(name);
        // Zero or a negative timestamp means the name was never seen online.
        if (seenAt <= 0L) {
            return "nie online";
        }

        // Negative gaps are clamped to 0, then shown in the largest whole unit. For example, 5,400
        // s is 90 min, which shows as "zuletzt 1h".
        long seconds = Math.max(0L, (System.currentTimeMillis() - seenAt) / 1000L);
        if (seconds < 60L) {
            return "zuletzt jetzt";
        }
        long minutes = seconds / 60L;
        if (minutes < 60L) {
            return "zuletzt " + minutes + "m";
        }
        long hours = minutes / 60L;
        if (hours < 24L) {
            return "zuletzt " + hours + "h";
        }
        long days = hours / 24L;
        return "zuletzt " + days + "d";
    }

    private String footer() {
        // The switch covers all eight categories, so it needs no default.
        return switch (category) {
            case EMOTES -> "Stern = Favorit";
            case COSMETICS -> EmoteSelectPreferences.friendsOnlyEmotes() ? "sichtbar: Freunde" : "sichtbar: Alle";
            case PARTICLES -> "Partikel an/aus";
            case NAMETAG -> "Nametag an/aus";
            case AFK -> "HOLD Emote nach 2 min";
            case ARROWTRAIL -> "ein Trail gleichzeitig";
            case FRIENDS -> addingFriend ? "Enter sendet Anfrage" : "+ sendet Freundesanfrage";
            case CHAT -> "Freund wählen und schreiben";
        };
    }

    private List<Category> tabs() {
        // Friends and chat share a two-tab set; every other category shows the six content tabs.
        if (category == Category.FRIENDS || category == Category.CHAT) {
            return List.of(Category.FRIENDS, Category.CHAT);
        }
        return List.of(Category.EMOTES, Category.COSMETICS, Category.PARTICLES, Category.NAMETAG, Category.AFK, Category.ARROWTRAIL);
    }

    /**
     * Each constant's key builds translation keys such as "category.<key>.title" and
     * "category.<key>.subtitle".
     */
    public enum Category {
        EMOTES("emotes"),
        COSMETICS("cosmetics"),
        PARTICLES("particles"),
        NAMETAG("nametag"),
        AFK("afk"),
        ARROWTRAIL("arrowtrail"),
        FRIENDS("friends"),
        CHAT("chat");

        private final String key;

        Category(String key) {
            this.key = key;
        }

        private String title() {
            return ClientTranslations.get("category." + key + ".title");
        }

        private String subtitle() {
            return ClientTranslations.get("category." + key + ".subtitle");
        }
    }

    /**
     * Absolute screen positions computed by layout(). searchWidth is fixed at 96.
     */
    private record Layout(
            int panelX,
            int panelY,
            int tabX,
            int tabY,
            int arrowX,
            int upArrowY,
            int downArrowY,
            int searchX,
            int searchY,
            int searchWidth
    ) {
        private int addFriendX() {
            // The + button sits 22 px left of the search box, leaving a 4 px gap after its 18 px
            // width.
            return searchX - 22;
        }
    }

    /**
     * The top-left corner of a card. For a section header, only y is used.
     */
    private record Card(int x, int y) {
    }

    private record VisibleEntry(Entry entry, Card card) {
    }

    /**
     * Exactly one kind per entry: an emote card (emote set), a friend request, a location request,
     * a section header, or a plain friend when all flags are false. Only emote cards carry an
     * emote; the other kinds leave it null.
     */
    private record Entry(EmoteType emote, String label, boolean request, boolean locationRequest, boolean section) {
    }
}
