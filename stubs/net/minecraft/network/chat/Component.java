// Stand-in for Minecraft's chat Component: a translation key, shown as the key itself (no language
// files are read here).
package net.minecraft.network.chat;

public final class Component {
	private final String text;

	private Component(final String text) {
		this.text = text;
	}

	public static Component translatable(final String key) {
		return new Component(key);
	}

	public static Component empty() {
		return new Component("");
	}

	public String getString() {
		return text;
	}
}
