/*
 * Draws a client HUD overlay each frame: a grid of active potion effects, stacked text boxes for
 * the enabled info widgets, and a panel for the block or living entity under the crosshair, then
 * calls other renderers. register adds render to the HUD registry, and render does nothing while a
 * screen is open or no player or level exists. Each widget's enabled flag, corner, scale, colour,
 * transparency and optional x/y come from EmoteSelectPreferences. A per-corner slot counter stacks
 * boxes that share a corner so they do not overlap. Growth timers for baby mobs live in a static
 * map keyed by entity id, so they persist across frames.
 */
package com.example.emoteselect.client;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

final class UiOverlayRenderer2 {
    /**
     * Key under which the overlay is registered as a HUD element.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("emoteselect", "ui_overlay");
    /**
     * 24-hour wall-clock pattern, e.g. 14:05:09.
     */
    private static final DateTimeFormatter REAL_TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Client entity id to the baby age last read and the game tick it was first seen; an entry is
     * replaced whenever a different age is read for that id.
     */
    private static final Map<Integer, GrowthTimer> GROWTH_TIMERS = new HashMap<>();

    private UiOverlayRenderer2() {
    }

    public static void register() {
        // The delta tracker is ignored; addLast places this element after those already
        // registered.
        HudElementRegistry.addLast(ID, (graphics, deltaTracker) -> render(graphics));
    }

    private static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        // Leaving early while any screen is open keeps the overlay to plain gameplay, and the null
        // checks protect line(), which dereferences player and level.
        if (client.player == null || client.level == null || client.gui.screen() != null) {
            return;
        }

