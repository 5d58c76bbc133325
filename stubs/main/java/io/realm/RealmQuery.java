// In-memory stand-in for Realm's API (used because Realm's native engine can't run on a JVM): a query over the stored objects.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are joined by AND; or() starts an alternative, so AND binds tighter, as in Realm.
 * A path through a list ("channels.phone") matches when any element matches.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> source;
    /** Open groups, innermost first. A group is its alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> clazz, List<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        beginGroup();
    }

    /**
     * Only String values are taken by equalTo, notEqualTo and contains in this stub, where Realm
     * has overloads for other field types such as numbers, booleans and dates.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<Field> path = path(fieldName);
        return add(o -> values(o, path).stream().anyMatch(v -> Objects.equals(v, value)));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        List<Field> path = path(fieldName);
        return add(o -> values(o, path).stream().anyMatch(v -> !Objects.equals(v, value)));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        List<Field> path = path(fieldName);
        return add(o -> values(o, path).stream().anyMatch(v -> v != null && v.toString().contains(value)));
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Subqueries have to be closed before endGroup() is called.");
        }
        List<List<Predicate<Object>>> group = groups.pop();
        return add(o -> matches(group, o));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        List<Field> path = path(fieldName);
        Comparator<E> comparator = Comparator.comparing(o -> (Comparable<Object>) first(o, path),
                Comparator.nullsFirst(Comparator.<Comparable<Object>>naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator;
        return this;
    }

    /**
     * The results are a list filled once when this runs, unlike Realm's RealmResults, which update
     * themselves as the stored data changes.
     */
    public RealmResults<E> findAll() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup() in the query.");
        }
        List<E> rows = new ArrayList<>();
        for (E row : source != null ? source : realm.rows(clazz)) {
            if (row.realmStore != null && matches(groups.peek(), row)) {
                rows.add(row);
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        return new RealmResults<>(realm, clazz, rows);
    }

    public E findFirst() {
        List<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Integer fields sum to a Long, others to a Double; null values are skipped. */
    public Number sum(String fieldName) {
        List<Field> path = path(fieldName);
        Class<?> type = path.get(path.size() - 1).getType();
        boolean integral = type == int.class || type == long.class || type == short.class || type == byte.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class;
        if (!integral && type != float.class && type != double.class && type != Float.class && type != Double.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
        }
        long longSum = 0;
        double doubleSum = 0;
        for (E row : findAll()) {
            for (Object value : values(row, path)) {
                if (value != null) {
                    longSum += ((Number) value).longValue();
                    doubleSum += ((Number) value).doubleValue();
                }
            }
        }
        return integral ? (Number) longSum : (Number) doubleSum;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.stream().allMatch(c -> c.test(row))) {
                return true;
            }
        }
        return false;
    }

    /** Checks the field path against the model classes, as Realm does when the query is built. */
    private List<Field> path(String fieldName) {
        List<Field> path = new ArrayList<>();
        Class<?> type = clazz;
        for (String name : fieldName.split("\\.", -1)) {
            Field field = RealmStore.field(type, name);
            path.add(field);
            type = RealmStore.linkedClass(field);
        }
        return path;
    }

    private static List<Object> values(Object row, List<Field> path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        for (Field field : path) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object != null) {
                    Object value = RealmStore.get(field, object);
                    if (value instanceof RealmList) {
                        next.addAll((RealmList<?>) value);
                    } else {
                        next.add(value);
                    }
                }
            }
            current = next;
        }
        return current;
    }

    private static Object first(Object row, List<Field> path) {
        List<Object> values = values(row, path);
        return values.isEmpty() ? null : values.get(0);
    }
}
