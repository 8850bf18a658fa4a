// Stand-in for Minecraft's KeyMapping: a bound key and the presses not yet consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
	private static final List<KeyMapping> ALL = new ArrayList<>();
	private InputConstants.Key key;
	private int clickCount;

	/**
	 * The name and category are ignored here, unlike in the game's class.
	 */
	public KeyMapping(final String name, final int keyCode, final Category category) {
		this.key = InputConstants.getKey("key.keyboard." + keyCode);
		ALL.add(this);
	}

	// the game calls this for each press of a key
	public static void click(final InputConstants.Key key) {
		ALL.stream().filter(it -> it.key.equals(key)).forEach(it -> it.clickCount++);
	}

	public void setKey(final InputConstants.Key key) {
		this.key = key;
	}

	public String saveString() {
		return key.name();
	}

	public boolean consumeClick() {
		if (clickCount == 0)
			return false;
		clickCount--;
		return true;
	}

	public record Category(Identifier id) {
		public static Category register(final Identifier id) {
			return new Category(id);
		}
	}
}
