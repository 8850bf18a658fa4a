package ca.prirarex.dbmtool;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import ca.prirarex.mcutils.MartyConfig;
import net.minecraft.world.item.Item;
import org.jetbrains.annotations.NotNull;

/**
 * What the mod needs from the platform (mod loader) it runs on
 */
public interface DBMTool<T extends DBMTool<T>> {
	// set by the platform's mod class when the loader constructs it
	AtomicReference<DBMTool<?>> instance = new AtomicReference<>();

	@NotNull String getPlatformName();

	boolean isModLoaded(final @NotNull String modId);

	boolean isDevelopmentEnvironment();

	/**
	 * In NeoForgeDBMTool the consumer runs only for a registered item id, and a malformed id
	 * throws IllegalArgumentException.
	 */
	void getItem(final @NotNull String name, final @NotNull Consumer<@NotNull Item> consumer);

	boolean isConfigurable(final @NotNull Item item);

	default void init() {
		// load sets MOD_ID, which Input settings and Bool rows need, so it comes first
		MartyConfig.load("dbmtool");
	}
}
