/*
 * Reads the block swap settings from a JSON5 file in the mod's config folder, turns them into maps
 * from old blocks and block states to new ones, and keeps the result in one static slot shared by
 * the whole program. getConfig loads lazily and writes a commented template when no file exists.
 * loadFromFile turns JSON5 into plain JSON with Jankson, and parseJsonString does the real work
 * with Gson and the block state codec. Each path in setConfig and getConfig that replaces the
 * stored config also calls Swapper.clearCache(). toJsonString writes the same layout back out, so
 * parseJsonString can read its output again.
 */
package velmero.blockswap.config;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonObject;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import velmero.blockswap.BlockSwap;
import velmero.blockswap.swapper.Swapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds one parsed config: blockBlockMap matches any state of a source block, while
 * blockStateBlockStateMap matches only the exact state, properties included. Both maps are keyed
 * by identity, which works because blocks are registry singletons and each block state is a single
 * shared instance.
 */
public record BlockSwapConfig(Map<Block, Block> blockBlockMap, Map<BlockState, BlockState> blockStateBlockStateMap, boolean retroGen, boolean generateAllKnownStates) {

    /**
     * Fallback used when the file is missing or cannot be parsed: nothing is swapped and both
     * flags are false.
     */
    public static final BlockSwapConfig DEFAULT = new BlockSwapConfig(new IdentityHashMap<>(), new IdentityHashMap<>(), false, false);

    /**
     * Lenient parser, so the file may contain the // comments seen in the template.
     */
    private static final Jankson JANKSON = Jankson.builder().build();

    /**
     * Holds the current config; null until the first getConfig or setConfig call.
     */
    private static BlockSwapConfig CONFIG = null;

    /**
     * Written verbatim as block_swap.json5 when no config file exists; its keys are the ones
     * parseJsonString reads.
     */
    private static final String DEFAULT_CONFIG_TEMPLATE =
        """
            {
            	// A map of blocks that specifies what the "old" block is and what its "new" block is.
            	// Example:
            	// "swapper": {
            	// 	"minecraft:coarse_dirt": "minecraft:dirt",
            	// 	"minecraft:diamond_block": "minecraft:emerald_block"
            	// }
            	"swapper": {},

            	// A map of states that specifies what the "old" block state is and what its "new" block state is.
            	// See "known_states" folder ("generate_all_known_states" must be set to true in this config) to see all known block states.
            	// Example:
            	// "state_swapper": [
            	// 	{
            	// 		"new": {
            	// 			"Name": "minecraft:birch_log",
            	// 			"Properties": {
            	// 				"axis": "x"
            	// 			}
            	// 		},
            	// 		"old": {
            	// 			"Name": "minecraft:oak_log",
            	// 			"Properties": {
            	// 				"axis": "z"
            	// 			}
            	// 		}
            	// 	}
            	// ]
            	"state_swapper": [],

            	// Whether blocks are replaced in existing chunks.
            	"retro_gen": false,

            	// Generates all block states for all blocks in the registry.
            	"generate_all_known_states": false
            }
            """;

    /**
     * A state counts as swapped if its block has a block-level mapping or the exact state has a
     * state-level one; e.g. with only oak_log axis=z in the state map, oak_log axis=y is not
     * contained.
     */
    public boolean contains(BlockState state) {
        return blockBlockMap.containsKey(state.getBlock()) || blockStateBlockStateMap.containsKey(state);
    }

    /**
     * Replaces the stored config outright without touching the file, then clears the swapper cache
     * and returns the new value.
     */
    public static BlockSwapConfig setConfig(BlockSwapConfig serverConfig) {
        CONFIG = serverConfig;
        Swapper.clearCache();
        return CONFIG;
    }

    public static BlockSwapConfig getConfig(boolean reload) {
        // Loads only when nothing is stored yet or the caller asks for a reload; otherwise the
        // stored instance is returned as is.
        if (CONFIG == null || reload) {
            Path path = BlockSwap.CONFIG_PATH.resolve("block_swap.json5");
            File configFile = path.toFile();

            // A missing file means the template is written for the user to edit, but DEFAULT is
            // used right away instead of parsing it. A failed write is only logged, so the game
            // still runs with DEFAULT and a later reload tries to write again.
            if (!configFile.exists()) {
                try {
                    Files.createDirectories(path.getParent());
                    Files.writeString(path, DEFAULT_CONFIG_TEMPLATE);
                } catch (IOException e) {
                    BlockSwap.LOGGER.error("Failed to create default config at {}", path, e);
                }
                CONFIG = DEFAULT;
                Swapper.clearCache();
                return CONFIG;
            } else {
                // Parse failures are handled inside loadFromFile, so this branch stores a config
                // even for a broken file.
                CONFIG = loadFromFile(path);
                Swapper.clearCache();
            }
        }
        return CONFIG;
    }

