/*
 * Draws the client's HUD overlay through a single render callback. It returns early when no player
 * or level is loaded or a screen is open. Otherwise it lays out the potion-effect tiles and then
 * one text box per enabled ordinary widget, stacking boxes in each screen corner through a
 * per-corner line counter. After that it draws the block or mob info panel and hands off to the
 * armor, keystroke, timer and chat-popup renderers. Each box's position comes from preferences,
 * with a computed corner position as fallback. A static map keeps per-entity growth timers between
 * frames.
 */
package com.example.emoteselect.client;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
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
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class UiOverlayRenderer {
    /**
     * Key under which the overlay is registered with the Fabric HUD element registry.
     */
    private static final Identifier ID = Identifier.fromNamespaceAndPath("emoteselect", "ui_overlay");
    /**
     * 24-hour clock with seconds, used only by the REAL_TIME widget.
     */
    private static final DateTimeFormatter REAL_TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Keyed by the client entity's numeric id. Each entry holds the last server age seen for that
     * baby and the tick at which it was first seen, so the countdown can keep running between age
     * readings.
     */
    private static final java.util.Map<Integer, GrowthTimer> GROWTH_TIMERS = new java.util.HashMap<>();

    /**
     * Static-only holder; never instantiated.
     */
    private UiOverlayRenderer() {
    }

    /**
     * Appends the element after the other registered HUD elements so it draws over them; the tick
     * counter passed to the callback is ignored.
     */
    public static void register() {
        HudElementRegistry.addLast(ID, (graphics, tickCounter) -> render(graphics));
    }

    private static void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        // line() dereferences both player and level, so nothing may be drawn before a world is
        // loaded; open screens also hide the overlay.
        if (client.player == null || client.level == null || client.gui.screen() != null) {
            return;
        }

        // Counts the line slots already taken in each corner; a corner with no entry starts at
        // slot 0.
        Map<UiPosition, Integer> lineIndexByPosition = new EnumMap<>(UiPosition.class);
        // Potions are placed before any text widget so the text boxes stack after them. Only the
        // one position stored for POTIONS can match, so the tiles are drawn at most once per
        // frame.
        for (UiPosition position : UiPosition.values()) {
            if (EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.POTIONS.id())
                    && EmoteSelectPreferences.uiWidgetPosition(UiWidget.POTIONS.id()) == position) {
                renderPotionTiles(graphics, client, position, lineIndexByPosition.getOrDefault(position, 0));
                // Potions reserve two slots. At 14 px per slot, the first text widget in the same
                // top corner starts at 6 + 2·14 = 34 px.
                lineIndexByPosition.put(position, lineIndexByPosition.getOrDefault(position, 0) + 2);
            }
        }

        // Text boxes stack in the declaration order of UiWidget.
        for (UiWidget widget : UiWidget.values()) {
            // Special widgets either have their own renderer or draw nothing here.
            if (isSpecialWidget(widget) || !EmoteSelectPreferences.isUiWidgetEnabled(widget.id())) {
                continue;
            }
            UiPosition position = EmoteSelectPreferences.uiWidgetPosition(widget.id());
            int lineIndex = lineIndexByPosition.getOrDefault(position, 0);
            renderTextWidget(graphics, client, widget, position, lineIndex, line(client, widget));
            // Each text box takes exactly one slot in its corner.
            lineIndexByPosition.put(position, lineIndex + 1);
        }
        // ARMOR is a special widget, so armor is shown only by this renderer and never as a text
        // line.
        ArmorHudRenderer.render(graphics, client);

        // Drawn after the stacked text boxes so the panel sits on top of any box it overlaps.
        renderBlockInfo(graphics, client);
        KeystrokesRenderer.render(graphics, client);
        ModTimerRenderer.render(graphics, client);
        ChatPopup.render(graphics, client);
    }

    /**
     * Applies the same filter and grouping as the render loop, but collects the formatted strings
     * per corner in UiWidget order instead of drawing them.
     */
    private static Map<UiPosition, List<String>> groupedLines(Minecraft client) {
        Map<UiPosition, List<String>> grouped = new EnumMap<>(UiPosition.class);
        for (UiWidget widget : UiWidget.values()) {
            if (isSpecialWidget(widget) || !EmoteSelectPreferences.isUiWidgetEnabled(widget.id())) {
                continue;
            }
            grouped.computeIfAbsent(EmoteSelectPreferences.uiWidgetPosition(widget.id()), ignored -> new ArrayList<>())
                    .add(line(client, widget));
        }
        return grouped;
    }

    /**
     * Builds the translated label for one widget. Widgets without a text form return an empty
     * string. Cases that read player or level assume both are non-null, which render() checks.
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
            // Death and kill counts are read from the local player's stats counter.
            case DEATHS -> ClientTranslations.get("hud.deaths", client.player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.DEATHS)));
            case KILLS -> ClientTranslations.get("hud.kills", client.player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.PLAYER_KILLS)));
            // Day time is turned into a clock reading by gameTime(), which wraps every 24000
            // ticks.
            case GAME_TIME -> ClientTranslations.get("hud.game_time", gameTime(client.level.getLevelData().getDayTime()));
            // Total world ticks, formatted as elapsed days, hours and minutes by playTime().
            case WORLD_PLAY_TIME -> ClientTranslations.get("hud.world_play_time", playTime(client.level.getLevelData().getGameTime()));
            case REAL_TIME -> ClientTranslations.get("hud.real_time", java.time.LocalTime.now().format(REAL_TIME));
            // TPS is never measured here and always shows n/a.
            case TPS -> ClientTranslations.get("hud.tps", "n/a");
            // The walk stat counts centimetres; dividing by 100 gives blocks. For example, 12345
            // becomes 123.45, which rounds to 123.
            case DISTANCE -> ClientTranslations.get("hud.distance", Math.round(client.player.getStats().getValue(net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.WALK_ONE_CM)) / 100.0));
            case AFK_TIMER -> ClientTranslations.get("hud.afk", EmoteSelectClient.afkCountdownText(client));
            // This only labels the widget; BLOCK_INFO is special, so render() draws
            // renderBlockInfo's panel instead.
            case BLOCK_INFO -> ClientTranslations.get("widget.block_info");
            case BLOCK_OUTLINE -> "";
            case XP_BAR -> "";
            // The switch has no default. Adding a UiWidget constant without a case here stops
            // compilation, which keeps this list in step with the enum.
            case POTIONS, TIMER, DAMAGE_NUMBERS, KEYSTROKES, CHAT_HEADS, VISUAL_TOOL_DURABILITY, RECOVERED_RESOURCEPACK,
                    KUPFERTOOL_OXIDIERUNG, PLAYER_HEAD_LOCATORBAR, LOCATOR_BAR, CUSTOM_GLINT, STATISTICS -> "";
        };
    }

    /**
     * Widgets excluded from the stacked text boxes. This list has to stay consistent with the
     * empty-string cases in line(), plus BLOCK_INFO and ARMOR, which have labels but their own
     * renderers.
     */
    private static boolean isSpecialWidget(UiWidget widget) {
        return widget == UiWidget.POTIONS
                || widget == UiWidget.TIMER
                || widget == UiWidget.DAMAGE_NUMBERS
                || widget == UiWidget.KEYSTROKES
                || widget == UiWidget.CHAT_HEADS
                || widget == UiWidget.VISUAL_TOOL_DURABILITY
                || widget == UiWidget.RECOVERED_RESOURCEPACK
                || widget == UiWidget.KUPFERTOOL_OXIDIERUNG
                || widget == UiWidget.PLAYER_HEAD_LOCATORBAR
                || widget == UiWidget.LOCATOR_BAR
                || widget == UiWidget.CUSTOM_GLINT
                || widget == UiWidget.STATISTICS
                || widget == UiWidget.BLOCK_INFO
                || widget == UiWidget.BLOCK_OUTLINE
                || widget == UiWidget.XP_BAR
                || widget == UiWidget.ARMOR;
    }

    /**
     * A living entity under the crosshair takes precedence over any block.
     */
    private static void renderBlockInfo(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_INFO.id()) || client.level == null) {
            return;
        }
        // A non-living entity hit falls through to the next check and then returns, because it is
        // not a block hit.
        if (client.hitResult instanceof EntityHitResult entityHit
                && entityHit.getEntity() instanceof LivingEntity living) {
            renderMobInfo(graphics, client, living);
            return;
        }
        if (!(client.hitResult instanceof BlockHitResult hit)) {
            return;
        }
        BlockState state = client.level.getBlockState(hit.getBlockPos());
        // Air has no name or item to show.
        if (state.isAir()) {
            return;
        }
        Block block = state.getBlock();
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        // Shows the display name of the mod that owns the block's namespace, or the raw namespace
        // when no mod container matches.
        String modId = FabricLoader.getInstance().getModContainer(id.getNamespace())
                .map(container -> container.getMetadata().getName())
                .orElse(id.getNamespace());
        String title = block.getName().getString();
        float scale = EmoteSelectPreferences.hudScale(UiWidget.BLOCK_INFO.id());
        // Unscaled width is at least 108, otherwise the title width plus 34 (25 px text indent
        // plus margin). A 90 px title gives 124; at scale 1.5 the drawn width is 186.
        int intrinsicWidth = Math.max(108, client.font.width(title) + 34);
        int width = Math.round(intrinsicWidth * scale);
        int height = Math.round(28.0f * scale);
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(UiWidget.BLOCK_INFO.id());
        // Right-hand corners keep a 6 px margin from the right edge; left corners start 6 px in.
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiWidth() - width - 6 : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - height - 6 : 6;
        // Preferences receive the corner position as a fallback for the widget's stored
        // coordinates.
        int x = EmoteSelectPreferences.hudX(UiWidget.BLOCK_INFO.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.BLOCK_INFO.id(), fallbackY);
        // Drop shadow offset by 2 px right and 3 px down, drawn before the panel so the panel
        // covers it.
        graphics.fill(x + 2, y + 3, x + width + 2, y + height + 3, 0x77000000);
        graphics.fill(x, y, x + width, y + height,
                EmoteSelectPreferences.hudTransparent(UiWidget.BLOCK_INFO.id()) ? 0x99070A12 : 0xE9070A12);
        graphics.outline(x, y, width, height, EmoteSelectPreferences.hudColor(UiWidget.BLOCK_INFO.id()));
        // Contents are laid out in unscaled units relative to the panel origin; popMatrix restores
        // the transform for later drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // Item form of the block, drawn as its icon.
        graphics.item(block.asItem().getDefaultInstance(), 5, 6);
        graphics.text(client.font, title, 25, 5, 0xFFFFFFFF);
        graphics.text(client.font, modId, 25, 16, 0xFF9AA8C7);
        graphics.pose().popMatrix();
    }

    private static void renderMobInfo(GuiGraphicsExtractor graphics, Minecraft client, LivingEntity entity) {
        String title = entity.getDisplayName().getString();
        // Rounds to one decimal, so 17.345 becomes round(173.45) / 10 = 17.3.
        String health = ClientTranslations.get("block_info.health", Math.round(entity.getHealth() * 10.0f) / 10.0f,
                Math.round(entity.getMaxHealth() * 10.0f) / 10.0f);
        // Only baby ageable mobs ask for a growth time; every other entity gets -1.
        long growthTicks = entity instanceof AgeableMob ageableMob && ageableMob.isBaby() ? growthTicks(client, ageableMob) : -1;
        // A known remaining time, an "unknown" label for babies whose time could not be read, or
        // no growth line at all for other mobs.
        String growth = growthTicks >= 0
                ? ClientTranslations.get("block_info.grows_in", formatGrowthTime(growthTicks))
                : entity instanceof AgeableMob ageableMob && ageableMob.isBaby()
                ? ClientTranslations.get("block_info.grows_unknown")
                : null;
        float scale = EmoteSelectPreferences.hudScale(UiWidget.BLOCK_INFO.id());
        // Width is the widest of the shown lines plus 18 (14 px text indent plus margin), with a
        // minimum of 108.
        int intrinsicWidth = Math.max(108, Math.max(client.font.width(title), Math.max(client.font.width(health),
                growth == null ? 0 : client.font.width(growth))) + 18);
        // The optional growth line adds 11 px of height.
        int intrinsicHeight = growth == null ? 28 : 39;
        int width = Math.round(intrinsicWidth * scale);
        int height = Math.round(intrinsicHeight * scale);
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(UiWidget.BLOCK_INFO.id());
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiWidth() - width - 6 : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - height - 6 : 6;
        int x = EmoteSelectPreferences.hudX(UiWidget.BLOCK_INFO.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.BLOCK_INFO.id(), fallbackY);
        graphics.fill(x + 2, y + 3, x + width + 2, y + height + 3, 0x77000000);
        graphics.fill(x, y, x + width, y + height,
                EmoteSelectPreferences.hudTransparent(UiWidget.BLOCK_INFO.id()) ? 0x99070A12 : 0xE9070A12);
        graphics.outline(x, y, width, height, EmoteSelectPreferences.hudColor(UiWidget.BLOCK_INFO.id()));
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // Red bar down the left edge, spanning the panel's inner height.
        graphics.fill(5, 6, 9, intrinsicHeight - 6, 0xFFFF5C69);
        graphics.text(client.font, title, 14, 5, 0xFFFFFFFF);
        graphics.text(client.font, health, 14, 16, 0xFFFF9AA2);
        if (growth != null) {
            graphics.text(client.font, growth, 14, 27, 0xFF9AA8C7);
        }
        graphics.pose().popMatrix();
    }

    /**
     * Returns the remaining growth ticks, or -1 when they cannot be known.
     */
    private static long growthTicks(Minecraft client, AgeableMob entity) {
        long gameTime = client.level.getGameTime();
        int serverAge = entity.getAge();
        // The server entity is looked up only when the client entity is a baby and an integrated
        // server exists.
        if (serverAge < 0 && client.getSingleplayerServer() != null) {
            // Singleplayer can read the exact age from the integrated server's entity.
            var serverLevel = client.getSingleplayerServer().getLevel(client.level.dimension());
            // The entity is matched across dimensions by UUID, since client and server ids differ.
            if (serverLevel != null && serverLevel.getEntityInAnyDimension(entity.getUUID()) instanceof AgeableMob serverEntity) {
                serverAge = serverEntity.getAge();
            }
        }
        // -1 is the client's placeholder for any baby: without the server's age the growth time is unknown
        if (serverAge >= -1) {
            return -1;
        }
        GrowthTimer timer = GROWTH_TIMERS.get(entity.getId());
        // The timer restarts whenever the read age changes, so elapsed time is always measured
        // from the tick the current age was first seen.
        if (timer == null || timer.serverAge() != serverAge) {
            timer = new GrowthTimer(serverAge, gameTime);
            GROWTH_TIMERS.put(entity.getId(), timer);
        }
        // Remaining = -age minus elapsed ticks. An age of -24000 first seen at tick 1000, read at
        // tick 1600, gives 24000 - 600 = 23400. The result is clamped at 0.
        return Math.max(0, -(long) timer.serverAge() - (gameTime - timer.receivedAtTick()));
    }

    private static String formatGrowthTime(long ticks) {
        // Rounds up to whole seconds: 23400 ticks gives 1170 s, shown as "19:30", and a single
        // tick still shows "0:01".
        int seconds = Math.max(0, (int) Math.ceil(ticks / 20.0));
        return String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Server age as read, plus the game tick at which that value was first seen.
     */
    private record GrowthTimer(int serverAge, long receivedAtTick) {
    }

    /**
     * Computes the box size the same way renderTextBox does, so the corner fallback can be placed
     * before drawing.
     */
    static void renderTextWidget(GuiGraphicsExtractor graphics, Minecraft client, UiWidget widget, UiPosition position, int lineIndex, String text) {
        int textWidth = client.font.width(text);
        float scale = EmoteSelectPreferences.hudScale(widget.id());
        int width = Math.round((textWidth + 8) * scale);
        int height = Math.round(13.0f * scale);
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiWidth() - width - 6
                : 6;
        // Bottom corners stack upward from the bottom edge, with slot 0 lowest. Top corners stack
        // downward from 6 px.
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - 6 - height - lineIndex * Math.round(14.0f * scale)
                : 6 + lineIndex * Math.round(14.0f * scale);
        int x = EmoteSelectPreferences.hudX(widget.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(widget.id(), fallbackY);

        renderTextBox(graphics, client, widget, text, x, y, scale);
    }

    /**
     * Recomputes the box size from the text so it can also be called with explicit coordinates.
     */
    static void renderTextBox(GuiGraphicsExtractor graphics, Minecraft client, UiWidget widget, String text, int x, int y, float scale) {
        int textWidth = client.font.width(text);
        int width = Math.round((textWidth + 8) * scale);
        int height = Math.round(13.0f * scale);
        // Opaque dark background unless the widget is set to transparent, in which case a lighter
        // black fill is used.
        if (!EmoteSelectPreferences.hudTransparent(widget.id())) {
            graphics.fill(x, y, x + width, y + height, 0xDD05070D);
        } else {
            graphics.fill(x, y, x + width, y + height, 0x66000000);
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        // Text sits 4 px in and 3 px down inside the scaled box.
        graphics.text(client.font, text, 4, 3, EmoteSelectPreferences.hudColor(widget.id()));
        graphics.pose().popMatrix();
    }

    /**
     * Draws the potion tiles at slot 0 of their configured corner. Unlike render(), it does not
     * check for an open screen.
     */
    static void renderPotionsForPositioning(GuiGraphicsExtractor graphics, Minecraft client) {
        if (client.player == null || client.level == null || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.POTIONS.id())) {
            return;
        }
        renderPotionTiles(graphics, client, EmoteSelectPreferences.uiWidgetPosition(UiWidget.POTIONS.id()), 0);
    }

    private static String ping(Minecraft client) {
        if (client.getConnection() == null || client.player == null) {
            return "n/a";
        }
        // Latency comes from the player's own tab-list entry on the current connection.
        PlayerInfo info = client.getConnection().getPlayerInfo(client.player.getUUID());
        return info == null ? "n/a" : info.getLatency() + " ms";
    }

    private static String biome(Minecraft client) {
        // A biome holder without a registry key shows "unknown".
        return client.level.getBiome(client.player.blockPosition()).unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("unknown");
    }

    private static String speed(Minecraft client) {
        double dx = client.player.getDeltaMovement().x;
        double dz = client.player.getDeltaMovement().z;
        // Delta movement is per tick, so multiplying by 20 ticks per second gives blocks per
        // second. For example, dx 0.2 and dz 0.1 give about 0.2236 × 20 ≈ 4.47 b/s. Vertical
        // motion is ignored.
        double horizontalBlocksPerSecond = Math.hypot(dx, dz) * 20.0;
        return String.format(java.util.Locale.ROOT, "%.2f b/s", horizontalBlocksPerSecond);
    }

    private static String weather(Minecraft client) {
        // Returns fixed German labels rather than translation keys. Thunder is checked before rain
        // so it takes priority.
        if (!client.level.canHaveWeather()) {
            return "keins";
        }
        if (client.level.isThundering()) {
            return "Gewitter";
        }
        return client.level.isRaining() ? "Regen" : "Klar";
    }

    private static int totems(Minecraft client) {
        int count = 0;
        // Adds up the stack sizes of totems across every slot the inventory container exposes.
        for (int i = 0; i < client.player.getInventory().getContainerSize(); i++) {
            var stack = client.player.getInventory().getItem(i);
            if (stack.is(net.minecraft.world.item.Items.TOTEM_OF_UNDYING)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static String armorDurability(Minecraft client) {
        // Combines the four armor slots into one remaining/maximum reading.
        return durability(List.of(
                client.player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD),
                client.player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST),
                client.player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.LEGS),
                client.player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET)
        ));
    }

    /**
     * Sums remaining and maximum durability over damageable stacks. A helmet at 100/165 plus boots
     * at 200/429 gives "300/594". If no stack is damageable, the result is n/a.
     */
    private static String durability(Iterable<net.minecraft.world.item.ItemStack> stacks) {
        int used = 0;
        int max = 0;
        for (var stack : stacks) {
            if (stack.isEmpty() || !stack.isDamageableItem()) {
                continue;
            }
            used += stack.getMaxDamage() - stack.getDamageValue();
            max += stack.getMaxDamage();
        }
        return max == 0 ? "n/a" : used + "/" + max;
    }

    /**
     * Remaining over maximum for one stack; empty or undamageable stacks give n/a.
     */
    private static String durability(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || !stack.isDamageableItem()) {
            return "n/a";
        }
        return (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage();
    }

    private static void renderPotionTiles(GuiGraphicsExtractor graphics, Minecraft client, UiPosition position, int lineIndex) {
        // Keeps only effects that show an icon, in the natural sort order of MobEffectInstance,
        // capped at 20.
        List<MobEffectInstance> effects = client.player.getActiveEffects().stream()
                .filter(MobEffectInstance::showIcon)
                .sorted()
                .limit(20)
                .toList();

        // With no visible effects, a 25 px placeholder tile is shown instead.
        if (effects.isEmpty()) {
            renderEmptyPotionTile(graphics, client, position, lineIndex);
            return;
        }

        // Beneficial and neutral effects go in the first group; harmful effects go in a second
        // group below it.
        var positive = effects.stream().filter(effect -> effect.getEffect().value().getCategory() != MobEffectCategory.HARMFUL).toList();
        var negative = effects.stream().filter(effect -> effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL).toList();
        int tile = 22;
        int icon = 13;
        int gap = 3;
        // Up to 5 tiles per row, fewer when the larger group is smaller. The value is at least 1
        // because the list is not empty here.
        int perRow = Math.min(5, Math.max(positive.size(), negative.size()));
        int positiveRows = rows(positive.size(), perRow);
        int negativeRows = rows(negative.size(), perRow);
        int totalRows = positiveRows + negativeRows;
        // With 3 positive and 7 negative effects: perRow is 5 and rows are 1 + 2 = 3, so width =
        // 5·22 + 4·3 = 122 and height = 3·22 + 2·3 = 72.
        int width = perRow * tile + (perRow - 1) * gap;
        int height = totalRows * tile + (totalRows - 1) * gap;
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiWidth() - width - 6
                : 6;
        // Bottom corners use an 8 px margin, and slots use a fixed 14 px that ignores HUD scale.
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - height - 8 - lineIndex * 14
                : 6 + lineIndex * 14;
        int x = EmoteSelectPreferences.hudX(UiWidget.POTIONS.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.POTIONS.id(), fallbackY);
        renderPotionGroup(graphics, client, positive, x, y, perRow, tile, icon, gap);
        // Harmful effects start one full row pitch below the last positive row. With no positive
        // effects they start at y.
        renderPotionGroup(graphics, client, negative, x, y + positiveRows * (tile + gap), perRow, tile, icon, gap);
    }

    private static void renderPotionGroup(GuiGraphicsExtractor graphics, Minecraft client,
                                          List<MobEffectInstance> effects, int originX, int originY,
                                          int perRow, int tile, int icon, int gap) {
        // Tiles fill row by row, left to right.
        for (int index = 0; index < effects.size(); index++) {
            MobEffectInstance effect = effects.get(index);
            int column = index % perRow;
            int row = index / perRow;
            int x = originX + column * (tile + gap);
            int y = originY + row * (tile + gap);
            // Forces full alpha onto the effect's RGB colour for the top accent strip.
            int accent = 0xFF000000 | effect.getEffect().value().getColor();

            graphics.fill(x + 2, y + 3, x + tile + 2, y + tile + 3, 0x77000000);
            graphics.fill(x, y, x + tile, y + tile, 0xCC151821);
            // The outline turns red when lowTime() is true, i.e. 10 seconds or less remain.
            graphics.outline(x, y, tile, tile, lowTime(effect) ? 0xFFFF6868 : 0xFF7B879F);
            graphics.fill(x, y, x + tile, y + 2, accent);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(effect.getEffect()), x + 5, y + 3, icon, icon);
            if (effect.getAmplifier() > 0) {
                String level = roman(effect.getAmplifier() + 1);
                graphics.text(client.font, level, x + tile - client.font.width(level) - 1, y + 1, 0xFFFFFFFF, true);
            }
            String time = durationText(effect);
            graphics.centeredText(client.font, time, x + tile / 2, y + tile - 8, lowTime(effect) ? 0xFFFFB4B4 : 0xFFFFFFFF);
        }
    }

    /**
     * Ceiling division: 7 effects at 5 per row need 2 rows, and 0 effects need 0.
     */
    private static int rows(int count, int perRow) {
        return count == 0 ? 0 : (count + perRow - 1) / perRow;
    }

    /**
     * Fixed 25 px tile: 31 = 25 + 6 from the right edge and 33 = 25 + 8 from the bottom edge.
     */
    private static void renderEmptyPotionTile(GuiGraphicsExtractor graphics, Minecraft client, UiPosition position, int lineIndex) {
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiWidth() - 31
                : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - 33 - lineIndex * 14
                : 6 + lineIndex * 14;
        int x = EmoteSelectPreferences.hudX(UiWidget.POTIONS.id(), fallbackX);
        int y = EmoteSelectPreferences.hudY(UiWidget.POTIONS.id(), fallbackY);
        graphics.fill(x, y, x + 25, y + 25, 0x99151515);
        graphics.outline(x, y, 25, 25, 0xFF777777);
        graphics.centeredText(client.font, "--", x + 12, y + 8, 0xFFAAAAAA);
    }

    private static boolean lowTime(MobEffectInstance effect) {
        // 200 ticks is 10 seconds; infinite effects never count as low.
        return !effect.isInfiniteDuration() && effect.getDuration() <= 200;
    }

    /**
     * Shows only the largest whole unit, truncated: 3700 s is "1h" and 125 s is "2m".
     */
    private static String durationText(MobEffectInstance effect) {
        if (effect.isInfiniteDuration()) {
            return "∞";
        }
        int seconds = Math.max(0, effect.getDuration() / 20);
        if (seconds >= 3600) {
            return (seconds / 3600) + "h";
        }
        if (seconds >= 60) {
            return (seconds / 60) + "m";
        }
        return seconds + "s";
    }

    /**
     * Numerals cover II to V; any other value, such as 6, is shown as a plain number.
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
     * Day time 0 is 06:00, and each 1000 ticks is one hour. Day time 18000 gives 1080 minutes, so
     * the hour is (18 + 6) % 24 = 0 and the clock shows "00:00".
     */
    private static String gameTime(long dayTime) {
        long totalMinutes = (dayTime % 24000L) * 60L / 1000L;
        long hours = (totalMinutes / 60L + 6L) % 24L;
        long minutes = totalMinutes % 60L;
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Ticks are divided by 20 to get seconds, and days appear only when there is at least one.
     * 1,800,000 ticks is 90000 s, shown as "1d 1h 0m".
     */
    private static String playTime(long gameTime) {
        long seconds = Math.max(0L, gameTime / 20L);
        long days = seconds / 86400L;
        long hours = (seconds % 86400L) / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        return days > 0L ? days + "d " + hours + "h " + minutes + "m" : hours + "h " + minutes + "m";
    }

}
