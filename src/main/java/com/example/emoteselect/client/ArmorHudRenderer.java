/*
 * Draws a small HUD box listing the player's worn armor from head to feet, each piece with its
 * item icon and its remaining durability, or its stack count if it cannot be damaged. Visibility,
 * scale, anchor corner, stored position, transparency and text colour all come from
 * EmoteSelectPreferences under the ARMOR widget id. Nothing is drawn when the widget is off, there
 * is no player, or all four slots are empty.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class ArmorHudRenderer {
    /**
     * The order of this array is the top-to-bottom row order in the box.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private ArmorHudRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (client.player == null || !EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.ARMOR.id())) {
            return;
        }
        List<ItemStack> worn = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        int textWidth = 0;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = client.player.getItemBySlot(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // Remaining over maximum durability, e.g. max 363 and damage 63 gives "300/363".
            String text = stack.isDamageableItem()
                    ? (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage()
                    : String.valueOf(stack.getCount());
            worn.add(stack);
            texts.add(text);
            textWidth = Math.max(textWidth, client.font.width(text));
        }
        if (worn.isEmpty()) {
            return;
        }
        String id = UiWidget.ARMOR.id();
        float scale = EmoteSelectPreferences.hudScale(id);
        // The text starts at x 22 (2 px inset, 16 px icon, 4 px gap) and 4 px margin follows it,
        // hence +26. Each row is 18 px tall with 2 px padding below.
        int intrinsicWidth = textWidth + 26;
        int intrinsicHeight = worn.size() * 18 + 2;
        int width = Math.round(intrinsicWidth * scale);
        int height = Math.round(intrinsicHeight * scale);
        UiPosition position = EmoteSelectPreferences.uiWidgetPosition(id);
        // The anchor corner only yields a fallback position; hudX and hudY may replace it with a
        // stored one.
        int fallbackX = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiWidth() - width - 6 : 6;
        int fallbackY = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM
                ? graphics.guiHeight() - height - 6 : 6;
        int x = EmoteSelectPreferences.hudX(id, fallbackX);
        int y = EmoteSelectPreferences.hudY(id, fallbackY);
        // The background is filled in unscaled screen coordinates using the already scaled size.
        // The icons and text below are drawn in unscaled units inside the scaled pose.
        graphics.fill(x, y, x + width, y + height, EmoteSelectPreferences.hudTransparent(id) ? 0x66000000 : 0xDD05070D);
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale, scale);
        for (int i = 0; i < worn.size(); i++) {
            ItemStack stack = worn.get(i);
            // Low means at most a tenth of the durability is left, e.g. 36 of 363: 36 * 10 = 360
            // <= 363, so the text turns red.
            boolean low = stack.isDamageableItem() && (stack.getMaxDamage() - stack.getDamageValue()) * 10 <= stack.getMaxDamage();
            graphics.item(stack, 2, 2 + i * 18);
            graphics.text(client.font, texts.get(i), 22, 6 + i * 18, low ? 0xFFFF5555 : EmoteSelectPreferences.hudColor(id));
        }
        graphics.pose().popMatrix();
    }
}
