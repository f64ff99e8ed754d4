/*
 * Carries the server's BlockSwap configuration to a client as one JSON string, which the client
 * parses to replace its active config.
 */
package velmero.blockswap.network;

import velmero.blockswap.BlockSwap;
import velmero.blockswap.config.BlockSwapConfig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClientConfigSyncPayload(String configJson) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ClientConfigSyncPayload> TYPE = new CustomPacketPayload.Type<>(
		Identifier.fromNamespaceAndPath("blockswap", "config_sync"));
	/**
	 * Encodes and decodes only the configJson field, so the whole config travels as a single
	 * length-prefixed UTF-8 string.
	 */
	public static final StreamCodec<FriendlyByteBuf, ClientConfigSyncPayload> STREAM_CODEC = StreamCodec.composite(
		ByteBufCodecs.STRING_UTF8, ClientConfigSyncPayload::configJson,
		ClientConfigSyncPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(ClientConfigSyncPayload payload, IPayloadContext context) {
		// The swap runs as queued work on the game's main thread rather than on the network thread
		// that received the packet.
		context.enqueueWork(() -> {
			BlockSwap.LOGGER.info("Received server BlockSwap configuration");
			BlockSwapConfig.setConfig(BlockSwapConfig.parseJsonString(payload.configJson()));
		});
	}
}
