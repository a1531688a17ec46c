// Stand-in for the AppBrain ad SDK (not served by any registry): an ad request message. It keeps
// each value set, under the setter's name and argument type, and the keywords in order.
package com.appbrain.f.b;

import com.appbrain.b.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class a {

    public final Map<String, Object> values;
    public final List<String> keywords;

    private a(Map<String, Object> values, List<String> keywords) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
        this.keywords = Collections.unmodifiableList(new ArrayList<>(keywords));
    }

    public static a_2 aD() {
        return new a_2();
    }

    public static final class a_2 {
        private final Map<String, Object> values = new HashMap<>();
        private final List<String> keywords = new ArrayList<>();

        private void set(String key, Object value) {
            values.put(key, value);
        }

        public void a(long value) { set("a(long)", value); }
        public void a(boolean value) { set("a(boolean)", value); }
        public void a(float value) { set("a(float)", value); }
        public void a(String value) { set("a(String)", value); }
        public void a(c value) { set("a(c)", value); }
        public void b(long value) { set("b(long)", value); }
        public void b(boolean value) { set("b(boolean)", value); }
        public void b(float value) { set("b(float)", value); }
        public void b(String value) { set("b(String)", value); }
        public void b(c value) { set("b(c)", value); }
        public void c(String value) { set("c(String)", value); }
        public void c(int value) { set("c(int)", value); }
        public void c(long value) { set("c(long)", value); }
        public void c(boolean value) { set("c(boolean)", value); }
        public void d(long value) { set("d(long)", value); }
        public void d(boolean value) { set("d(boolean)", value); }
        public void e(String value) { set("e(String)", value); }
        public void e(long value) { set("e(long)", value); }
        public void f(int value) { set("f(int)", value); }
        public void g(int value) { set("g(int)", value); }
        public void h(int value) { set("h(int)", value); }
        public void i(int value) { set("i(int)", value); }
        public void j(String value) { set("j(String)", value); }
        public void k(String value) { set("k(String)", value); }
        public void l(String value) { set("l(String)", value); }
        public void m(String value) { set("m(String)", value); }
        public void n(int value) { set("n(int)", value); }
        public void n(String value) { set("n(String)", value); }
        public void o(int value) { set("o(int)", value); }
        public void p(String value) { set("p(String)", value); }
        public void q(String value) { set("q(String)", value); }
        public void r(String value) { set("r(String)", value); }

        /** Adds a keyword. */
        public void s(String value) {
            keywords.add(value);
        }

        /** Whether a location (latitude) is set. */
        public boolean g() {
            return values.containsKey("a(float)");
        }

        /** Builds the message. */
        public a d() {
            return new a(values, keywords);
        }
    }
}
