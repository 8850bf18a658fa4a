// Stand-in for Minecraft's InputConstants: a key is named "key.keyboard.<GLFW key code>" here.
package com.mojang.blaze3d.platform;

public class InputConstants {

	public static boolean isKeyDown(final Window window, final int key) {
		return window.keysDown.contains(key);
	}

	public static Key getKey(final String name) {
		return new Key(name, Integer.parseInt(name.substring(name.lastIndexOf('.') + 1)));
	}

	public record Key(String name, int value) {
		public int getValue() {
			return value;
		}
	}
}
