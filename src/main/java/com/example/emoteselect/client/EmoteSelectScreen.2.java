/*
 * Draws and handles input for a full-screen picker: a vertical strip of category tabs, a header
 * with a search box and category-specific controls, a paged two-column grid of cards, and a footer
 * hint. Each frame and each click rebuild the list from entries(), which filters by category and
 * search text and, for the nametag and cosmetic categories, inserts section-header rows.
 * visibleEntries() then places at most four cards starting at scrollOffset. The category and
 * scrollOffset are static, so they outlive one screen instance, while search text, focus and drag
 * state belong to a single screen. Clicks are matched against rectangles from layout() in a fixed
 * order: search box, friend or visibility button, slider, tabs, arrows, then cards.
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
 * Every hit box in mouseClicked repeats the coordinates used by a draw method, so changing a size
 * or offset in one place needs the same change in the other.
 */
class EmoteSelectScreen2 extends Screen {

    /**
     * Sizes are GUI pixels. Two 98-wide columns with a 7 gap span 203 pixels from 12 inside the
     * panel, ending at panelX + 215, which leaves room for the 18-wide scroll arrows at panelX +
     * 228.
     */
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
    private static final int CARD_COLUMNS = 2;
    /**
     * Page size in cards. visibleEntries stops after this many, and scroll, maxOffset and the page
     * counter step in multiples of it. The area below the header fits exactly two rows of two
     * cards, because a third row starts at panelY + 152 and would end past the bottom limit of
     * panelY + 160, so raising this alone shows no more cards.
     */
    private static final int VISIBLE_CARDS = 4;
    /**
     * visibleEntries moves y down by this after a header, and places a header only when a full
     * card row also fits below it.
     */
    private static final int SECTION_HEIGHT = 10;
    private static final int ARROW_SIZE = 18;

    /**
     * Static, so a screen built with the no-argument constructor reopens on the last category
     * used.
     */
    private static Category category = Category.EMOTES;
    /**
     * Index into the list from entries(), counting section rows too, not a card index. It is
     * clamped again before each layout because a search or category change can shrink the list
     * below the old offset.
     */
    private static int scrollOffset;

    /**
     * Serves both as the filter text and as the player name in the add-friend flow; charTyped
     * accepts at most 28 characters.
     */
    private String search = "";
    private boolean searchFocused;
    /**
     * While true the search box takes a player name: the placeholder and footer change, and Enter
     * sends a friend request instead of only dropping focus.
     */
    private boolean addingFriend;
    /**
     * Set by a click on the slider, read by mouseDragged, and cleared by any mouse release.
     */
    private boolean draggingParticleScale;

    public EmoteSelectScreen2() {
        super(Component.literal("Emote Select"));
    }

