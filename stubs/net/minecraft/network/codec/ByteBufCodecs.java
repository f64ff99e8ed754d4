// Stand-in for Minecraft's ByteBufCodecs: a length-prefixed UTF-8 string of at most 32767 characters.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class ByteBufCodecs {
	public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
		@Override
		public String decode(ByteBuf buffer) {
			return buffer.readCharSequence(buffer.readInt(), StandardCharsets.UTF_8).toString();
		}

		@Override
		public void encode(ByteBuf buffer, String value) {
			if (value.length() > 32767) {
				throw new IllegalArgumentException("String too long: " + value.length());
			}
			byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
			// Writes a four-byte int length; Minecraft writes a VarInt.
			buffer.writeInt(bytes.length).writeBytes(bytes);
		}
	};
}
