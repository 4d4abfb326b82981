/*
 * Adds three mouse gestures to container screens. Dragging with shift and the left button
 * quick-moves each filled slot it crosses. A middle click on a filled slot sends a pickup click
 * and then a pickup-all click. Scrolling over a filled slot quick-moves it up to eight times. The
 * drag spans three handlers: mouseClicked arms it, mouseDragged acts on it and mouseReleased ends
 * it, and they share the dragging flag and the set of moved slots.
 */
package com.example.emoteselect.mixin;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class MouseTweaksContainerMixin<T extends AbstractContainerMenu> {
	@Shadow
	protected Slot hoveredSlot;

	/**
	 * Slots already quick-moved during the current drag, so each slot moves at most once per drag.
	 */
	private final Set<Slot> emoteselect$quickMovedSlots = new HashSet<>();
	private boolean emoteselect$quickMoveDragging;

	@Shadow
	protected abstract void slotClicked(Slot slot, int slotId, int button, ContainerInput clickType);

	@Invoker("getHoveredSlot")
	abstract Slot emoteselect$getHoveredSlot(double mouseX, double mouseY);

	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
	private void emoteselect$collectMatchingItems(MouseButtonEvent mouseButtonEvent, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
		// Shift with the left button only arms the drag and returns without a return value, so the
		// vanilla click handling still runs for this press.
		if (mouseButtonEvent.button() == 0 && mouseButtonEvent.hasShiftDown()) {
			this.emoteselect$quickMoveDragging = true;
			this.emoteselect$quickMovedSlots.clear();
			return;
		}

		Slot slot = this.emoteselect$getHoveredSlot(mouseButtonEvent.x(), mouseButtonEvent.y());
		// A middle click (button 2) on a filled slot first lifts the stack with a pickup click,
		// then sends pickup-all on the same slot. Returning true skips the vanilla handler.
		if (mouseButtonEvent.button() == 2 && slot != null && slot.hasItem()) {
			this.slotClicked(slot, slot.index, 0, ContainerInput.PICKUP);
			this.slotClicked(slot, slot.index, 0, ContainerInput.PICKUP_ALL);
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
	private void emoteselect$quickMoveDraggedStacks(MouseButtonEvent mouseButtonEvent, double dragX, double dragY, CallbackInfoReturnable<Boolean> cir) {
		Slot slot = this.emoteselect$getHoveredSlot(mouseButtonEvent.x(), mouseButtonEvent.y());
		// Set.add returns false for a slot already recorded, so it sits last in the chain. A slot
		// is only recorded once every other check passes, and crossing it again in the same drag
		// does nothing.
		if (
			this.emoteselect$quickMoveDragging
				&& mouseButtonEvent.button() == 0
				&& mouseButtonEvent.hasShiftDown()
				&& slot != null
				&& slot.hasItem()
				&& this.emoteselect$quickMovedSlots.add(slot)
		) {
			this.slotClicked(slot, slot.index, 0, ContainerInput.QUICK_MOVE);
			// The vanilla drag handling is skipped only when a slot was actually moved.
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "mouseReleased", at = @At("HEAD"))
	private void emoteselect$finishQuickMoveDrag(MouseButtonEvent mouseButtonEvent, CallbackInfoReturnable<Boolean> cir) {
		// Only a left-button release ends the drag. Releasing other buttons leaves the flag and
		// set as they were.
		if (mouseButtonEvent.button() == 0) {
			this.emoteselect$quickMoveDragging = false;
			this.emoteselect$quickMovedSlots.clear();
		}
	}

	@Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
	private void emoteselect$quickMoveHoveredStack(double mouseX, double mouseY, double scrollX, double scrollY, CallbackInfoReturnable<Boolean> cir) {
		Slot slot = this.emoteselect$getHoveredSlot(mouseX, mouseY);
		// When there is no slot, the slot is empty or there is no vertical scroll, vanilla
		// scrolling proceeds.
		if (slot == null || !slot.hasItem() || scrollY == 0.0D) {
			return;
		}

		// The truncated scroll size is clamped to 1 through 8, and direction is ignored. For
		// example, scrollY -2.7 gives 2 moves, 0.3 gives 1 and 12 gives 8.
		int moves = Math.min(8, Math.max(1, (int) Math.abs(scrollY)));
		// The loop stops early once the slot empties, so no click is sent for an empty slot.
		for (int i = 0; i < moves && slot.hasItem(); i++) {
			this.slotClicked(slot, slot.index, 0, ContainerInput.QUICK_MOVE);
		}
		cir.setReturnValue(true);
	}
}
