// Stand-in for FML's ModList: the ids of the loaded mods, listed by the host.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public class ModList {
	private static final ModList INSTANCE = new ModList();
	private final Set<String> loaded = new HashSet<>();

	public static ModList get() {
		return INSTANCE;
	}

	public boolean isLoaded(final String modId) {
		return loaded.contains(modId);
	}

	// the loader lists each mod it loads
	public void add(final String modId) {
		loaded.add(modId);
	}
}
