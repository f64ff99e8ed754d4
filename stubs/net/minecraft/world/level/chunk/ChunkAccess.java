// Stand-in for Minecraft's ChunkAccess: a column of sections and whether it must be saved.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
	private final LevelChunkSection[] sections;
	private boolean unsaved;

	public ChunkAccess(LevelChunkSection... sections) {
		this.sections = sections;
	}

	public LevelChunkSection[] getSections() {
		return sections;
	}

	public void markUnsaved() {
		unsaved = true;
	}

	public boolean isUnsaved() {
		return unsaved;
	}
}
