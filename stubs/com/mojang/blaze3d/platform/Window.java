// Stand-in for the game window: its scaled size and the keys the player holds down. No window opens.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
	// GLFW key codes of the keys held down
	public final Set<Integer> keysDown = new HashSet<>();

	/**
	 * Fixed here. The game's value follows the window size and GUI scale.
	 */
	public int getGuiScaledWidth() {
		return 854;
	}

	public int getGuiScaledHeight() {
		return 480;
	}
}
