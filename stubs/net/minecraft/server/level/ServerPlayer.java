// Stand-in for Minecraft's ServerPlayer: a player connected to this server.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
