// Stand-in for Minecraft's GuiGraphics: renders nothing, but keeps each text it is asked to draw with
// its position (the centre for centred text), so a run can print what a screen shows.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
	public final List<Text> texts = new ArrayList<>();

	public void drawString(final Font font, final Component text, final int x, final int y, final int color) {
		texts.add(new Text(text.getString(), x, y));
	}

	public void drawCenteredString(final Font font, final String text, final int x, final int y, final int color) {
		texts.add(new Text(text, x, y));
	}

	public void drawCenteredString(final Font font, final Component text, final int x, final int y, final int color) {
		drawCenteredString(font, text.getString(), x, y, color);
	}

	/**
	 * Draws nothing here. The game fills the rectangle.
	 */
	public void fill(final int minX, final int minY, final int maxX, final int maxY, final int color) {
	}

	public record Text(String text, int x, int y) {
	}
}
