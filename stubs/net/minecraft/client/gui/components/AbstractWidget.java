// Stand-in for Minecraft's AbstractWidget: a box on a screen that draws and takes clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;

public abstract class AbstractWidget {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	protected AbstractWidget(final int x, final int y, final int width, final int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isMouseOver(final double mouseX, final double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}

	public abstract void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

	/**
	 * Unlike the game's widget, which checks the button and state and calls onClick, this stub
	 * always returns false.
	 */
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		return false;
	}

	// no sound is played here
	public void playDownSound(final SoundManager soundManager) {
	}
}
