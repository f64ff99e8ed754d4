// Stand-in for NeoForge's PacketDistributor: hands a payload to the client's registered handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
	public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
		// Player ignored, unlike NeoForge.
		PayloadRegistrar.TO_CLIENT.get(payload.type()).accept(payload);
	}
}