    public static BlockSwapConfig loadFromFile(Path path) {
        try {
            // Jankson accepts the comments and other JSON5 forms in the file; converting back to a
            // string without comments gives plain JSON that Gson can read.
            JsonObject janksonObj = JANKSON.load(path.toFile());
            String standardJson = janksonObj.toJson(false, false);
            return parseJsonString(standardJson);
        } catch (Exception e) {
            BlockSwap.LOGGER.error("Failed to parse config file at {}, using default config", path, e);
            return DEFAULT;
        }
    }

    public static BlockSwapConfig parseJsonString(String jsonString) {
        try {
            String standardJson;
            // Strings from loadFromFile are already plain JSON; if Jankson rejects the text, it is
            // handed to Gson unchanged.
            try {
                JsonObject janksonObj = JANKSON.load(jsonString);
                standardJson = janksonObj.toJson(false, false);
            } catch (Exception ignored) {
                standardJson = jsonString;
            }

            var rootElement = JsonParser.parseString(standardJson);
            // A root that is an array or a primitive gives DEFAULT rather than an empty config.
            if (!rootElement.isJsonObject()) {
                BlockSwap.LOGGER.error("Config root is not a JSON object, falling back to default");
                return DEFAULT;
            }
            var root = rootElement.getAsJsonObject();

            Map<Block, Block> rawBlockMap = new IdentityHashMap<>();

            // Parse swapper
            if (root.has("swapper") && root.get("swapper").isJsonObject()) {
                var swapperObj = root.getAsJsonObject("swapper");
                for (var entry : swapperObj.entrySet()) {
                    String oldId = entry.getKey();
                    // A number or boolean also passes this check and is turned into a string such
                    // as "5", which then fails the registry lookup below and is skipped.
                    if (!entry.getValue().isJsonPrimitive()) {
                        BlockSwap.LOGGER.error("Invalid value in 'swapper' for key '{}': expected string block ID", oldId);
                        continue;
                    }
                    String newId = entry.getValue().getAsString();

                    // Parse block IDs and warn if missing
                    Optional<Block> oldBlock = parseBlock(oldId);
                    Optional<Block> newBlock = parseBlock(newId);

                    // Each bad ID drops only its own entry; the remaining entries are still read.
                    if (oldBlock.isEmpty()) {
                        BlockSwap.LOGGER.error("Unknown block '{}' in 'swapper' old block entry, skipping", oldId);
                        continue;
                    }
                    if (newBlock.isEmpty()) {
                        BlockSwap.LOGGER.error("Unknown block '{}' in 'swapper' new block entry, skipping", newId);
                        continue;
                    }

                    rawBlockMap.put(oldBlock.get(), newBlock.get());
                }
            }

            Map<BlockState, BlockState> rawStateMap = new IdentityHashMap<>();

            // Parse state_swapper
            if (root.has("state_swapper") && root.get("state_swapper").isJsonArray()) {
                // Reached only when state_swapper is an array; a missing or wrongly typed value
                // leaves the state map empty.
                JsonArray stateArray = root.getAsJsonArray("state_swapper");

                for (JsonElement element : stateArray) {
                    if (!element.isJsonObject()) {
                        BlockSwap.LOGGER.error("Invalid entry in 'state_swapper': expected object");
                        continue;
                    }
                    var pairObj = element.getAsJsonObject();

                    if (!pairObj.has("old") || !pairObj.has("new")) {
                        BlockSwap.LOGGER.error("Entry in 'state_swapper' missing 'old' or 'new' field: {}", pairObj);
                        continue;
                    }

                    // Decode old BlockState with error log on failure
                    Optional<BlockState> oldState = BlockState.CODEC.parse(JsonOps.INSTANCE, pairObj.get("old"))
                        .resultOrPartial(err -> BlockSwap.LOGGER.error("Error parsing 'old' state in state_swapper: {}", err));

                    // Decode new BlockState with error log on failure
                    Optional<BlockState> newState = BlockState.CODEC.parse(JsonOps.INSTANCE, pairObj.get("new"))
                        .resultOrPartial(err -> BlockSwap.LOGGER.error("Error parsing 'new' state in state_swapper: {}", err));

                    // resultOrPartial logs any error but still returns a partial result when the
                    // codec produced one, so a pair can be kept even after an error was logged;
                    // the pair is dropped only when either side yields nothing. Repeating the same
                    // old state lets the later pair replace the earlier one.
                    if (oldState.isPresent() && newState.isPresent()) {
                        rawStateMap.put(oldState.get(), newState.get());
                    }
                }
            }

            // Parse retro_gen
            boolean retroGen = root.has("retro_gen") && root.get("retro_gen").getAsBoolean();

            // Parse generate_all_known_states defaulting true
            boolean generateAllKnownStates = !root.has("generate_all_known_states") || root.get("generate_all_known_states").getAsBoolean();

            // ——————————————————————————————————————————————————————————
            // Loop prevention
            Map<Block, Block> verifiedBlockMap = new IdentityHashMap<>();
            // Drops any pair whose target is itself a source, so no kept target is a key of the
            // kept map. Example: with dirt→stone and stone→granite, dirt→stone is dropped and
            // stone→granite kept; with dirt→stone and stone→dirt both are dropped, and a block
            // mapped to itself is dropped too.
            for (var entry : rawBlockMap.entrySet()) {
                // Loop Prevention: If the target block is also a source block, skip it
                if (rawBlockMap.containsKey(entry.getValue())) {
                    BlockSwap.LOGGER.error("Detected circular BLOCK reference in 'swapper'! Block '{}' maps to '{}' which is also swapped.",
                            BuiltInRegistries.BLOCK.getKey(entry.getKey()),
                            BuiltInRegistries.BLOCK.getKey(entry.getValue()));
                    continue;
                }
                verifiedBlockMap.put(entry.getKey(), entry.getValue());
            }

            Map<BlockState, BlockState> verifiedStateMap = new IdentityHashMap<>();
            // Same rule for exact states, compared by identity: oak_log axis=z → birch_log axis=x
            // is dropped only if birch_log axis=x is itself an old state. Block-level and
            // state-level maps are not checked against each other.
            for (var entry : rawStateMap.entrySet()) {
                // Loop Prevention: If the target state is also a source state, skip it
                if (rawStateMap.containsKey(entry.getValue())) {
                    BlockSwap.LOGGER.error("Detected circular BLOCKSTATE reference in 'state_swapper'! State '{}' is also swapped into.", entry.getKey());
                    continue;
                }
                verifiedStateMap.put(entry.getKey(), entry.getValue());
            }
            // ——————————————————————————————————————————————————————————

            return new BlockSwapConfig(verifiedBlockMap, verifiedStateMap, retroGen, generateAllKnownStates);
        } catch (Exception e) {
            // Reached, for example, when retro_gen or generate_all_known_states holds an object or
            // array, since getAsBoolean throws on those; the whole file is then replaced by
            // DEFAULT, not just that field.
            BlockSwap.LOGGER.error("Failed to parse config json string, using default", e);
            return DEFAULT;
        }
    }

