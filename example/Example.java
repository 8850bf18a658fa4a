/*
 * Registers four items, marks the loader as a development run with dbmtool in the mod list, and
 * builds the NeoForge mod class so that DBMTool.instance holds it. It then prints the platform's
 * answers, and for each command-line id whether the item is found and configurable. Next it
 * registers one MartyConfig setting of each kind and loads saved values. It opens the settings
 * screen, prints its text rows, clicks the first row's + and then Done, and prints the saved file.
 * The draw and click helpers both call render, which draws the open screen into a fresh
 * GuiGraphics and reads back the texts it recorded.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import ca.prirarex.dbmtool.DBMTool;
import ca.prirarex.dbmtool.NeoForgeDBMTool;
import ca.prirarex.mcutils.MartyConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import org.apache.commons.io.FileUtils;
import org.lwjgl.glfw.GLFW;

/**
 * The start: does NeoForge's and Minecraft's part with the stand-ins in stubs/, then asks the mod
 * about the item ids given as arguments and opens MartyConfig's settings screen.
 */
public class Example {

	public static void main(final String[] args) throws Exception {
		// the game's items
		register("diamond_pickaxe", new Item.Properties().component(DataComponents.TOOL, "pickaxe").component(DataComponents.MAX_DAMAGE, 1561));
		register("fishing_rod", new Item.Properties().component(DataComponents.MAX_DAMAGE, 64));
		register("iron_helmet", new Item.Properties().component(DataComponents.MAX_DAMAGE, 165).component(DataComponents.EQUIPPABLE, "head"));
		register("stick", new Item.Properties());

		// the loader, run from a development workspace, loads the mod
		FMLLoader.setProduction(false);
		// Puts dbmtool in the mod list before the tool is asked, so the isModLoaded check below
		// finds it; othermod is never added and prints false.
		ModList.get().add("dbmtool");
		// Constructing the mod class publishes it as DBMTool.instance, which the next line reads,
		// and loads the dbmtool config.
		new NeoForgeDBMTool(BusBuilder.builder().build());

		final var tool = DBMTool.instance.get();
		System.out.println("Platform: " + tool.getPlatformName());
		System.out.println("Development environment: " + tool.isDevelopmentEnvironment());
		System.out.println("dbmtool loaded: " + tool.isModLoaded("dbmtool") + ", othermod loaded: " + tool.isModLoaded("othermod"));
		for (final var id : args) {
			try {
				// A one-element array lets the lambda write the answer, because a local it
				// captures must be effectively final; the text stays "not found" when the consumer
				// is never called for an unknown id.
				final var answer = new String[]{"not found"};
				tool.getItem(id, item -> answer[0] = "found, configurable: " + tool.isConfigurable(item));
				System.out.println(id + ": " + answer[0]);
			} catch (Exception e) {
				System.out.println(id + ": " + e);
			}
		}

		// MartyConfig as a mod uses it: one setting of each kind, then load again so saved values apply
		new MartyConfig.Numerical<>("volume", MartyConfig.Numerical.INTEGER_OPS).setDefaultValue(50).setBounds(0, 100).register();
		new MartyConfig.Bool("sound").setDefaultValue(true).register();
		new MartyConfig.Enumeration<>("mode", "fast", it -> it, "fast", "fancy", "off").register();
		new MartyConfig.Key2Value<MartyConfig.Bool, String, Boolean>("items", LinkedHashMap::new)
				.setDefaultConstructor(MartyConfig.Bool::new).put("pickaxe", true).put("rod", false).register();
		new MartyConfig.Input("zoom", GLFW.GLFW_KEY_Z, "general").register().registerMapping();
		// Loading after all register calls lets values saved in config/dbmtool.config replace the
		// defaults just set.
		MartyConfig.load("dbmtool");

		final var minecraft = Minecraft.getInstance();
		// setScreen also initialises the screen with the window's size, which lays out its rows
		// before the first render.
		minecraft.setScreen(new MartyConfig.Screen());
		System.out.println("Settings screen:");
		draw(minecraft);
		System.out.println("Clicking + of the first row:");
		// The first row is volume, the first setting registered; with no modifier keys held a
		// click on + adds one, for example 50 to 51.
		click(minecraft, "+");
		draw(minecraft);
		// Done writes config/dbmtool.config, which is read back and printed below.
		click(minecraft, "dbmtool.settings.done");
		System.out.println("Done; screen open: " + minecraft.screen + "; config/dbmtool.config:");
		System.out.println(FileUtils.readFileToString(new File("config/dbmtool.config"), StandardCharsets.UTF_8));
	}

	/**
	 * The components decide configurability: a tool or damageable item that is not equippable
	 * counts, so the pickaxe and rod are configurable and the helmet and stick are not.
	 */
	private static void register(final String path, final Item.Properties properties) {
		BuiltInRegistries.ITEM.register(Identifier.fromNamespaceAndPath("minecraft", path), new Item(properties));
	}

	private static GuiGraphics render(final Minecraft minecraft) {
		final var graphics = new GuiGraphics();
		// Renders at mouse 0,0 with tick 0; only the recorded texts and their positions are used
		// afterwards.
		minecraft.screen.render(graphics, 0, 0, 0);
		return graphics;
	}

	// prints the screen's texts line by line, by height
	private static void draw(final Minecraft minecraft) {
		// A TreeMap keyed by y prints rows top to bottom; texts on one row are joined in drawing
		// order, not sorted by x.
		render(minecraft).texts.stream()
				.collect(Collectors.groupingBy(GuiGraphics.Text::y, TreeMap::new, Collectors.mapping(GuiGraphics.Text::text, Collectors.joining(" | "))))
				.forEach((y, line) -> System.out.println("  y=" + y + ": " + line));
	}

	// clicks where the text is drawn
	private static void click(final Minecraft minecraft, final String text) {
		// Takes the first text equal to the label, and orElseThrow ends the run if none is drawn;
		// for a button the recorded point is its centre, so the click lands inside it.
		final var at = render(minecraft).texts.stream().filter(it -> it.text().equals(text)).findFirst().orElseThrow();
		minecraft.screen.mouseClicked(new MouseButtonEvent(at.x(), at.y()), false);
	}
}
