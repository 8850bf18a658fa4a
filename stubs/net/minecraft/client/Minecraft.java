// Stand-in for the Minecraft client: holds the options, the window and the open screen. No game runs.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();
	public final Options options = new Options();
	public final Font font = new Font();
	public Screen screen;
	private final Window window = new Window();
	private final SoundManager soundManager = new SoundManager();

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	public Window getWindow() {
		return window;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	/**
	 * Unlike the game's setScreen, this stub makes no removed() call on the screen being replaced.
	 */
	public void setScreen(final Screen screen) {
		this.screen = screen;
		if (screen != null)
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
	}
}