    /**
     * Opens directly on a category at the first page. This is the only way shown to reach FRIENDS
     * or CHAT, because tabs() lists those two only while one of them is already selected.
     */
    public EmoteSelectScreen2(Category selectedCategory) {
        this();
        category = selectedCategory;
        scrollOffset = 0;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Dims the whole world view behind the menu before the panel is drawn over it.
        graphics.fill(0, 0, width, height, 0xD9080B12);

        // Layout is derived from the current screen width and height on every call, so a resize
        // needs no extra handling.
        Layout layout = layout();
        // Drop shadow offset 5 right and 6 down, drawn first so the panel covers all but its edge.
        graphics.fill(layout.panelX + 5, layout.panelY + 6, layout.panelX + PANEL_WIDTH + 5, layout.panelY + PANEL_HEIGHT + 6, 0x99000000);
        graphics.fillGradient(layout.panelX, layout.panelY, layout.panelX + PANEL_WIDTH, layout.panelY + PANEL_HEIGHT, 0xF0070A12, 0xF0182034);
        graphics.outline(layout.panelX, layout.panelY, PANEL_WIDTH, PANEL_HEIGHT, 0xCC75C9FF);

        graphics.fill(layout.panelX, layout.panelY, layout.panelX + PANEL_WIDTH, layout.panelY + HEADER_HEIGHT, 0xEE1A2438);
        graphics.fill(layout.panelX, layout.panelY + HEADER_HEIGHT - 2, layout.panelX + PANEL_WIDTH, layout.panelY + HEADER_HEIGHT, 0xFF65C7FF);
        // Yellow accent bar beside the title and subtitle lines.
        graphics.fill(layout.panelX + 12, layout.panelY + 11, layout.panelX + 17, layout.panelY + 34, 0xFFFFD166);

        drawText(graphics, category.title(), layout.panelX + 24, layout.panelY + 9, 0xFFFFFFFF);
        drawText(graphics, category.subtitle(), layout.panelX + 24, layout.panelY + 24, 0xFFB8C7E6);

        drawSearch(graphics, layout.searchX(), layout.searchY(), mouseX, mouseY);
        // The add button and the visibility toggle use different x positions, so only the one
        // drawn here has a matching hit box in mouseClicked for this category.
        if (category == Category.FRIENDS) {
            drawAddFriendButton(graphics, layout.addFriendX(), layout.searchY(), mouseX, mouseY);
        } else {
            drawVisibilityButton(graphics, layout.addFriendX() - 26, layout.searchY(), mouseX, mouseY);
        }
        // The slider appears only for PARTICLES and ARROWTRAIL; contentTop also moves the cards
        // down 15 pixels for those two categories.
        if (hasParticleScaleSlider()) {
            drawParticleScaleSlider(graphics, layout, mouseX, mouseY);
        }

        // Tabs are stacked with a step of TAB_HEIGHT + TAB_GAP = 30 pixels; mouseClicked uses the
        // same step to find which tab was hit.
        List<Category> availableTabs = tabs();
        for (int i = 0; i < availableTabs.size(); i++) {
            drawTab(graphics, layout.tabX(), layout.tabY() + i * (TAB_HEIGHT + TAB_GAP), availableTabs.get(i), mouseX, mouseY);
        }

        // Rebuilding the list every frame makes favorite toggles, friend changes and search edits
        // show at once, and the clamp that follows keeps scrollOffset valid after the list
        // shrinks.
        List<Entry> entries = entries();
        scrollOffset = clampedOffset(entries);
        for (VisibleEntry visible : visibleEntries(layout, entries)) {
            Entry entry = visible.entry();
            // Section rows only draw a header at the y given by visibleEntries; they take no card
            // slot and ignore clicks.
            if (entry.section()) {
                drawSectionHeader(graphics, layout, entry.label(), visible.card().y());
                continue;
            }
            Card card = visible.card();
            if (entry.emote() != null) {
                drawEmoteCard(graphics, card, entry.emote(), mouseX, mouseY);
            } else if (entry.request() || entry.locationRequest()) {
                drawRequestCard(graphics, card, entry.label(), entry.locationRequest(), mouseX, mouseY);
            } else {
                drawFriendCard(graphics, card, entry.label(), mouseX, mouseY);
            }
        }

        if (entries.isEmpty()) {
            graphics.centeredText(font, ClientTranslations.get("common.nothing_found"), layout.panelX + PANEL_WIDTH / 2, layout.panelY + 112, 0xFF9AA7BD);
        }
        // Arrows and the page counter go after the cards so they sit on top where the grid ends
        // near them.
        drawScrollArrows(graphics, layout, entries, mouseX, mouseY);

        graphics.fill(layout.panelX + 12, layout.panelY + PANEL_HEIGHT - 22, layout.panelX + PANEL_WIDTH - 12, layout.panelY + PANEL_HEIGHT - 21, 0x333C4761);
        graphics.centeredText(font, footer(), layout.panelX + PANEL_WIDTH / 2, layout.panelY + PANEL_HEIGHT - 14, 0xFF8EA0C4);
        // Drawn last, so the nametag preview near the top of the screen overlaps anything beneath
        // it.
        if (category == Category.NAMETAG) {
            drawNametagOverview(graphics);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button is handled; other buttons go straight to the default Screen
        // handling.
        if (event.button() != 0) {
            return super.mouseClicked(event, doubleClick);
        }

        Layout layout = layout();
        double mouseX = event.x();
        double mouseY = event.y();

        // Every left click first sets focus from whether it hit the search box, so a click
        // anywhere else drops focus; the add-friend branch below turns it back on.
        searchFocused = inside(mouseX, mouseY, layout.searchX(), layout.searchY(), layout.searchWidth(), 18);
        if (searchFocused) {
            return true;
        }
        // Starts name entry: clears the filter, focuses the box and returns to the first page so
        // the friend list is shown unfiltered.
        if (category == Category.FRIENDS && inside(mouseX, mouseY, layout.addFriendX(), layout.searchY(), 18, 18)) {
            addingFriend = true;
            searchFocused = true;
            search = "";
            scrollOffset = 0;
            return true;
        }
        // Same 42 by 18 box that drawVisibilityButton draws, 26 pixels left of the add-friend
        // position.
        if (category != Category.FRIENDS && inside(mouseX, mouseY, layout.addFriendX() - 26, layout.searchY(), 42, 18)) {
            EmoteSelectPreferences.toggleEmoteVisibility();
            return true;
        }
        // The hit strip is 12 pixels tall from searchY + 24, inside the 16-pixel hover area that
        // the slider draws, and the first update happens on the click itself so a plain click sets
        // the value.
        if (hasParticleScaleSlider() && inside(mouseX, mouseY, layout.searchX(), layout.searchY() + 24, layout.searchWidth(), 12)) {
            draggingParticleScale = true;
            updateParticleScale(mouseX, layout);
            return true;
        }

        List<Category> availableTabs = tabs();
        for (int i = 0; i < availableTabs.size(); i++) {
            Category item = availableTabs.get(i);
            int tabY = layout.tabY() + i * (TAB_HEIGHT + TAB_GAP);
            if (inside(mouseX, mouseY, layout.tabX(), tabY, TAB_WIDTH, TAB_HEIGHT)) {
                // CHAT opens its own screen instead of switching the list, which is why entries()
                // returns nothing for that category.
                if (item == Category.CHAT) {
                    Minecraft.getInstance().gui.setScreen(new FriendChatScreen());
                } else {
                    switchCategory(item);
                }
                return true;
            }
        }

        List<Entry> entries = entries();
        if (inside(mouseX, mouseY, layout.arrowX(), layout.upArrowY(), ARROW_SIZE, ARROW_SIZE)) {
            // Moves back one page of card indices; scroll clamps the result, so at the first page
            // the offset stays at 0.
            scroll(entries, -VISIBLE_CARDS);
            return true;
        }
        if (inside(mouseX, mouseY, layout.arrowX(), layout.downArrowY(), ARROW_SIZE, ARROW_SIZE)) {
            // Moves forward by the number of cards shown now, with section headers left out of the
            // count. Example: with rows [header, a, b, c, d, header, e, f] at offset 0, four cards
            // are shown, so the target card index is 4 and the offset becomes 5, the second
            // header.
            scroll(entries, (int) visibleEntries(layout, entries).stream().filter(visible -> !visible.entry().section()).count());
            return true;
        }

        // Clamped again so the card positions computed next match those drawn in the last frame.
        scrollOffset = clampedOffset(entries);
        for (VisibleEntry visible : visibleEntries(layout, entries)) {
            Entry entry = visible.entry();
            if (entry.section()) {
                continue;
            }
            Card card = visible.card();
            if (!inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT)) {
                continue;
            }
            // The star's box at the card's top-right corner is checked before any other emote
            // action, so favoriting never also plays or assigns the emote.
            if (entry.emote() != null && inside(mouseX, mouseY, card.x() + CARD_WIDTH - 22, card.y() + 7, 14, 14)) {
                EmoteSelectPreferences.toggleFavorite(entry.emote());
                return true;
            }
            // In the AFK list a click assigns the emote, or clears the choice when the clicked
            // emote is already the current one.
            if (entry.emote() != null && category == Category.AFK) {
                EmoteSelectPreferences.setAfkEmote(EmoteSelectPreferences.isAfkEmote(entry.emote()) ? null : entry.emote());
                return true;
            }
            // Same toggle rule as AFK, but for the arrow-trail particle.
            if (entry.emote() != null && category == Category.ARROWTRAIL) {
                EmoteSelectPreferences.setArrowTrailParticle(EmoteSelectPreferences.isArrowTrailParticle(entry.emote()) ? null : entry.emote());
                return true;
            }
            // Plain emotes close the menu after sending, while cosmetics leave it open so several
            // can be toggled in one visit.
            if (entry.emote() != null) {
                EmoteSelectClient.sendFromMenu(entry.emote());
                if (!ClientEmoteState.isCosmetic(entry.emote())) {
                    onClose();
                }
                return true;
            }
            // On a request card the small box under the drawn x declines; any other point on the
            // card accepts.
            if (entry.request()) {
                if (inside(mouseX, mouseY, card.x() + CARD_WIDTH - 18, card.y() + 7, 12, 12)) {
                    EmoteSelectClient.declineFriendRequest(entry.label());
                } else {
                    EmoteSelectClient.acceptFriendRequest(entry.label());
                }
                return true;
            }
            // Plain friend rows open the per-friend action screen for that name.
            if (!entry.locationRequest()) {
                Minecraft.getInstance().gui.setScreen(new FriendActionScreen(entry.label()));
                return true;
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // While a slider drag is active, every drag event sets the scale from the pointer's x,
        // even when the pointer leaves the track, because updateParticleScale clamps it.
        if (draggingParticleScale) {
            updateParticleScale(event.x(), layout());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Cleared for any button so a drag can never stay active after release.
        draggingParticleScale = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the box is focused, Backspace, Escape and Enter are consumed here; other keys
        // still reach the default handler.
        if (searchFocused) {
            // Removes the last char and returns to the first page because the filtered list
            // changes.
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !search.isEmpty()) {
                search = search.substring(0, search.length() - 1);
                scrollOffset = 0;
                return true;
            }
            // Escape only drops focus here and returns before the default handler, which would
            // otherwise close the screen; a second Escape then closes it.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
                searchFocused = false;
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_ENTER) {
                // A request is sent only in add-friend mode on the FRIENDS tab with non-blank
                // text; after sending, the box is cleared and name entry ends.
                if (addingFriend && category == Category.FRIENDS && !search.trim().isEmpty()) {
                    EmoteSelectClient.sendFriendRequest(search);
                    search = "";
                    addingFriend = false;
                    searchFocused = false;
                    return true;
                }
                searchFocused = false;
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Accepts normal chat characters plus German umlauts and sharp s, which searchable() later
        // maps to plain letter pairs.
        if (searchFocused && isAllowedInput(event)) {
            // Once the limit is reached, further characters are still consumed (true is returned)
            // but not appended.
            if (search.length() < 28) {
                search += event.codepointAsString();
                scrollOffset = 0;
            }
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this menu in singleplayer.
        return false;
    }

    /**
     * Resets scroll, focus and name entry so a new category starts at its first page with an idle
     * search box; the search text itself is kept.
     */
    private void switchCategory(Category selectedCategory) {
        category = selectedCategory;
        scrollOffset = 0;
        searchFocused = false;
        addingFriend = false;
        setFocused(null);
    }

    private void drawSearch(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, layout().searchWidth(), 18);
        // Outline priority: focused is white, else hovered is light blue, else dim.
        int outline = searchFocused ? 0xFFFFFFFF : hovered ? 0xFF8BA4D6 : 0x774B5875;
        graphics.fill(x, y, x + layout().searchWidth(), y + 18, 0xAA0B101A);
        graphics.outline(x, y, layout().searchWidth(), 18, outline);

        // Shows the placeholder when empty; the placeholder depends on whether a player name or a
        // filter is being typed.
        String text = search.isEmpty()
                ? (addingFriend ? ClientTranslations.get("common.player_name") : ClientTranslations.get("common.search"))
                : search;
        drawText(graphics, trimToWidth(text, layout().searchWidth() - 16), x + 8, y + 5, search.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);

        // Cursor blinks with a 700 ms period: the millisecond clock divided by 350 alternates
        // between even and odd.
        if (searchFocused && System.currentTimeMillis() / 350L % 2L == 0L) {
            // The cursor goes after the trimmed text width, so it stays inside the box for long
            // input.
            int cursorX = x + 8 + font.width(trimToWidth(search, layout().searchWidth() - 18));
            graphics.fill(cursorX, y + 4, cursorX + 1, y + 14, 0xFFFFFFFF);
        }
    }

    private void drawAddFriendButton(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, x, y, 18, 18);
        // Filled blue for as long as name entry is active, not only while hovered.
        int fill = addingFriend ? 0xEE2B6BFF : hovered ? 0xCC252D43 : 0xAA0B101A;
        graphics.fill(x, y, x + 18, y + 18, fill);
        graphics.outline(x, y, 18, 18, addingFriend ? 0xFFFFFFFF : 0xFF65C7FF);
        graphics.centeredText(font, "+", x + 9, y + 5, 0xFFFFFFFF);
    }

    private void drawVisibilityButton(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // Shows whether emotes are set visible to friends only; a click in mouseClicked flips this
        // preference.
        boolean friendsOnly = EmoteSelectPreferences.friendsOnlyEmotes();
        boolean hovered = inside(mouseX, mouseY, x, y, 42, 18);
        int color = friendsOnly ? 0xFFFFD166 : 0xFF65C7FF;
        graphics.fill(x, y, x + 42, y + 18, hovered ? 0xCC252D43 : 0xAA0B101A);
        graphics.outline(x, y, 42, 18, color);
        graphics.centeredText(font, friendsOnly ? "FR" : "ALL", x + 21, y + 5, 0xFFFFFFFF);
    }

    private void drawParticleScaleSlider(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.searchX();
        int y = layout.searchY() + 24;
        int w = layout.searchWidth();
        float scale = currentParticleScale();
        // Inverse of updateParticleScale: the 0.5 to 3.0 range maps across the track width.
        // Example: scale 1.75 gives (1.25 / 2.5) * 96 = 48, the middle of a 96-pixel track.
        int knob = x + Math.round(((scale - 0.5F) / 2.5F) * w);
        boolean hovered = inside(mouseX, mouseY, x, y - 2, w, 16);
        graphics.fill(x, y + 4, x + w, y + 8, 0xAA0A0D14);
        graphics.outline(x, y + 2, w, 8, hovered || draggingParticleScale ? 0xFFFFFFFF : 0xFF65C7FF);
        graphics.fill(x, y + 4, knob, y + 8, 0xFF65C7FF);
        graphics.fill(knob - 3, y, knob + 3, y + 12, 0xFFFFD166);
        // The same slider edits two different preferences; the label and currentParticleScale both
        // follow the category.
        String label = category == Category.ARROWTRAIL ? "Arrowtrail %.1fx" : "Partikel %.1fx";
        graphics.centeredText(font, String.format(Locale.ROOT, label, scale), x + w / 2, y + 14, 0xFFB8C7E6);
    }

    private void drawTab(GuiGraphicsExtractor graphics, int x, int y, Category item, int mouseX, int mouseY) {
        boolean active = category == item;
        boolean hovered = inside(mouseX, mouseY, x, y, TAB_WIDTH, TAB_HEIGHT);
        int fill = active ? 0xEE2B6BFF : hovered ? 0xCC252D43 : 0xAA111520;
        int outline = active ? 0xFFFFFFFF : hovered ? 0xAA8BA4D6 : 0x663C4761;
        // Shadow offset 3 right and 4 down, drawn first so the tab covers most of it.
        graphics.fill(x + 3, y + 4, x + TAB_WIDTH + 3, y + TAB_HEIGHT + 4, 0x66000000);
        graphics.fill(x, y, x + TAB_WIDTH, y + TAB_HEIGHT, fill);
        graphics.outline(x, y, TAB_WIDTH, TAB_HEIGHT, outline);
        graphics.centeredText(font, item.title(), x + TAB_WIDTH / 2, y + 8, active ? 0xFFFFFFFF : 0xFFD8E2F5);
    }

    private void drawScrollArrows(GuiGraphicsExtractor graphics, Layout layout, List<Entry> entries, int mouseX, int mouseY) {
        // Hidden when the list has four or fewer rows; this count includes section headers.
        if (entries.size() <= VISIBLE_CARDS) {
            return;
        }
        drawArrow(graphics, layout.arrowX(), layout.upArrowY(), "^", scrollOffset > 0, mouseX, mouseY);
        drawArrow(graphics, layout.arrowX(), layout.downArrowY(), "v", scrollOffset < maxOffset(entries), mouseX, mouseY);

        // Rounds up to whole pages. Example: 6 cards give (6 + 3) / 4 = 2 pages.
        int totalPages = Math.max(1, (totalCards(entries) + VISIBLE_CARDS - 1) / VISIBLE_CARDS);
        // The page comes from the card index at scrollOffset. Example: offset 5 in [header, a, b,
        // c, d, header, e, f] has 4 cards before it, so (4 + 3) / 4 + 1 = 2.
        int page = Math.min(totalPages, (cardIndexForOffset(entries, scrollOffset) + VISIBLE_CARDS - 1) / VISIBLE_CARDS + 1);
        String pageText = page + "/" + totalPages;
        graphics.centeredText(font, pageText, layout.arrowX() + ARROW_SIZE / 2, layout.upArrowY() + ARROW_SIZE + 8, 0xFF8EA0C4);
    }

    private void drawArrow(GuiGraphicsExtractor graphics, int x, int y, String symbol, boolean active, int mouseX, int mouseY) {
        // Inactive arrows get no hover effect; a click on them still reaches scroll, whose clamp
        // then leaves the offset unchanged.
        boolean hovered = active && inside(mouseX, mouseY, x, y, ARROW_SIZE, ARROW_SIZE);
        int fill = active ? (hovered ? 0xEE2B6BFF : 0xCC171C29) : 0x66171C29;
        int outline = active ? 0xFF65C7FF : 0x554B5875;
        graphics.fill(x, y, x + ARROW_SIZE, y + ARROW_SIZE, fill);
        graphics.outline(x, y, ARROW_SIZE, ARROW_SIZE, outline);
        graphics.centeredText(font, symbol, x + ARROW_SIZE / 2, y + ARROW_SIZE / 2 - 3, active ? 0xFFFFFFFF : 0xFF5C667A);
    }

    private void drawEmoteCard(GuiGraphicsExtractor graphics, Card card, EmoteType emote, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
        boolean cosmetic = ClientEmoteState.isCosmetic(emote);
        boolean activeEntry = isActiveEntry(emote);
        // Accent priority: the active entry first, then cosmetic, then looping emote, else default
        // blue; the tag and hint below follow similar chains.
        int accent = activeEntry ? 0xFF75F0A6 : cosmetic ? 0xFF8A9BFF : emote.infinite() ? 0xFFFF8A5C : 0xFF65C7FF;
        String tag = activeEntry ? "AN" : category == Category.ARROWTRAIL ? "TRAIL" : cosmetic ? "AUS" : emote.infinite() ? "HOLD" : "PLAY";
        String hint = category == Category.AFK ? "nach 2 min" : category == Category.ARROWTRAIL ? "Pfeilspur" : cosmetic ? "Toggle" : emote.infinite() ? "Loop" : "Start";
        drawCardBase(graphics, card, hovered, accent);
        // Nametag cosmetics show an animated preview instead of the square icon, title and hint.
        if (ClientEmoteState.isNametagCosmetic(emote)) {
            drawNametagCard(graphics, card, emote, tag, accent);
        } else {
            graphics.fill(card.x() + 11, card.y() + 10, card.x() + 19, card.y() + 18, accent);
            graphics.fill(card.x() + 12, card.y() + 11, card.x() + 18, card.y() + 17, 0xFF0B0F18);
            drawCompactCardTitle(graphics, emote.label(), card.x() + 23, card.y() + 7, CARD_WIDTH - 47);
            drawText(graphics, hint, card.x() + 23, card.y() + 22, 0xFF96A5C2);
            drawTag(graphics, tag, card.x() + CARD_WIDTH - 49, card.y() + CARD_HEIGHT - 16, accent);
        }
        // The star is drawn at x + 80, inside the 14-pixel box that mouseClicked checks at x + 76.
        drawStar(graphics, card.x() + CARD_WIDTH - 18, card.y() + 8, EmoteSelectPreferences.isFavorite(emote));
    }

    private void drawNametagCard(GuiGraphicsExtractor graphics, Card card, EmoteType emote, String tag, int accent) {
        // The clock is divided by 50, so the effect time advances 20 units per second.
        float time = System.currentTimeMillis() / 50.0F;
        // A thin top strip uses the effect's color for letter 0 of 8.
        int glow = NametagEffectRenderer.color(emote, time, 0, 8);
        graphics.fill(card.x() + 5, card.y() + 4, card.x() + CARD_WIDTH - 5, card.y() + 5, glow);
        // Drops the shared label prefix so the style name fits in 70 pixels.
        String title = emote.label().replace("Nametag ", "");
        drawNametagPreview(graphics, trimToWidth(title, 70), emote, card.x() + 10, card.y() + 7, 70, true);
        String sample = previewName();
        // A second, weaker preview applies the style to the player's name, cut to 40 pixels.
        drawNametagPreview(graphics, trimToWidth(sample, 40), emote, card.x() + 12, card.y() + 22, 40, false);
        drawTag(graphics, tag, card.x() + CARD_WIDTH - 49, card.y() + CARD_HEIGHT - 16, accent);
    }

    private void drawNametagOverview(GuiGraphicsExtractor graphics) {
        String name = previewName();
        // With no active style, the preview falls back to the rainbow style so it always shows an
        // effect.
        EmoteType style = activeNametagStyle();
        if (style == null) {
            style = EmoteType.NAMETAG_RAINBOW;
        }
        int y = 7;
        int center = width / 2;
        // The box is at least 150 wide, or the name width plus 70, but never wider than the screen
        // minus 44. Example: a 60-pixel name on a 480-wide screen gives min(436, max(150, 130)) =
        // 150.
        int previewWidth = Math.min(this.width - 44, Math.max(150, font.width(name) + 70));
        graphics.fill(center - previewWidth / 2, y - 3, center + previewWidth / 2, y + 20, 0x99070A12);
        // The two thin lines fill the space on each side of the centered name, leaving 12 pixels
        // of gap next to it.
        graphics.fill(center - previewWidth / 2 + 8, y + 7, center - font.width(name) / 2 - 12, y + 8, 0xAA3C4761);
        graphics.fill(center + font.width(name) / 2 + 12, y + 7, center + previewWidth / 2 - 8, y + 8, 0xAA3C4761);
        // The name starts at its centered x; maxWidth of previewWidth - 24 cuts letters that would
        // run past the box.
        drawNametagCombinedPreview(graphics, name, style, center - font.width(name) / 2, y + 2, previewWidth - 24);
    }

    private void drawSectionHeader(GuiGraphicsExtractor graphics, Layout layout, String title, int y) {
        int textWidth = font.width(title);
        int left = layout.panelX() + 14;
        // The header band ends 48 pixels short of the panel's right edge, clear of the arrow
        // column.
        int right = layout.panelX() + PANEL_WIDTH - 48;
        int center = left + (right - left) / 2;
        int accent = sectionAccent(title);
        graphics.fill(left, y + 1, right, y + SECTION_HEIGHT - 1, 0x55131B2A);
        graphics.fill(left, y + 1, left + 3, y + SECTION_HEIGHT - 1, accent);
        // The lines stop 7 pixels from the centered title on each side.
        graphics.fill(left + 8, y + 5, center - textWidth / 2 - 7, y + 6, 0x884B5875);
        graphics.fill(center + textWidth / 2 + 7, y + 5, right - 8, y + 6, 0x884B5875);
        graphics.centeredText(font, title, center, y + 1, 0xFFE6EEFF);
    }

    private void drawFriendCard(GuiGraphicsExtractor graphics, Card card, String name, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
        boolean friend = EmoteSelectPreferences.isFriend(name);
        // Matches names ignoring case against the players in the current world.
        boolean online = onlinePlayers().stream().anyMatch(player -> player.equalsIgnoreCase(name));
        int accent = friend ? 0xFF75F0A6 : 0xFF65C7FF;
        drawCardBase(graphics, card, hovered, accent);
        drawText(graphics, trimToWidth(name, CARD_WIDTH - 30), card.x() + 14, card.y() + 7, 0xFFFFFFFF);
        String location = EmoteSelectPreferences.sharedLocation(name);
        // Priority: a shared location if any, else for friends online status or last-seen time,
        // else a fixed online label.
        String detail = !location.isEmpty() ? location : friend ? (online ? "Online" : lastSeenText(name)) : "Online";
        drawText(graphics, trimToWidth(detail, CARD_WIDTH - 56), card.x() + 14, card.y() + 22, online ? 0xFF75F0A6 : 0xFF96A5C2);
        drawTag(graphics, "POS", card.x() + CARD_WIDTH - 42, card.y() + CARD_HEIGHT - 16, accent);
        graphics.centeredText(font, "x", card.x() + CARD_WIDTH - 9, card.y() + 7, 0xFFFF8A5C);
    }

    private void drawRequestCard(GuiGraphicsExtractor graphics, Card card, String name, boolean location, int mouseX, int mouseY) {
        boolean hovered = inside(mouseX, mouseY, card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT);
        drawCardBase(graphics, card, hovered, 0xFFFFD166);
        drawText(graphics, trimToWidth(name, CARD_WIDTH - 34), card.x() + 14, card.y() + 7, 0xFFFFFFFF);
        drawText(graphics, location ? "Koords?" : "Anfrage", card.x() + 14, card.y() + 22, 0xFFFFD166);
        drawTag(graphics, "OK", card.x() + CARD_WIDTH - 42, card.y() + CARD_HEIGHT - 16, 0xFF75F0A6);
        graphics.centeredText(font, "x", card.x() + CARD_WIDTH - 12, card.y() + 8, 0xFFFF8A5C);
    }

    private void drawCardBase(GuiGraphicsExtractor graphics, Card card, boolean hovered, int accent) {
        int base = hovered ? 0xEE263246 : 0xDD171C29;
        int border = hovered ? 0xFFE7F0FF : 0x884B5875;
        // Shadow 2 right and 3 down, drawn under the card body.
        graphics.fill(card.x() + 2, card.y() + 3, card.x() + CARD_WIDTH + 2, card.y() + CARD_HEIGHT + 3, 0x66000000);
        graphics.fill(card.x(), card.y(), card.x() + CARD_WIDTH, card.y() + CARD_HEIGHT, base);
        graphics.outline(card.x(), card.y(), CARD_WIDTH, CARD_HEIGHT, border);
        // 5-pixel accent stripe along the left edge, drawn over the outline.
        graphics.fill(card.x(), card.y(), card.x() + 5, card.y() + CARD_HEIGHT, accent);
    }

    private void drawStar(GuiGraphicsExtractor graphics, int x, int y, boolean favorite) {
        graphics.centeredText(font, favorite ? "*" : "+", x + 5, y + 1, favorite ? 0xFFFFD166 : 0xFF6F7B93);
    }

    private void drawTag(GuiGraphicsExtractor graphics, String tag, int x, int y, int color) {
        // Tag width follows its text plus 5 pixels padding on each side, so the same x works for
        // short and long tags.
        int width = font.width(tag) + 10;
        graphics.fill(x, y, x + width, y + 13, 0xAA0A0D14);
        graphics.outline(x, y, width, 13, color);
        graphics.centeredText(font, tag, x + width / 2, y + 3, 0xFFFFFFFF);
    }

    private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        graphics.text(font, text, x, y, color);
    }

    /**
     * Long titles shrink rather than cut, down to half size; only below that are they shortened.
     */
    private void drawCompactCardTitle(GuiGraphicsExtractor graphics, String title, int x, int y, int maxWidth) {
        int textWidth = font.width(title);
        if (textWidth <= maxWidth) {
            drawText(graphics, title, x, y, 0xFFFFFFFF);
            return;
        }

        // Example: maxWidth 51 and a title 80 wide gives scale 0.6375 and the full title. A title
        // 120 wide gives 0.425, which is raised to 0.5, so the text is cut to round(51 / 0.5) =
        // 102 unscaled pixels, 51 on screen.
        float scale = Math.max(0.5F, (float) maxWidth / textWidth);
        // push and pop keep the scale from reaching later draws.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        String scaledTitle = scale <= 0.5F ? trimToWidth(title, Math.round(maxWidth / scale)) : title;
        graphics.text(font, scaledTitle, 0, 0, 0xFFFFFFFF);
        graphics.pose().popMatrix();
    }

    private void drawNametagPreview(GuiGraphicsExtractor graphics, String text, EmoteType emote, int x, int y, int maxWidth, boolean strong) {
        float time = System.currentTimeMillis() / 50.0F;
        // Works per code point so chars outside the basic plane are not split into halves.
        int[] cps = text.codePoints().toArray();
        int drawX = x;
        for (int i = 0; i < cps.length; i++) {
            String letter = new String(Character.toChars(cps[i]));
            int width = font.width(letter);
            // Stops at the first letter that would pass maxWidth rather than cutting it.
            if (drawX + width > x + maxWidth) {
                break;
            }
            int color = NametagEffectRenderer.color(emote, time, i, cps.length);
            // The vertical wave is damped to 65 percent for the title preview and 35 percent for
            // the name preview.
            int wave = Math.round(NametagEffectRenderer.wave(emote, time, i) * (strong ? 0.65F : 0.35F));
            if (strong) {
                graphics.text(font, letter, drawX + 1, y + wave + 1, 0xAA000000);
            }
            graphics.text(font, letter, drawX, y + wave, color);
            drawX += width;
        }
    }

    private void drawNametagCombinedPreview(GuiGraphicsExtractor graphics, String text, EmoteType style, int x, int y, int maxWidth) {
        Minecraft client = Minecraft.getInstance();
        float time = NametagEffectRenderer.renderTime(client);
        int[] cps = text.codePoints().toArray();
        // Outside a world there is no player id or game time, so all thirteen modifier flags are
        // off.
        NametagEffectRenderer.Modifiers modifiers = client.player != null && client.level != null
                ? NametagEffectRenderer.activeModifiers(client.player.getId(), client.level.getGameTime())
                : new NametagEffectRenderer.Modifiers(false, false, false, false, false, false, false, false, false, false, false, false, false);
        // Letters from this index on are hidden, but their width is still added so shown letters
        // keep fixed positions.
        int visibleLetters = NametagEffectRenderer.visibleLetters(modifiers, time, cps.length);
        int drawX = x;

        for (int i = 0; i < cps.length; i++) {
            String letter = new String(Character.toChars(cps[i]));
            int letterWidth = font.width(letter);
            if (drawX + letterWidth > x + maxWidth) {
                break;
            }
            if (i >= visibleLetters) {
                drawX += letterWidth;
                continue;
            }
            NametagEffectRenderer.GlyphTransform transform = NametagEffectRenderer.glyphTransform(style, modifiers, time, i);
            // Positions the letter by its center so the rotation and scale below act around the
            // middle of the letter rather than its left edge.
            float letterX = drawX + letterWidth / 2.0F + transform.x();
            float letterY = y + transform.y();
            int color = NametagEffectRenderer.color(style, time, i, cps.length);
            // Replaces the top byte of the color with the transform's alpha to fade a single
            // letter.
            color = (transform.alpha() << 24) | (color & 0x00FFFFFF);

            // Order matters: translate, then rotate, then scale, so each letter turns and
            // stretches in place before it is drawn.
            graphics.pose().pushMatrix();
            graphics.pose().translate(letterX, letterY);
            if (transform.rotation() != 0.0F) {
                graphics.pose().rotate(transform.rotation());
            }
            graphics.pose().scale(transform.scaleX(), transform.scaleY());

            // The outline style draws four dark copies, one pixel off in each direction, under the
            // letter.
            if (style == EmoteType.NAMETAG_OUTLINE) {
                graphics.text(font, letter, -letterWidth / 2 - 1, 0, 0xFF05070C);
                graphics.text(font, letter, -letterWidth / 2 + 1, 0, 0xFF05070C);
                graphics.text(font, letter, -letterWidth / 2, -1, 0xFF05070C);
                graphics.text(font, letter, -letterWidth / 2, 1, 0xFF05070C);
            }
            graphics.text(font, letter, -letterWidth / 2 + 1, 1, 0xAA000000);
            graphics.text(font, letter, -letterWidth / 2, 0, color);
            // Glitching letters get two tinted copies shifted one pixel diagonally in opposite
            // directions.
            if (transform.glitch()) {
                graphics.text(font, letter, -letterWidth / 2 - 1, -1, 0xAAFF3B7F);
                graphics.text(font, letter, -letterWidth / 2 + 1, 1, 0xAA4BE4FF);
            }
            graphics.pose().popMatrix();
            drawX += letterWidth;
        }
    }

    /**
     * Returns the first match in EmoteType declaration order, or null when none is active or there
     * is no world or player.
     */
    private EmoteType activeNametagStyle() {
        for (EmoteType emote : EmoteType.values()) {
            if (ClientEmoteState.isNametagStyleCosmetic(emote) && isLocalCosmeticActive(emote)) {
                return emote;
            }
        }
        return null;
    }

    /**
     * Uses the local player's name when one exists, else a fixed sample word.
     */
    private String previewName() {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            return client.player.getName().getString();
        }
        return "Preview";
    }

