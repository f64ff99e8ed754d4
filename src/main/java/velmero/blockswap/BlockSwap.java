/*
 * Hooks the mod into the game: the constructor puts payload registration on the mod bus and three
 * handlers on the static game bus, all of which read the config held by BlockSwapConfig. Each
 * server start reads the config from disk and, if it asks, writes out every registered block's
 * states as JSON. Each chunk load hands the chunk to Swapper when the chunk is new or retro_gen is
 * on. Each login sends the server's config as JSON in a ClientConfigSyncPayload, which needs
 * registerPayloads to have run on the mod bus first.
 */
package velmero.blockswap;

import com.google.gson.JsonArray;
import com.mojang.serialization.JsonOps;

import velmero.blockswap.config.BlockSwapConfig;
import velmero.blockswap.network.ClientConfigSyncPayload;
import velmero.blockswap.swapper.Swapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(BlockSwap.MOD_ID)
public class BlockSwap {

	public static final String MOD_ID = "blockswap";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Folder named after the mod inside the game's config folder; it holds block_swap.json5 and
	 * the known_states tree.
	 */
	public static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve(MOD_ID);

	public BlockSwap(IEventBus modBus) {
		modBus.addListener(BlockSwap::registerPayloads);
		NeoForge.EVENT_BUS.addListener(BlockSwap::onServerStarting);
		NeoForge.EVENT_BUS.addListener(BlockSwap::onPlayerLoggedIn);
		NeoForge.EVENT_BUS.addListener(BlockSwap::onChunkLoad);
	}

	private static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// The payload goes only from server to client, and its stream codec turns it into bytes
		// and back on the way.
		event.registrar("1").playToClient(ClientConfigSyncPayload.TYPE, ClientConfigSyncPayload.STREAM_CODEC, ClientConfigSyncPayload::handle);
	}

	// Read again for each server, so a client that left a server plays by its own rules.
	private static void onServerStarting(ServerStartingEvent event) {
		if (BlockSwapConfig.getConfig(true).generateAllKnownStates()) {
			writeKnownStates();
		}
	}

	private static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// The whole config in force goes as its JSON string, so the client receives exactly
			// the server's rules.
			PacketDistributor.sendToPlayer(player, new ClientConfigSyncPayload(BlockSwapConfig.getConfig(false).toJsonString()));
		}
	}

	private static void onChunkLoad(ChunkEvent.Load event) {
		// A new chunk is always swapped; a saved chunk keeps its stored blocks unless retro_gen is
		// set.
		if (event.isNewChunk() || BlockSwapConfig.getConfig(false).retroGen()) {
			Swapper.swapChunk(event.getChunk());
		}
	}

	/**
	 * Writes each block's states, in the form "state_swapper" takes, to known_states/<namespace>/<path>.json.
	 */
	private static void writeKnownStates() {
		for (var block : BuiltInRegistries.BLOCK) {
			var id = BuiltInRegistries.BLOCK.getKey(block);
			JsonArray states = new JsonArray();
			for (var state : block.getStateDefinition().getPossibleStates()) {
				// A state that fails to encode is logged and left out, so the array can hold fewer
				// entries than the block has states.
				BlockState.CODEC.encodeStart(JsonOps.INSTANCE, state).resultOrPartial(LOGGER::error).ifPresent(states::add);
			}
			// For minecraft:oak_log this gives
			// <config>/blockswap/known_states/minecraft/oak_log.json.
			Path path = CONFIG_PATH.resolve("known_states").resolve(id.getNamespace()).resolve(id.getPath() + ".json");
			try {
				// The namespace folder is made on demand; an I/O failure is logged for that block
				// and the loop moves on to the next.
				Files.createDirectories(path.getParent());
				Files.writeString(path, states.toString());
			} catch (IOException e) {
				LOGGER.error("Failed to write known states at {}", path, e);
			}
		}
	}
}