        // Counts the text-line slots used in each corner so far; a missing key means slot 0.
        Map<UiPosition, Integer> offsets = new EnumMap<>(UiPosition.class);
        for (UiPosition position : UiPosition.values()) {
            // The enabled check does not depend on position, so a disabled potions widget ends the
            // whole loop at once.
            if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.POTIONS.id())) break;
            // Only the configured corner draws tiles; that corner then reserves two line slots, so
            // text widgets there start at index 2.
            if (EmoteSelectPreferences.uiWidgetPosition(UiWidget.POTIONS.id()) != position) continue;
            renderPotionTiles(graphics, client, position, offsets.getOrDefault(position, 0));
            offsets.put(position, offsets.getOrDefault(position, 0) + 2);
        }
        // Enum declaration order sets the stacking order inside a corner, e.g. FPS and then PING
        // in the same corner get indices 0 and 1.
        for (UiWidget widget : UiWidget.values()) {
            // Special widgets have their own renderers or no text line at all.
            if (isSpecialWidget(widget)) continue;
            if (!EmoteSelectPreferences.isUiWidgetEnabled(widget.id())) continue;
            UiPosition position = EmoteSelectPreferences.uiWidgetPosition(widget.id());
            int index = offsets.getOrDefault(position, 0);
            renderTextWidget(graphics, client, widget, position, index, line(client, widget));
            offsets.put(position, index + 1);
        }
        // Call order sets draw order: each later renderer paints over the earlier ones.
        ArmorHudRenderer.render(graphics, client);
        renderBlockInfo(graphics, client);
        KeystrokesRenderer.render(graphics, client);
        ModTimerRenderer.render(graphics, client);
        ChatPopup.render(graphics, client);
    }

    /**
     * Builds the same text lines as render, grouped by corner in enum order, without drawing them.
     */
    private static Map<UiPosition, List<String>> groupedLines(Minecraft client) {
        Map<UiPosition, List<String>> groups = new EnumMap<>(UiPosition.class);
        for (UiWidget widget : UiWidget.values()) {
            if (isSpecialWidget(widget)) continue;
            if (!EmoteSelectPreferences.isUiWidgetEnabled(widget.id())) continue;
            groups.computeIfAbsent(EmoteSelectPreferences.uiWidgetPosition(widget.id()), ignored -> new ArrayList<>())
                    .add(line(client, widget));
        }
        return groups;
    }

    /**
     * The switch expression must cover every UiWidget constant, so a new constant fails to compile
     * until it gets a case here; widgets drawn by other means map to an empty string.
     */
    static String line(Minecraft client, UiWidget widget) {
        return switch (widget) {
            case FPS -> ClientTranslations.get("hud.fps", client.getFps());
            case PING -> ClientTranslations.get("hud.ping", ping(client));
            case CPS -> ClientTranslations.get("hud.cps", CpsCounter.cps());
            case COORDS -> ClientTranslations.get("hud.coords", client.player.getBlockX(), client.player.getBlockY(), client.player.getBlockZ());
            case SPEED -> ClientTranslations.get("hud.speed", speed(client));
            case DIRECTION -> ClientTranslations.get("hud.direction", client.player.getDirection().getName());
            case BIOME -> ClientTranslations.get("hud.biome", biome(client));
            case WEATHER -> ClientTranslations.get("hud.weather", weather(client));
            case ARMOR -> ClientTranslations.get("hud.armor", armorDurability(client));
            case TOOL -> ClientTranslations.get("hud.tool", durability(client.player.getMainHandItem()));
            case TOTEMS -> ClientTranslations.get("hud.totems", totems(client));
            case DEATHS -> ClientTranslations.get("hud.deaths", client.player.getStats().getValue(Stats.CUSTOM.get(Stats.DEATHS)));
            case KILLS -> ClientTranslations.get("hud.kills", client.player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS)));
            // Day time drives the clock face, while the total game time below drives the world
            // play time.
            case GAME_TIME -> ClientTranslations.get("hud.game_time", gameTime(client.level.getLevelData().getDayTime()));
            case WORLD_PLAY_TIME -> ClientTranslations.get("hud.world_play_time", playTime(client.level.getLevelData().getGameTime()));
            case REAL_TIME -> ClientTranslations.get("hud.real_time", LocalTime.now().format(REAL_TIME));
            case TPS -> ClientTranslations.get("hud.tps", "n/a");
            // The stat is kept in centimetres; dividing by 100 and rounding gives blocks, e.g.
            // 12345 cm shows 123.
            case DISTANCE -> ClientTranslations.get("hud.distance", Math.round(client.player.getStats().getValue(Stats.CUSTOM.get(Stats.WALK_ONE_CM)) / 100.0));
            case AFK_TIMER -> ClientTranslations.get("hud.afk", EmoteSelectClient.afkCountdownText(client));
            case BLOCK_INFO -> ClientTranslations.get("widget.block_info");
            case TIMER, POTIONS, BLOCK_OUTLINE, DAMAGE_NUMBERS, KEYSTROKES, CHAT_HEADS, VISUAL_TOOL_DURABILITY, RECOVERED_RESOURCEPACK, KUPFERTOOL_OXIDIERUNG, PLAYER_HEAD_LOCATORBAR, LOCATOR_BAR, CUSTOM_GLINT, STATISTICS, XP_BAR -> "";
        };
    }

    /**
     * ARMOR is listed here, so the text-stacking pass skips it even though line() still formats
     * it.
     */
    private static boolean isSpecialWidget(UiWidget widget) {
        return widget == UiWidget.POTIONS || widget == UiWidget.TIMER || widget == UiWidget.DAMAGE_NUMBERS
                || widget == UiWidget.KEYSTROKES || widget == UiWidget.CHAT_HEADS || widget == UiWidget.VISUAL_TOOL_DURABILITY
                || widget == UiWidget.RECOVERED_RESOURCEPACK || widget == UiWidget.PLAYER_HEAD_LOCATORBAR
                || widget == UiWidget.LOCATOR_BAR || widget == UiWidget.CUSTOM_GLINT || widget == UiWidget.STATISTICS
                || widget == UiWidget.BLOCK_INFO || widget == UiWidget.BLOCK_OUTLINE || widget == UiWidget.XP_BAR || widget == UiWidget.ARMOR;
    }

    /**
     * Either the targeted living entity or the targeted block gets a panel, and nothing is drawn
     * when the crosshair hits neither.
     */
    private static void renderBlockInfo(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_INFO.id()) || client.level == null) {
            return;
        }
        // A living entity takes precedence; any other entity hit fails the block check below and
        // draws nothing.
        if (client.hitResult instanceof net.minecraft.world.phys.EntityHitResult entityHit && entityHit.getEntity() instanceof net.minecraft.world.entity.LivingEntity entity) {
            renderMobInfo(graphics, client, entity);
            return;
        }
        if (!(client.hitResult instanceof BlockHitResult blockHit)) {
            return;
        }
        var state = client.level.getBlockState(blockHit.getBlockPos());
        if (state.isAir()) {
            return;
        }
        Block block = state.getBlock();
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        // Shows the display name of the mod whose id equals the block's namespace, or the bare
        // namespace when no such mod is loaded.
        String source = FabricLoader.getInstance().getModContainer(id.getNamespace())
                .map(container -> container.getMetadata().getName())
                .orElse(id.getNamespace());
        String title = block.getName().getString();
        float scale = EmoteSelectPreferences.hudScale(UiWidget.BLOCK_INFO.id());
        // Text starts at x=25, so adding 34 leaves a right margin; with a 108 minimum, a title 90
        // px wide gives 124, which at scale 1.5 becomes 186.
        int rawWidth = Math.max(108, client.font.width(title) + 34);
        int boxWidth = Math.round(rawWidth * scale);
        int boxHeight = Math.round(28f * scale);
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(UiWidget.BLOCK_INFO.id());
        // Right corners hug the right edge with a 6 px margin and bottom corners the bottom edge;
        // these are only fallbacks handed to hudX and hudY.
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiWidth() - boxWidth - 6
                : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - boxHeight - 6
                : 6;
        int x = EmoteSelectPreferences.hudX(UiWidget.BLOCK_INFO.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.BLOCK_INFO.id(), fallbackY);
        // The shadow, offset by 2,3, is drawn first so the panel covers all of it except its
        // lower-right edge.
        graphics.fill(x + 2, y + 3, x + boxWidth + 2, y + boxHeight + 3, 0x77000000);
        graphics.fill(x, y, x + boxWidth, y + boxHeight, EmoteSelectPreferences.hudTransparent(UiWidget.BLOCK_INFO.id()) ? 0x99070a12 : 0xe9070a12);
        graphics.outline(x, y, boxWidth, boxHeight, EmoteSelectPreferences.hudColor(UiWidget.BLOCK_INFO.id()));
        // Translating before scaling makes the box-local coordinates below scale about the panel's
        // top-left corner; the push must be matched by the pop.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.item(block.asItem().getDefaultInstance(), 5, 6);
        graphics.text(client.font, title, 25, 5, 0xffffffff);
        graphics.text(client.font, source, 25, 16, 0xff9aa8c7);
        graphics.pose().popMatrix();
    }

    private static void renderMobInfo(GuiGraphicsExtractor graphics, Minecraft client, net.minecraft.world.entity.LivingEntity entity) {
        String title = entity.getDisplayName().getString();
        // Rounds to one decimal, e.g. 17.46 becomes 174.6, then 175, then 17.5.
        String health = ClientTranslations.get("block_info.health", Math.round(entity.getHealth() * 10f) / 10f, Math.round(entity.getMaxHealth() * 10f) / 10f);
        // -1 means either not a baby or a baby whose remaining time is unknown.
        long remainingGrowthTicks = entity instanceof AgeableMob ageable && ageable.isBaby()
                ? growthTicks(client, ageable)
                : -1L;
        // A known time, "unknown" for a baby with no usable age, or null for adults and
        // non-ageable mobs, which also shrinks the panel from 39 to 28 px high.
        String growth = remainingGrowthTicks >= 0L
                ? ClientTranslations.get("block_info.grows_in", formatGrowthTime(remainingGrowthTicks))
                : entity instanceof AgeableMob ageable && ageable.isBaby()
                        ? ClientTranslations.get("block_info.grows_unknown")
                        : null;
        float scale = EmoteSelectPreferences.hudScale(UiWidget.BLOCK_INFO.id());
        // The widest of the up to three lines plus 18, because text starts at x=14, with a minimum
        // of 108.
        int rawWidth = Math.max(108, Math.max(client.font.width(title), Math.max(client.font.width(health), growth == null ? 0 : client.font.width(growth))) + 18);
        int rawHeight = growth == null ? 28 : 39;
        int boxWidth = Math.round(rawWidth * scale);
        int boxHeight = Math.round(rawHeight * scale);
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(UiWidget.BLOCK_INFO.id());
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiWidth() - boxWidth - 6
                : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - boxHeight - 6
                : 6;
        int x = EmoteSelectPreferences.hudX(UiWidget.BLOCK_INFO.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.BLOCK_INFO.id(), fallbackY);
        graphics.fill(x + 2, y + 3, x + boxWidth + 2, y + boxHeight + 3, 0x77000000);
        graphics.fill(x, y, x + boxWidth, y + boxHeight, EmoteSelectPreferences.hudTransparent(UiWidget.BLOCK_INFO.id()) ? 0x99070a12 : 0xe9070a12);
        graphics.outline(x, y, boxWidth, boxHeight, EmoteSelectPreferences.hudColor(UiWidget.BLOCK_INFO.id()));
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // The accent bar runs from y=6 to six pixels above the unscaled bottom, so it grows with
        // the optional third line.
        graphics.fill(5, 6, 9, rawHeight - 6, 0xffff5c69);
        graphics.text(client.font, title, 14, 5, 0xffffffff);
        graphics.text(client.font, health, 14, 16, 0xffff9aa2);
        if (growth != null) {
            graphics.text(client.font, growth, 14, 27, 0xff9aa8c7);
        }
        graphics.pose().popMatrix();
    }

    /**
     * Returns remaining ticks until the mob grows up, or -1 when unknown; in singleplayer the
     * server-side entity's age replaces the client value.
     */
    private static long growthTicks(Minecraft client, AgeableMob mob) {
        long now = client.level.getGameTime();
        int age = mob.getAge();
        if (age < 0 && client.getSingleplayerServer() != null) {
            ServerLevel serverLevel = client.getSingleplayerServer().getLevel(client.level.dimension());
            if (serverLevel != null && serverLevel.getEntityInAnyDimension(mob.getUUID()) instanceof AgeableMob serverMob) {
                age = serverMob.getAge();
            }
        }
        // -1 is the client's placeholder for any baby: without the server's age the growth time is unknown
        if (age >= -1) {
            return -1L;
        }
        // The timer keeps the first tick at which the current age was read, so remaining time
        // counts down between frames even when the age read stays the same.
        GrowthTimer timer = GROWTH_TIMERS.get(mob.getId());
        if (timer == null || timer.serverAge() != age) {
            timer = new GrowthTimer(age, now);
            GROWTH_TIMERS.put(mob.getId(), timer);
        }
        // Remaining is minus the age minus the ticks elapsed, e.g. age -2400 first read at tick
        // 1000 and now tick 1600 gives 1800; the long cast before negation avoids int overflow,
        // and the result never drops below 0.
        return Math.max(0L, -(long) timer.serverAge() - (now - timer.receivedAtTick()));
    }

    /**
     * Rounds up to whole seconds, e.g. 1801 ticks is 90.05 s, shown as 91 s, "1:31"; minutes are
     * not capped, so 3600 s shows "60:00".
     */
    private static String formatGrowthTime(long remainingTicks) {
        int seconds = Math.max(0, (int) Math.ceil(remainingTicks / 20.0));
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Age as read and the client game tick at which that age was first seen.
     */
    private record GrowthTimer(int serverAge, long receivedAtTick) {
    }

    /**
     * Each slot is 14 px at scale 1 and the box 13 px, leaving a 1 px gap; bottom corners stack
     * upward, e.g. index 2 at scale 1 gives a fallback y of guiHeight - 6 - 13 - 28.
     */
    static void renderTextWidget(GuiGraphicsExtractor graphics, Minecraft client, UiWidget widget, UiPosition position, int index, String text) {
        int textWidth = client.font.width(text);
        float scale = EmoteSelectPreferences.hudScale(widget.id());
        int width = Math.round((textWidth + 8) * scale);
        int height = Math.round(13f * scale);
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM ? graphics.guiWidth() - width - 6 : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - 6 - height - index * Math.round(14f * scale)
                : 6 + index * Math.round(14f * scale);
        int x = EmoteSelectPreferences.hudX(widget.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(widget.id(), fallbackY);
        renderTextBox(graphics, client, widget, text, x, y, scale);
    }

    /**
     * Recomputes the size from the text, so callers may also use it with explicit coordinates and
     * skip the slot logic.
     */
    static void renderTextBox(GuiGraphicsExtractor graphics, Minecraft client, UiWidget widget, String text, int x, int y, float scale) {
        int textWidth = client.font.width(text);
        int width = Math.round((textWidth + 8) * scale);
        int height = Math.round(13f * scale);
        if (!EmoteSelectPreferences.hudTransparent(widget.id())) {
            graphics.fill(x, y, x + width, y + height, 0xdd05070d);
        } else {
            graphics.fill(x, y, x + width, y + height, 0x66000000);
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        graphics.text(client.font, text, 4, 3, EmoteSelectPreferences.hudColor(widget.id()));
        graphics.pose().popMatrix();
    }

    /**
     * Draws the tiles at slot 0 without the open-screen check, so it also draws while a screen is
     * shown.
     */
    static void renderPotionsForPositioning(GuiGraphicsExtractor graphics, Minecraft client) {
        if (client.player == null || client.level == null || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.POTIONS.id())) {
            return;
        }
        renderPotionTiles(graphics, client, EmoteSelectPreferences.uiWidgetPosition(UiWidget.POTIONS.id()), 0);
    }

    /**
     * Latency comes from this player's entry in the connection's player list; "n/a" when there is
     * no connection or no entry.
     */
    private static String ping(Minecraft client) {
        if (client.getConnection() == null || client.player == null) return "n/a";
        PlayerInfo info = client.getConnection().getPlayerInfo(client.player.getUUID());
        return info == null ? "n/a" : info.getLatency() + " ms";
    }

    private static String biome(Minecraft client) {
        // Renders the biome's registry key as namespace:path, or "unknown" when the holder has no
        // key.
        return client.level.getBiome(client.player.blockPosition()).unwrapKey().map(key -> key.identifier().toString()).orElse("unknown");
    }

    private static String speed(Minecraft client) {
        // Horizontal velocity per tick times 20 ticks per second, ignoring vertical motion, e.g.
        // 0.2159 per tick shows "4.32 b/s".
        double horizontal = Math.hypot(client.player.getDeltaMovement().x, client.player.getDeltaMovement().z);
        return String.format(Locale.ROOT, "%.2f b/s", horizontal * 20.0);
    }

    private static String weather(Minecraft client) {
        if (!client.level.canHaveWeather()) return "keins";
        if (client.level.isThundering()) return "Gewitter";
        return client.level.isRaining() ? "Regen" : "Klar";
    }

    private static int totems(Minecraft client) {
        int count = 0;
        // Sums the stack counts over every slot index the inventory reports.
        for (int i = 0; i < client.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = client.player.getInventory().getItem(i);
            if (stack.is(Items.TOTEM_OF_UNDYING)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Combines the four armor slots into one remaining/maximum pair.
     */
    private static String armorDurability(Minecraft client) {
        return durability(List.of(
                client.player.getItemBySlot(EquipmentSlot.HEAD),
                client.player.getItemBySlot(EquipmentSlot.CHEST),
                client.player.getItemBySlot(EquipmentSlot.LEGS),
                client.player.getItemBySlot(EquipmentSlot.FEET)
        ));
    }

    /**
     * Totals remaining and maximum durability over the damageable stacks only, e.g. 300/363 and
     * 400/429 give "700/792"; with none it returns "n/a".
     */
    private static String durability(Iterable<ItemStack> stacks) {
        int current = 0;
        int max = 0;
        for (ItemStack stack : stacks) {
            if (stack.isEmpty() || !stack.isDamageableItem()) continue;
            current += stack.getMaxDamage() - stack.getDamageValue();
            max += stack.getMaxDamage();
        }
        return max == 0 ? "n/a" : current + "/" + max;
    }

    private static String durability(ItemStack stack) {
        if (stack.isEmpty() || !stack.isDamageableItem()) return "n/a";
        return (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage();
    }

    /**
     * Takes visible effects in their natural sort order, at most 20, and draws beneficial and
     * neutral ones above the harmful ones on a shared column grid.
     */
    private static void renderPotionTiles(GuiGraphicsExtractor graphics, Minecraft client, UiPosition position, int lineCount) {
        List<MobEffectInstance> effects = client.player.getActiveEffects().stream()
                .filter(MobEffectInstance::showIcon)
                .sorted()
                .limit(20)
                .toList();
        if (effects.isEmpty()) {
            renderEmptyPotionTile(graphics, client, position, lineCount);
            return;
        }
        List<MobEffectInstance> goodEffects = effects.stream()
                .filter(effect -> effect.getEffect().value().getCategory() != net.minecraft.world.effect.MobEffectCategory.HARMFUL)
                .toList();
        List<MobEffectInstance> badEffects = effects.stream()
                .filter(effect -> effect.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL)
                .toList();
        int size = 22;
        int icon = 13;
        int gap = 3;
        // At most 5 columns and at least 1 here, since effects is non-empty; e.g. 7 good and 2 bad
        // give 5 columns, 2 good rows and 1 bad row, a width of 5*22+4*3=122 and a height of
        // 3*22+2*3=72.
        int columns = Math.min(5, Math.max(goodEffects.size(), badEffects.size()));
        int goodRows = rows(goodEffects.size(), columns);
        int badRows = rows(badEffects.size(), columns);
        int rows = goodRows + badRows;
        int totalWidth = columns * size + (columns - 1) * gap;
        int totalHeight = rows * size + (rows - 1) * gap;
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM ? graphics.guiWidth() - totalWidth - 6 : 6;
        // lineCount*14 moves the grid past already reserved text slots; bottom corners keep an 8
        // px margin.
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - totalHeight - 8 - lineCount * 14
                : 6 + lineCount * 14;
        int startX = EmoteSelectPreferences.hudX(UiWidget.POTIONS.id(), fallbackX);
        int startY = EmoteSelectPreferences.hudY(UiWidget.POTIONS.id(), fallbackY);

        renderPotionGroup(graphics, client, goodEffects, startX, startY, columns, size, icon, gap);
        // Harmful effects start one full row pitch (25 px) below each good row.
        renderPotionGroup(graphics, client, badEffects, startX, startY + goodRows * (size + gap), columns, size, icon, gap);
    }

    /**
     * Lays tiles out row by row, filling each row left to right across the given columns.
     */
    private static void renderPotionGroup(GuiGraphicsExtractor graphics, Minecraft client, List<MobEffectInstance> effects, int startX, int startY, int columns, int size, int icon, int gap) {
        for (int i = 0; i < effects.size(); i++) {
            MobEffectInstance effect = effects.get(i);
            int column = i % columns;
            int row = i / columns;
            int x = startX + column * (size + gap);
            int y = startY + row * (size + gap);
            // Forces full alpha onto the effect's RGB colour for the top stripe.
            int accent = 0xff000000 | effect.getEffect().value().getColor();
            graphics.fill(x + 2, y + 3, x + size + 2, y + size + 3, 0x77000000);
            graphics.fill(x, y, x + size, y + size, 0xcc151821);
            graphics.outline(x, y, size, size, lowTime(effect) ? 0xffff6868 : 0xff7b879f);
            graphics.fill(x, y, x + size, y + 2, accent);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(effect.getEffect()), x + 5, y + 3, icon, icon);

            if (effect.getAmplifier() > 0) {
                String level = roman(effect.getAmplifier() + 1);
                graphics.text(client.font, level, x + size - client.font.width(level) - 1, y + 1, 0xffffffff, true);
            }
            String time = durationText(effect);
            graphics.centeredText(client.font, time, x + size / 2, y + size - 8, lowTime(effect) ? 0xffffb4b4 : 0xffffffff);
        }
    }

    /**
     * Ceiling division, e.g. 7 effects in 5 columns need 2 rows; zero effects need none.
     */
    private static int rows(int count, int columns) {
        return count == 0 ? 0 : ((count + columns - 1) / columns);
    }

    /**
     * Placeholder 25 px square when no effect is visible; 31 is its width plus the 6 px margin.
     */
    private static void renderEmptyPotionTile(GuiGraphicsExtractor graphics, Minecraft client, UiPosition position, int lineCount) {
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM ? graphics.guiWidth() - 31 : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM ? graphics.guiHeight() - 33 - lineCount * 14 : 6 + lineCount * 14;
        int x = EmoteSelectPreferences.hudX(UiWidget.POTIONS.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.POTIONS.id(), fallbackY);
        graphics.fill(x, y, x + 25, y + 25, 0x99151515);
        graphics.outline(x, y, 25, 25, 0xff777777);
        graphics.centeredText(client.font, "--", x + 12, y + 8, 0xffaaaaaa);
    }

    /**
     * 200 ticks is ten seconds; infinite effects never count as low.
     */
    private static boolean lowTime(MobEffectInstance effect) {
        return !effect.isInfiniteDuration() && effect.getDuration() <= 200;
    }

    /**
     * Shows only the coarsest unit, truncated, e.g. 5400 s shows "1h" and 150 s shows "2m".
     */
    private static String durationText(MobEffectInstance effect) {
        if (effect.isInfiniteDuration()) return "\u221e";
        int seconds = Math.max(0, effect.getDuration() / 20);
        if (seconds >= 3600) {
            return seconds / 3600 + "h";
        }
        if (seconds >= 60) {
            return seconds / 60 + "m";
        }
        return seconds + "s";
    }

    /**
     * Only levels 2 to 5 get numerals; any other value prints as a decimal, e.g. 6 shows "6".
     */
    private static String roman(int value) {
        return switch (value) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(value);
        };
    }

    /**
     * Tick 0 of a day maps to 06:00, e.g. day time 18000 gives 1080 minutes and hour (18+6)%24,
     * which is "00:00".
     */
    private static String gameTime(long dayTime) {
        long minutes = ((dayTime % 24000L) * 60L / 1000L);
        long hour = (minutes / 60L + 6L) % 24L;
        long minute = minutes % 60L;
        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Days appear only when non-zero, e.g. 200000 ticks is 10000 s, shown as "2h 46m".
     */
    private static String playTime(long ticks) {
        long seconds = Math.max(0L, ticks / 20L);
        long days = seconds / 86400L;
        long hours = (seconds % 86400L) / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        return days > 0L ? days + "d " + hours + "h " + minutes + "m" : hours + "h " + minutes + "m";
    }

}
