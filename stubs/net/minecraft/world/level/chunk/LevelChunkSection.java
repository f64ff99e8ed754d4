// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states, air until set.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
	private final BlockState[] states = new BlockState[16 * 16 * 16];

	public LevelChunkSection() {
		Arrays.fill(states, BuiltInRegistries.BLOCK.getOptional(Identifier.parse("air")).orElseThrow().defaultBlockState());
	}

	public BlockState getBlockState(int x, int y, int z) {
		return states[(y * 16 + z) * 16 + x];
	}

	public void setBlockState(int x, int y, int z, BlockState state) {
		// Returns nothing, unlike Minecraft, which returns the previous state.
		states[(y * 16 + z) * 16 + x] = state;
	}
}
