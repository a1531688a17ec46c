// Stand-in for the AppBrain ad SDK (not served by any registry): immutable bytes in a request.
package com.appbrain.b;

public final class c {

    private final byte[] bytes;

    private c(byte[] bytes) {
        this.bytes = bytes;
    }

    public static c a(byte[] bytes) {
        return new c(bytes.clone());
    }
}
