// Stand-in for NeoForge's PlayerEvent: something happened to a player.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class PlayerEvent extends Event {
	public static class PlayerLoggedInEvent extends PlayerEvent {
		private final Player player;

		public PlayerLoggedInEvent(Player player) {
			this.player = player;
		}

		public Player getEntity() {
			return player;
		}
	}
}
