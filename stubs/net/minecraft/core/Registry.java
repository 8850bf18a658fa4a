// Stand-in for Minecraft's Registry: values by id, registered by the host.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
	private final Map<Identifier, Holder.Reference<T>> entries = new HashMap<>();

	public Optional<Holder.Reference<T>> get(final Identifier id) {
		return Optional.ofNullable(entries.get(id));
	}

	public T register(final Identifier id, final T value) {
		// Repeated ids overwrite; Minecraft throws.
		entries.put(id, new Holder.Reference<>(value));
		return value;
	}
}
