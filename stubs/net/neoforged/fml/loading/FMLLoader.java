// Stand-in for FML's loader: whether the game runs in production, as the host marks it.
package net.neoforged.fml.loading;

public class FMLLoader {
	private static boolean production = true;

	public static boolean isProduction() {
		return production;
	}

	// false when the game is started from a development workspace
	public static void setProduction(final boolean production) {
		FMLLoader.production = production;
	}
}
