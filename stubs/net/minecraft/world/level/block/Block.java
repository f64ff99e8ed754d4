// Stand-in for Minecraft's Block: no property or one, and a BlockState for each value, the first by default.
package net.minecraft.world.level.block;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block {
	private final StateDefinition stateDefinition;

	public Block(String property, String... values) {
		stateDefinition = new StateDefinition(values.length == 0 ? List.of(new BlockState(this, Map.of()))
				: Arrays.stream(values).map(value -> new BlockState(this, Map.of(property, value))).toList());
	}

	public StateDefinition getStateDefinition() {
		return stateDefinition;
	}

	public BlockState defaultBlockState() {
		return stateDefinition.getPossibleStates().get(0);
	}

	/** The state of this block with these property values, or null when there is none. */
	public BlockState stateWith(Map<String, String> values) {
		return stateDefinition.getPossibleStates().stream().filter(state -> state.values().equals(values)).findFirst().orElse(null);
	}

	public BlockState withPropertiesOf(BlockState source) {
		Map<String, String> values = new HashMap<>(defaultBlockState().values());
		values.replaceAll((name, value) -> source.values().getOrDefault(name, value));
		BlockState state = stateWith(values);
		return state != null ? state : defaultBlockState();
	}
}
