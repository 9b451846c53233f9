// Stand-in for the app's server: a small JSON reader and writer, so that the server runs on a plain JDK.
package server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        if (j.skip() != -1) throw j.error();
        return v;
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i < s.length() ? s.charAt(i) : -1;
    }

    private boolean eat(char c) {
        if (skip() != c) return false;
        i++;
        return true;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + i);
    }

    private Object value() {
        int c = skip();
        if (eat('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (eat('}')) return m;
            do {
                if (skip() != '"') throw error();
                String k = string();
                if (!eat(':')) throw error();
                m.put(k, value());
            } while (eat(','));
            if (!eat('}')) throw error();
            return m;
        }
        if (eat('[')) {
            List<Object> l = new ArrayList<>();
            if (eat(']')) return l;
            do {
                l.add(value());
            } while (eat(','));
            if (!eat(']')) throw error();
            return l;
        }
        if (c == '"') return string();
        for (String w : new String[]{"true", "false", "null"}) {
            if (s.startsWith(w, i)) {
                i += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error();
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        i++;
        while (true) {
            if (i >= s.length()) throw error();
            char c = s.charAt(i++);
            if (c == '"') return b.toString();
            if (c != '\\') {
                b.append(c);
                continue;
            }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                // Any other escape, such as \x, yields the character itself, whereas JSON allows
                // only the escapes listed above plus \", \\ and \/ and strict parsers reject the
                // rest.
                default: b.append(e);
            }
        }
    }

    static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private static void write(Object v, StringBuilder b) {
        if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                b.append(sep);
                write(o, b);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof String) {
            b.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            // Other values are written with their toString, so a Double NaN or Infinity comes out
            // as NaN or Infinity, which are not JSON literals.
            b.append(v);
        }
    }
}
