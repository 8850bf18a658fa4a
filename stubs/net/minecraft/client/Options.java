// Stand-in for Minecraft's Options: only the key mappings of the controls screen.
package net.minecraft.client;

public class Options {
	/**
	 * Starts empty here. The game's array lists its controls.
	 */
	public KeyMapping[] keyMappings = new KeyMapping[0];
}