    private String trimToWidth(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Leaves room for the three dots inside maxWidth, so the result with its dots still fits.
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    /**
     * Places entries starting at scrollOffset, up to VISIBLE_CARDS cards, stopping early when the
     * next row would pass panelY + 160. Returned positions are used both for drawing and for click
     * hits.
     */
    private List<VisibleEntry> visibleEntries(Layout layout, List<Entry> entries) {
        List<VisibleEntry> visible = new ArrayList<>();
        // Writes the clamped value back to the static field, so calling this also corrects the
        // scroll state.
        scrollOffset = clampedOffset(entries);
        int cards = 0;
        int column = 0;
        int startX = layout.panelX() + 12;
        int y = contentTop(layout);
        int bottom = layout.panelY() + PANEL_HEIGHT - 30;

        for (int i = scrollOffset; i < entries.size() && cards < VISIBLE_CARDS; i++) {
            Entry entry = entries.get(i);
            if (entry.section()) {
                // A header always starts a new row; a half-filled row of one card is closed first.
                if (column != 0) {
                    y += CARD_HEIGHT + CARD_GAP_Y;
                    column = 0;
                }
                // A header is skipped together with the rest of the page unless a card row fits
                // under it, so no header is left alone at the bottom.
                if (y + SECTION_HEIGHT + CARD_HEIGHT > bottom) {
                    break;
                }
                visible.add(new VisibleEntry(entry, new Card(startX, y)));
                y += SECTION_HEIGHT;
                continue;
            }

            if (y + CARD_HEIGHT > bottom) {
                break;
            }
            // Column 0 is at startX and column 1 is 105 pixels to its right.
            visible.add(new VisibleEntry(entry, new Card(startX + column * (CARD_WIDTH + CARD_GAP_X), y)));
            cards++;
            column++;
            if (column >= CARD_COLUMNS) {
                column = 0;
                y += CARD_HEIGHT + CARD_GAP_Y;
            }
        }
        return visible;
    }

    private int contentTop(Layout layout) {
        // Cards start 8 below the header, plus 15 when the slider takes space under the search
        // box.
        return layout.panelY() + HEADER_HEIGHT + 8 + (hasParticleScaleSlider() ? 15 : 0);
    }

    private int sectionAccent(String title) {
        // Keyed on the exact section titles built in entries(); any other title gets the default
        // blue.
        return switch (title) {
            case "Farbe" -> 0xFF65C7FF;
            case "Animation" -> 0xFFFF8A5C;
            case "Fl\u00fcgel" -> 0xFF8A9BFF;
            case "Heiligenschein" -> 0xFFFFF1A8;
            case "Kleidung" -> 0xFFFFD166;
            case "Begleiter" -> 0xFF75F0A6;
            default -> 0xFF65C7FF;
        };
    }

    private boolean hasParticleScaleSlider() {
        return category == Category.PARTICLES || category == Category.ARROWTRAIL;
    }

    private void updateParticleScale(double mouseX, Layout layout) {
        // Maps pointer x across the track to 0.5 to 3.0. Example: a pointer 48 pixels into the
        // 96-wide track gives progress 0.5 and scale 0.5 + 0.5 * 2.5 = 1.75; points left or right
        // of the track clamp to 0.5 or 3.0.
        float progress = (float) ((mouseX - layout.searchX()) / layout.searchWidth());
        float scale = 0.5F + Math.max(0.0F, Math.min(1.0F, progress)) * 2.5F;
        if (category == Category.ARROWTRAIL) {
            EmoteSelectPreferences.setArrowTrailScale(scale);
        } else {
            EmoteSelectPreferences.setParticleScale(scale);
        }
    }

    private float currentParticleScale() {
        return category == Category.ARROWTRAIL ? EmoteSelectPreferences.arrowTrailScale() : EmoteSelectPreferences.particleScale();
    }

    private Layout layout() {
        // Tabs and panel are centered together as one block 334 wide, with at least 4 pixels of
        // left margin and 8 of top margin.
        int totalWidth = PANEL_WIDTH + 12 + TAB_WIDTH;
        int tabX = Math.max(4, (width - totalWidth) / 2);
        int panelY = Math.max(8, (height - PANEL_HEIGHT) / 2);
        int tabY = panelY + 10;
        int panelX = tabX + TAB_WIDTH + 12;
        // Example on a 480 by 270 screen: tabX 73, panelY 40, tabY 50, panelX 155, arrows at x 383
        // with up at y 108 and down at y 155, search at x 295, y 53, 96 wide.
        return new Layout(panelX, panelY, tabX, tabY, panelX + PANEL_WIDTH - 24, panelY + HEADER_HEIGHT + 14, panelY + HEADER_HEIGHT + 61, panelX + PANEL_WIDTH - 112, panelY + 13, 96);
    }

    /**
     * Works in card indices so headers never count toward a page, then turns the result back into
     * a row offset.
     */
    private static void scroll(List<Entry> entries, int amount) {
        // Start card of the last page. Example: 6 cards give ((6 - 1) / 4) * 4 = 4; with no cards
        // this is max(0, 0) = 0.
        int maxCardStart = Math.max(0, ((totalCards(entries) - 1) / VISIBLE_CARDS) * VISIBLE_CARDS);
        int cardIndex = cardIndexForOffset(entries, scrollOffset);
        int nextCard = Math.max(0, Math.min(maxCardStart, cardIndex + amount));
        scrollOffset = offsetForCardIndex(entries, nextCard);
    }

    private static int clampedOffset(List<Entry> entries) {
        // Keeps the offset between 0 and the start of the last page.
        return Math.max(0, Math.min(maxOffset(entries), scrollOffset));
    }

    private static int maxOffset(List<Entry> entries) {
        int totalCards = totalCards(entries);
        // A list that fits on one page never scrolls.
        if (totalCards <= VISIBLE_CARDS) {
            return 0;
        }
        int maxCardStart = ((totalCards - 1) / VISIBLE_CARDS) * VISIBLE_CARDS;
        return offsetForCardIndex(entries, maxCardStart);
    }

    private static int totalCards(List<Entry> entries) {
        int cards = 0;
        for (Entry entry : entries) {
            if (!entry.section()) {
                cards++;
            }
        }
        return cards;
    }

    /**
     * Counts cards in the rows before offset; an offset past the end counts every card.
     */
    private static int cardIndexForOffset(List<Entry> entries, int offset) {
        int cards = 0;
        for (int i = 0; i < Math.min(offset, entries.size()); i++) {
            if (!entries.get(i).section()) {
                cards++;
            }
        }
        return cards;
    }

    private static int offsetForCardIndex(List<Entry> entries, int cardIndex) {
        int cards = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).section()) {
                if (cards == cardIndex) {
                    // When the card comes right after a header, the header's index is returned so
                    // the page opens with its section title.
                    return i > 0 && entries.get(i - 1).section() ? i - 1 : i;
                }
                cards++;
            }
        }
        // A card index past the last card gives offset 0.
        return 0;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open box: the left and top edges count as inside, the right and bottom edges do
        // not.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    private List<Entry> entries() {
        String needle = searchable(search);
        if (category == Category.FRIENDS) {
            // The ordered set removes duplicate names from the friend list.
            Set<String> names = new LinkedHashSet<>();
            names.addAll(EmoteSelectPreferences.friends());
            List<Entry> result = new ArrayList<>();
            // Incoming requests come first, in the order the client returns them, and are marked
            // as request rows.
            for (String request : EmoteSelectClient.incomingFriendRequests()) {
                if (needle.isEmpty() || searchable(request).contains(needle)) {
                    result.add(new Entry(null, request, true, false, false));
                }
            }
            result.addAll(names.stream()
                    .filter(name -> !EmoteSelectClient.incomingFriendRequests().contains(name))
                    .filter(name -> needle.isEmpty() || searchable(name).contains(needle))
                    .sorted(Comparator.comparing(this::searchable))
                    .map(name -> new Entry(null, name, false, false, false))
                    .toList());
            return result;
        }
        if (category == Category.CHAT) {
            return List.of();
        }

        List<Entry> result = Arrays.stream(EmoteType.values())
                .filter(emote -> {
                    return switch (category) {
                        case COSMETICS -> ClientEmoteState.isCosmetic(emote)
                                && !ClientEmoteState.isParticleCosmetic(emote)
                                && !ClientEmoteState.isNametagCosmetic(emote);
                        case PARTICLES -> ClientEmoteState.isParticleCosmetic(emote);
                        case NAMETAG -> ClientEmoteState.isNametagCosmetic(emote);
                        // AFK offers only looping emotes that are not cosmetics.
                        case AFK -> emote.infinite() && !ClientEmoteState.isCosmetic(emote);
                        // Arrow-trail choices come from the same particle cosmetics as the
                        // PARTICLES tab.
                        case ARROWTRAIL -> ClientEmoteState.isParticleCosmetic(emote);
                        default -> !ClientEmoteState.isCosmetic(emote);
                    };
                })
                .filter(emote -> needle.isEmpty()
                        || searchable(emote.label()).contains(needle)
                        || searchable(emote.id()).contains(needle))
                .sorted(category == Category.NAMETAG
                        ? Comparator.comparingInt(this::nametagSectionOrder)
                        .thenComparing(emote -> !EmoteSelectPreferences.isFavorite(emote))
                        .thenComparing(EmoteType::label)
                        : Comparator.comparing((EmoteType emote) -> !EmoteSelectPreferences.isFavorite(emote))
                        .thenComparing(EmoteType::label))
                .map(emote -> new Entry(emote, emote.label(), false, false, false))
                .toList();
        // Only NAMETAG and COSMETICS get section headers; an empty result stays empty so the empty
        // message shows.
        if ((category != Category.NAMETAG && category != Category.COSMETICS) || result.isEmpty()) {
            return result;
        }

        List<Entry> grouped = new ArrayList<>();
        if (category == Category.NAMETAG) {
            addNametagSection(grouped, result, false, "Farbe");
            addNametagSection(grouped, result, true, "Animation");
        } else {
            addCosmeticSection(grouped, result, "Begleiter",
                    EmoteType.HUHN_COSMETIC,
                    EmoteType.BEE_PET);
            addCosmeticSection(grouped, result, "Kleidung",
                    EmoteType.STROHHUT,
                    EmoteType.ROTE_JACKE);
            addCosmeticSection(grouped, result, "Fl\u00fcgel",
                    EmoteType.LAVA_WINGS,
                    EmoteType.ENGEL_FLUEGEL);
            addCosmeticSection(grouped, result, "Heiligenschein",
                    EmoteType.ENGELS_RING);
        }
        return grouped;
    }

    private void addNametagSection(List<Entry> target, List<Entry> source, boolean modifier, String title) {
        // Keeps the source order, so the favorite-then-label sort within each section carries
        // over.
        List<Entry> section = source.stream()
                .filter(entry -> entry.emote() != null && ClientEmoteState.isNametagModifierCosmetic(entry.emote()) == modifier)
                .toList();
        if (!section.isEmpty()) {
            // Header rows have no emote and carry the section title as their label.
            target.add(new Entry(null, title, false, false, true));
            target.addAll(section);
        }
    }

    private static void addCosmeticSection(List<Entry> target, List<Entry> source, String title, EmoteType... cosmetics) {
        // Set.of builds the allowed set for a quick membership test; the output order follows
        // source, not the order of this argument list.
        Set<EmoteType> allowed = Set.of(cosmetics);
        List<Entry> section = source.stream()
                .filter(entry -> entry.emote() != null && allowed.contains(entry.emote()))
                .toList();
        if (!section.isEmpty()) {
            target.add(new Entry(null, title, false, false, true));
            target.addAll(section);
        }
    }

    private int nametagSectionOrder(EmoteType emote) {
        // Gives non-modifier nametag styles 0 and modifiers 1, so the sort puts the color section
        // before the animation section.
        return ClientEmoteState.isNametagModifierCosmetic(emote) ? 1 : 0;
    }

    private static boolean isAllowedInput(CharacterEvent event) {
        if (event.isAllowedChatCharacter()) {
            return true;
        }
        return "äöüÄÖÜß".contains(event.codepointAsString());
    }

    private String searchable(String text) {
        // Trims and lowercases before the replacements, so capital umlauts also become letter
        // pairs. Example: a name with u-umlaut matches a search typed with "ue".
        return text.trim()
                .toLowerCase(Locale.ROOT)
                .replace("ä", "ae")
                .replace("ö", "oe")
                .replace("ü", "ue")
                .replace("ß", "ss");
    }

    private List<String> onlinePlayers() {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return List.of();
        }
        // Names are de-duplicated with distinct; outside a world the list is empty, so no friend
        // shows as online.
        return client.level.players().stream()
                .map(player -> player.getName().getString())
                .distinct()
                .toList();
    }

    private boolean isLocalCosmeticActive(EmoteType emote) {
        Minecraft client = Minecraft.getInstance();
        // Without a world or player nothing counts as active.
        return client.level != null
                && client.player != null
                && ClientEmoteState.isRealCosmeticActive(client.player.getId(), emote, client.level.getGameTime());
    }

    private boolean isActiveEntry(EmoteType emote) {
        // The active marker follows the category: the AFK or arrow-trail choice, else whether the
        // cosmetic is actually on for the local player.
        return switch (category) {
            case AFK -> EmoteSelectPreferences.isAfkEmote(emote);
            case ARROWTRAIL -> EmoteSelectPreferences.isArrowTrailParticle(emote);
            default -> isLocalCosmeticActive(emote);
        };
    }

    private String lastSeenText(String name) {
        long lastSeen = EmoteSelectPreferences.lastSeen(name);
        // A zero or negative timestamp means no sighting was ever recorded.
        if (lastSeen <= 0L) {
            return "nie online";
        }
        // Future timestamps clamp to 0 seconds. Example: 5400 seconds elapsed is 90 minutes, which
        // is at least 60, so the hour form with 1 is used.
        long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - lastSeen) / 1000L);
        if (elapsedSeconds < 60L) {
            return "zuletzt jetzt";
        }
        long minutes = elapsedSeconds / 60L;
        if (minutes < 60L) {
            return "zuletzt " + minutes + "m";
        }
        long hours = minutes / 60L;
        if (hours < 24L) {
            return "zuletzt " + hours + "h";
        }
        return "zuletzt " + (hours / 24L) + "d";
    }

    private String footer() {
        // The switch has no default, so a new Category constant does not compile until it gets a
        // case here.
        return switch (category) {
            case EMOTES -> "Stern = Favorit";
            case COSMETICS -> EmoteSelectPreferences.friendsOnlyEmotes() ? "sichtbar: Freunde" : "sichtbar: Alle";
            case PARTICLES -> "Partikel an/aus";
            case NAMETAG -> "Nametag an/aus";
            case AFK -> "HOLD Emote nach 2 min";
            case ARROWTRAIL -> "ein Trail gleichzeitig";
            case FRIENDS -> addingFriend ? "Enter sendet Anfrage" : "+ sendet Freundesanfrage";
            case CHAT -> "Freund w\u00e4hlen und schreiben";
        };
    }

    private List<Category> tabs() {
        // Friends and chat form their own two-tab set; the other six tabs are shown for every
        // other category.
        if (category == Category.FRIENDS || category == Category.CHAT) {
            return List.of(Category.FRIENDS, Category.CHAT);
        }
        return List.of(Category.EMOTES, Category.COSMETICS, Category.PARTICLES, Category.NAMETAG, Category.AFK, Category.ARROWTRAIL);
    }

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

        /**
         * The key forms translation keys of the form "category.<key>.title" and
         * "category.<key>.subtitle".
         */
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
     * Coordinates from layout() in screen pixels; searchWidth is always 96 there.
     */
    private record Layout(int panelX, int panelY, int tabX, int tabY, int arrowX, int upArrowY, int downArrowY, int searchX, int searchY, int searchWidth) {
        private int addFriendX() {
            // The 18-wide add button sits 4 pixels left of the search box.
            return searchX - 22;
        }
    }

    /**
     * Top-left corner of a card; section rows reuse it for the header's position.
     */
    private record Card(int x, int y) {
    }

    private record VisibleEntry(Entry entry, Card card) {
    }

    /**
     * emote is null for friend, request and section rows; section rows carry their title in label.
     */
    private record Entry(EmoteType emote, String label, boolean request, boolean locationRequest, boolean section) {
    }
}
