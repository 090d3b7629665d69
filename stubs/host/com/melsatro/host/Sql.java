// Stand-in for the part of SQLite that the media store applies to a query: the WHERE grammar
// (col OP ?|literal|col with = == != <> < > <= >= LIKE, col IS [NOT] NULL, AND, OR, parentheses)
// and the ORDER BY list (col [COLLATE NOCASE|LOCALIZED] [ASC|DESC], ...), evaluated over rows in
// memory. Android's SQLite needs native code that Arm machines lack here.
package com.melsatro.host;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Sql {
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(\\?|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[A-Za-z_][A-Za-z0-9_.]*|<=|>=|!=|<>|==|[=<>()])");

    private final List<String> tokens = new ArrayList<>();
    private final String[] args;
    private int pos, arg;

    private Sql(String where, String[] args) {
        this.args = args;
        String s = where.trim();
        Matcher m = TOKEN.matcher(s);
        for (int at = 0; at < s.length(); at = m.end()) {
            if (!m.region(at, s.length()).lookingAt()) throw new IllegalArgumentException("near: " + s.substring(at));
            tokens.add(m.group(1));
        }
    }

    /** The rows a WHERE clause keeps; null or empty keeps all. */
    static Predicate<Map<String, Object>> where(String where, String[] args) {
        if (where == null || where.trim().isEmpty()) return r -> true;
        Sql sql = new Sql(where, args);
        Predicate<Map<String, Object>> p = sql.or();
        // A WHERE term followed by COLLATE is left unparsed and throws here, unlike SQLite, which
        // accepts a collation in a comparison.
        if (sql.pos != sql.tokens.size()) throw new IllegalArgumentException("near: " + sql.tokens.get(sql.pos));
        return p;
    }

    /** The order of an ORDER BY list. */
    static Comparator<Map<String, Object>> orderBy(String order) {
        Comparator<Map<String, Object>> all = (a, b) -> 0;
        for (String term : order.trim().split("\\s*,\\s*")) {
            String[] w = term.split("\\s+");
            String col = w[0];
            String collate = w.length > 2 && w[1].equalsIgnoreCase("COLLATE") ? w[2].toUpperCase() : "BINARY";
            boolean desc = w[w.length - 1].equalsIgnoreCase("DESC");
            Comparator<Map<String, Object>> c = (a, b) -> compare(column(a, col), column(b, col), collate);
            all = all.thenComparing(desc ? c.reversed() : c);
        }
        return all;
    }

    private Predicate<Map<String, Object>> or() {
        Predicate<Map<String, Object>> p = and();
        while (accept("OR")) p = p.or(and());
        return p;
    }

    private Predicate<Map<String, Object>> and() {
        Predicate<Map<String, Object>> p = term();
        while (accept("AND")) p = p.and(term());
        return p;
    }

    private Predicate<Map<String, Object>> term() {
        if (accept("(")) {
            Predicate<Map<String, Object>> p = or();
            expect(")");
            return p;
        }
        Function<Map<String, Object>, Object> left = value();
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            return r -> (left.apply(r) == null) != not;
        }
        boolean not = accept("NOT");
        String op = tokens.get(pos++).toUpperCase();
        Function<Map<String, Object>, Object> right = value();
        return r -> {
            Object a = left.apply(r), b = right.apply(r);
            if (a == null || b == null) return false;
            if (op.equals("LIKE")) return like(a.toString(), b.toString()) != not;
            int c = compare(a, b, "BINARY");
            switch (op) {
                case "=": case "==": return c == 0;
                case "!=": case "<>": return c != 0;
                case "<": return c < 0;
                case ">": return c > 0;
                case "<=": return c <= 0;
                case ">=": return c >= 0;
                default: throw new IllegalArgumentException("operator " + op);
            }
        };
    }

    private Function<Map<String, Object>, Object> value() {
        String t = tokens.get(pos++);
        if (t.equals("?")) {
            Object v = args[arg++];
            return r -> v;
        }
        if (t.startsWith("'")) {
            String v = t.substring(1, t.length() - 1).replace("''", "'");
            return r -> v;
        }
        if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-') {
            Object v = t.contains(".") ? (Object) Double.valueOf(t) : Long.valueOf(t);
            return r -> v;
        }
        return r -> column(r, t);
    }

    private boolean accept(String word) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) {
        if (!accept(word)) throw new IllegalArgumentException("expected " + word);
    }

    private static Object column(Map<String, Object> row, String col) {
        // An unknown column throws only when a row is tested, so a query that meets no rows
        // passes, unlike SQLite, which rejects an unknown column when the statement is prepared.
        if (!row.containsKey(col)) throw new IllegalArgumentException("no such column: " + col);
        return row.get(col);
    }

    private static boolean like(String s, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(s).matches();
    }

    /** SQLite's order: NULL first, then numbers, then text by the collation. A number compared
     *  with numeric text compares as a number (an integer column's affinity). */
    private static int compare(Object a, Object b, String collate) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        Double x = number(a), y = number(b);
        if ((a instanceof Number || b instanceof Number) && x != null && y != null) return Double.compare(x, y);
        if (a instanceof Number != b instanceof Number) return a instanceof Number ? -1 : 1;
        String s = a.toString(), t = b.toString();
        switch (collate) {
            case "BINARY": return s.compareTo(t);
            // compareToIgnoreCase folds case beyond ASCII, unlike SQLite's NOCASE, which folds
            // only the 26 ASCII letters.
            case "NOCASE": return s.compareToIgnoreCase(t);
            default: return Collator.getInstance().compare(s, t);
        }
    }

    private static Double number(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
