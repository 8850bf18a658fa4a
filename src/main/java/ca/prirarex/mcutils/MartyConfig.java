/*
 * Keeps a global registry of typed, observable client settings and saves them as one indented JSON
 * object per mod at config/<MOD_ID>.config. It also builds a scrollable Minecraft screen that
 * edits them. Settings add themselves to the static list through register. load reads the file
 * into settingsCache and has each registered setting read its own key, while settings built later
 * pull their saved value from the cache in their constructor. Observers on a value run on setValue
 * but not on setValueSilently. The screen asks each registered setting for rows, lets clicks
 * change values, and writes the file through save when Done is pressed.
 */
package ca.prirarex.mcutils;

import com.google.common.collect.Maps;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public class MartyConfig {

	/**
	 * Registration order is the row order on the settings screen and the field order in the saved
	 * file, since save adds JSON fields in stream order.
	 */
	public static List<AbstractSetting<?, ?>> settings = Lists.newArrayList();
	/**
	 * Raw JSON values from the file, keyed by setting path. They stay here after load, so settings
	 * built afterwards can still pick up their saved value. Keys that no registered setting claims
	 * are kept here but never written back by save.
	 */
	public static Map<String, JsonElement> settingsCache = Maps.newHashMap();
	/**
	 * Empty until load runs. File names, translation keys, key-mapping names and category
	 * identifiers are all built from it, each at the moment it is used or constructed.
	 */
	public static String MOD_ID = "";

	/**
	 * On macOS either Command (Super) key counts; elsewhere either Control key. Numerical.Entry
	 * multiplies its step by 10 while this holds.
	 */
	private static boolean hasControlDown() {
		if (Util.getPlatform() == Util.OS.OSX) {
			return InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_LEFT_SUPER) ||
				InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_RIGHT_SUPER);
		}

		return InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_LEFT_CONTROL) ||
			InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_RIGHT_CONTROL);
	}

	/**
	 * Either Shift key counts; Numerical.Entry multiplies its step by 5 while this holds.
	 */
	public static boolean hasShiftDown() {
		return InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT) ||
			InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT);
	}


	/**
	 * Writes current settings state to config file
	 */
	public static void save() {
		// Temporary settings are filtered out, so they are never written and start from their
		// constructed value on the next run.
		final var mainNode = new JsonObject();

		// Each field name is the setting's path. If two registered settings share a path,
		// JsonObject.add keeps the later one's value.
		settings.stream()
				.filter(it -> !it.isTemporary())
				.forEach(setting -> mainNode.add(setting.getPath(), setting.serialize()));

		try {
			// The JSON text is built in memory first, so the file is only touched once
			// serialization has finished.
			var writer = new StringWriter();
			var jsonWriter = new JsonWriter(writer);
			jsonWriter.setIndent("  ");
			Streams.write(mainNode, jsonWriter);

			// The relative path resolves against the process's working directory.
			FileUtils.write(new File("config/" + MOD_ID + ".config"), writer.toString(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any error is printed and swallowed, so callers get no signal that nothing was
			// written.
			e.printStackTrace();
		}
	}


	/**
	 * Load config file to <code>MartyConfig.settingsCache</code> and <code>deserialize</code> it using the mapping in settings
	 */
	public static void load(String modID) {
		// Set before anything else so the file name, and every name built after this call, use the
		// given ID.
		MOD_ID = modID;
		try {
			// A root that is not a JSON object throws from getAsJsonObject before the cache is
			// touched.
			final var mainNode = JsonParser.parseString(FileUtils.readFileToString(new File("config/" + MOD_ID + ".config"), StandardCharsets.UTF_8)).getAsJsonObject();

			// Merges into the cache: a key already present is overwritten, and keys from an
			// earlier load remain.
			mainNode.entrySet().forEach(settingEntry ->
					settingsCache.put(settingEntry.getKey(), settingEntry.getValue()));

			// Only settings already registered are updated here. None of the deserialize methods
			// in this class call setValue, so no observer fires for loaded values.
			settings.forEach(AbstractSetting::deserializeFromCache);
		} catch (NoSuchFileException ignore) {
			// no config file yet, keep the defaults
		} catch (Exception e) {
			// Settings handled before a failing one keep their newly loaded values; the rest keep
			// theirs.
			e.printStackTrace();
		}
	}

	/**
	 * Runs the consumer only when the key is cached; otherwise the setting keeps its current
	 * value.
	 */
	public static void deserialize(String key, Consumer<JsonElement> deserializer) {
		if (settingsCache.containsKey(key))
			deserializer.accept(settingsCache.get(key));
	}

	/**
	 * Default deserializer for the one-argument AbstractSetting constructor. It is also called at
	 * the end of subclass constructors that passed emptyDeserializer.
	 */
	static void deserialize(AbstractSetting<?, ?> setting) {
		deserialize(setting.getPath(), setting::deserialize);
	}

	/**
	 * Applies a JSON value directly, bypassing the cache, and returns the same setting for
	 * chaining.
	 */
	public static <S extends AbstractSetting<S, T>, T> S deserialize(S setting, JsonElement value) {
		setting.deserialize(value);
		return setting;
	}



	public static abstract class ObservableValue<T> {
		/**
		 * Observers run in the order they were added.
		 */
		protected List<Function<T, Boolean>> observers = Lists.newArrayList();
		protected T value;
		/**
		 * Add an observer to the value
		 *
		 * @param observer lambda taking the value; returning true stops the remaining observers
		 */
		public void observe(Function<T, Boolean> observer) {
			observers.add(observer);
		}

		/**
		 * Wraps the consumer so it always returns false and never stops the chain.
		 */
		public void observe(Consumer<T> observer) {
			observers.add(it -> {
				observer.accept(it);
				return false;
			});
		}

		/**
		 * Stops at the first observer that returns true. For example, with A returning false, B
		 * returning true and C added last, C never sees the change.
		 */
		protected void dispatch() {
			for (var observer : observers) {
				final boolean cancel = observer.apply(value);
				if (cancel) return;
			}
		}

		public T getValue() {
			return value;
		}

		/**
		 * Dispatches on every call, even when the new value equals the old one.
		 */
		public void setValue(T value) {
			this.value = value;
			dispatch();
		}

		/**
		 * Stores the value without running any observer.
		 */
		public void setValueSilently(T value) {
			this.value = value;
		}

	}


	/**
	 * S is the concrete subclass. The fluent setters return this through an unchecked cast to S,
	 * so a chain such as new Bool(p).setDefaultValue(true).register() keeps its type.
	 */
	public static abstract class AbstractSetting<S extends AbstractSetting<?, ?>, T> extends ObservableValue<T> {
		/**
		 * Passed by subclasses whose deserialize needs their own fields; those subclasses call
		 * MartyConfig.deserialize at the end of their constructors.
		 */
		public static final Consumer<AbstractSetting<?, ?>> emptyDeserializer = (none) -> {
		};
		private final String path;
		private boolean temporary = false;
		/**
		 * Stays null until setDefaultValue is called, so toDefault sets value to null before that.
		 */
		protected T defaultValue;

		public AbstractSetting(String path) {
			// The default deserializer looks the path up in settingsCache at construction time,
			// before subclass fields are assigned; a subclass whose deserialize touches its own
			// fields (ops, map, mapping) passes emptyDeserializer and deserializes at the end of
			// its own constructor.
			this(path, MartyConfig::deserialize);
		}

		public AbstractSetting(String path, Consumer<AbstractSetting<?, ?>> deserializer) {
			// The path is stored before the deserializer runs because the default deserializer
			// looks it up by path.
			this.path = path;
			deserializer.accept(this);
		}

		public boolean isTemporary() {
			return temporary;
		}

		public S setTemporary(boolean temporary) {
			this.temporary = temporary;
			return (S) this;
		}

		public String getPath() {
			return this.path;
		}

		/**
		 * The default form is the value's toString as a JSON string. Numerical, Bool, Key2Value,
		 * Enumeration and Input each override it.
		 */
		protected JsonElement serialize() {
			return new JsonPrimitive(getValue().toString());
		}

		public abstract void deserialize(JsonElement value);

		/**
		 * Same lookup as MartyConfig.deserialize(setting); load calls it on each registered
		 * setting.
		 */
		public void deserializeFromCache() {
			if (MartyConfig.settingsCache.containsKey(this.getPath())) {
				this.deserialize(MartyConfig.settingsCache.get(this.getPath()));
			}
		}

		public void toDefault() {
			// Assigns the field directly, so observers do not learn of the reset.
			this.value = defaultValue;
		}

		public T getDefaultValue() {
			return defaultValue;
		}

		/**
		 * Sets both the default and the current value silently, replacing any value the
		 * constructor read from the cache. load later re-applies cached values to registered
		 * settings.
		 */
		public S setDefaultValue(T defaultValue) {
			this.defaultValue = defaultValue;
			setValueSilently(defaultValue);
			return (S) this;
		}

		public S register() {
			// Appends with no duplicate check. Only registered settings are saved, reloaded by
			// load and shown on the screen.
			MartyConfig.settings.add(this);
			return (S) this;
		}

		public Component getName() {
			// Translation key is <MOD_ID>.setting.<path>.
			return Component.translatable(MartyConfig.MOD_ID + ".setting." + this.path);
		}

		public Screen.AbstractEntry[] getAsSettingEntries(Screen screen, Screen.EntryList list) {
			// One row by default; Key2Value overrides this to expand its sub-settings. EntryList
			// drops null rows.
			return new Screen.AbstractEntry[]{getAsSettingEntry(screen, list)};
		}

		public abstract Screen.AbstractEntry<S, T> getAsSettingEntry(Screen screen, Screen.EntryList list);
	}

	/**
	 * Numeric setting whose arithmetic, bounds, parsing and display go through a NumberOps
	 * strategy, so one class serves both Integer and Double.
	 */
	public static class Numerical<N extends Number> extends AbstractSetting<Numerical<N>, N> {
		public static final NumberOps<Integer> INTEGER_OPS = new NumberOps<>() {
			@Override
			public Integer add(Integer value, Integer other) {
				// Integer arithmetic follows Java int rules: it wraps on overflow, and divide
				// throws ArithmeticException on zero.
				return value + other;
			}

			@Override
			public Integer subtract(Integer value, Integer other) {
				return value - other;
			}

			@Override
			public Integer divide(Integer value, Integer other) {
				return value / other;
			}

			@Override
			public Integer multiply(Integer value, Integer other) {
				return value * other;
			}

			@Override
			public Integer cast(Number other) {
				return other.intValue();
			}

			@Override
			public boolean inBounds(Integer value, Number min, Number max) {
				// Inclusive bounds, compared after truncating min and max to int. For example, 3
				// is in bounds for 0.9 to 3.7 because those become 0 and 3.
				return value >= min.intValue() && value <= max.intValue();
			}

			@Override
			public Integer clamp(Integer value, Integer min, Integer max) {
				// A value at or past either limit returns that limit. For example, clamp(12, 0,
				// 10) gives 10 and clamp(-2, 0, 10) gives 0.
				if (value <= min)
					return min;
				if (value >= max)
					return max;
				return value;
			}

			@Override
			public Integer getMaxValue() {
				return Integer.MAX_VALUE;
			}

			@Override
			public Integer getMinValue() {
				return Integer.MIN_VALUE;
			}

			public Integer parse(String value) throws NumberFormatException {
				return Integer.parseInt(value);
			}

			public String format(Integer value) {
				return value.toString();
			}
		};

		public static final NumberOps<Double> DOUBLE_OPS = new NumberOps<>() {
			// Two fixed decimals in the display only; the stored value is not rounded.
			DecimalFormat df = new DecimalFormat("0.00");

			@Override
			public Double add(Double value, Double other) {
				return value + other;
			}

			@Override
			public Double subtract(Double value, Double other) {
				return value - other;
			}

			@Override
			public Double divide(Double value, Double other) {
				return value / other;
			}

			@Override
			public Double multiply(Double value, Double other) {
				return value * other;
			}

			@Override
			public Double cast(Number other) {
				return other.doubleValue();
			}

			@Override
			public boolean inBounds(Double value, Number min, Number max) {
				// Inclusive on both ends; AbstractEntry.isInInnerBounds relies on this for its hit
				// tests.
				return value >= min.doubleValue() && value <= max.doubleValue();
			}

			@Override
			public Double clamp(Double value, Double min, Double max) {
				if (value <= min)
					return min;
				if (value >= max)
					return max;
				return value;
			}

			@Override
			public Double getMaxValue() {
				return Double.MAX_VALUE;
			}

			@Override
			public Double getMinValue() {
				// Lowest finite double; Double.MIN_VALUE would be the smallest positive value
				// instead.
				return -Double.MAX_VALUE;
			}

			public Double parse(String value) throws NumberFormatException {
				return Double.parseDouble(value);
			}

			public String format(Double value) {
				// For example, 2.5 shows as 2.50; the decimal separator follows the default
				// locale.
				return df.format(value);
			}
		};

		private final NumberOps<N> ops;
		/**
		 * Without setBounds, change never clamps, and min and max stay at the type's extremes for
		 * isMin and isMax.
		 */
		private boolean hasBounds = false;
		private N min;
		private N max;

		/**
		 * Leaves value null when the cache has no entry for the path, until setDefaultValue or a
		 * later load fills it.
		 */
		public Numerical(String path, NumberOps<N> ops) {
			super(path, emptyDeserializer);
			this.ops = ops;
			this.min = ops.getMinValue();
			this.max = ops.getMaxValue();
			MartyConfig.deserialize(this);
		}

		/**
		 * Does not clamp the current value; bounds apply only from the next add or subtract.
		 */
		public Numerical<N> setBounds(N min, N max) {
			this.hasBounds = true;
			this.min = min;
			this.max = max;
			return this;
		}

		/**
		 * Applies op to the current value and the step cast to N, clamps when bounded, and
		 * dispatches only when the result differs. For example, value 8 with bounds 0..10 and
		 * add(5) gives 13, which is clamped to 10, and returns true. A second add yields 10 again
		 * and returns false.
		 */
		public boolean change(final Number value, BiFunction<N, N, N> op) {
			N newValue = op.apply(this.value, this.ops.cast(value));

			if (hasBounds) {
				newValue = ops.clamp(newValue, min, max);
			}

			if (this.value.equals(newValue))
				return false;

			this.setValue(newValue);
			return true;
		}

		public boolean subtract(final Number value) {
			return change(value, ops::subtract);
		}

		public boolean add(final Number value) {
			return change(value, ops::add);
		}

		public boolean isMax() {
			// Uses equality, not >=, so a value that is past the limit is not reported as at the
			// limit.
			return this.value.equals(max);
		}

		public boolean isMin() {
			return this.value.equals(min);
		}

		@Override
		public void deserialize(JsonElement value) {
			try {
				// Goes through the number's string form and ops.parse so the result has type N. A
				// stored fraction for an Integer setting, or a non-numeric entry, fails to parse
				// and leaves the value unchanged.
				this.value = this.ops.parse(value.getAsNumber().toString());
			} catch (Exception ignored) {
			}
		}

		@Override
		protected JsonElement serialize() {
			// Written as a JSON number, unlike the base class's string form.
			return new JsonPrimitive(this.getValue());
		}

		@Override
		public Screen.AbstractEntry<Numerical<N>, N> getAsSettingEntry(Screen screen, Screen.EntryList list) {
			return new Numerical.Entry<>(this, screen, list);
		}

		public static interface NumberOps<N extends Number> {
			N add(N value, N other);

			N subtract(N value, N other);

			N divide(N value, N other);

			N multiply(N value, N other);

			N cast(Number value);

			boolean inBounds(N value, Number min, Number max);

			N clamp(N value, N min, N max);

			N getMaxValue();

			N getMinValue();

			N parse(String text) throws NumberFormatException;

			String format(N value);
		}

		public static class Entry<N extends Number> extends Screen.AbstractEntry<Numerical<N>, N> {

			public Entry(Numerical<N> setting, Screen screen, Screen.EntryList list) {
				super(setting, screen, list);
			}

			@Override
			public Component getNarration() {
				return Component.empty();
			}

			@Override
			public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
				// The name is drawn at a fixed 22-pixel offset. The value area runs from valueLeft
				// to the row width, with a minus square at its left end and a plus square at its
				// right end.
				guiGraphics.drawString(this.screen.getFont(), this.setting.getName(), this.getX() + 22, this.getY() + 5, 16777215);

				guiGraphics.fill(valueLeft(), this.getY(), this.getX() + this.list.getRowWidth(), this.getY() + this.getHeight(), 0x64000000);
				guiGraphics.drawCenteredString(this.screen.getFont(), this.setting.ops.format(this.setting.value), valueCenter(), this.getY() + 5, 16777215);


				// The plus square is hidden once the value equals max, and the minus square once
				// it equals min.
				if (!this.setting.isMax()) {
					// isInInnerBounds takes offsets from the entry's left edge, so the plus
					// square's hit area starts at rowWidth minus the row height.
					if (isInInnerBounds(mouseX, mouseY, this.list.getRowWidth() - this.getHeight(), 0, this.getHeight(), this.getHeight())) {
						guiGraphics.fill(this.getX() + this.list.getRowWidth() - this.getHeight(), this.getY(), this.getX() + this.list.getRowWidth(), this.getY() + this.getHeight(), 0xFF000000);
					}

					guiGraphics.drawCenteredString(this.screen.getFont(), "+", this.getX() + this.list.getRowWidth() - this.getHeight() / 2, this.getY() + 5, 16777215);
				}
				if (!this.setting.isMin()) {
					if (isInInnerBounds(mouseX, mouseY, innerValueLeft(), 0, this.getHeight(), this.getHeight())) {
						guiGraphics.fill(valueLeft(), this.getY(), valueLeft() + this.getHeight(), this.getY() + this.getHeight(), 0xFF000000);
					}

					guiGraphics.drawCenteredString(this.screen.getFont(), "-", valueLeft() + this.getHeight() / 2, this.getY() + 5, 16777215);
				}

			}

			@Override
			public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
				// ctrl multiplies the step by 10, shift by 5
				if (!this.setting.isMin() && isInInnerBounds(event.x(), event.y(), innerValueLeft(), 0, this.getHeight(), this.getHeight())) {
					// Both modifiers held give a step of 50. The sound plays only when the value
					// actually changed, so not when the value is already held at a bound.
					if (this.setting.subtract((MartyConfig.hasControlDown() ? 10 : 1) * (MartyConfig.hasShiftDown() ? 5 : 1)))
						this.list.playDownSound(Minecraft.getInstance().getSoundManager());
				}
				if (!this.setting.isMax() && isInInnerBounds(event.x(), event.y(), this.getWidth() - this.getHeight(), 0, this.getHeight(), this.getHeight())) {
					if (this.setting.add((MartyConfig.hasControlDown() ? 10 : 1) * (MartyConfig.hasShiftDown() ? 5 : 1)))
						this.list.playDownSound(Minecraft.getInstance().getSoundManager());
				}
				// Reports the click as handled wherever it lands in the row.
				return true;
			}

		}
	}

	public static class Bool extends AbstractSetting<Bool, Boolean> {
		/**
		 * Uses the default constructor path, since deserialize touches only value and needs no
		 * subclass field.
		 */
		public Bool(String path) {
			super(path);
		}

		@Override
		public void deserialize(JsonElement value) {
			// A string entry follows Gson's Boolean.parseBoolean rule, so anything but "true" in
			// any case becomes false.
			this.value = value.getAsBoolean();
		}

		@Override
		public Screen.AbstractEntry<Bool, Boolean> getAsSettingEntry(Screen screen, Screen.EntryList list) {
			return new Entry(this, screen, list);
		}

		/**
		 * With silently set, observers are skipped; the no-argument invert always dispatches.
		 */
		public void invert(boolean silently) {
			if (silently)
				this.setValueSilently(!this.getValue());
			else
				this.setValue(!this.getValue());
		}

		public void invert() {
			this.invert(false);
		}

		@Override
		protected JsonElement serialize() {
			return new JsonPrimitive(this.getValue());
		}

		public static class Entry extends Screen.AbstractEntry<Bool, Boolean> {
			/**
			 * Built once when the class first loads, so MOD_ID must already be set by then.
			 */
			private static final Component ENABLED = Component.translatable(MartyConfig.MOD_ID + ".setting.enabled");
			private static final Component DISABLED = Component.translatable(MartyConfig.MOD_ID + ".setting.disabled");

			public Entry(Bool setting, Screen screen, Screen.EntryList list) {
				super(setting, screen, list);
			}

			@Override
			public Component getNarration() {
				return Component.empty();
			}

			@Override
			public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
				guiGraphics.drawString(this.screen.getFont(), this.setting.getName(), this.getX() + 22, this.getY() + 7, 0xFFBABABA);


				// The value box turns opaque while the mouse is over it.
				if (mouseX >= this.valueLeft() && mouseX <= this.getX() + this.getWidth() && hovered) {
					guiGraphics.fill(this.valueLeft(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0xFF000000);
				} else {
					guiGraphics.fill(this.valueLeft(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x64000000);
				}

				// Green text when enabled, red when disabled.
				guiGraphics.drawCenteredString(this.screen.getFont(), setting.value ? ENABLED : DISABLED, valueCenter(), this.getY() + 7, this.setting.value ? 0xFF55FF55 : 0xFFFF5555);
			}

			@Override
			public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
				// A click anywhere from valueLeft to the right edge toggles the value and
				// dispatches. Returning false leaves the click unreported to the list.
				if (event.x() >= this.valueLeft() && event.x() <= this.getX() + this.getWidth()) {
					this.list.playDownSound(Minecraft.getInstance().getSoundManager());
					this.setting.invert();
				}
				return false;
			}
		}
	}

	/**
	 * Setting made of a map of sub-settings keyed by K. It is saved as one JSON object whose field
	 * names are the keys' toString.
	 */
	public static class Key2Value<S extends AbstractSetting<S, V>, K, V> extends AbstractSetting<Key2Value<S, K, V>, V> {
		private final Map<K, S> map;
		private Function<V, K> defaultValueSupplier;
		/**
		 * Turns a JSON field name back into a key. The default unchecked cast only produces
		 * matching keys when K is String; for other key types no saved field matches.
		 */
		private Function<String, K> keySupplier = it -> (K) it;
		private Function<K, String> nameSupplier = K::toString;
		private Function<String, S> defaultConstructor;

		/**
		 * The caller's map type decides the order of saved fields and screen rows. Only entries
		 * already in the supplied map can take saved values here; sub-settings added later are
		 * filled when load runs, if this setting is registered.
		 */
		public Key2Value(String path, Supplier<Map<K, S>> mapSupplier) {
			super(path, emptyDeserializer);
			this.map = mapSupplier.get();
			MartyConfig.deserialize(this);
		}

		/**
		 * Stores the function only. Unlike the inherited setDefaultValue(V), it leaves value and
		 * defaultValue untouched.
		 */
		public Key2Value<S, K, V> setDefaultValue(Function<V, K> defaultValueSupplier) {
			this.defaultValueSupplier = defaultValueSupplier;
			return this;
		}

		public Key2Value<S, K, V> setDefaultConstructor(Function<String, S> defaultConstructor) {
			this.defaultConstructor = defaultConstructor;
			return this;
		}

		@Override
		public void deserialize(JsonElement serialized) {
			// Fields whose key is not in the map are ignored, and matching sub-settings read their
			// nested value in place. A JSON value that is not an object throws from
			// getAsJsonObject.
			serialized.getAsJsonObject().entrySet().forEach(entry -> {
				K key = keySupplier.apply(entry.getKey());
				if (map.containsKey(key)) {
					map.get(key)
							.deserialize(entry.getValue());
				}
			});
		}

		@Override
		protected JsonElement serialize() {
			var main = new JsonObject();

			// keySupplier must turn these toString names back into equal keys for a reload to find
			// them.
			map.entrySet().forEach(entry -> main.add(entry.getKey().toString(), entry.getValue().serialize()));

			return main;
		}

		/**
		 * Builds the sub-setting from the key's display name and sets the given value silently.
		 * Without a defaultConstructor the map is left unchanged.
		 */
		public Key2Value<S, K, V> put(K key, V value) {
			if (defaultConstructor != null) {
				S setting = defaultConstructor.apply(nameSupplier.apply(key));
				setting.setValueSilently(value);
				map.put(key, setting);
			}
			return this;
		}

		public Key2Value<S, K, V> put(K key, S value) {
			// Replaces any earlier sub-setting under the same key and does not add the new one to
			// the global list.
			map.put(key, value);
			return this;
		}

		public Key2Value<S, K, V> remove(K key) {
			// Also drops the removed sub-setting from the global list in case it was registered on
			// its own; a missing key changes nothing.
			var value = map.remove(key);
			if (value != null) {
				settings.remove(value);
			}
			return this;
		}

		@Override
		public Screen.AbstractEntry[] getAsSettingEntries(Screen screen, Screen.EntryList list) {
			// Flattens each sub-setting's rows in map order. A nested Key2Value expands the same
			// way, recursively.
			var entries = Lists.<Screen.AbstractEntry>newArrayList();

			for (var sub : map.values()) {
				for (var entry : sub.getAsSettingEntries(screen, list))
					entries.add(entry);
			}

			return entries.stream().toArray(Screen.AbstractEntry[]::new);
		}

		@Override
		public Screen.AbstractEntry<Key2Value<S, K, V>, V> getAsSettingEntry(Screen screen, Screen.EntryList list) {
			// Rows come from getAsSettingEntries instead, and EntryList drops nulls.
			return null;
		}

		public V getOrDefault(String key, V defaultValue) {
			if (map.containsKey(key)) {
				// The lookup uses the String key directly, so it only matches when K is String.
				return map.get(key).getValue();
			}
			return defaultValue;
		}
	}

	/**
	 * Choice among a fixed array of values, saved and shown by the name nameSupplier gives each
	 * value.
	 */
	public static class Enumeration<E> extends AbstractSetting<Enumeration<E>, E> {
		/**
		 * Name-to-value lookup for deserialize; a later value with the same name replaces an
		 * earlier one.
		 */
		private Map<String, E> map = Maps.newLinkedHashMap();
		private E[] values;
		private Function<E, String> nameSupplier;

		public Enumeration(String path, E defaultKey, Function<E, String> nameSupplier, E... values) {
			super(path, emptyDeserializer);
			// Sets value directly and leaves defaultValue null. The map is built before
			// deserializing because deserialize looks names up in it.
			this.value = defaultKey;
			this.nameSupplier = nameSupplier;
			this.values = values;
			for (var value : values) {
				map.put(nameSupplier.apply(value), value);
			}
			MartyConfig.deserialize(this);
		}

		@Override
		public void deserialize(JsonElement value) {
			// An unknown name keeps the current value.
			if (this.map.containsKey(value.getAsString()))
				this.value = this.map.get(value.getAsString());
		}

		@Override
		protected JsonElement serialize() {
			return new JsonPrimitive(this.nameSupplier.apply(this.value));
		}

		public void next() {
			// If the current value is not in values, neither next nor previous changes anything.
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(this.value)) {
					// Wraps from the last value back to the first, for example index 2 of 3 goes
					// to 0.
					this.setValue(values[(i + 1) % values.length]);
					break;
				}
			}
		}

		public void previous() {
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(this.value)) {
					// Index 0 wraps to the last value; for example, 0 of 3 goes to 2. Any other
					// index steps back by one.
					this.setValue(values[(i == 0 ? values.length : i) - 1]);
					break;
				}
			}
		}

		public String valueName() {
			return this.nameSupplier.apply(this.value);
		}

		@Override
		public Screen.AbstractEntry<Enumeration<E>, E> getAsSettingEntry(Screen screen, Screen.EntryList list) {
			return new Enumeration.Entry<>(this, screen, list);
		}

		public static class Entry<E> extends Screen.AbstractEntry<Enumeration<E>, E> {

			public Entry(Enumeration<E> setting, Screen screen, Screen.EntryList list) {
				super(setting, screen, list);
			}

			@NotNull
			public Component getNarration() {
				return Component.empty();
			}

			@Override
			public void renderContent(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
				guiGraphics.drawString(this.screen.getFont(), this.setting.getName(), this.getX() + 22, this.getY() + 7, 0xFFBABABA);

				guiGraphics.fill(valueLeft(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x64000000);
				guiGraphics.drawCenteredString(this.screen.getFont(), this.setting.valueName(), valueCenter(), this.getY() + 7, 0xFFBABABA);

				// The right square shows ">" and the left square "<", each as wide as the row is
				// tall, and each turns opaque when hovered.
				if (hovering && mouseX >= this.getX() + this.getWidth() - this.getHeight() && mouseX <= this.getX() + this.getWidth()) {
					guiGraphics.fill(this.getX() + this.getWidth() - this.getHeight(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0xFF000000);
				}

				guiGraphics.drawCenteredString(this.screen.getFont(), ">", this.getX() + this.getWidth() - this.getHeight() / 2, this.getY() + 7, 0x64FFFFFF);

				if (hovering && mouseX >= valueLeft() && mouseX <= valueLeft() + this.getHeight()) {
					guiGraphics.fill(this.valueLeft(), this.getY(), this.valueLeft() + this.getHeight(), this.getY() + this.getHeight(), 0xFF000000);
				}

				guiGraphics.drawCenteredString(this.screen.getFont(), "<", this.valueLeft() + this.getHeight() / 2, this.getY() + 7, 0x64FFFFFF);
			}

			@Override
			public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
				// The left square steps back and the right square steps forward, both through
				// setValue, so observers run. Returning false leaves the click unreported to the
				// list.
				if (event.x() >= this.valueLeft() && event.x() <= this.valueLeft() + this.getHeight()) {
					this.setting.previous();
					this.list.playDownSound(Minecraft.getInstance().getSoundManager());
				}
				if (event.x() >= this.getX() + this.getWidth() - this.getHeight() && event.x() <= this.getX() + this.getWidth()) {
					this.setting.next();
					this.list.playDownSound(Minecraft.getInstance().getSoundManager());
				}

				return false;
			}
		}
	}


	/**
	 * Keybinding setting. The saved key lives in the KeyMapping, not in this object's value field.
	 */
	public static class Input extends AbstractSetting<Input, InputConstants.Key> {
		/**
		 * Every Input ever constructed, registered or not, in construction order; forEach walks
		 * this list.
		 */
		private static final List<Input> mappings = Lists.newArrayList();
		private final KeyMapping mapping;

		// appends the mapping to the game's key mappings so it shows up in the controls screen
		private static void registerMapping(Input input) {
			// Copies the existing mappings into an array one longer and writes it back to the
			// options. The registered flag keeps the public registerMapping from appending the
			// same mapping twice.
			var oldKeyMappings = Minecraft.getInstance().options.keyMappings;

			var keyMappings = new KeyMapping[oldKeyMappings.length + 1];
			for (int i = 0; i < oldKeyMappings.length; i++) {
				keyMappings[i] = oldKeyMappings[i];
			}
			keyMappings[oldKeyMappings.length] = input.mapping;

			Minecraft.getInstance().options.keyMappings = keyMappings;
			input.registered = true;
		}

		private boolean registered = false;
		/**
		 * One category object per name, so inputs that share a category string reuse the first
		 * registered category.
		 */
		private static final Map<String, KeyMapping.Category> categories = Maps.newHashMap();

		public Input(String name, int defaultKeyCode, String category) {
			super(name, emptyDeserializer);
			// The category identifier is MOD_ID as namespace and the category string as path, so
			// MOD_ID must be set first.
			var keyCategory = categories.computeIfAbsent(category, it -> KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, category)));
			// Translation key is <MOD_ID>.key.<name>.
			mapping = new KeyMapping(MOD_ID + ".key." + name, defaultKeyCode, keyCategory);
			mappings.add(this);
			// Runs after the mapping exists, because deserialize writes the saved key into it.
			MartyConfig.deserialize(this);
		}

		public Input(String name, InputConstants.Key defaultKey, String category) {
			this(name, defaultKey.getValue(), category);
		}

		@Override
		protected void dispatch() {
			super.dispatch();
		}

		public static void forEach(Consumer<Input> consumer) {
			mappings.forEach(consumer);
		}

		@Override
		public void deserialize(JsonElement value) {
			// Reads back the string written by serialize, which comes from the mapping's
			// saveString.
			this.mapping.setKey(InputConstants.getKey(value.getAsString()));
		}

		@Override
		protected JsonElement serialize() {
			return new JsonPrimitive(this.mapping.saveString());
		}

		@Override
		public void toDefault() {
			// The bound key lives in the mapping, so the mapping is reset along with value.
			this.mapping.setKey(getDefaultValue());
			super.toDefault();
		}

		public void consumeClick() {
			// Presses accumulate in the mapping until drained here. Each queued press dispatches
			// once, so three presses since the last call run the observers three times.
			while (this.mapping.consumeClick()) {
				dispatch();
			}
		}

		@Override
		public Screen.AbstractEntry getAsSettingEntry(Screen screen, Screen.EntryList list) {
			// No row on the settings screen; the key appears in the game's controls screen once
			// registerMapping has run.
			return null;
		}

		public void registerMapping() {
			// Repeated calls append the mapping only once.
			if (!registered)
				registerMapping(this);
		}
	}

	public static class Screen extends net.minecraft.client.gui.screens.Screen {
		private final net.minecraft.client.gui.screens.Screen parent;

		public Screen() {
			// With no parent, closing calls setScreen(null), which leaves the menu.
			this(null);
		}

		public Screen(net.minecraft.client.gui.screens.Screen parent) {
			super(Component.translatable(MartyConfig.MOD_ID + ".settings.title"));
			this.parent = parent;
		}

		public void onClose() {
			// Returns to the parent without saving; only the Done button calls save.
			this.minecraft.setScreen(this.parent);
		}

		public Font getFont() {
			return this.font;
		}

		@Override
		protected void init() {
			super.init();
			// The Done button is 120 pixels wide, centered 30 pixels above the bottom; it saves
			// first, then closes.
			this.addRenderableWidget(new Button.Builder(Component.translatable(MartyConfig.MOD_ID + ".settings.done"), button -> {
				MartyConfig.save();
				this.onClose();
			}).bounds(this.width / 2 - 60, this.height - 30, 120, 20).build());

			this.addRenderableWidget(new EntryList<>(this.minecraft, this));
		}

		public static class EntryList<E extends ObjectSelectionList.Entry<E>> extends ObjectSelectionList<E> {
			private final Screen screen;

			public EntryList(Minecraft minecraft, Screen screen) {
				// Full screen width, height reduced by 62 to leave room for the Done button, top
				// at 20, rows 22 pixels tall.
				super(minecraft, screen.width, screen.height - 62, 20, 22);
				this.screen = screen;
				// Rows are built once, from all registered settings in registration order, with
				// nulls dropped and each row cast unchecked to E.
				settings.forEach(it ->

						Arrays.stream(it.getAsSettingEntries(screen, this))
								.filter(Objects::nonNull)
								.forEach(entry -> addEntry((E) entry)));
			}

			@Override
			public int getRowTop(int i) {
				return super.getRowTop(i);
			}

			public int getRowWidth() {
				// Divides before multiplying. For example, width 854 gives 213 times 3, which is
				// 639.
				return this.screen.width / 4 * 3;
			}

			public int getItemHeight() {
				return this.defaultEntryHeight;
			}

			@Override
			public int getItemCount() {
				return super.getItemCount();
			}

			@Override
			public void renderItem(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick, E entry) {
				// Outlines the selected row, with a color that depends on whether the list has
				// focus.
				if (this.entriesCanBeSelected() && this.getSelected() == entry) {
					this.renderSelection(guiGraphics, entry, this.isFocused() ? -1 : -8355712);
				}

				// The hovered flag is true only for the entry the list reports as hovered.
				entry.renderContent(guiGraphics, mouseX, mouseY, Objects.equals(this.getHovered(), entry), partialTick);
			}
		}

		/**
		 * Base row tying a setting to its screen and list. The layout helpers below split the row
		 * into an icon square, a name span and a value area.
		 */
		public static abstract class AbstractEntry<S extends AbstractSetting<?, ?>, T> extends ObjectSelectionList.Entry<AbstractEntry<S, T>> {
			protected final Screen screen;
			protected final S setting;
			protected final EntryList list;

			public AbstractEntry(S setting, Screen screen, EntryList list) {
				this.setting = setting;
				this.screen = screen;
				this.list = list;
			}

			public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
				return false;
			}

			protected int nameLeft() {
				// Skips a square as wide as the row is tall at the left edge.
				return this.getX() + this.getHeight();
			}

			protected int nameRight() {
				return this.nameLeft() + this.getWidth() / 10 * 6;
			}

			protected int valueLeft() {
				// For example, with x 107, width 639 and height 22: nameLeft is 129, 639/20 is 31,
				// and 31 times 13 is 403, so valueLeft is 532.
				return this.nameLeft() + this.getWidth() / 20 * 13;
			}

			protected int valueCenter() {
				// With width 639, 639/40 is 15 and 15 times 7 is 105, so with valueLeft at 532 the
				// center is at 637.
				return this.valueLeft() + this.getWidth() / 40 * 7;
			}

			protected int innerValueLeft() {
				// Same position as valueLeft minus getX, for use as an offset in isInInnerBounds.
				return this.getHeight() + this.getWidth() / 20 * 13;
			}

			public boolean isInInnerBounds(double mouseX, double mouseY, int x, int y, int width, int height) {
				// Positions are measured relative to the entry's left edge and its row top,
				// looked up by the entry's index in the list on every call; an entry not in the
				// list gets index -1.
				return Numerical.DOUBLE_OPS.inBounds(mouseX - this.getX() - x, 0, width) && Numerical.DOUBLE_OPS.inBounds(mouseY - this.list.getRowTop(this.list.children().indexOf(this)) - y, 0, height);
			}

			public void renderDebug(GuiGraphics guiGraphics, int mouseX, int mouseY, boolean hovering, float partialTick) {
				// Tints the icon square, the name span and the value area with translucent colors
				// to show the layout.
				guiGraphics.fill(this.getX(), this.getY(), this.getX() + this.getHeight(), this.getY() + this.getHeight(), 0x7D006464);
				guiGraphics.fill(this.nameLeft(), this.getY(), this.nameRight(), this.getY() + this.getHeight(), 0x7D646400);
				guiGraphics.fill(this.valueLeft(), this.getY(), this.getX() + this.list.getRowWidth(), this.getY() + this.getHeight(), 0x7D640064);
			}

		}
	}
}
