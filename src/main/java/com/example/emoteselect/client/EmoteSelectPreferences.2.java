/*
 * Keeps the client's emote, friend, HUD, timer, waypoint and visual settings in static fields and
 * stores them as pretty-printed JSON through Gson. Every public getter and setter first calls
 * load(), which clears all state and rereads it whenever the storage key changes between "legacy"
 * and a player UUID. Setters then call save(), which rewrites the entire per-player file. Built-in
 * resource pack switches are kept apart in a global file that is read once through loadGlobal()
 * and written by saveGlobal(). Waypoints are filtered by the current server or singleplayer world.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelResource;

final class EmoteSelectPreferences2 {
    /**
     * One instance serves both files, so the per-player Data file and the GlobalData file share
     * the same formatting.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Emote ids taken from EmoteType.id(); membership alone means favorite.
     */
    private static final Set<String> FAVORITES = new HashSet<>();
    /**
     * Names are stored only after normalize(), so lookups ignore case and surrounding spaces.
     */
    private static final Set<String> FRIENDS = new HashSet<>();
    /**
     * Epoch milliseconds from System.currentTimeMillis(), keyed by normalized name; a missing
     * entry reads as 0.
     */
    private static final Map<String, Long> LAST_SEEN = new HashMap<>();
    private static final Map<String, String> SHARED_LOCATIONS = new HashMap<>();
    /**
     * Opt-in widgets: an id counts as enabled only while present, except ids routed elsewhere by
     * isUiWidgetEnabled.
     */
    private static final Set<String> UI_WIDGETS = new HashSet<>();
    /**
     * Opt-out list for widgets that start enabled (see isDefaultEnabledWidgetId); presence means
     * the user switched one off.
     */
    private static final Set<String> DISABLED_DEFAULT_WIDGETS = new HashSet<>();
    /**
     * Filled from the global file, not the per-player one, and clear() leaves it alone, so
     * switching players keeps these switches.
     */
    private static final Set<String> BUILTIN_RESOURCE_PACKS = new HashSet<>();
    /**
     * Values are UiPosition names kept as strings, so an unknown name in the file is only resolved
     * when read.
     */
    private static final Map<String, String> UI_POSITIONS = new HashMap<>();
    /**
     * A free placement that, when present, replaces the anchored UI_POSITIONS spot for the same
     * id.
     */
    private static final Map<String, HudLayout> HUD_LAYOUTS = new HashMap<>();
    /**
     * Palette index into HUD_COLOR_VALUES; HUD_CUSTOM_COLORS wins over it when both hold the id.
     */
    private static final Map<String, Integer> HUD_COLORS = new HashMap<>();
    private static final Map<String, Integer> HUD_CUSTOM_COLORS = new HashMap<>();
    /**
     * Inverted flag: a HUD is transparent unless its id is listed here.
     */
    private static final Set<String> OPAQUE_HUDS = new HashSet<>();
    private static final Map<String, Boolean> VISUAL_EFFECTS = new HashMap<>();
    private static final Set<String> ENABLED_COSMETICS = new HashSet<>();
    /**
     * Holds waypoints from every scope; waypoints() filters to the current one.
     */
    private static final List<Waypoint> WAYPOINTS = new ArrayList<>();
    private static boolean friendsOnlyEmotes;
    /**
     * Empty string means no AFK emote is chosen.
     */
    private static String afkEmote = "";
    private static String arrowTrailParticle = "";
    /**
     * 300 seconds; the same value is used wherever the stored duration is zero or negative.
     */
    private static int timerDurationSeconds = 5 * 60;
    /**
     * Absolute end time in epoch milliseconds; stopTimer() sets it to 0.
     */
    private static long timerEndMillis;
    /**
     * Kept as enum names so an unreadable value from the file falls back in the getter rather than
     * failing the load.
     */
    private static String menuTheme = MenuTheme.DARK.name();
    private static String menuFont = MenuFont.NORMAL.name();
    private static boolean visualsEnabled = true;
    private static String visualQuality = VisualQuality.MEDIUM.name();
    private static float particleScale = 1.0F;
    private static float arrowTrailScale = 1.0F;
    private static String locatorBarMode = "BOTH";
    private static float glintSpeed = 1.0F;
    private static int glintColor = 0xFFB04DFF;
    private static int blockOutlineColor = 0xFF55FFFF;
    private static boolean blockOutlineRainbow = true;
    private static float blockOutlineWidth = 2.0F;
    private static int xpBarColor = 0xFF55FF55;
    private static boolean xpBarRainbow;
    private static int keystrokesX = 12;
    private static int keystrokesY = 82;
    private static float keystrokesScale = 1.0F;
    /**
     * Together with loadedKey, decides whether load() may return early or must reread from disk.
     */
    private static boolean loaded;
    private static String loadedKey = "";
    /**
     * Set once per run; clear() never resets it, so the global file is read at most once.
     */
    private static boolean globalLoaded;

    /**
     * Private constructor: every member is static and the class is used only through its static
     * methods.
     */
    private EmoteSelectPreferences2() {
    }

    public static boolean isFavorite(EmoteType emote) {
        load();
        return FAVORITES.contains(emote.id());
    }

    public static void toggleFavorite(EmoteType emote) {
        load();
        // Set.remove returns false when the id was absent, so the same call either removes or
        // falls through to add.
        if (!FAVORITES.remove(emote.id())) {
            FAVORITES.add(emote.id());
        }
        save();
    }

    public static boolean isFriend(String name) {
        load();
        return FRIENDS.contains(normalize(name));
    }

    public static Set<String> friends() {
        load();
        // Returns a copy, so callers cannot change the stored set.
        return new HashSet<>(FRIENDS);
    }

    public static String friendsCsv() {
        load();
        // Names come out in HashSet iteration order, which is unspecified; an empty set gives an
        // empty string.
        return String.join(",", FRIENDS);
    }

    public static void addFriend(String name) {
        load();
        String normalized = normalize(name);
        // A null or blank name normalizes to "" and is ignored without saving.
        if (!normalized.isEmpty()) {
            FRIENDS.add(normalized);
            // putIfAbsent keeps an existing timestamp, so adding again does not reset when the
            // friend was last seen.
            LAST_SEEN.putIfAbsent(normalized, System.currentTimeMillis());
            save();
        }
    }

    public static void removeFriend(String name) {
        load();
        String normalized = normalize(name);
        // All three maps are cleaned and the file is saved even when the name was never a friend.
        FRIENDS.remove(normalized);
        LAST_SEEN.remove(normalized);
        SHARED_LOCATIONS.remove(normalized);
        save();
    }

    public static boolean friendsOnlyEmotes() {
        load();
        return friendsOnlyEmotes;
    }

    public static void toggleEmoteVisibility() {
        load();
        friendsOnlyEmotes = !friendsOnlyEmotes;
        save();
    }

    public static EmoteType afkEmote() {
        load();
        EmoteType emote = EmoteType.byId(afkEmote);
        // The stored id is kept as is; the result is null unless the emote exists, is infinite and
        // is not a cosmetic.
        return emote != null && emote.infinite() && !ClientEmoteState.isCosmetic(emote) ? emote : null;
    }

    public static boolean isAfkEmote(EmoteType emote) {
        load();
        return emote != null && emote.id().equals(afkEmote);
    }

    public static void setAfkEmote(EmoteType emote) {
        load();
        // Passing null stores "" and so clears the choice.
        afkEmote = emote == null ? "" : emote.id();
        save();
    }

    public static EmoteType arrowTrailParticle() {
        load();
        EmoteType emote = EmoteType.byId(arrowTrailParticle);
        // Returns null unless the stored id names an emote that ClientEmoteState counts as a
        // particle cosmetic.
        return emote != null && ClientEmoteState.isParticleCosmetic(emote) ? emote : null;
    }

    public static boolean isArrowTrailParticle(EmoteType emote) {
        load();
        return emote != null && emote.id().equals(arrowTrailParticle);
    }

    public static void setArrowTrailParticle(EmoteType emote) {
        load();
        arrowTrailParticle = emote == null ? "" : emote.id();
        save();
    }

    public static void setSharedLocation(String name, String location) {
        load();
        String normalized = normalize(name);
        if (!normalized.isEmpty()) {
            // The location string is stored exactly as given; only the name key is normalized.
            SHARED_LOCATIONS.put(normalized, location);
            save();
        }
    }

    public static String sharedLocation(String name) {
        load();
        // Returns "" when nothing was shared by that name.
        return SHARED_LOCATIONS.getOrDefault(normalize(name), "");
    }

    public static void markSeen(String name) {
        load();
        String normalized = normalize(name);
        // Names that are not friends are ignored, so strangers never gain a LAST_SEEN entry.
        if (FRIENDS.contains(normalized)) {
            long now = System.currentTimeMillis();
            long previous = LAST_SEEN.getOrDefault(normalized, 0L);
            // Writes at most once per minute per friend to limit disk writes; with previous 0 the
            // first call always saves, and a call 30,000 ms after the last save does nothing.
            if (now - previous > 60_000L) {
                LAST_SEEN.put(normalized, now);
                save();
            }
        }
    }

    public static long lastSeen(String name) {
        load();
        return LAST_SEEN.getOrDefault(normalize(name), 0L);
    }

    /**
     * Unlike addFriend and removeFriend, this toggle leaves LAST_SEEN and SHARED_LOCATIONS as they
     * are.
     */
    public static void toggleFriend(String name) {
        load();
        String normalized = normalize(name);
        if (normalized.isEmpty()) {
            return;
        }
        if (!FRIENDS.remove(normalized)) {
            FRIENDS.add(normalized);
        }
        save();
    }

    public static boolean isUiWidgetEnabled(String id) {
        // Built-in pack ids are answered from the global store before load(), so asking about them
        // never reloads the per-player file.
        if (isBuiltinResourcePackId(id)) {
            return isBuiltinResourcePackEnabled(id);
        }
        load();
        // Default-enabled widgets are on unless listed as disabled; every other id is on only when
        // listed in UI_WIDGETS.
        if (isDefaultEnabledWidgetId(id)) {
            return !DISABLED_DEFAULT_WIDGETS.contains(id);
        }
        return UI_WIDGETS.contains(id);
    }

    public static void toggleUiWidget(String id) {
        // Uses the same three-way routing as isUiWidgetEnabled so that a toggle and the matching
        // query always touch the same collection.
        if (isBuiltinResourcePackId(id)) {
            toggleBuiltinResourcePack(id);
            return;
        }
        load();
        if (isDefaultEnabledWidgetId(id)) {
            if (!DISABLED_DEFAULT_WIDGETS.remove(id)) {
                DISABLED_DEFAULT_WIDGETS.add(id);
            }
            save();
            return;
        }
        if (!UI_WIDGETS.remove(id)) {
            UI_WIDGETS.add(id);
        }
        save();
    }

    public static boolean isBuiltinResourcePackEnabled(String id) {
        loadGlobal();
        return BUILTIN_RESOURCE_PACKS.contains(id);
    }

    private static void toggleBuiltinResourcePack(String id) {
        loadGlobal();
        if (!BUILTIN_RESOURCE_PACKS.remove(id)) {
            BUILTIN_RESOURCE_PACKS.add(id);
        }
        saveGlobal();
    }

    public static UiPosition uiWidgetPosition(String id) {
        load();
        try {
            // A missing id and an unknown stored name both give LEFT_TOP.
            return UiPosition.valueOf(UI_POSITIONS.getOrDefault(id, UiPosition.LEFT_TOP.name()));
        } catch (IllegalArgumentException ignored) {
            return UiPosition.LEFT_TOP;
        }
    }

    public static void cycleUiWidgetPosition(String id) {
        load();
        // Reads through uiWidgetPosition so a bad stored name is first turned into LEFT_TOP and
        // then advanced.
        UI_POSITIONS.put(id, uiWidgetPosition(id).next().name());
        // Removing the free layout makes hudX/hudY fall back again, so the newly chosen anchored
        // position is what callers get.
        HUD_LAYOUTS.remove(id);
        save();
    }

    public static boolean hasHudLayout(String id) {
        load();
        return HUD_LAYOUTS.containsKey(id);
    }

    public static int hudX(String id, int fallback) {
        load();
        HudLayout layout = HUD_LAYOUTS.get(id);
        // Callers pass the position they would use without a layout; a stored negative coordinate
        // reads as 0.
        return layout == null ? fallback : Math.max(0, layout.x());
    }

    public static int hudY(String id, int fallback) {
        load();
        HudLayout layout = HUD_LAYOUTS.get(id);
        return layout == null ? fallback : Math.max(0, layout.y());
    }

    public static float hudScale(String id) {
        load();
        HudLayout layout = HUD_LAYOUTS.get(id);
        // Clamped to 0.6–2.4 on read as well, because layouts loaded from the file are not
        // checked; a stored 3.0 gives 2.4 and 0.1 gives 0.6.
        return layout == null ? 1.0F : Math.max(0.6F, Math.min(2.4F, layout.scale()));
    }

    public static void setHudLayout(String id, int x, int y, float scale) {
        load();
        // Negative coordinates are stored as 0 and the scale is clamped the same way as in
        // hudScale.
        HUD_LAYOUTS.put(id, new HudLayout(Math.max(0, x), Math.max(0, y), Math.max(0.6F, Math.min(2.4F, scale))));
        save();
    }

    public static void clearHudLayout(String id) {
        load();
        HUD_LAYOUTS.remove(id);
        save();
    }

    public static int hudColor(String id) {
        load();
        // A custom color wins; otherwise the palette index is wrapped with floorMod, so a stored
        // 17 picks entry 1 and -1 picks entry 15 of the 16.
        return HUD_CUSTOM_COLORS.getOrDefault(id, HUD_COLOR_VALUES[Math.floorMod(HUD_COLORS.getOrDefault(id, 0), HUD_COLOR_VALUES.length)]);
    }

    public static String hudColorName(String id) {
        load();
        // Built only from the palette index, so after setHudColor this still names the last
        // palette entry.
        return HUD_COLOR_NAMES[Math.floorMod(HUD_COLORS.getOrDefault(id, 0), HUD_COLOR_NAMES.length)];
    }

    public static void cycleHudColor(String id) {
        load();
        // Wraps around the palette: index 15 becomes 0. Removing the custom color makes the new
        // palette entry visible right away.
        HUD_COLORS.put(id, Math.floorMod(HUD_COLORS.getOrDefault(id, 0) + 1, HUD_COLOR_VALUES.length));
        HUD_CUSTOM_COLORS.remove(id);
        save();
    }

    public static void setHudColor(String id, int color) {
        load();
        // OR-ing sets the top byte to 0xFF, making the color fully opaque: 0x00123456 becomes
        // 0xFF123456.
        HUD_CUSTOM_COLORS.put(id, color | 0xFF000000);
        save();
    }

    public static boolean hudTransparent(String id) {
        load();
        // Negated because the set lists opaque HUDs; an id never toggled reads as transparent.
        return !OPAQUE_HUDS.contains(id);
    }

    public static void toggleHudTransparent(String id) {
        load();
        if (!OPAQUE_HUDS.remove(id)) {
            OPAQUE_HUDS.add(id);
        }
        save();
    }

    public static int keystrokesX() {
        load();
        return keystrokesX;
    }

    public static int keystrokesY() {
        load();
        return keystrokesY;
    }

    public static float keystrokesScale() {
        load();
        // Clamped on read too, since apply() only replaces zero or negative values and keeps
        // anything above 2.4 from the file.
        return Math.max(0.6F, Math.min(2.4F, keystrokesScale));
    }

    public static void setKeystrokesLayout(int x, int y, float scale) {
        load();
        // Same limits as the HUD layouts: coordinates at least 0 and scale 0.6–2.4.
        keystrokesX = Math.max(0, x);
        keystrokesY = Math.max(0, y);
        keystrokesScale = Math.max(0.6F, Math.min(2.4F, scale));
        save();
    }

    public static int timerDurationSeconds() {
        load();
        // Guards against a zero or negative field and returns 300 in that case.
        return timerDurationSeconds <= 0 ? 5 * 60 : timerDurationSeconds;
    }

    public static void cycleTimerDuration() {
        load();
        // Steps 60 → 180 → 300 → 600 → 900 → 60. Any other value, such as 120 from
        // setTimerDurationSeconds, falls to the default branch and becomes 60.
        timerDurationSeconds = switch (timerDurationSeconds()) {
            case 1 * 60 -> 3 * 60;
            case 3 * 60 -> 5 * 60;
            case 5 * 60 -> 10 * 60;
            case 10 * 60 -> 15 * 60;
            default -> 1 * 60;
        };
        save();
    }

    public static void setTimerDurationSeconds(int seconds) {
        load();
        // Keeps the duration between 1 and 86,399 seconds, one second short of a full day.
        timerDurationSeconds = Math.max(1, Math.min(24 * 60 * 60 - 1, seconds));
        save();
    }

    public static long timerEndMillis() {
        load();
        return timerEndMillis;
    }

    public static void startTimer() {
        load();
        // The 1_000L literal makes the product a long before it is added; with 300 seconds the end
        // lies 300,000 ms after now.
        timerEndMillis = System.currentTimeMillis() + timerDurationSeconds() * 1_000L;
        // Starting the timer also turns on the timer widget, and stopTimer turns it off, so the
        // widget follows the timer.
        UI_WIDGETS.add(UiWidget.TIMER.id());
        save();
    }

    public static void stopTimer() {
        load();
        timerEndMillis = 0L;
        UI_WIDGETS.remove(UiWidget.TIMER.id());
        save();
    }

    public static List<Waypoint> waypoints() {
        load();
        String scope = waypointScope();
        // Waypoints with a null or empty scope show in every world; the rest only show where
        // worldScope() matches. The returned list is a snapshot that cannot be modified.
        return Collections.unmodifiableList(WAYPOINTS.stream()
                .filter(waypoint -> scope.equals(waypoint.scope()) || waypoint.scope() == null || waypoint.scope().isEmpty())
                .toList());
    }

    public static void addWaypoint(String name, int color, String dimension, int x, int y, int z, boolean death) {
        load();
        // A null or blank name becomes "Waypoint", other names are trimmed, and a null dimension
        // becomes "".
        String cleanName = name == null || name.trim().isEmpty() ? "Waypoint" : name.trim();
        WAYPOINTS.add(new Waypoint(cleanName, color, dimension == null ? "" : dimension, x, y, z, death, waypointScope()));
        save();
    }

    public static void removeWaypoint(Waypoint waypoint) {
        load();
        // Record equality compares every component, so the first waypoint with equal values is
        // removed, and the file is saved only if one was found.
        if (WAYPOINTS.remove(waypoint)) {
            save();
        }
    }

    public static void removeNearbyDeathWaypoints(String dimension, double x, double y, double z) {
        load();
        // Only waypoints visible in the current scope are considered, so death markers from other
        // worlds at the same coordinates stay.
        List<Waypoint> visible = waypoints();
        // Removes death waypoints in the given dimension whose block center lies within 10 blocks;
        // the test compares squared distance with 100 to avoid a square root.
        boolean changed = WAYPOINTS.removeIf(waypoint -> waypoint.death() && visible.contains(waypoint)
                && waypoint.dimension().equals(dimension)
                && distanceSqr(waypoint, x, y, z) <= 10.0D * 10.0D);
        if (changed) {
            save();
        }
    }

    public static MenuTheme menuTheme() {
        load();
        try {
            // valueOf throws IllegalArgumentException for an unknown name, which is caught and
            // turned into DARK.
            return MenuTheme.valueOf(menuTheme);
        } catch (IllegalArgumentException ignored) {
            return MenuTheme.DARK;
        }
    }

    public static void cycleMenuTheme() {
        load();
        // Goes through menuTheme() so that an invalid stored name is first replaced by DARK before
        // advancing.
        menuTheme = menuTheme().next().name();
        save();
    }

    public static MenuFont menuFont() {
        load();
        try {
            // Unknown font names fall back to NORMAL in the same way as the theme.
            return MenuFont.valueOf(menuFont);
        } catch (IllegalArgumentException ignored) {
            return MenuFont.NORMAL;
        }
    }

    public static void cycleMenuFont() {
        load();
        menuFont = menuFont().next().name();
        save();
    }

    public static Set<EmoteType> enabledCosmetics() {
        load();
        Set<EmoteType> result = new HashSet<>();
        // The stored ids are left untouched; ids that no longer resolve, or no longer count as
        // cosmetics, are only left out of the result.
        for (String id : ENABLED_COSMETICS) {
            EmoteType emote = EmoteType.byId(id);
            if (emote != null && ClientEmoteState.isCosmetic(emote)) {
                result.add(emote);
            }
        }
        return result;
    }

    public static void setCosmeticEnabled(EmoteType emote, boolean enabled) {
        // Checked before load(), so a null or non-cosmetic emote returns without reading or
        // writing any file.
        if (emote == null || !ClientEmoteState.isCosmetic(emote)) {
            return;
        }
        load();
        if (enabled) {
            if (ClientEmoteState.isNametagStyleCosmetic(emote)) {
                ENABLED_COSMETICS.removeIf(id -> {
                    EmoteType current = EmoteType.byId(id);
                    return current != null && ClientEmoteState.isNametagStyleCosmetic(current);
                });
            }
            // Allows only one wing cosmetic by removing every other wing id; the chosen emote
            // itself is skipped here.
            if (ClientEmoteState.isWingCosmetic(emote)) {
                ENABLED_COSMETICS.removeIf(id -> {
                    EmoteType current = EmoteType.byId(id);
                    return current != null && current != emote && ClientEmoteState.isWingCosmetic(current);
                });
            }
            ENABLED_COSMETICS.add(emote.id());
        } else {
            ENABLED_COSMETICS.remove(emote.id());
        }
        save();
    }

    public static boolean visualsEnabled() {
        load();
        return visualsEnabled;
    }

    public static void toggleVisualsEnabled() {
        load();
        visualsEnabled = !visualsEnabled;
        save();
    }

    public static VisualQuality visualQuality() {
        load();
        try {
            return VisualQuality.valueOf(visualQuality);
        } catch (IllegalArgumentException ignored) {
            return VisualQuality.MEDIUM;
        }
    }

    public static void cycleVisualQuality() {
        load();
        visualQuality = visualQuality().next().name();
        save();
    }

    public static boolean isVisualEffectEnabled(VisualEffect effect) {
        load();
        // visualsEnabled works as a master switch; isVisualEffectSelected reports the user's
        // choice while ignoring it.
        return visualsEnabled && VISUAL_EFFECTS.getOrDefault(effect.id(), false);
    }

    public static boolean isVisualEffectSelected(VisualEffect effect) {
        load();
        return VISUAL_EFFECTS.getOrDefault(effect.id(), false);
    }

    public static void toggleVisualEffect(VisualEffect effect) {
        load();
        // Effects never toggled count as off, so the first toggle stores true.
        VISUAL_EFFECTS.put(effect.id(), !VISUAL_EFFECTS.getOrDefault(effect.id(), false));
        save();
    }

    public static float particleScale() {
        load();
        // Stored values are clamped to 0.5–3.0 again on read, because apply() only replaces zero
        // or negative values.
        return Math.max(0.5F, Math.min(3.0F, particleScale));
    }

    public static void setParticleScale(float scale) {
        load();
        particleScale = Math.max(0.5F, Math.min(3.0F, scale));
        save();
    }

    public static float arrowTrailScale() {
        load();
        return Math.max(0.5F, Math.min(3.0F, arrowTrailScale));
    }

    public static void setArrowTrailScale(float scale) {
        load();
        arrowTrailScale = Math.max(0.5F, Math.min(3.0F, scale));
        save();
    }

    public static LocatorBarMode locatorBarMode() {
        load();
        // An unknown stored name falls back to BOTH.
        try { return LocatorBarMode.valueOf(locatorBarMode); }
        catch (IllegalArgumentException ignored) { return LocatorBarMode.BOTH; }
    }

    public static void cycleLocatorBarMode() {
        load();
        locatorBarMode = locatorBarMode().next().name();
        save();
    }

    public static float glintSpeed() {
        load();
        // Glint speed is kept between 0.25 and 4.0 both on read and on write.
        return Math.max(0.25F, Math.min(4.0F, glintSpeed));
    }

    public static void setGlintSpeed(float speed) {
        load();
        glintSpeed = Math.max(0.25F, Math.min(4.0F, speed));
        save();
    }

    public static int glintColor() {
        load();
        return glintColor;
    }

    public static void setGlintColor(int color) {
        load();
        glintColor = color;
        save();
    }

    public static int blockOutlineColor() {
        load();
        return blockOutlineColor;
    }

    public static void setBlockOutlineColor(int color) {
        load();
        // Forces full opacity like setHudColor; with rainbow on, the color is still stored.
        blockOutlineColor = color | 0xFF000000;
        save();
    }

    public static boolean blockOutlineRainbow() {
        load();
        return blockOutlineRainbow;
    }

    public static void toggleBlockOutlineRainbow() {
        load();
        blockOutlineRainbow = !blockOutlineRainbow;
        save();
    }

    public static float blockOutlineWidth() {
        load();
        // apply() and setBlockOutlineWidth both clamp to 1–8, so the field holds a value in that
        // range.
        return blockOutlineWidth;
    }

    public static void setBlockOutlineWidth(float width) {
        load();
        blockOutlineWidth = Math.max(1.0F, Math.min(8.0F, width));
        save();
    }

    public static void resetBlockOutline() {
        load();
        // The reset values match the field initializers and clear().
        blockOutlineColor = 0xFF55FFFF;
        blockOutlineRainbow = true;
        blockOutlineWidth = 2.0F;
        save();
    }

    public static int xpBarColor() {
        load();
        return xpBarColor;
    }

    public static void setXpBarColor(int color) {
        load();
        xpBarColor = color | 0xFF000000;
        save();
    }

    public static boolean xpBarRainbow() {
        load();
        return xpBarRainbow;
    }

    public static void toggleXpBarRainbow() {
        load();
        xpBarRainbow = !xpBarRainbow;
        save();
    }

    public static void resetXpBar() {
        load();
        // Same values as the initializers of xpBarColor and xpBarRainbow.
        xpBarColor = 0xFF55FF55;
        xpBarRainbow = false;
        save();
    }

    private static void load() {
        // The key changes when a player joins or leaves, which forces a full reload from the other
        // file.
        String key = storageKey();
        if (loaded && loadedKey.equals(key)) {
            return;
        }
        // State is cleared before reading, so values from another player's file never carry over,
        // and a missing file leaves the defaults.
        clear();
        loaded = true;
        loadedKey = key;
        Path path = path();
        Path legacyPath = legacyPath();
        // Migration runs only when a player file is missing and the old config file exists. The
        // paths differ only while a player is present, because without one path() returns
        // legacyPath().
        if (!Files.isRegularFile(path) && Files.isRegularFile(legacyPath) && !path.equals(legacyPath)) {
            read(legacyPath);
            // apply() has already copied built-in pack ids into the global set, so they are
            // dropped here before the first per-player save.
            UI_WIDGETS.removeIf(EmoteSelectPreferences2::isBuiltinResourcePackId);
            save();
            return;
        }
        if (!Files.isRegularFile(path)) {
            return;
        }
        read(path);
        // The file is rewritten only when an old file still held built-in pack ids among its
        // widgets.
        if (UI_WIDGETS.removeIf(EmoteSelectPreferences2::isBuiltinResourcePackId)) {
            save();
        }
    }

    private static void read(Path path) {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which leaves the defaults from clear() in
            // place.
            Data data = GSON.fromJson(reader, Data.class);
            if (data != null) {
                apply(data);
            }
        } catch (Exception exception) {
            try {
                // On any read or parse failure, the bad file is copied next to itself with ".bak"
                // appended, e.g. x.json becomes x.json.bak, replacing an older backup. The next
                // save then overwrites the original.
                Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * When Gson builds Data with its no-argument constructor, keys missing from the file keep the
     * initial values of Data. Keys written as null become null, which is why each reference is
     * checked.
     */
    private static void apply(Data data) {
        if (data.favorites != null) {
            FAVORITES.addAll(Arrays.asList(data.favorites));
        }
        if (data.friends != null) {
            for (String friend : data.friends) {
                // Names are normalized again so that files with mixed-case or padded names still
                // match isFriend.
                FRIENDS.add(normalize(friend));
            }
        }
        if (data.lastSeen != null) {
            for (Map.Entry<String, Long> entry : data.lastSeen.entrySet()) {
                LAST_SEEN.put(normalize(entry.getKey()), entry.getValue());
            }
        }
        if (data.sharedLocations != null) {
            for (Map.Entry<String, String> entry : data.sharedLocations.entrySet()) {
                SHARED_LOCATIONS.put(normalize(entry.getKey()), entry.getValue());
            }
        }
        friendsOnlyEmotes = data.friendsOnlyEmotes;
        afkEmote = data.afkEmote == null ? "" : data.afkEmote;
        arrowTrailParticle = data.arrowTrailParticle == null ? "" : data.arrowTrailParticle;
        // Zero or negative durations, and negative end times, are replaced so the timer getters
        // never see them.
        timerDurationSeconds = data.timerDurationSeconds <= 0 ? 5 * 60 : data.timerDurationSeconds;
        timerEndMillis = Math.max(0L, data.timerEndMillis);
        menuTheme = data.menuTheme == null ? MenuTheme.DARK.name() : data.menuTheme;
        menuFont = data.menuFont == null ? MenuFont.NORMAL.name() : data.menuFont;
        keystrokesX = Math.max(0, data.keystrokesX);
        keystrokesY = Math.max(0, data.keystrokesY);
        // A scale of zero or less becomes 1.0; larger values are only clamped later, in
        // keystrokesScale().
        keystrokesScale = data.keystrokesScale <= 0.0F ? 1.0F : data.keystrokesScale;
        if (data.uiWidgets != null) {
            UI_WIDGETS.addAll(Arrays.asList(data.uiWidgets));
            // Older files listed built-in pack ids among the widgets; they are copied into the
            // global set here, and load() removes them from UI_WIDGETS.
            migrateBuiltinResourcePacks(data.uiWidgets);
        }
        if (data.disabledDefaultWidgets != null) {
            DISABLED_DEFAULT_WIDGETS.addAll(Arrays.asList(data.disabledDefaultWidgets));
        }
        if (data.uiPositions != null) {
            UI_POSITIONS.putAll(data.uiPositions);
        }
        if (data.hudLayouts != null) {
            HUD_LAYOUTS.putAll(data.hudLayouts);
        }
        if (data.hudColors != null) {
            HUD_COLORS.putAll(data.hudColors);
        }
        if (data.hudCustomColors != null) {
            HUD_CUSTOM_COLORS.putAll(data.hudCustomColors);
        }
        if (data.opaqueHuds != null) {
            OPAQUE_HUDS.addAll(Arrays.asList(data.opaqueHuds));
        }
        if (data.visualEffects != null) {
            VISUAL_EFFECTS.putAll(data.visualEffects);
        }
        // Unlike the fields with null checks, these booleans are taken straight from the file, so
        // a missing key gives the Data default.
        visualsEnabled = data.visualsEnabled;
        visualQuality = data.visualQuality == null ? VisualQuality.MEDIUM.name() : data.visualQuality;
        particleScale = data.particleScale <= 0.0F ? 1.0F : data.particleScale;
        arrowTrailScale = data.arrowTrailScale <= 0.0F ? 1.0F : data.arrowTrailScale;
        locatorBarMode = data.locatorBarMode == null ? "BOTH" : data.locatorBarMode;
        glintSpeed = data.glintSpeed <= 0.0F ? 1.0F : data.glintSpeed;
        // A stored 0 is treated as unset and replaced by the default, so a color of exactly 0
        // cannot survive a reload.
        glintColor = data.glintColor == 0 ? 0xFFB04DFF : data.glintColor;
        blockOutlineColor = data.blockOutlineColor == 0 ? 0xFF55FFFF : data.blockOutlineColor;
        blockOutlineRainbow = data.blockOutlineRainbow;
        // Zero or less gives the default of 2.0; anything else is kept inside 1–8.
        blockOutlineWidth = data.blockOutlineWidth <= 0.0F ? 2.0F : Math.max(1.0F, Math.min(8.0F, data.blockOutlineWidth));
        xpBarColor = data.xpBarColor == 0 ? 0xFF55FF55 : data.xpBarColor;
        xpBarRainbow = data.xpBarRainbow;
        if (data.enabledCosmetics != null) {
            ENABLED_COSMETICS.addAll(Arrays.asList(data.enabledCosmetics));
        }
        if (data.waypoints != null) {
            WAYPOINTS.addAll(Arrays.asList(data.waypoints));
        }
    }

    /**
     * Resets every per-player value to the same defaults as the field initializers.
     * BUILTIN_RESOURCE_PACKS and the load flags are left alone.
     */
    private static void clear() {
        FAVORITES.clear();
        FRIENDS.clear();
        LAST_SEEN.clear();
        SHARED_LOCATIONS.clear();
        UI_WIDGETS.clear();
        DISABLED_DEFAULT_WIDGETS.clear();
        UI_POSITIONS.clear();
        HUD_LAYOUTS.clear();
        HUD_COLORS.clear();
        HUD_CUSTOM_COLORS.clear();
        OPAQUE_HUDS.clear();
        VISUAL_EFFECTS.clear();
        ENABLED_COSMETICS.clear();
        WAYPOINTS.clear();
        friendsOnlyEmotes = false;
        afkEmote = "";
        arrowTrailParticle = "";
        timerDurationSeconds = 5 * 60;
        timerEndMillis = 0L;
        menuTheme = MenuTheme.DARK.name();
        menuFont = MenuFont.NORMAL.name();
        visualsEnabled = true;
        visualQuality = VisualQuality.MEDIUM.name();
        particleScale = 1.0F;
        arrowTrailScale = 1.0F;
        locatorBarMode = "BOTH";
        glintSpeed = 1.0F;
        glintColor = 0xFFB04DFF;
        blockOutlineColor = 0xFF55FFFF;
        blockOutlineRainbow = true;
        blockOutlineWidth = 2.0F;
        xpBarColor = 0xFF55FF55;
        xpBarRainbow = false;
        keystrokesX = 12;
        keystrokesY = 82;
        keystrokesScale = 1.0F;
    }

    /**
     * Writes the full state to the file for the current player, replacing its content. An
     * IOException is swallowed, so the in-memory change stays in effect even when writing fails.
     */
    private static void save() {
        Path path = path();
        try {
            // Creates the .emoteselect/players folder, or the config folder, the first time a file
            // is written there.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                Data data = new Data();
                data.favorites = FAVORITES.toArray(String[]::new);
                data.friends = FRIENDS.toArray(String[]::new);
                // Maps are copied into fresh HashMaps, which Gson then serializes.
                data.lastSeen = new HashMap<>(LAST_SEEN);
                data.sharedLocations = new HashMap<>(SHARED_LOCATIONS);
                data.friendsOnlyEmotes = friendsOnlyEmotes;
                data.afkEmote = afkEmote;
                data.arrowTrailParticle = arrowTrailParticle;
                data.timerDurationSeconds = timerDurationSeconds;
                data.timerEndMillis = timerEndMillis;
                data.menuTheme = menuTheme;
                data.menuFont = menuFont;
                data.keystrokesX = keystrokesX;
                data.keystrokesY = keystrokesY;
                data.keystrokesScale = keystrokesScale;
                data.uiWidgets = UI_WIDGETS.toArray(String[]::new);
                data.disabledDefaultWidgets = DISABLED_DEFAULT_WIDGETS.toArray(String[]::new);
                data.uiPositions = new HashMap<>(UI_POSITIONS);
                data.hudLayouts = new HashMap<>(HUD_LAYOUTS);
                data.hudColors = new HashMap<>(HUD_COLORS);
                data.hudCustomColors = new HashMap<>(HUD_CUSTOM_COLORS);
                data.opaqueHuds = OPAQUE_HUDS.toArray(String[]::new);
                data.visualsEnabled = visualsEnabled;
                data.visualQuality = visualQuality;
                data.particleScale = particleScale;
                data.arrowTrailScale = arrowTrailScale;
                data.locatorBarMode = locatorBarMode;
                data.glintSpeed = glintSpeed;
                data.glintColor = glintColor;
                data.blockOutlineColor = blockOutlineColor;
                data.blockOutlineRainbow = blockOutlineRainbow;
                data.blockOutlineWidth = blockOutlineWidth;
                data.xpBarColor = xpBarColor;
                data.xpBarRainbow = xpBarRainbow;
                data.visualEffects = new HashMap<>(VISUAL_EFFECTS);
                data.enabledCosmetics = ENABLED_COSMETICS.toArray(String[]::new);
                data.waypoints = WAYPOINTS.toArray(Waypoint[]::new);
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static void loadGlobal() {
        if (globalLoaded) {
            return;
        }
        // The flag is set before any reading, so migrateBuiltinResourcePacks, which calls
        // loadGlobal, returns early instead of reading again.
        globalLoaded = true;
        Path path = globalPath();
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                GlobalData data = GSON.fromJson(reader, GlobalData.class);
                if (data != null && data.builtinResourcePacks != null) {
                    BUILTIN_RESOURCE_PACKS.addAll(Arrays.asList(data.builtinResourcePacks));
                }
            } catch (Exception ignored) {
            }
        }
        // With no global file yet, pack switches are recovered from uiWidgets in the old config
        // file; migrateBuiltinResourcePacks then writes the global file if it found any.
        if (!Files.isRegularFile(path) && Files.isRegularFile(legacyPath())) {
            try (Reader reader = Files.newBufferedReader(legacyPath(), StandardCharsets.UTF_8)) {
                Data data = GSON.fromJson(reader, Data.class);
                if (data != null && data.uiWidgets != null) {
                    migrateBuiltinResourcePacks(data.uiWidgets);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private static void saveGlobal() {
        Path path = globalPath();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GlobalData data = new GlobalData();
                // The set is the only content of the global file.
                data.builtinResourcePacks = BUILTIN_RESOURCE_PACKS.toArray(String[]::new);
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static void migrateBuiltinResourcePacks(String[] ids) {
        boolean changed = false;
        // Makes sure the global set holds what is on disk before adding to it, so saveGlobal does
        // not overwrite existing entries.
        loadGlobal();
        for (String id : ids) {
            // Set.add returns false for ids already present, so the global file is rewritten only
            // when something is new.
            if (isBuiltinResourcePackId(id) && BUILTIN_RESOURCE_PACKS.add(id)) {
                changed = true;
            }
        }
        if (changed) {
            saveGlobal();
        }
    }

    private static Path path() {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            // With a player, settings go to <user.home>/.emoteselect/players/<uuid>.json, outside
            // the game directory; before a player exists they go to the old config file.
            return Path.of(System.getProperty("user.home"), ".emoteselect", "players", client.player.getUUID().toString() + ".json");
        }
        return legacyPath();
    }

    private static String storageKey() {
        Minecraft client = Minecraft.getInstance();
        // Follows the same rule as path(), so a changed key in load() always means a different
        // file.
        return client.player == null ? "legacy" : client.player.getUUID().toString();
    }

    private static Path legacyPath() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("emoteselect-client.json");
    }

    private static Path globalPath() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config")
                .resolve("emoteselect-global.json");
    }

    private static boolean isBuiltinResourcePackId(String id) {
        // These two widget ids are stored in the global file rather than per player.
        return UiWidget.VISUAL_TOOL_DURABILITY.id().equals(id) || UiWidget.RECOVERED_RESOURCEPACK.id().equals(id);
    }

    private static boolean isDefaultEnabledWidgetId(String id) {
        // Only the chat heads widget starts enabled and is tracked through
        // DISABLED_DEFAULT_WIDGETS.
        return UiWidget.CHAT_HEADS.id().equals(id);
    }

    public static String worldScope() {
        Minecraft client = Minecraft.getInstance();
        // Multiplayer scopes use the lower-cased server address, so addresses that differ only in
        // case share waypoints.
        if (client.getCurrentServer() != null && client.getCurrentServer().ip != null) {
            return "server:" + client.getCurrentServer().ip.toLowerCase(Locale.ROOT);
        }
        if (client.getSingleplayerServer() != null) {
            // In singleplayer, the name of the parent folder of the save's root path is used; with
            // no server and no integrated server the scope is "unknown".
            return "world:" + client.getSingleplayerServer().getWorldPath(LevelResource.ROOT).getParent().getFileName();
        }
        return "unknown";
    }

    private static String waypointScope() {
        return worldScope();
    }

    private static String normalize(String name) {
        // A null name becomes "", and "  PlayerOne " becomes "playerone"; Locale.ROOT keeps
        // lowercasing the same in every system locale.
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    private static double distanceSqr(Waypoint waypoint, double x, double y, double z) {
        // Measures from the block center: a waypoint at (0, 64, 0) against (0.5, 64.5, 10.5) gives
        // dz = -10 and a squared distance of 100, which is still inside the 10-block radius.
        double dx = waypoint.x() + 0.5D - x;
        double dy = waypoint.y() + 0.5D - y;
        double dz = waypoint.z() + 0.5D - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Stored directly in the JSON file; scope is the worldScope() in effect when the waypoint was
     * added, and may be null or empty in older files.
     */
    public record Waypoint(String name, int color, String dimension, int x, int y, int z, boolean death, String scope) {
    }

    public enum LocatorBarMode {
        PLAYERS("Nur Spieler"), WAYPOINTS("Nur Waypoints"), BOTH("Beides");
        private final String label;
        LocatorBarMode(String label) { this.label = label; }
        public String label() { return label; }
        /**
         * Wraps by ordinal, so BOTH advances to PLAYERS.
         */
        public LocatorBarMode next() { return values()[(ordinal() + 1) % values().length]; }
    }

    /**
     * Read from JSON without checks; the getters clamp coordinates and scale.
     */
    public record HudLayout(int x, int y, float scale) {
    }

    /**
     * Mirror of the saved JSON layout; each field matches a static field and starts with the same
     * default.
     */
    private static final class Data {
        private String[] favorites = new String[0];
        private String[] friends = new String[0];
        private Map<String, Long> lastSeen = new HashMap<>();
        private Map<String, String> sharedLocations = new HashMap<>();
        private String[] uiWidgets = new String[0];
        private String[] disabledDefaultWidgets = new String[0];
        private Map<String, String> uiPositions = new HashMap<>();
        private Map<String, HudLayout> hudLayouts = new HashMap<>();
        private Map<String, Integer> hudColors = new HashMap<>();
        private Map<String, Integer> hudCustomColors = new HashMap<>();
        private String[] opaqueHuds = new String[0];
        private Map<String, Boolean> visualEffects = new HashMap<>();
        private String[] enabledCosmetics = new String[0];
        private Waypoint[] waypoints = new Waypoint[0];
        private boolean friendsOnlyEmotes;
        private String afkEmote = "";
        private String arrowTrailParticle = "";
        private int timerDurationSeconds = 5 * 60;
        private long timerEndMillis;
        private String menuTheme = MenuTheme.DARK.name();
        private String menuFont = MenuFont.NORMAL.name();
        private boolean visualsEnabled = true;
        private String visualQuality = VisualQuality.MEDIUM.name();
        private float particleScale = 1.0F;
        private float arrowTrailScale = 1.0F;
        private String locatorBarMode = "BOTH";
        private float glintSpeed = 1.0F;
        private int glintColor = 0xFFB04DFF;
        private int blockOutlineColor = 0xFF55FFFF;
        private boolean blockOutlineRainbow = true;
        private float blockOutlineWidth = 2.0F;
        private int xpBarColor = 0xFF55FF55;
        private boolean xpBarRainbow;
        private int keystrokesX = 12;
        private int keystrokesY = 82;
        private float keystrokesScale = 1.0F;
    }

    /**
     * Layout of the global file, shared by all players on this game directory.
     */
    private static final class GlobalData {
        private String[] builtinResourcePacks = new String[0];
    }

    /**
     * Display names that pair by index with HUD_COLOR_VALUES; both arrays have 16 entries, and
     * hudColorName wraps with the names array length.
     */
    private static final String[] HUD_COLOR_NAMES = {
            "Weiss", "Schwarz", "Dunkelblau", "Dunkelgruen", "Dunkelaqua", "Dunkelrot", "Dunkellila", "Gold",
            "Grau", "Dunkelgrau", "Blau", "Gruen", "Aqua", "Rot", "Lila", "Gelb"
    };

    /**
     * Every entry has a top byte of 0xFF, so palette colors are fully opaque.
     */
    private static final int[] HUD_COLOR_VALUES = {
            0xFFFFFFFF, 0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00,
            0xFFAAAAAA, 0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55
    };
}
