// Stand-in for NeoForge's IPayloadContext: where a payload handler runs its work.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
	void enqueueWork(Runnable task);
}
