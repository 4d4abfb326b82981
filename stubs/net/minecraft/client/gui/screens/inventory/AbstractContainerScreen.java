// Stand-in for Minecraft's AbstractContainerScreen: a menu's slots on a centred panel; left click picks up or puts
// down, right click takes half or puts one, shift-left-click quick-moves (vanilla's drag-splitting is left out).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight, 0xFFC6C6C6);
        graphics.text(this.font, getTitle().getString(), this.leftPos + 8, this.topPos + 6, 0xFF404040, false);
        this.hoveredSlot = getHoveredSlot(mouseX, mouseY);
        for (Slot slot : this.menu.slots) {
            graphics.fill(this.leftPos + slot.x, this.topPos + slot.y, this.leftPos + slot.x + 16, this.topPos + slot.y + 16,
                    slot == this.hoveredSlot ? 0xFFC5C5C5 : 0xFF8B8B8B);
            stack(graphics, slot.getItem(), this.leftPos + slot.x, this.topPos + slot.y);
        }
        stack(graphics, this.menu.getCarried(), mouseX - 8, mouseY - 8);
    }

    private void stack(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        graphics.item(stack, x, y);
        if (stack.getCount() > 1) {
            graphics.text(this.font, String.valueOf(stack.getCount()), x + 17 - this.font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFFFF);
        }
    }

    private Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : this.menu.slots) {
            double x = mouseX - this.leftPos - slot.x;
            double y = mouseY - this.topPos - slot.y;
            if (x >= -1.0D && x < 17.0D && y >= -1.0D && y < 17.0D) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        Slot slot = getHoveredSlot(event.x(), event.y());
        // Only left and right clicks on a slot act here; Minecraft's screen also throws the
        // carried stack on a click outside the panel, gathers matching stacks on a double click
        // and clones on a middle click.
        if (slot == null || event.button() > 1) {
            return false;
        }
        slotClicked(slot, slot.index, event.button(), event.button() == 0 && event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        this.menu.clicked(slotId, button, input);
    }
}
