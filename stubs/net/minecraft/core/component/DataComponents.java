// Stand-in for Minecraft's DataComponents: the types the mod asks about. The tool and equippable
// values are not modelled; any value marks an item as having them.
package net.minecraft.core.component;

public class DataComponents {
	public static final DataComponentType<Object> TOOL = new DataComponentType<>();
	public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>();
	public static final DataComponentType<Object> EQUIPPABLE = new DataComponentType<>();
}
