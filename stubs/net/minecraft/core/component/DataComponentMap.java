// Stand-in for Minecraft's DataComponentMap: an item's components by type.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentMap(Map<DataComponentType<?>, Object> map) {

	public boolean has(final DataComponentType<?> type) {
		return map.containsKey(type);
	}
}
