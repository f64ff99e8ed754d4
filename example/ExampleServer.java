// Does the game's part: starts the mod and a server, loads a new and a saved chunk holding the block states
// given as arguments (JSON, as in "state_swapper"), prints what each became, and logs a player in.

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import velmero.blockswap.BlockSwap;

public class ExampleServer {
	static BlockState state(String json) {
		// Parse errors go to stderr; an argument that names no known state then throws and ends
		// the run.
		return BlockState.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).resultOrPartial(System.err::println).orElseThrow();
	}

	public static void main(String[] args) {
		IEventBus modBus = BusBuilder.builder().build();
		new BlockSwap(modBus);
		// The login at the end sends the config through the handler registered here.
		modBus.post(new RegisterPayloadHandlersEvent());
		// Reads the config before any chunk loads.
		NeoForge.EVENT_BUS.post(new ServerStartingEvent());
		// The same states twice: a new chunk is always swapped, a saved one only with retro_gen.
		for (boolean newChunk : new boolean[] {true, false}) {
			LevelChunkSection section = new LevelChunkSection();
			for (int x = 0; x < args.length; x++) {
				section.setBlockState(x, 0, 0, state(args[x]));
			}
			NeoForge.EVENT_BUS.post(new ChunkEvent.Load(new ChunkAccess(section), newChunk));
			System.out.println(newChunk ? "New chunk:" : "Saved chunk:");
			for (int x = 0; x < args.length; x++) {
				System.out.println("  " + state(args[x]) + " -> " + section.getBlockState(x, 0, 0));
			}
		}
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(new ServerPlayer()));
	}
}
