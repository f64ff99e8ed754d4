// Stand-in for Minecraft's Identifier: a namespaced id such as "minecraft:dirt".
package net.minecraft.resources;

public record Identifier(String getNamespace, String getPath) {
	public Identifier {
		if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9_./-]+")) {
			// Minecraft throws its own exception type here, not IllegalArgumentException.
			throw new IllegalArgumentException("Malformed identifier: " + getNamespace + ":" + getPath);
		}
	}

	public static Identifier parse(String id) {
		int colon = id.indexOf(':');
		return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	@Override
	public String toString() {
		return getNamespace + ":" + getPath;
	}
}
