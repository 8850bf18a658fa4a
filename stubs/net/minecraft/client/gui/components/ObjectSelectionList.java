// Stand-in for Minecraft's ObjectSelectionList: entries in rows of getRowWidth(), centred, one
// defaultEntryHeight apart from the first row top; draws each entry and hands it the clicks on it.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
	protected final int defaultEntryHeight;
	private final List<E> children = new ArrayList<>();
	private E selected;
	private E hovered;

	public ObjectSelectionList(final Minecraft minecraft, final int width, final int height, final int y, final int itemHeight) {
		super(0, y, width, height);
		this.defaultEntryHeight = itemHeight;
	}

	protected void addEntry(final E entry) {
		entry.owner = this;
		children.add(entry);
	}

	public List<E> children() {
		return children;
	}

	protected int getItemCount() {
		return children.size();
	}

	public int getRowWidth() {
		return 220;
	}

	public int getRowLeft() {
		return getX() + getWidth() / 2 - getRowWidth() / 2;
	}

	/**
	 * Unlike the game's list, no scroll amount is subtracted here, so rows never move.
	 */
	protected int getRowTop(final int index) {
		return getY() + 4 + index * defaultEntryHeight;
	}

	public E getSelected() {
		return selected;
	}

	protected boolean entriesCanBeSelected() {
		return true;
	}

	public boolean isFocused() {
		return false;
	}

	protected E getHovered() {
		return hovered;
	}

	// the selection frame is not drawn here
	protected void renderSelection(final GuiGraphics guiGraphics, final E entry, final int color) {
	}

	@Override
	public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
		hovered = entryAt(mouseX, mouseY);
		for (final var entry : children)
			renderItem(guiGraphics, mouseX, mouseY, partialTick, entry);
	}

	protected void renderItem(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick, final E entry) {
		entry.renderContent(guiGraphics, mouseX, mouseY, entry == hovered, partialTick);
	}

	/**
	 * Selects the entry under the point for any click, with no mouse-button check as in the game's
	 * list.
	 */
	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		final var entry = entryAt(event.x(), event.y());
		if (entry == null)
			return false;
		selected = entry;
		entry.mouseClicked(event, doubleClick);
		return true;
	}

	private E entryAt(final double x, final double y) {
		for (final var entry : children) {
			if (x >= entry.getX() && x < entry.getX() + entry.getWidth() && y >= entry.getY() && y < entry.getY() + entry.getHeight())
				return entry;
		}
		return null;
	}

	public abstract static class Entry<E extends Entry<E>> {
		ObjectSelectionList<E> owner;

		public int getX() {
			return owner.getRowLeft();
		}

		public int getY() {
			return owner.getRowTop(owner.children().indexOf(this));
		}

		public int getWidth() {
			return owner.getRowWidth();
		}

		public int getHeight() {
			return owner.defaultEntryHeight - 4;
		}

		public abstract void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick);

		public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
			return false;
		}

		public abstract Component getNarration();
	}
}
