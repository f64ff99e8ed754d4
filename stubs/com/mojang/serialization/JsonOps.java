// Stand-in for Mojang's DataFixerUpper JsonOps: only marks that a codec works on Gson's JSON tree.
package com.mojang.serialization;

public enum JsonOps {
	INSTANCE
}
