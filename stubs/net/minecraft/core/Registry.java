// Stand-in for Minecraft's Registry: ids to entries, iterated in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
	private final Map<Identifier, T> entries = new LinkedHashMap<>();

	public void register(String id, T entry) {
		entries.put(Identifier.parse(id), entry);
	}

	public boolean containsKey(Identifier id) {
		return entries.containsKey(id);
	}

	public Optional<T> getOptional(Identifier id) {
		return Optional.ofNullable(entries.get(id));
	}

	/**
	 * Returns null for an unregistered block; Minecraft's block registry returns its default id
	 * instead.
	 */
	public Identifier getKey(T entry) {
		return entries.entrySet().stream().filter(e -> e.getValue() == entry).findFirst().map(Map.Entry::getKey).orElse(null);
	}

	@Override
	public Iterator<T> iterator() {
		return entries.values().iterator();
	}
}
