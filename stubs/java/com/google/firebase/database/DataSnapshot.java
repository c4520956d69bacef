// Stand-in for Firebase Realtime Database (not served): see FirebaseDatabase.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * The argument is taken as a single key here, unlike the real client, where a path with
     * slashes reaches a deeper child.
     */
    public DataSnapshot child(String childKey) {
        return new DataSnapshot(childKey, value instanceof Map ? ((Map<?, ?>) value).get(childKey) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    /** The value as a String, Long, Integer, Double or Boolean, or a class filled field by field from the keys. */
    public <T> T getValue(Class<T> type) {
        try {
            return type.cast(convert(value, type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a " + type.getName() + " of " + key, e);
        }
    }

    private static Object convert(Object value, Class<?> type) throws ReflectiveOperationException {
        if (value == null) return null;
        if (type == String.class) return value instanceof String ? value : String.valueOf(value);
        if (type == Long.class || type == long.class) return ((Number) value).longValue();
        if (type == Integer.class || type == int.class) return ((Number) value).intValue();
        if (type == Double.class || type == double.class) return ((Number) value).doubleValue();
        if (type == Boolean.class || type == boolean.class || type == Object.class) return value;
        if (!(value instanceof Map)) throw new IllegalArgumentException(value + " is not an object");
        Object object = type.getDeclaredConstructor().newInstance();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Field field;
            try {
                // Only fields declared on the type itself are filled, by name and even when
                // private, unlike the real client, which maps public fields and setters, including
                // inherited ones.
                field = type.getDeclaredField((String) e.getKey());
            } catch (NoSuchFieldException unknown) {
                continue;   // like the real client, a key without a field is passed over
            }
            field.setAccessible(true);
            field.set(object, convert(e.getValue(), field.getType()));
        }
        return object;
    }
}
