/*
 * Tests MartyConfig settings against a real config/dbmtool.config file. The tests cover save and
 * load round trips, settings built after a load taking the saved value, bounded numeric steps,
 * observers and how one observer stops the rest, Key2Value maps, and key mappings. Each test
 * starts from a deleted config folder, emptied settings and cache, and a fresh load.
 */
package ca.prirarex.mcutils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class MartyConfigTest {
	static final File FILE = new File("config/dbmtool.config");

	@BeforeEach
	void clean() throws Exception {
		FileUtils.deleteDirectory(FILE.getParentFile());
		MartyConfig.settings.clear();
		MartyConfig.settingsCache.clear();
		MartyConfig.load("dbmtool");
	}

	/**
	 * Builds an unregistered map of Bool settings whose default constructor makes a Bool for each
	 * new key; callers register it when it should be saved.
	 */
	static MartyConfig.Key2Value<MartyConfig.Bool, String, Boolean> items() {
		return new MartyConfig.Key2Value<MartyConfig.Bool, String, Boolean>("items", LinkedHashMap::new).setDefaultConstructor(MartyConfig.Bool::new);
	}

	@Test
	void saveThenLoadRestoresEverySetting() throws Exception {
		final var volume = new MartyConfig.Numerical<>("volume", MartyConfig.Numerical.INTEGER_OPS).setDefaultValue(50).register();
		final var sound = new MartyConfig.Bool("sound").setDefaultValue(true).register();
		final var mode = new MartyConfig.Enumeration<>("mode", "fast", it -> it, "fast", "fancy").register();
		final var items = items().put("pickaxe", true).register();
		final var zoom = new MartyConfig.Input("zoom", GLFW.GLFW_KEY_Z, "general").register();
		// A temporary setting is registered but left out of the saved file, as the check on
		// session below shows.
		new MartyConfig.Bool("session").setDefaultValue(true).setTemporary(true).register();

		// With no file yet, the load leaves each default in place, for example volume at 50.
		MartyConfig.load("dbmtool");
		assertEquals(50, volume.getValue());

		volume.add(7);
		sound.invert();
		mode.next();
		items.put("pickaxe", false);
		zoom.setDefaultValue(InputConstants.getKey("key.keyboard." + GLFW.GLFW_KEY_G)).toDefault();
		MartyConfig.save();
		final var saved = FileUtils.readFileToString(FILE, StandardCharsets.UTF_8);
		assertFalse(saved.contains("session"));

		// Each setting is moved off its saved value so that the load has something to restore;
		// previous takes mode from fancy back to fast.
		volume.toDefault();
		sound.toDefault();
		mode.previous();
		items.put("pickaxe", true);
		zoom.setDefaultValue(InputConstants.getKey("key.keyboard." + GLFW.GLFW_KEY_Z)).toDefault();
		MartyConfig.load("dbmtool");
		// 57 is the default 50 plus the 7 added before saving.
		assertEquals(57, volume.getValue());
		assertFalse(sound.getValue());
		assertEquals("fancy", mode.getValue());
		assertFalse(items.getOrDefault("pickaxe", true));
		MartyConfig.save();
		// Saving right after a load gives identical text, so no value is lost or reordered by the
		// round trip.
		assertEquals(saved, FileUtils.readFileToString(FILE, StandardCharsets.UTF_8));

		// A JSON array rather than an object is not applied: volume keeps the 58 from the add
		// below instead of going back to the saved 57.
		FileUtils.write(FILE, "[1]", StandardCharsets.UTF_8);
		volume.add(1);
		MartyConfig.load("dbmtool");
		assertEquals(58, volume.getValue());
	}

	@Test
	void settingsMadeAfterLoadHoldTheSavedValue() throws Exception {
		// The file holds values for settings not created yet, and ratio is never registered; each
		// setting built after this load still takes its saved value over its default.
		FileUtils.write(FILE, "{\"volume\": 7, \"ratio\": 0.25, \"sound\": false, \"mode\": \"fancy\", \"items\": {\"pickaxe\": false}, \"zoom\": \"key.keyboard.71\"}", StandardCharsets.UTF_8);
		MartyConfig.load("dbmtool");

		assertEquals(7, new MartyConfig.Numerical<>("volume", MartyConfig.Numerical.INTEGER_OPS).getValue());
		assertEquals(0.25, new MartyConfig.Numerical<>("ratio", MartyConfig.Numerical.DOUBLE_OPS).getValue());
		assertFalse(new MartyConfig.Bool("sound").getValue());
		assertEquals("fancy", new MartyConfig.Enumeration<>("mode", "fast", it -> it, "fast", "fancy").getValue());
		final var pickaxe = new MartyConfig.Bool("pickaxe").setDefaultValue(true);
		// The supplier seeds the map with a pickaxe Bool that defaults to true, yet the saved
		// items entry makes it false.
		final var items = new MartyConfig.Key2Value<MartyConfig.Bool, String, Boolean>("items", () -> new LinkedHashMap<>(java.util.Map.of("pickaxe", pickaxe)));
		assertFalse(items.getOrDefault("pickaxe", true));
		// The saved key name wins over the Z passed to the constructor.
		assertEquals("key.keyboard.71", new MartyConfig.Input("zoom", GLFW.GLFW_KEY_Z, "general").serialize().getAsString());
	}

	@Test
	void numericalStepsStopAtBounds() {
		final var seen = new ArrayList<Integer>();
		final var volume = new MartyConfig.Numerical<>("volume", MartyConfig.Numerical.INTEGER_OPS).setDefaultValue(5).setBounds(0, 10);
		volume.observe(it -> {
			seen.add(it);
		});

		// Starting at 5 with bounds 0 to 10: add 3 gives 8, and add 5 clamps to 10 and returns
		// true since the value changed. At 10, add 1 changes nothing and returns false; subtract
		// 20 clamps to 0, and subtract 1 then returns false. Observers see only the changes 8, 10
		// and 0.
		assertTrue(volume.add(3));
		assertTrue(volume.add(5));
		assertTrue(volume.isMax());
		assertFalse(volume.add(1));
		assertTrue(volume.subtract(20));
		assertFalse(volume.subtract(1));
		assertEquals(List.of(8, 10, 0), seen);

		// an unbounded Double reaches its minimum only at the most negative double
		final var ratio = new MartyConfig.Numerical<>("ratio", MartyConfig.Numerical.DOUBLE_OPS).setDefaultValue(Double.MIN_VALUE);
		// Double.MIN_VALUE is the smallest positive double, so it is above the minimum.
		assertFalse(ratio.isMin());
		assertTrue(ratio.setDefaultValue(-Double.MAX_VALUE).isMin());
	}

	@Test
	void userChangesNotifyObserversUntilOneStopsThem() {
		final var seen = new ArrayList<Object>();
		final var mode = new MartyConfig.Enumeration<>("mode", "a", it -> it, "a", "b", "c");
		mode.observe(it -> {
			seen.add(it);
		});
		// The enumeration wraps: previous from a goes to c, and two nexts then give a and b.
		mode.previous();
		mode.next();
		mode.next();
		assertEquals(List.of("c", "a", "b"), seen);

		final var sound = new MartyConfig.Bool("sound").setDefaultValue(true);
		// An observer that returns true stops the ones added after it, so "not reached" is never
		// recorded and only one true is added across both inverts.
		sound.observe(it -> {
			seen.add(it);
			return true;
		});
		sound.observe(it -> {
			seen.add("not reached");
		});
		sound.invert(true);
		sound.invert();
		assertEquals(List.of("c", "a", "b", true), seen);
	}

	@Test
	void key2ValuePutRemoveAndGetOrDefault() {
		// After remove drops rod, its lookup falls back to the given true, while pickaxe keeps the
		// false put earlier.
		final var items = items().put("pickaxe", false).put("rod", true).remove("rod");
		assertFalse(items.getOrDefault("pickaxe", true));
		assertTrue(items.getOrDefault("rod", true));

		// Without a default constructor, put has no effect on lookups, so the default comes back.
		final var withoutConstructor = new MartyConfig.Key2Value<MartyConfig.Bool, String, Boolean>("other", LinkedHashMap::new).put("pickaxe", false);
		assertTrue(withoutConstructor.getOrDefault("pickaxe", true));
	}

	@Test
	void inputRegistersOnceAndFiresOncePerPress() {
		final var options = Minecraft.getInstance().options;
		final var before = options.keyMappings.length;
		final var zoom = new MartyConfig.Input("zoom", GLFW.GLFW_KEY_Z, "general");
		zoom.registerMapping();
		zoom.registerMapping();
		// The second registerMapping adds nothing, so the array grows by one.
		assertEquals(before + 1, options.keyMappings.length);

		final var presses = new ArrayList<Object>();
		zoom.observe(it -> {
			presses.add(it);
		});
		// The binding moves to J through the default value, so the two clicks below reach this
		// mapping.
		zoom.setDefaultValue(InputConstants.getKey("key.keyboard." + GLFW.GLFW_KEY_J)).toDefault();
		KeyMapping.click(zoom.getDefaultValue());
		KeyMapping.click(zoom.getDefaultValue());
		// Each consumeClick takes one pending press and notifies the observer once, giving two
		// presses for two clicks.
		zoom.consumeClick();
		zoom.consumeClick();
		assertEquals(2, presses.size());
	}
}
