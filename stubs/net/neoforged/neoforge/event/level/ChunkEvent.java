// Stand-in for NeoForge's ChunkEvent: something happened to a chunk.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public class ChunkEvent extends Event {
	public static class Load extends ChunkEvent {
		private final ChunkAccess chunk;
		private final boolean newChunk;

		public Load(ChunkAccess chunk, boolean newChunk) {
			this.chunk = chunk;
			this.newChunk = newChunk;
		}

		public ChunkAccess getChunk() {
			return chunk;
		}

		public boolean isNewChunk() {
			return newChunk;
		}
	}
}