    // Helper: parse block from string ID (e.g. "minecraft:dirt")
    private static Optional<Block> parseBlock(String id) {
        // Returns empty both for text that is not a valid identifier, where Identifier.parse
        // throws, and for a well-formed ID with no registered block; an ID without a namespace,
        // such as "dirt", is read in the minecraft namespace.
        try {
            Identifier identifier = Identifier.parse(id);
            if (BuiltInRegistries.BLOCK.containsKey(identifier)) {
                return BuiltInRegistries.BLOCK.getOptional(identifier);
            }
        } catch (Exception ignored) {
            // invalid identifier format
        }
        return Optional.empty();
    }

    /**
     * Serializes this config to a JSON string.
     *
     * @return JSON string representation of this config
     */
    public String toJsonString() {
        // Builds the same keys parseJsonString reads, so the result can be parsed again into a
        // config.
        var root = new com.google.gson.JsonObject();

        // Serialize block swapper as a JSON object
        var swapper = new com.google.gson.JsonObject();
        for (var entry : blockBlockMap.entrySet()) {
            // Keys and values are registry IDs, e.g. "minecraft:coarse_dirt": "minecraft:dirt";
            // the identity map holds each source block once, so no key is written twice.
            swapper.addProperty(
                    BuiltInRegistries.BLOCK.getKey(entry.getKey()).toString(),
                    BuiltInRegistries.BLOCK.getKey(entry.getValue()).toString()
            );
        }
        root.add("swapper", swapper);

        // Serialize state swapper as a JSON array of objects {old: ..., new: ...}
        JsonArray stateSwapper = new JsonArray();
        for (var entry : blockStateBlockStateMap.entrySet()) {
            var pair = new com.google.gson.JsonObject();
            // If encoding one side fails with no partial result, the error is logged and that key
            // is left out; parseJsonString skips such a pair when reading it back.
            BlockState.CODEC.encodeStart(JsonOps.INSTANCE, entry.getKey())
                    .resultOrPartial(BlockSwap.LOGGER::error)
                    .ifPresent(json -> pair.add("old", json));
            BlockState.CODEC.encodeStart(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(BlockSwap.LOGGER::error)
                    .ifPresent(json -> pair.add("new", json));
            stateSwapper.add(pair);
        }
        root.add("state_swapper", stateSwapper);

        // Both flags are written explicitly, so a re-read does not depend on the absent-key
        // defaults in parseJsonString.
        root.addProperty("retro_gen", retroGen);
        root.addProperty("generate_all_known_states", generateAllKnownStates);

        // Compact output without the template's comments, since Gson's toString does not
        // pretty-print.
        return root.toString();
    }
}
