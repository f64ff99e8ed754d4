// Stand-in for Minecraft's BlockState: a block with a value for each of its properties, one instance per state.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public record BlockState(Block getBlock, Map<String, String> values) {
	/** {"Name": id, "Properties": {name: value}}; a property left out keeps its default value. */
	public static final Codec<BlockState> CODEC = new Codec<>() {
		@Override
		public DataResult<BlockState> parse(JsonOps ops, JsonElement input) {
			try {
				JsonObject object = input.getAsJsonObject();
				Block block = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(object.get("Name").getAsString())).orElseThrow();
				Map<String, String> values = new HashMap<>(block.defaultBlockState().values);
				if (object.has("Properties")) {
					object.getAsJsonObject("Properties").entrySet().forEach(e -> values.put(e.getKey(), e.getValue().getAsString()));
				}
				return new DataResult<>(Objects.requireNonNull(block.stateWith(values)), null);
			} catch (RuntimeException e) {
				return new DataResult<>(null, "Not a known block state: " + input);
			}
		}

		@Override
		public DataResult<JsonElement> encodeStart(JsonOps ops, BlockState state) {
			JsonObject object = new JsonObject();
			object.addProperty("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock).toString());
			if (!state.values.isEmpty()) {
				JsonObject properties = new JsonObject();
				state.values.forEach(properties::addProperty);
				object.add("Properties", properties);
			}
			return new DataResult<>(object, null);
		}
	};

	@Override
	public String toString() {
		// Prints minecraft:oak_log{axis=x}, whereas Minecraft prints
		// Block{minecraft:oak_log}[axis=x].
		return BuiltInRegistries.BLOCK.getKey(getBlock) + (values.isEmpty() ? "" : values.toString());
	}
}
