// In-memory stand-in for Realm's API (used because Realm's native engine can't run on a JVM): the stored rows of one configuration.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rows are the stored object instances, one list per model class. One write transaction at a
 * time: a second thread waits for it, as on Realm's write lock. Cancelling restores the rows and
 * their field values as they were at begin.
 */
final class RealmStore {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private Realm writer;
    private Thread writerThread;
    private IdentityHashMap<RealmObject, Object[]> savedValues;
    private Map<Class<?>, List<RealmObject>> savedTables;

    synchronized void begin(Realm realm) {
        while (writer != null) {
            if (writer == realm || writerThread == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        writer = realm;
        writerThread = Thread.currentThread();
        savedTables = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmObject row : table.getValue()) {
                List<Field> fields = fields(row.getClass());
                Object[] values = new Object[fields.size() * 2];
                for (int i = 0; i < fields.size(); i++) {
                    values[2 * i] = get(fields.get(i), row);
                    if (values[2 * i] instanceof RealmList) {
                        values[2 * i + 1] = new ArrayList<>((RealmList<?>) values[2 * i]);
                    }
                }
                savedValues.put(row, values);
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void end(Realm realm, boolean commit) {
        if (writer != realm) {
            throw new IllegalStateException(commit ? "Can't commit a non-existing write transaction"
                    : "Can't cancel a non-existing write transaction");
        }
        if (!commit) {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    row.realmStore = null;
                }
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> saved : savedValues.entrySet()) {
                RealmObject row = saved.getKey();
                Object[] values = saved.getValue();
                List<Field> fields = fields(row.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), row, values[2 * i]);
                    if (values[2 * i] instanceof RealmList) {
                        RealmList<Object> list = (RealmList<Object>) values[2 * i];
                        list.clear();
                        list.addAll((List<Object>) values[2 * i + 1]);
                    }
                }
                row.realmStore = this;
            }
        }
        writer = null;
        writerThread = null;
        savedTables = null;
        savedValues = null;
        notifyAll();
    }

    synchronized boolean isWriter(Realm realm) {
        return writer == realm;
    }

    private void checkWrite() {
        if (writerThread != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    synchronized List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    /**
     * Realm's insert leaves the given object unmanaged; here the object itself, and everything it
     * links to, becomes the stored row.
     */
    synchronized void insert(RealmObject object) {
        checkWrite();
        register(object);
    }

    /** Adds the object and every object it links to, and marks its lists as stored. */
    synchronized void register(RealmObject object) {
        if (object.realmStore == this) {
            return;
        }
        tables.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
        object.realmStore = this;
        registerLinks(object);
    }

    private void registerLinks(RealmObject object) {
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                register((RealmObject) value);
            } else if (value instanceof RealmList) {
                RealmList<?> list = (RealmList<?>) value;
                list.realmStore = this;
                for (Object element : list) {
                    if (element instanceof RealmObject) {
                        register((RealmObject) element);
                    }
                }
            }
        }
    }

    /** A stored row with the same primary key gets the object's field values, else the object is added. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copyOrUpdate(E object) {
        checkWrite();
        Field key = primaryKey(object.getClass());
        if (key == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        if (object.realmStore == this) {
            registerLinks(object);
            return object;
        }
        Object id = get(key, object);
        for (RealmObject row : rows(object.getClass())) {
            if (Objects.equals(get(key, row), id)) {
                // Field values are assigned by reference, so the stored row and the unmanaged
                // argument now share the same lists and linked objects, whereas Realm copies the
                // data in.
                for (Field field : fields(object.getClass())) {
                    set(field, row, get(field, object));
                }
                registerLinks(row);
                return (E) row;
            }
        }
        // A new key stores the argument itself, where Realm's copyToRealmOrUpdate stores a copy
        // and returns that managed copy, leaving the argument unmanaged.
        register(object);
        return object;
    }

    /** Removes the objects and every link to them, as Realm does when a row goes. */
    synchronized void delete(Collection<? extends RealmObject> objects) {
        checkWrite();
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject object : objects) {
            if (object.realmStore != this) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            gone.add(object);
        }
        for (List<RealmObject> table : tables.values()) {
            table.removeIf(gone::contains);
            for (RealmObject row : table) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    } else if (value instanceof RealmObject && gone.contains(value)) {
                        set(field, row, null);
                    }
                }
            }
        }
        for (RealmObject object : gone) {
            object.realmStore = null;
        }
    }

    synchronized void deleteAll(Class<?> clazz) {
        delete(rows(clazz));
    }

    /** An unmanaged deep copy: linked objects and lists are copied too. */
    @SuppressWarnings("unchecked")
    static <E> E copyOf(E object, Map<Object, Object> copies) {
        if (!(object instanceof RealmObject)) {
            return object;
        }
        Object copy = copies.get(object);
        if (copy != null) {
            return (E) copy;
        }
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            copy = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No no-argument constructor in " + object.getClass(), e);
        }
        copies.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(copyOf(element, copies));
                }
                value = list;
            } else {
                value = copyOf(value, copies);
            }
            set(field, copy, value);
        }
        return (E) copy;
    }

    /** The stored fields of a model class: its own and its superclasses' up to RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    /** The class a field holds, or for a RealmList field the class of its elements. */
    static Class<?> linkedClass(Field field) {
        if (RealmList.class.isAssignableFrom(field.getType())
                && field.getGenericType() instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        }
        return field.getType();
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
