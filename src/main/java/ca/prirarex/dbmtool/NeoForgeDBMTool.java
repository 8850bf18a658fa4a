/*
 * NeoForge entry point that stores itself in the shared instance when constructed, then answers
 * platform queries for the common tool code: mod presence through ModList, development mode
 * through FMLLoader, and item lookup and classification through the built-in item registry and
 * item data components.
 */
package ca.prirarex.dbmtool;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLLoader;
import org.jetbrains.annotations.NotNull;

@Mod("dbmtool")
public class NeoForgeDBMTool implements DBMTool<NeoForgeDBMTool> {

	public NeoForgeDBMTool(final IEventBus eventBus) {
		// Set before init() runs, so the instance is already available during initialisation.
		instance.set(this);

		init();
	}

	@Override
	public @NotNull String getPlatformName() {
		return "NeoForge";
	}

	@Override
	public boolean isModLoaded(final @NotNull String modId) {
		return ModList.get().isLoaded(modId);
	}

	@Override
	public boolean isDevelopmentEnvironment() {
		// FMLLoader.isProduction is false in development launches, hence the negation.
		return !FMLLoader.isProduction();
	}

	@Override
	public void getItem(final @NotNull String name, final @NotNull Consumer<@NotNull Item> consumer) {
		// An unknown id gives an empty result, so the consumer is never called; a malformed id
		// makes Identifier.parse throw instead.
		BuiltInRegistries.ITEM.get(Identifier.parse(name)).ifPresent(it -> consumer.accept(it.value()));
	}

	/**
	 * An item with MAX_DAMAGE and EQUIPPABLE, such as a damageable armour piece, is rejected
	 * unless it also has TOOL.
	 */
	@Override
	public boolean isConfigurable(final @NotNull Item item) {
		// Tools, or damageable items that are not equippable
		return
				item.components().has(DataComponents.TOOL) ||
						(
								item.components().has(DataComponents.MAX_DAMAGE) &&
										!item.components().has(DataComponents.EQUIPPABLE)
						);
	}
}
