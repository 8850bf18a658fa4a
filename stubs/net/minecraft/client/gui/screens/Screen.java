// Stand-in for Minecraft's Screen: holds its widgets, draws them and hands each click to the widget under it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Screen {
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<AbstractWidget> widgets = new ArrayList<>();

	// the title is not drawn here
	protected Screen(final Component title) {
	}

	// Minecraft.setScreen calls this with the window's size
	public final void init(final Minecraft minecraft, final int width, final int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		widgets.clear();
		init();
	}

	protected void init() {
	}

	protected <T extends AbstractWidget> T addRenderableWidget(final T widget) {
		widgets.add(widget);
		return widget;
	}

	public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
		for (final var widget : widgets)
			widget.render(guiGraphics, mouseX, mouseY, partialTick);
	}

	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		for (final var widget : widgets) {
			if (widget.isMouseOver(event.x(), event.y()) && widget.mouseClicked(event, doubleClick))
				return true;
		}
		return false;
	}
}
