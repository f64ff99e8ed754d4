// Stand-in for FML's FMLPaths: the game's folders, relative to the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
	CONFIGDIR;

	public Path get() {
		return Path.of("config");
	}
}
