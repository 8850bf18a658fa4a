// Stand-in for Minecraft's Util: the platform, read from the JVM.
package net.minecraft.util;

import java.util.Locale;

public class Util {

	public static OS getPlatform() {
		final var name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
		// Other systems give LINUX, unlike Minecraft's UNKNOWN.
		return name.contains("mac") ? OS.OSX : name.contains("win") ? OS.WINDOWS : OS.LINUX;
	}

	public enum OS {
		LINUX, WINDOWS, OSX
	}
}
