/*
 * Tests the NeoForge platform class in four areas. Constructing it publishes it as
 * DBMTool.instance and loads saved settings. Its platform answers follow the mod list and the
 * loader's production flag, lookup finds only registered item ids, and configurability follows
 * item components. Before each test the config folder, MartyConfig's settings and its cache are
 * cleared and a fresh tool is built, so files and settings from one test don't reach the next.
 */
package ca.prirarex.dbmtool;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ca.prirarex.mcutils.MartyConfig;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class NeoForgeDBMToolTest {
	// the game's items, registered as the host does
	static final Item PICKAXE = item("diamond_pickaxe", new Item.Properties().component(DataComponents.TOOL, "pickaxe").component(DataComponents.MAX_DAMAGE, 1561));
	static final Item ROD = item("fishing_rod", new Item.Properties().component(DataComponents.MAX_DAMAGE, 64));
	static final Item HELMET = item("iron_helmet", new Item.Properties().component(DataComponents.MAX_DAMAGE, 165).component(DataComponents.EQUIPPABLE, "head"));
	static final Item STICK = item("stick", new Item.Properties());

	static Item item(final String path, final Item.Properties properties) {
		return BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", path), new Item(properties));
	}

	NeoForgeDBMTool tool;

	@BeforeEach
	void start() throws Exception {
		FileUtils.deleteDirectory(new File("config"));
		MartyConfig.settings.clear();
		MartyConfig.settingsCache.clear();
		tool = new NeoForgeDBMTool(BusBuilder.builder().build());
	}

	@Test
	void constructingSetsInstanceAndLoadsConfig() throws Exception {
		// The file is written and the setting registered before construction, so the load that
		// construction runs turns sound false despite its default of true.
		FileUtils.write(new File("config/dbmtool.config"), "{\"sound\": false}", StandardCharsets.UTF_8);
		final var sound = new MartyConfig.Bool("sound").setDefaultValue(true).register();

		final var loaded = new NeoForgeDBMTool(BusBuilder.builder().build());

		assertSame(loaded, DBMTool.instance.get());
		assertFalse(sound.getValue());
	}

	@Test
	void platformAnswers() {
		ModList.get().add("dbmtool");
		assertEquals("NeoForge", tool.getPlatformName());
		assertTrue(tool.isModLoaded("dbmtool"));
		assertFalse(tool.isModLoaded("othermod"));
		// The production flag is shared loader state; the test ends with it false, a development
		// run.
		FMLLoader.setProduction(true);
		assertFalse(tool.isDevelopmentEnvironment());
		FMLLoader.setProduction(false);
		assertTrue(tool.isDevelopmentEnvironment());
	}

	@Test
	void getItemFindsKnownIdsOnly() {
		final var found = new ArrayList<Item>();
		tool.getItem("minecraft:stick", found::add);
		// A valid but unregistered id never calls the consumer, so only the stick is collected.
		tool.getItem("minecraft:apple", found::add);
		assertEquals(List.of(STICK), found);
		assertThrows(IllegalArgumentException.class, () -> tool.getItem("Bad:Id", found::add));
	}

	@Test
	void toolsAndDamageableItemsThatAreNotEquippableAreConfigurable() {
		// The pickaxe has a tool component and the rod only max damage; the helmet is damageable
		// but equippable, and the stick has neither.
		assertTrue(tool.isConfigurable(PICKAXE));
		assertTrue(tool.isConfigurable(ROD));
		assertFalse(tool.isConfigurable(HELMET));
		assertFalse(tool.isConfigurable(STICK));
	}
}
