// Stand-in for the AppBrain ad SDK (not served by any registry): picks which banner serves a slot.
// With no ad server to ask, the house banner serves every slot.
package com.appbrain.a;

public final class z {

    public enum b {
        a, b, c
    }

    public static final class a {
        public final b a;
        public final String b;

        public a(z.b kind, String slotId) {
            this.a = kind;
            this.b = slotId;
        }
    }

    private static final z INSTANCE = new z();

    public static z a() {
        return INSTANCE;
    }

    public a a(String slotId) {
        return new a(b.a, slotId);
    }
}
