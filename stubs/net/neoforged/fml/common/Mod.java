// Stand-in for FML's @Mod: marks the class NeoForge constructs to start a mod.
package net.neoforged.fml.common;

public @interface Mod {
	String value();
}
