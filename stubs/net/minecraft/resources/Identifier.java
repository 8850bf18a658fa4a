// Stand-in for Minecraft's Identifier: a namespace and a path, "minecraft" when the id names none.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

	public static Identifier fromNamespaceAndPath(final String namespace, final String path) {
		if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9/_.-]*"))
			throw new IllegalArgumentException("Malformed id: " + namespace + ":" + path);
		return new Identifier(namespace, path);
	}

	public static Identifier parse(final String id) {
		final var colon = id.indexOf(':');
		return colon < 0 ? fromNamespaceAndPath("minecraft", id) : fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
	}
}
