// Stand-in for Minecraft's Item: only its components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;

public class Item {
	private final DataComponentMap components;

	public Item(final Properties properties) {
		// Only components set on these Properties are kept, unlike Minecraft, which also adds
		// defaults such as stack size.
		this.components = new DataComponentMap(Map.copyOf(properties.components));
	}

	public DataComponentMap components() {
		return components;
	}

	public static class Properties {
		private final Map<DataComponentType<?>, Object> components = new HashMap<>();

		public <T> Properties component(final DataComponentType<T> type, final T value) {
			components.put(type, value);
			return this;
		}
	}
}
