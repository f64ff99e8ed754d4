// Stand-in for Minecraft's BuiltInRegistries, holding a few vanilla blocks.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
	public static final Registry<Block> BLOCK = new Registry<>();

	static {
		// Only nine blocks exist here, not all of vanilla's.
		for (String id : "air stone dirt coarse_dirt diamond_block emerald_block".split(" ")) {
			BLOCK.register(id, new Block(null));
		}
		for (String id : "oak_log birch_log jungle_log".split(" ")) {
			BLOCK.register(id, new Block("axis", "y", "x", "z"));
		}
	}
}
