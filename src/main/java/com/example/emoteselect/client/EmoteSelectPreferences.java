/*
 * Keeps the client-side settings of the emote mod in static sets, maps and fields and stores them
 * as pretty-printed JSON through Gson. Every public getter and setter first calls load(), which
 * compares a storage key (the local player's UUID, or "legacy" while there is no player) with the
 * last key loaded; when the key differs, it clears all state and reads the matching file. Every
 * setter then calls save(), which rewrites the whole file from memory. Built-in resource pack
 * toggles live apart in one global file, handled by loadGlobal() and saveGlobal(), and are not
 * reset when the player changes.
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

public final class EmoteSelectPreferences {
    /**
     * One pretty-printing Gson instance serves every read and write, both per-player and global.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Emote ids as returned by EmoteType.id(), stored raw and not normalized.
     */
    private static final Set<String> FAVORITES = new HashSet<>();
    /**
     * Friend names, always stored through normalize(), so lookups ignore case and surrounding
     * spaces.
     */
    private static final Set<String> FRIENDS = new HashSet<>();
    /**
     * Epoch milliseconds of the last sighting per normalized friend name; 0 from lastSeen() means
     * never recorded.
     */
    private static final Map<String, Long> LAST_SEEN = new HashMap<>();
    /**
     * Free-form location text per normalized friend name; removeFriend drops the entry together
     * with the friendship.
     */
    private static final Map<String, String> SHARED_LOCATIONS = new HashMap<>();
    /**
     * Ids of opt-in widgets that are switched on; default-on widgets and built-in pack ids are
     * tracked in other sets instead.
     */
    private static final Set<String> UI_WIDGETS = new HashSet<>();
    /**
     * Ids of default-on widgets that the user has switched off; absence here means enabled.
     */
    private static final Set<String> DISABLED_DEFAULT_WIDGETS = new HashSet<>();
    /**
     * Global, not per-player: clear() leaves this set alone, and only loadGlobal() and toggles
     * fill it.
     */
    private static final Set<String> BUILTIN_RESOURCE_PACKS = new HashSet<>();
    /**
     * UiPosition constant names per widget id, kept as strings so an unknown name falls back to
     * LEFT_TOP instead of failing to load.
     */
    private static final Map<String, String> UI_POSITIONS = new HashMap<>();
    private static final Map<String, HudLayout> HUD_LAYOUTS = new HashMap<>();
    /**
     * Palette index per HUD id into HUD_COLOR_VALUES and HUD_COLOR_NAMES; reduced with floorMod on
     * every read.
     */
    private static final Map<String, Integer> HUD_COLORS = new HashMap<>();
    /**
     * Explicit colours per HUD id that take precedence over the palette index in hudColor().
     */
    private static final Map<String, Integer> HUD_CUSTOM_COLORS = new HashMap<>();
    /**
     * HUDs are transparent unless their id is listed here, so the set records the exceptions.
     */
    private static final Set<String> OPAQUE_HUDS = new HashSet<>();
    private static final Map<String, Boolean> VISUAL_EFFECTS = new HashMap<>();
    private static final Set<String> ENABLED_COSMETICS = new HashSet<>();
    /**
     * Holds waypoints of every world scope; waypoints() filters by the current scope on each call.
     */
    private static final List<Waypoint> WAYPOINTS = new ArrayList<>();
    private static boolean friendsOnlyEmotes;
    /**
     * Empty string means no AFK emote; getters resolve it through EmoteType.byId, which may yield
     * null.
     */
    private static String afkEmote = "";
    private static String arrowTrailParticle = "";
    /**
     * Seconds; non-positive values are replaced by 300 both on load and in the getter.
     */
    private static int timerDurationSeconds = 300;
    /**
     * Absolute end time in epoch milliseconds; stopTimer and clear() set it to 0.
     */
    private static long timerEndMillis;
    /**
     * Enum choices are held as names and parsed on each read, with a fixed default when the name
     * no longer matches a constant.
     */
    private static String menuTheme = MenuTheme.DARK.name();
    private static String menuFont = MenuFont.NORMAL.name();
    private static boolean visualsEnabled = true;
    private static String visualQuality = VisualQuality.MEDIUM.name();
    private static float particleScale = 1.0F;
    private static float arrowTrailScale = 1.0F;
    private static String locatorBarMode = "BOTH";
    private static float glintSpeed = 1.0F;
    /**
     * Packed int colours; the outline and XP bar setters force the top byte to 0xFF, while
     * setGlintColor stores the value as given.
     */
    private static int glintColor = 0xFFB04DFF;
    private static int blockOutlineColor = 0xFF55FFFF;
    private static boolean blockOutlineRainbow = true;
    private static float blockOutlineWidth = 2.0F;
    private static int xpBarColor = 0xFF55FF55;
    private static boolean xpBarRainbow = false;
    private static String turtlePetShoulder = "LEFT";

    private static int keystrokesX = 12;
    private static int keystrokesY = 82;
    private static float keystrokesScale = 1.0F;
    /**
     * Together with loadedKey, tells load() whether memory already holds the state for the current
     * storage key.
     */
    private static boolean loaded;
    private static String loadedKey = "";
    /**
     * Set once on the first loadGlobal() call, after which the global file is never read again.
     */
    private static boolean globalLoaded;

    private EmoteSelectPreferences() {
    }

    public static boolean isFavorite(final EmoteType emote) {
        load();
        return FAVORITES.contains(emote.id());
    }

    /**
     * Set.remove returns false when the id was absent, so one call both removes a present id and
     * adds a missing one.
     */
    public static void toggleFavorite(final EmoteType emote) {
        load();
        if (!FAVORITES.remove(emote.id())) {
            FAVORITES.add(emote.id());
        }
        save();
    }

    public static boolean isFriend(final String name) {
        load();
        return FRIENDS.contains(normalize(name));
    }

    public static Set<String> friends() {
        load();
        return new HashSet<>(FRIENDS);
    }

    public static String friendsCsv() {
        load();
        return String.join(",", FRIENDS);
    }

    /**
     * Blank or null names normalize to "" and are ignored; for a new friend the current time is
     * recorded only if no last-seen time exists yet.
     */
    public static void addFriend(final String name) {
        load();
        final String normalized = normalize(name);
        if (!normalized.isEmpty()) {
            FRIENDS.add(normalized);
            LAST_SEEN.putIfAbsent(normalized, System.currentTimeMillis());
            save();
        }
    }

    public static void removeFriend(final String name) {
        load();
        final String normalized = normalize(name);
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

    /**
     * Returns null unless the stored id resolves to an emote that is infinite and not a cosmetic,
     * so a stale or unsuitable stored id reads as no AFK emote without being erased.
     */
    public static EmoteType afkEmote() {
        load();
        final EmoteType emote = EmoteType.byId(afkEmote);
        return emote != null && emote.infinite() && !ClientEmoteState.isCosmetic(emote) ? emote : null;
    }

    public static boolean isAfkEmote(final EmoteType emote) {
        load();
        return emote != null && emote.id().equals(afkEmote);
    }

    public static void setAfkEmote(final EmoteType emote) {
        load();
        afkEmote = emote == null ? "" : emote.id();
        save();
    }

    /**
     * Resolves the stored id and accepts it only when ClientEmoteState treats it as a particle
     * cosmetic; otherwise returns null.
     */
    public static EmoteType arrowTrailParticle() {
        load();
        final EmoteType emote = EmoteType.byId(arrowTrailParticle);
        return emote != null && ClientEmoteState.isParticleCosmetic(emote) ? emote : null;
    }

    public static boolean isArrowTrailParticle(final EmoteType emote) {
        load();
        return emote != null && emote.id().equals(arrowTrailParticle);
    }

    public static void setArrowTrailParticle(final EmoteType emote) {
        load();
        arrowTrailParticle = emote == null ? "" : emote.id();
        save();
    }

    /**
     * Names that normalize to "" are ignored, so no entry is ever stored under an empty key.
     */
    public static void setSharedLocation(final String name, final String location) {
        load();
        final String normalized = normalize(name);
        if (!normalized.isEmpty()) {
            SHARED_LOCATIONS.put(normalized, location);
            save();
        }
    }

    public static String sharedLocation(final String name) {
        load();
        return SHARED_LOCATIONS.getOrDefault(normalize(name), "");
    }

    /**
     * Only friends are tracked, and writes are throttled: a new time is stored and saved only when
     * more than 60000 ms have passed, e.g. a previous time of 1,000,000 and now 1,050,000 gives
     * 50,000 and leaves the file untouched.
     */
    public static void markSeen(final String name) {
        load();
        final String normalized = normalize(name);
        if (FRIENDS.contains(normalized)) {
            final long now = System.currentTimeMillis();
            final long previous = LAST_SEEN.getOrDefault(normalized, 0L);
            if (now - previous > 60000) {
                LAST_SEEN.put(normalized, now);
                save();
            }
        }
    }

    public static long lastSeen(final String name) {
        load();
        return LAST_SEEN.getOrDefault(normalize(name), 0L);
    }

    /**
     * Unlike removeFriend, toggling off keeps the last-seen time and shared location of the name.
     */
    public static void toggleFriend(final String name) {
        load();
        final String normalized = normalize(name);
        if (normalized.isEmpty()) {
            return;
        }
        if (!FRIENDS.remove(normalized)) {
            FRIENDS.add(normalized);
        }
        save();
    }

    /**
     * Widget ids fall into three groups checked in order: built-in resource packs answer from the
     * global set before any per-player load, default-on widgets are on unless listed as disabled,
     * and all others are on only when listed in UI_WIDGETS.
     */
    public static boolean isUiWidgetEnabled(final String id) {
        if (isBuiltinResourcePackId(id)) {
            return isBuiltinResourcePackEnabled(id);
        }
        load();
        if (isDefaultEnabledWidgetId(id)) {
            return !DISABLED_DEFAULT_WIDGETS.contains(id);
        }
        return UI_WIDGETS.contains(id);
    }

    /**
     * Routes the toggle to the same store that isUiWidgetEnabled reads for that id, so reads and
     * toggles always agree on which set holds the flag.
     */
    public static void toggleUiWidget(final String id) {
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

    public static boolean isBuiltinResourcePackEnabled(final String id) {
        loadGlobal();
        return BUILTIN_RESOURCE_PACKS.contains(id);
    }

    /**
     * Saves only the global file; the per-player file is not touched.
     */
    private static void toggleBuiltinResourcePack(final String id) {
        loadGlobal();
        if (!BUILTIN_RESOURCE_PACKS.remove(id)) {
            BUILTIN_RESOURCE_PACKS.add(id);
        }
        saveGlobal();
    }

    /**
     * Missing ids default to LEFT_TOP, and the catch also maps a stored name that is no longer a
     * UiPosition constant to LEFT_TOP.
     */
    public static UiPosition uiWidgetPosition(final String id) {
        load();
        try {
            return UiPosition.valueOf(UI_POSITIONS.getOrDefault(id, UiPosition.LEFT_TOP.name()));
        } catch (final IllegalArgumentException ignored) {
            return UiPosition.LEFT_TOP;
        }
    }

    /**
     * Choosing a new anchor discards any free HUD layout for the id, so hasHudLayout turns false
     * and callers fall back to the anchor position.
     */
    public static void cycleUiWidgetPosition(final String id) {
        load();
        UI_POSITIONS.put(id, uiWidgetPosition(id).next().name());
        HUD_LAYOUTS.remove(id);
        save();
    }

    public static boolean hasHudLayout(final String id) {
        load();
        return HUD_LAYOUTS.containsKey(id);
    }

    public static int hudX(final String id, final int fallback) {
        load();
        final HudLayout layout = HUD_LAYOUTS.get(id);
        // Negative stored coordinates are read as 0; with no layout the caller's fallback is
        // returned unchanged.
        return layout == null ? fallback : Math.max(0, layout.x());
    }

    public static int hudY(final String id, final int fallback) {
        load();
        final HudLayout layout = HUD_LAYOUTS.get(id);
        return layout == null ? fallback : Math.max(0, layout.y());
    }

    public static float hudScale(final String id) {
        load();
        final HudLayout layout = HUD_LAYOUTS.get(id);
        // Scale is clamped into 0.6 to 2.4 on read as well as on write, e.g. a stored 3.0 reads as
        // 2.4.
        return layout == null ? 1.0F : Math.max(0.6F, Math.min(2.4F, layout.scale()));
    }

    public static void setHudLayout(final String id, final int x, final int y, final float scale) {
        load();
        // Coordinates below 0 become 0 and scale is clamped to 0.6–2.4 before storing, so the map
        // holds only values the getters would return unchanged.
        HUD_LAYOUTS.put(id, new HudLayout(Math.max(0, x), Math.max(0, y), Math.max(0.6F, Math.min(2.4F, scale))));
        save();
    }

    public static void clearHudLayout(final String id) {
        load();
        HUD_LAYOUTS.remove(id);
        save();
    }

    public static int hudColor(final String id) {
        load();
        // A custom colour wins; otherwise the palette index is reduced with floorMod, so a stored
        // 17 selects entry 1 and a stored -1 selects entry 15.
        return HUD_CUSTOM_COLORS.getOrDefault(id, HUD_COLOR_VALUES[Math.floorMod(HUD_COLORS.getOrDefault(id, 0), HUD_COLOR_VALUES.length)]);
    }

    public static String hudColorName(final String id) {
        load();
        // Reports the palette name even when a custom colour is set, because the name is looked up
        // from HUD_COLORS only.
        return HUD_COLOR_NAMES[Math.floorMod(HUD_COLORS.getOrDefault(id, 0), HUD_COLOR_NAMES.length)];
    }

    public static void cycleHudColor(final String id) {
        load();
        // Advances the palette index with wrap-around and removes any custom colour so the new
        // palette entry becomes visible.
        HUD_COLORS.put(id, Math.floorMod(HUD_COLORS.getOrDefault(id, 0) + 1, HUD_COLOR_VALUES.length));
        HUD_CUSTOM_COLORS.remove(id);
        save();
    }

    public static void setHudColor(final String id, final int color) {
        load();
        // The top byte is forced to 0xFF, e.g. 0x123456 is stored as 0xFF123456.
        HUD_CUSTOM_COLORS.put(id, color | 0xFF000000);
        save();
    }

    public static boolean hudTransparent(final String id) {
        load();
        return !OPAQUE_HUDS.contains(id);
    }

    public static void toggleHudTransparent(final String id) {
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
        // Clamped into 0.6–2.4 on read as well, matching the HUD layout scale range.
        return Math.max(0.6F, Math.min(2.4F, keystrokesScale));
    }

    public static void setKeystrokesLayout(final int x, final int y, final float scale) {
        load();
        keystrokesX = Math.max(0, x);
        keystrokesY = Math.max(0, y);
        keystrokesScale = Math.max(0.6F, Math.min(2.4F, scale));
        save();
    }

    public static int timerDurationSeconds() {
        load();
        return timerDurationSeconds <= 0 ? 300 : timerDurationSeconds;
    }

    public static void cycleTimerDuration() {
        load();
        // Steps through 60, 180, 300, 600 and 900 seconds and wraps to 60; any other duration,
        // such as a custom 45, also jumps to 60.
        timerDurationSeconds = switch (timerDurationSeconds()) {
            case 60 -> 180;
            case 180 -> 300;
            case 300 -> 600;
            case 600 -> 900;
            default -> 60;
        };
        save();
    }

    public static void setTimerDurationSeconds(final int seconds) {
        load();
        // Clamped to 1 through 86399 seconds, one second short of a full day.
        timerDurationSeconds = Math.max(1, Math.min(24 * 60 * 60 - 1, seconds));
        save();
    }

    public static long timerEndMillis() {
        load();
        return timerEndMillis;
    }

    public static void startTimer() {
        load();
        // Computes the end from the current time and the guarded duration, e.g. 300 seconds gives
        // now plus 300000 ms, and switches the timer widget on in the same save.
        timerEndMillis = System.currentTimeMillis() + timerDurationSeconds() * 1000L;
        UI_WIDGETS.add(UiWidget.TIMER.id());
        save();
    }

    public static void stopTimer() {
        load();
        timerEndMillis = 0L;
        // Stopping also hides the timer widget, mirroring startTimer.
        UI_WIDGETS.remove(UiWidget.TIMER.id());
        save();
    }

    public static List<Waypoint> waypoints() {
        load();
        // Waypoints whose scope equals the current world scope, or whose scope is null or empty,
        // are returned; the result is an unmodifiable list built at call time.
        final String scope = waypointScope();
        return Collections.unmodifiableList(WAYPOINTS.stream()
                .filter(waypoint -> scope.equals(waypoint.scope()) || waypoint.scope() == null || waypoint.scope().isEmpty())
                .toList());
    }

    public static void addWaypoint(final String name, final int color, final String dimension, final int x, final int y, final int z, final boolean death) {
        load();
        // Null, empty or blank names become "Waypoint", other names are trimmed, and the new
        // waypoint is stamped with the current world scope.
        final String cleanName = name == null || name.trim().isEmpty() ? "Waypoint" : name.trim();
        WAYPOINTS.add(new Waypoint(cleanName, color, dimension == null ? "" : dimension, x, y, z, death, waypointScope()));
        save();
    }

    public static void removeWaypoint(final Waypoint waypoint) {
        load();
        // Records compare by all components, so this removes the first stored waypoint equal to
        // the argument and saves only when one was found.
        if (WAYPOINTS.remove(waypoint)) {
            save();
        }
    }

    public static void removeNearbyDeathWaypoints(final String dimension, final double x, final double y, final double z) {
        load();
        // Limits removal to waypoints visible in the current scope, so death markers stored for
        // other worlds are left alone.
        final List<Waypoint> visible = waypoints();
        // Removes death waypoints in the same dimension whose block centre lies within 10 blocks;
        // 100.0 is the squared radius compared with distanceSqr.
        final boolean changed = WAYPOINTS.removeIf(waypoint -> waypoint.death() && visible.contains(waypoint)
                && waypoint.dimension().equals(dimension)
                && distanceSqr(waypoint, x, y, z) <= 100.0D);
        if (changed) {
            save();
        }
    }

    /**
     * Falls back to DARK when the stored name is not a MenuTheme constant; the cycle methods below
     * start from this parsed value, so a bad name is replaced on the next cycle.
     */
    public static MenuTheme menuTheme() {
        load();
        try {
            return MenuTheme.valueOf(menuTheme);
        } catch (final IllegalArgumentException ignored) {
            return MenuTheme.DARK;
        }
    }

    public static void cycleMenuTheme() {
        load();
        menuTheme = menuTheme().next().name();
        save();
    }

    public static MenuFont menuFont() {
        load();
        try {
            return MenuFont.valueOf(menuFont);
        } catch (final IllegalArgumentException ignored) {
            return MenuFont.NORMAL;
        }
    }

    public static void cycleMenuFont() {
        load();
        menuFont = menuFont().next().name();
        save();
    }

    /**
     * Ids that no longer resolve, or no longer count as cosmetics, are left out of the result but
     * stay stored.
     */
    public static Set<EmoteType> enabledCosmetics() {
        load();
        final Set<EmoteType> result = new HashSet<>();
        for (final String id : ENABLED_COSMETICS) {
            final EmoteType emote = EmoteType.byId(id);
            if (emote != null && ClientEmoteState.isCosmetic(emote)) {
                result.add(emote);
            }
        }
        return result;
    }

    /**
     * Non-cosmetic or null emotes are ignored before any loading or saving.
     */
    public static void setCosmeticEnabled(final EmoteType emote, final boolean enabled) {
        if (emote == null || !ClientEmoteState.isCosmetic(emote)) {
            return;
        }
        load();
        if (enabled) {
            // Enabling a nametag-style cosmetic first removes every nametag-style entry, including
            // this one, which the add below restores, so it ends up the only one of its kind.
            if (ClientEmoteState.isNametagStyleCosmetic(emote)) {
                ENABLED_COSMETICS.removeIf(id -> {
                    final EmoteType current = EmoteType.byId(id);
                    return current != null && ClientEmoteState.isNametagStyleCosmetic(current);
                });
            }
            // Wing cosmetics are handled the same way but skip the emote itself, so enabling one
            // leaves it as the only enabled wing cosmetic.
            if (ClientEmoteState.isWingCosmetic(emote)) {
                ENABLED_COSMETICS.removeIf(id -> {
                    final EmoteType current = EmoteType.byId(id);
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
        } catch (final IllegalArgumentException ignored) {
            return VisualQuality.MEDIUM;
        }
    }

    public static void cycleVisualQuality() {
        load();
        visualQuality = visualQuality().next().name();
        save();
    }

    public static boolean isVisualEffectEnabled(final VisualEffect effect) {
        load();
        // An effect counts as enabled only when both its own flag and the master switch are on;
        // isVisualEffectSelected ignores the master switch.
        return visualsEnabled && VISUAL_EFFECTS.getOrDefault(effect.id(), false);
    }

    public static boolean isVisualEffectSelected(final VisualEffect effect) {
        load();
        return VISUAL_EFFECTS.getOrDefault(effect.id(), false);
    }

    public static void toggleVisualEffect(final VisualEffect effect) {
        load();
        VISUAL_EFFECTS.put(effect.id(), !VISUAL_EFFECTS.getOrDefault(effect.id(), false));
        save();
    }

    public static float particleScale() {
        load();
        // Both particle scales are clamped into 0.5–3.0 on read and on write.
        return Math.max(0.5F, Math.min(3.0F, particleScale));
    }

    public static void setParticleScale(final float scale) {
        load();
        particleScale = Math.max(0.5F, Math.min(3.0F, scale));
        save();
    }

    public static float arrowTrailScale() {
        load();
        return Math.max(0.5F, Math.min(3.0F, arrowTrailScale));
    }

    public static void setArrowTrailScale(final float scale) {
        load();
        arrowTrailScale = Math.max(0.5F, Math.min(3.0F, scale));
        save();
    }

    public static LocatorBarMode locatorBarMode() {
        load();
        try {
            return LocatorBarMode.valueOf(locatorBarMode);
        } catch (final IllegalArgumentException ignored) {
            return LocatorBarMode.BOTH;
        }
    }

    public static void cycleLocatorBarMode() {
        load();
        locatorBarMode = locatorBarMode().next().name();
        save();
    }

    public static float glintSpeed() {
        load();
        // Clamped into 0.25–4.0 on read and on write.
        return Math.max(0.25F, Math.min(4.0F, glintSpeed));
    }

    public static void setGlintSpeed(final float speed) {
        load();
        glintSpeed = Math.max(0.25F, Math.min(4.0F, speed));
        save();
    }

    public static int glintColor() {
        load();
        return glintColor;
    }

    public static void setGlintColor(final int color) {
        load();
        glintColor = color;
        save();
    }

    public static int blockOutlineColor() {
        load();
        return blockOutlineColor;
    }

    public static void setBlockOutlineColor(final int color) {
        load();
        // The top byte is forced to 0xFF before storing.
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
        return blockOutlineWidth;
    }

    public static void setBlockOutlineWidth(final float width) {
        load();
        // Clamped into 1.0–8.0 on write; apply() clamps loaded widths into the same range.
        blockOutlineWidth = Math.max(1.0F, Math.min(8.0F, width));
        save();
    }

    /**
     * Restores the same three outline defaults that clear() uses.
     */
    public static void resetBlockOutline() {
        load();
        blockOutlineColor = 0xFF55FFFF;
        blockOutlineRainbow = true;
        blockOutlineWidth = 2.0F;
        save();
    }

    public static int xpBarColor() {
        load();
        return xpBarColor;
    }

    public static void setXpBarColor(final int color) {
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
        xpBarColor = 0xFF55FF55;
        xpBarRainbow = false;
        save();
    }

    /**
     * Reloads only when the storage key changed since the last load, e.g. when a player UUID
     * becomes available after the "legacy" state was loaded, and clears memory first so nothing
     * from the previous key leaks into the new one.
     */
    private static void load() {
        final String key = storageKey();
        if (loaded && loadedKey.equals(key)) {
            return;
        }
        clear();
        loaded = true;
        loadedKey = key;
        final Path path = path();
        final Path legacyPath = legacyPath();
        // No per-player file yet: take over the old shared config and write it to the per-player path.
        if (!Files.isRegularFile(path) && Files.isRegularFile(legacyPath) && !path.equals(legacyPath)) {
            read(legacyPath);
            // Built-in pack ids are kept only in the global store, so they are stripped from the
            // per-player widget list before it is saved.
            UI_WIDGETS.removeIf(EmoteSelectPreferences::isBuiltinResourcePackId);
            save();
            return;
        }
        // Without a file, the defaults left by clear() stay in effect and nothing is written until
        // a setter runs.
        if (!Files.isRegularFile(path)) {
            return;
        }
        read(path);
        // Saves only when stray built-in pack ids were found, so a normal load does not rewrite
        // the file.
        if (UI_WIDGETS.removeIf(EmoteSelectPreferences::isBuiltinResourcePackId)) {
            save();
        }
    }

    /**
     * Any failure, including malformed JSON, copies the file to a sibling with ".bak" appended,
     * replacing an older backup; when parsing fails, memory keeps the cleared defaults and the
     * next save overwrites the original.
     */
    private static void read(final Path path) {
        try (final Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            final Data data = GSON.fromJson(reader, Data.class);
            if (data != null) {
                apply(data);
            }
        } catch (final Exception exception) {
            try {
                Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException ignored) {
            }
        }
    }

    /**
     * Fills the state already emptied by clear(); collections are added to, while scalar fields
     * are replaced, with fallbacks for values a file may lack or hold as zero or null.
     */
    private static void apply(final Data data) {
        if (data.favorites != null) {
            FAVORITES.addAll(Arrays.asList(data.favorites));
        }
        if (data.friends != null) {
            for (final String friend : data.friends) {
                // Names from the file are normalized again so hand-edited entries match the
                // lookups in isFriend and markSeen.
                FRIENDS.add(normalize(friend));
            }
        }
        if (data.lastSeen != null) {
            for (final Map.Entry<String, Long> entry : data.lastSeen.entrySet()) {
                LAST_SEEN.put(normalize(entry.getKey()), entry.getValue());
            }
        }
        if (data.sharedLocations != null) {
            for (final Map.Entry<String, String> entry : data.sharedLocations.entrySet()) {
                SHARED_LOCATIONS.put(normalize(entry.getKey()), entry.getValue());
            }
        }

        friendsOnlyEmotes = data.friendsOnlyEmotes;
        afkEmote = data.afkEmote == null ? "" : data.afkEmote;
        arrowTrailParticle = data.arrowTrailParticle == null ? "" : data.arrowTrailParticle;
        // Zero or negative durations, scales and colours read from the file are replaced by the
        // same defaults that clear() sets.
        timerDurationSeconds = data.timerDurationSeconds <= 0 ? 300 : data.timerDurationSeconds;
        timerEndMillis = Math.max(0L, data.timerEndMillis);
        menuTheme = data.menuTheme == null ? MenuTheme.DARK.name() : data.menuTheme;
        menuFont = data.menuFont == null ? MenuFont.NORMAL.name() : data.menuFont;
        keystrokesX = Math.max(0, data.keystrokesX);
        keystrokesY = Math.max(0, data.keystrokesY);
        keystrokesScale = data.keystrokesScale <= 0.0F ? 1.0F : data.keystrokesScale;
        if (data.uiWidgets != null) {
            UI_WIDGETS.addAll(Arrays.asList(data.uiWidgets));
            // Built-in pack ids found among the widgets are copied into the global store; load()
            // removes them from UI_WIDGETS afterwards.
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
        visualsEnabled = data.visualsEnabled;
        visualQuality = data.visualQuality == null ? VisualQuality.MEDIUM.name() : data.visualQuality;
        particleScale = data.particleScale <= 0.0F ? 1.0F : data.particleScale;
        arrowTrailScale = data.arrowTrailScale <= 0.0F ? 1.0F : data.arrowTrailScale;
        locatorBarMode = data.locatorBarMode == null ? "BOTH" : data.locatorBarMode;
        glintSpeed = data.glintSpeed <= 0.0F ? 1.0F : data.glintSpeed;
        glintColor = data.glintColor == 0 ? 0xFFB04DFF : data.glintColor;
        blockOutlineColor = data.blockOutlineColor == 0 ? 0xFF55FFFF : data.blockOutlineColor;
        blockOutlineRainbow = data.blockOutlineRainbow;
        blockOutlineWidth = data.blockOutlineWidth <= 0.0F ? 2.0F : Math.max(1.0F, Math.min(8.0F, data.blockOutlineWidth));
        xpBarColor = data.xpBarColor == 0 ? 0xFF55FF55 : data.xpBarColor;
        xpBarRainbow = data.xpBarRainbow;
        // Any value other than exactly "RIGHT" is read as "LEFT".
        turtlePetShoulder = "RIGHT".equals(data.turtlePetShoulder) ? "RIGHT" : "LEFT";
        if (data.enabledCosmetics != null) {
            ENABLED_COSMETICS.addAll(Arrays.asList(data.enabledCosmetics));
        }
        if (data.waypoints != null) {
            WAYPOINTS.addAll(Arrays.asList(data.waypoints));
        }
    }

    /**
     * Resets only per-player state; BUILTIN_RESOURCE_PACKS and the global loaded flag are not
     * touched.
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
        timerDurationSeconds = 300;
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
        turtlePetShoulder = "LEFT";
        keystrokesX = 12;
        keystrokesY = 82;
        keystrokesScale = 1.0F;
    }

    /**
     * Writes a full snapshot of memory to whichever path path() returns at the time of the call,
     * creating the parent directories first; I/O errors are swallowed, so a failed write leaves
     * memory changed but the file as before.
     */
    private static void save() {
        final Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (final Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                final Data data = new Data();
                data.favorites = FAVORITES.toArray(String[]::new);
                data.friends = FRIENDS.toArray(String[]::new);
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
                data.turtlePetShoulder = turtlePetShoulder;
                data.visualEffects = new HashMap<>(VISUAL_EFFECTS);
                data.enabledCosmetics = ENABLED_COSMETICS.toArray(String[]::new);
                // Collections are copied into arrays and new maps so the serialized Data does not
                // share structures with the live state.
                data.waypoints = WAYPOINTS.toArray(Waypoint[]::new);
                GSON.toJson(data, writer);
            }
        } catch (final IOException ignored) {
        }
    }

    /**
     * Reads the global file once per run; if that file does not exist yet but the legacy file
     * does, built-in pack ids are taken from the legacy widget list instead.
     */
    private static void loadGlobal() {
        if (globalLoaded) {
            return;
        }
        globalLoaded = true;
        final Path path = globalPath();
        if (Files.isRegularFile(path)) {
            try (final Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                final GlobalData data = GSON.fromJson(reader, GlobalData.class);
                if (data != null && data.builtinResourcePacks != null) {
                    BUILTIN_RESOURCE_PACKS.addAll(Arrays.asList(data.builtinResourcePacks));
                }
            } catch (final Exception ignored) {
            }
        }
        // migrateBuiltinResourcePacks calls loadGlobal again, which returns at once because the
        // flag is already set, and then saves when any id was added, creating the global file.
        if (!Files.isRegularFile(path) && Files.isRegularFile(legacyPath())) {
            try (final Reader reader = Files.newBufferedReader(legacyPath(), StandardCharsets.UTF_8)) {
                final Data data = GSON.fromJson(reader, Data.class);
                if (data != null && data.uiWidgets != null) {
                    migrateBuiltinResourcePacks(data.uiWidgets);
                }
            } catch (final Exception ignored) {
            }
        }
    }

    private static void saveGlobal() {
        final Path path = globalPath();
        try {
            Files.createDirectories(path.getParent());
            try (final Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                final GlobalData data = new GlobalData();
                data.builtinResourcePacks = BUILTIN_RESOURCE_PACKS.toArray(String[]::new);
                GSON.toJson(data, writer);
            }
        } catch (final IOException ignored) {
        }
    }

    /**
     * Adds each built-in pack id from the list to the global set and writes the global file only
     * when at least one id was new.
     */
    private static void migrateBuiltinResourcePacks(final String[] ids) {
        boolean changed = false;
        loadGlobal();
        for (final String id : ids) {
            if (isBuiltinResourcePackId(id) && BUILTIN_RESOURCE_PACKS.add(id)) {
                changed = true;
            }
        }
        if (changed) {
            saveGlobal();
        }
    }

    /**
     * Per-player files live under the user home directory and are named by the player's UUID; with
     * no player the legacy config path is used, the same case in which storageKey() returns
     * "legacy".
     */
    private static Path path() {
        final Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            return Path.of(System.getProperty("user.home"), ".emoteselect", "players", client.player.getUUID().toString() + ".json");
        }
        return legacyPath();
    }

    /**
     * Must pick the same case as path(), since load() relies on a key change to know that path()
     * now points elsewhere.
     */
    private static String storageKey() {
        final Minecraft client = Minecraft.getInstance();
        return client.player == null ? "legacy" : client.player.getUUID().toString();
    }

    private static Path legacyPath() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("emoteselect-client.json");
    }

    private static Path globalPath() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("emoteselect-global.json");
    }

    /**
     * Three widget ids are handled as built-in resource packs rather than ordinary widgets.
     */
    private static boolean isBuiltinResourcePackId(final String id) {
        return UiWidget.VISUAL_TOOL_DURABILITY.id().equals(id)
                || UiWidget.RECOVERED_RESOURCEPACK.id().equals(id)
                || UiWidget.KUPFERTOOL_OXIDIERUNG.id().equals(id);
    }

    /**
     * Only the chat heads widget is on by default and therefore tracked through
     * DISABLED_DEFAULT_WIDGETS.
     */
    private static boolean isDefaultEnabledWidgetId(final String id) {
        return UiWidget.CHAT_HEADS.id().equals(id);
    }

    /**
     * Multiplayer scopes are "server:" plus the lower-cased server address; singleplayer scopes
     * are "world:" plus the name of the directory that contains the path returned for
     * LevelResource.ROOT; otherwise "unknown".
     */
    public static String worldScope() {
        final Minecraft client = Minecraft.getInstance();
        if (client.getCurrentServer() != null && client.getCurrentServer().ip != null) {
            return "server:" + client.getCurrentServer().ip.toLowerCase(Locale.ROOT);
        }
        if (client.getSingleplayerServer() != null) {
            return "world:" + client.getSingleplayerServer().getWorldPath(LevelResource.ROOT).getParent().getFileName();
        }
        return "unknown";
    }

    private static String waypointScope() {
        return worldScope();
    }

    /**
     * Null becomes "", and other names are trimmed and lower-cased with the root locale, e.g. "
     * Alex " becomes "alex".
     */
    private static String normalize(final String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Measures from the centre of the waypoint block: a waypoint at (10, 64, 10) is taken as
     * (10.5, 64.5, 10.5), so a point at (13.5, 64.5, 14.5) gives 9 + 0 + 16 = 25.
     */
    private static double distanceSqr(final Waypoint waypoint, final double x, final double y, final double z) {
        final double dx = waypoint.x() + 0.5D - x;
        final double dy = waypoint.y() + 0.5D - y;
        final double dz = waypoint.z() + 0.5D - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Stored as JSON inside the per-player file; scope holds the worldScope() value at creation
     * time.
     */
    public record Waypoint(String name, int color, String dimension, int x, int y, int z, boolean death, String scope) {
    }

    public enum LocatorBarMode {
        PLAYERS("Nur Spieler"),
        WAYPOINTS("Nur Waypoints"),
        BOTH("Beides");

        private final String label;

        LocatorBarMode(final String label) {
            this.label = label;
        }

        public String label() {
            return this.label;
        }

        /**
         * Wraps to the first constant after the last, e.g. BOTH (ordinal 2) gives (2 + 1) % 3 = 0,
         * which is PLAYERS.
         */
        public LocatorBarMode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public static boolean isTurtlePetRightShoulder() {
        load();
        return "RIGHT".equals(turtlePetShoulder);
    }

    /**
     * Stored as the string "RIGHT" or "LEFT", the only two values apply() accepts from a file.
     */
    public static void setTurtlePetRightShoulder(final boolean right) {
        load();
        turtlePetShoulder = right ? "RIGHT" : "LEFT";
        save();
    }

    /**
     * Saved per HUD id; setHudLayout clamps the values before they are stored.
     */
    public record HudLayout(int x, int y, float scale) {
    }

    /**
     * Parallel to HUD_COLOR_VALUES: both hold 16 entries, and the same palette index selects a
     * name here and a colour there.
     */
    private static final String[] HUD_COLOR_NAMES = {
            "Weiss", "Schwarz", "Dunkelblau", "Dunkelgruen", "Dunkelaqua", "Dunkelrot", "Dunkellila", "Gold",
            "Grau", "Dunkelgrau", "Blau", "Gruen", "Aqua", "Rot", "Lila", "Gelb"
    };
    /**
     * Must keep the same length as HUD_COLOR_NAMES, because cycleHudColor wraps by this length
     * while hudColorName reduces by the other.
     */
    private static final int[] HUD_COLOR_VALUES = {
            0xFFFFFFFF, 0xFF000000, 0xFF0000AA, 0xFF00AA00, 0xFF00AAAA, 0xFFAA0000, 0xFFAA00AA, 0xFFFFAA00,
            0xFFAAAAAA, 0xFF555555, 0xFF5555FF, 0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFF55FF, 0xFFFFFF55
    };

    /**
     * JSON shape of a per-player file. Its initial values mirror the defaults set in clear(), and
     * apply() still replaces null or zero values read from the file.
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
        private int timerDurationSeconds = 300;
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
        private boolean xpBarRainbow = false;
        private String turtlePetShoulder = "LEFT";
        private int keystrokesX = 12;
        private int keystrokesY = 82;
        private float keystrokesScale = 1.0F;
    }

    /**
     * JSON shape of the global file, which holds only the enabled built-in resource pack ids.
     */
    private static final class GlobalData {
        private String[] builtinResourcePacks = new String[0];
    }
}
