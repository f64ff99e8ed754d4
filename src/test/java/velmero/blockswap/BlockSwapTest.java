/*
 * Tests config parsing and the mod's handlers by posting the events the game would post. The mod
 * is built once and its payload registered before any test. A test that needs rules writes them to
 * block_swap.json5 and posts ServerStartingEvent, which reads the file again, then posts
 * ChunkEvent.Load and checks what is left in section 0. The config and its file are global, so
 * each test sets its own config rather than relying on test order.
 */
package velmero.blockswap;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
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
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import velmero.blockswap.config.BlockSwapConfig;

/** Starts the mod once, as its listeners sit on the static game bus. */
class BlockSwapTest {
	/**
	 * Whole-block rule oak_log to birch_log plus one exact rule, oak_log axis=z to jungle_log
	 * axis=x.
	 */
	static final String RULES = "swapper: {oak_log: birch_log}, state_swapper: [" + pair("oak_log,Properties:{axis:z}", "jungle_log,Properties:{axis:x}") + "]";
	static final Path FILE = BlockSwap.CONFIG_PATH.resolve("block_swap.json5");

	@BeforeAll
	static void startMod() throws Exception {
		Files.createDirectories(BlockSwap.CONFIG_PATH);
		IEventBus modBus = BusBuilder.builder().build();
		new BlockSwap(modBus);
		// Registers the payload's client handler, without which the login test has nowhere to send
		// the config.
		modBus.post(new RegisterPayloadHandlersEvent());
	}

	static Block block(String id) {
		return BuiltInRegistries.BLOCK.getOptional(Identifier.parse(id)).orElseThrow();
	}

	static BlockState log(String block, String axis) {
		return block(block).stateWith(Map.of("axis", axis));
	}

	static String pair(String oldState, String newState) {
		// pair("oak_log", "stone") gives {old:{Name:oak_log},new:{Name:stone}}; with no Properties
		// the block's defaults apply, so the old state is oak_log axis=y.
		return "{old:{Name:" + oldState + "},new:{Name:" + newState + "}}";
	}

	static void startServer(String config) throws Exception {
		Files.writeString(FILE, "{" + config + "}");
		NeoForge.EVENT_BUS.post(new ServerStartingEvent());
	}

