/*
 * Tests MartyConfig's settings screen by rendering into a GuiGraphics that records texts and
 * clicking at the recorded positions. rows turns the texts into lines by height, each sorted left
 * to right. click finds a row by its setting label, then finds the wanted text at that height.
 * Held modifier keys go through the window's keysDown set, which is cleared before each test along
 * with the config folder and the settings.
 */
package ca.prirarex.mcutils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.MouseButtonEvent;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ScreenTest {
	final Minecraft minecraft = Minecraft.getInstance();
	/**
	 * This is the set that key checks read, so adding a code here acts as holding that key down.
	 */
	final Set<Integer> keysDown = minecraft.getWindow().keysDown;

	@BeforeEach
	void clean() throws Exception {
		FileUtils.deleteDirectory(new File("config"));
		MartyConfig.settings.clear();
		MartyConfig.settingsCache.clear();
		MartyConfig.load("dbmtool");
		keysDown.clear();
	}

	/**
	 * Each call renders afresh, so positions follow the screen's current rows, such as a + that
	 * disappears at the maximum.
	 */
	List<GuiGraphics.Text> render() {
		final var graphics = new GuiGraphics();
		minecraft.screen.render(graphics, 0, 0, 0);
		return graphics.texts;
	}

	// the texts drawn, a line a height from the top, each left to right
	List<String> rows() {
		return render().stream().collect(Collectors.groupingBy(GuiGraphics.Text::y, TreeMap::new, Collectors.collectingAndThen(Collectors.toList(),
				texts -> texts.stream().sorted(Comparator.comparingInt(GuiGraphics.Text::x)).map(GuiGraphics.Text::text).collect(Collectors.joining(" ")))))
				.values().stream().toList();
	}

	// clicks where the text is drawn in the row of the setting named path
	void click(final String path, final String text) {
		// Two passes are needed: the first finds the row's height from its label, the second finds
		// the text at that height, so a label repeated on several rows, such as enabled, is
		// clicked on the right one.
		final var y = render().stream().filter(it -> it.text().equals("dbmtool.setting." + path)).findFirst().orElseThrow().y();
		final var at = render().stream().filter(it -> it.y() == y && it.text().equals(text)).findFirst().orElseThrow();
		minecraft.screen.mouseClicked(new MouseButtonEvent(at.x(), at.y()), false);
	}

	@Test
	void rowsClicksAndDone() throws Exception {
		final var volume = new MartyConfig.Numerical<>("volume", MartyConfig.Numerical.INTEGER_OPS).setDefaultValue(50).setBounds(0, 100).register();
		new MartyConfig.Numerical<>("ratio", MartyConfig.Numerical.DOUBLE_OPS).setDefaultValue(0.5).register();
		final var sound = new MartyConfig.Bool("sound").setDefaultValue(true).register();
		final var mode = new MartyConfig.Enumeration<>("mode", "fast", it -> it, "fast", "fancy", "off").register();
		new MartyConfig.Key2Value<MartyConfig.Bool, String, Boolean>("items", LinkedHashMap::new)
				.setDefaultConstructor(MartyConfig.Bool::new).put("pickaxe", true).put("rod", false).register();
		new MartyConfig.Input("zoom", GLFW.GLFW_KEY_Z, "general").register();
		final var parent = new MartyConfig.Screen();
		// A parent is passed so that Done has a screen to return to, which the last checks compare
		// by identity.
		minecraft.setScreen(new MartyConfig.Screen(parent));

		// one row a setting, a Key2Value's sub-settings each, an Input none, in registration order
		assertEquals(List.of(
				"dbmtool.setting.volume - 50 +",
				"dbmtool.setting.ratio - 0.50 +",
				"dbmtool.setting.sound dbmtool.setting.enabled",
				"dbmtool.setting.mode < fast >",
				"dbmtool.setting.pickaxe dbmtool.setting.enabled",
				"dbmtool.setting.rod dbmtool.setting.disabled",
				"dbmtool.settings.done"), rows());

		// Clicking the enabled label of the sound row toggles it from true to false.
		click("sound", "dbmtool.setting.enabled");
		assertFalse(sound.getValue());
		// From fast, < wraps to off, the last value; the two > clicks then go from off to fast and
		// then fancy.
		click("mode", "<");
		assertEquals("off", mode.getValue());
		click("mode", ">");
		click("mode", ">");
		assertEquals("fancy", mode.getValue());

		click("volume", "-");
		assertEquals(49, volume.getValue());
		// With Control and Super held a step is 10, so 49 becomes 59; adding Shift gives a step
		// that overshoots and is clamped to 100, and the + is no longer drawn.
		keysDown.addAll(List.of(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_SUPER));
		click("volume", "+");
		assertEquals(59, volume.getValue());
		keysDown.add(GLFW.GLFW_KEY_RIGHT_SHIFT);
		click("volume", "+");
		assertEquals(100, volume.getValue());
		assertEquals("dbmtool.setting.volume - 100", rows().get(0));
		// With only Shift still held a step is 5, so 100 becomes 95.
		keysDown.removeAll(List.of(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_LEFT_SUPER));
		click("volume", "-");
		assertEquals(95, volume.getValue());

		// Ratio has no bounds; with Shift still held, one + adds 5, turning 0.50 into 5.50, shown
		// with two decimals.
		click("ratio", "+");
		assertEquals("dbmtool.setting.ratio - 5.50 +", rows().get(1));

		final var done = render().stream().filter(it -> it.text().equals("dbmtool.settings.done")).findFirst().orElseThrow();
		minecraft.screen.mouseClicked(new MouseButtonEvent(done.x(), done.y()), false);
		assertSame(parent, minecraft.screen);
		assertTrue(FileUtils.readFileToString(new File("config/dbmtool.config"), StandardCharsets.UTF_8).contains("\"volume\": 95"));
	}
}
