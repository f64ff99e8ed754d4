package velmero.blockswap.swapper;

import velmero.blockswap.config.BlockSwapConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Replaces block states by the config's rules, caching each state's result until the config changes.
 */
public class Swapper {

	// Concurrent, as chunks may load on several threads.
	private static final Map<BlockState, BlockState> CACHE = new ConcurrentHashMap<>();

	/**
	 * Run this whenever the config changes, or results of the old rules stay.
	 */
	public static void clearCache() {
		CACHE.clear();
	}

	/**
	 * The exact-state entry first, else the whole-block swap keeping the properties both blocks share.
	 */
	public static BlockState remapState(BlockState state) {
		BlockSwapConfig config = BlockSwapConfig.getConfig(false);
		// Unswapped states are cached too, as themselves.
		return CACHE.computeIfAbsent(state, old -> {
			if (!config.contains(old)) {
				return old;
			}
			BlockState exact = config.blockStateBlockStateMap().get(old);
			// With no exact entry, contains() is taken to mean the block has a whole-block swap.
			return exact != null ? exact : config.blockBlockMap().get(old.getBlock()).withPropertiesOf(old);
		});
	}

	public static void swapChunk(ChunkAccess chunk) {
		boolean changed = false;
		for (LevelChunkSection section : chunk.getSections()) {
			for (int y = 0; y < 16; y++) {
				for (int z = 0; z < 16; z++) {
					for (int x = 0; x < 16; x++) {
						BlockState state = section.getBlockState(x, y, z);
						BlockState swapped = remapState(state);
						// Identity check: remapState returns the same instance when nothing
						// changes.
						if (swapped != state) {
							section.setBlockState(x, y, z, swapped);
							changed = true;
						}
					}
				}
			}
		}
		if (changed) {
			chunk.markUnsaved();
		}
	}
}