	/**
	 * Places the states along x at y=0, z=0 of a single section, the rest air, and returns the
	 * chunk after the listeners have swapped it in place.
	 */
	static ChunkAccess load(boolean newChunk, BlockState... states) {
		LevelChunkSection section = new LevelChunkSection();
		for (int x = 0; x < states.length; x++) {
			section.setBlockState(x, 0, 0, states[x]);
		}
		ChunkAccess chunk = new ChunkAccess(section);
		NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, newChunk));
		return chunk;
	}

	static BlockState at(ChunkAccess chunk, int x) {
		return chunk.getSections()[0].getBlockState(x, 0, 0);
	}

	@Test
	void missingFileWritesTemplateThatReadsAsDefault() throws Exception {
		// Deleting first forces the missing-file path: the call returns DEFAULT itself and writes
		// a template that reads back equal to DEFAULT.
		Files.deleteIfExists(FILE);
		assertSame(BlockSwapConfig.DEFAULT, BlockSwapConfig.getConfig(true));
		assertTrue(Files.exists(FILE));
		assertEquals(BlockSwapConfig.DEFAULT, BlockSwapConfig.getConfig(true));
	}

	@Test
	void readsJson5AndSkipsBadEntries() {
		// Only coarse_dirt to dirt survives, as an unknown block, a malformed id and an object
		// target are skipped. Of the state pairs only the first survives, its new jungle_log
		// taking the default axis=y. An axis of w, an axis on dirt, an entry without new and a
		// bare string are all skipped. generate_all_known_states is absent, so its true comes from
		// the default.
		var config = BlockSwapConfig.parseJsonString("""
				{
					// comment
					"swapper": {"coarse_dirt": "dirt", "unknown_block": "dirt", "stone": "Bad Id!", "oak_log": {},},
					"state_swapper": [%s, %s, %s, {"old": {"Name": "oak_log"}}, "oak_log",],
					"retro_gen": true,
				}""".formatted(pair("oak_log,Properties:{axis:z}", "jungle_log"), pair("oak_log,Properties:{axis:w}", "stone"), pair("dirt,Properties:{axis:x}", "stone")));
		assertEquals(Map.of(block("coarse_dirt"), block("dirt")), config.blockBlockMap());
		assertEquals(Map.of(log("oak_log", "z"), log("jungle_log", "y")), config.blockStateBlockStateMap());
		assertTrue(config.retroGen());
		assertTrue(config.generateAllKnownStates());
		assertSame(BlockSwapConfig.DEFAULT, BlockSwapConfig.parseJsonString("[{\"retro_gen\": true}]"));
		assertSame(BlockSwapConfig.DEFAULT, BlockSwapConfig.loadFromFile(Path.of("no_such_file.json5")));
	}

	@Test
	void loopPreventionDropsPairsWhoseTargetIsSwapped() {
		// stone to dirt goes because dirt is itself swapped, air to air because air is swapped,
		// and oak_log x goes because its target, the default y, is swapped to z. stone to stone
		// goes too, which leaves dirt to coarse_dirt and oak_log y to z.
		var config = BlockSwapConfig.parseJsonString("{swapper: {stone: dirt, dirt: coarse_dirt, air: air}, state_swapper: [%s, %s, %s]}".formatted(
				pair("oak_log,Properties:{axis:x}", "oak_log"), pair("oak_log", "oak_log,Properties:{axis:z}"), pair("stone", "stone")));
		assertEquals(Map.of(block("dirt"), block("coarse_dirt")), config.blockBlockMap());
		assertEquals(Map.of(log("oak_log", "y"), log("oak_log", "z")), config.blockStateBlockStateMap());
	}

	@Test
	void toJsonStringRoundTrips() {
		var config = BlockSwapConfig.parseJsonString("{" + RULES + ", retro_gen: true, generate_all_known_states: false}");
		assertEquals(2, config.blockBlockMap().size() + config.blockStateBlockStateMap().size());
		// Parsing toJsonString's output gives back an equal config, which the login sync depends
		// on.
		assertEquals(config, BlockSwapConfig.parseJsonString(config.toJsonString()));
	}

	@Test
	void newChunkSwapsExactStateFirstThenWholeBlockKeepingAxis() throws Exception {
		startServer(RULES);
		// oak_log x has no exact rule, so it becomes birch_log keeping axis=x; oak_log z hits the
		// exact rule and becomes jungle_log x, not birch_log z.
		var chunk = load(true, log("oak_log", "x"), log("oak_log", "z"));
		assertSame(log("birch_log", "x"), at(chunk, 0));
		assertSame(log("jungle_log", "x"), at(chunk, 1));
		assertTrue(chunk.isUnsaved());
		assertFalse(load(true, log("birch_log", "x")).isUnsaved());
	}

	@Test
	void savedChunkIsSwappedOnlyWithRetroGen() throws Exception {
		startServer(RULES);
		var chunk = load(false, log("oak_log", "x"));
		assertSame(log("oak_log", "x"), at(chunk, 0));
		assertFalse(chunk.isUnsaved());
		startServer(RULES + ", retro_gen: true");
		assertSame(log("birch_log", "x"), at(load(false, log("oak_log", "x")), 0));
	}

	@Test
	void changedConfigIsFollowedNotTheCache() throws Exception {
		startServer(RULES);
		// This load caches oak_log x to birch_log x; the checks below show that a new server start
		// and a direct setConfig each make later loads follow the new rules.
		load(true, log("oak_log", "x"));
		startServer("swapper: {oak_log: jungle_log}");
		assertSame(log("jungle_log", "x"), at(load(true, log("oak_log", "x")), 0));
		BlockSwapConfig.setConfig(BlockSwapConfig.parseJsonString("{" + RULES + "}"));
		assertSame(log("birch_log", "x"), at(load(true, log("oak_log", "x")), 0));
	}

	@Test
	void loginSyncsServerConfigToClient() throws Exception {
		startServer(RULES + ", retro_gen: true");
		BlockSwapConfig server = BlockSwapConfig.getConfig(false);
		// The config in force after login is a new instance equal to the server's, so the copy
		// that went through the codec and handler took its place.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(new ServerPlayer()));
		assertNotSame(server, BlockSwapConfig.getConfig(false));
		assertEquals(server, BlockSwapConfig.getConfig(false));
	}

	@Test
	void serverStartWritesKnownStatesThatStateSwapperReads() throws Exception {
		startServer("generate_all_known_states: true");
		// oak_log's states come as axis y, x, z, so index 2 is axis=z and index 0 is axis=y.
		var states = JsonParser.parseString(Files.readString(BlockSwap.CONFIG_PATH.resolve("known_states/minecraft/oak_log.json"))).getAsJsonArray();
		assertEquals(3, states.size());
		var config = BlockSwapConfig.parseJsonString("{state_swapper: [{old: " + states.get(2) + ", new: " + states.get(0) + "}]}");
		assertEquals(Map.of(log("oak_log", "z"), log("oak_log", "y")), config.blockStateBlockStateMap());
	}
}
