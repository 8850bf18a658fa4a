// Stand-in for Minecraft's Button: draws its message and runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
	private final Component message;
	private final OnPress onPress;

	private Button(final Builder builder) {
		super(builder.x, builder.y, builder.width, builder.height);
		this.message = builder.message;
		this.onPress = builder.onPress;
	}

	@Override
	public void render(final GuiGraphics guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
		guiGraphics.drawCenteredString(Minecraft.getInstance().font, message, getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
	}

	/**
	 * Runs the action on any click and returns true, with none of the game's active, visible or
	 * mouse-button checks and no press sound.
	 */
	@Override
	public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
		onPress.onPress(this);
		return true;
	}

	public interface OnPress {
		void onPress(Button button);
	}

	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		private int x;
		private int y;
		private int width;
		private int height;

		public Builder(final Component message, final OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder bounds(final int x, final int y, final int width, final int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public Button build() {
			return new Button(this);
		}
	}
}
