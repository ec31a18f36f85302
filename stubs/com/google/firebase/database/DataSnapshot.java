// Stand-in for Firebase Realtime Database (not served by Maven Central): an immutable copy of a
// location taken when a listener runs. getValue builds fresh objects from it on every call.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final String key;
    // null, a leaf, or a map whose iteration order is the order of getChildren.
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChildren() {
        return value instanceof Map && !((Map<?, ?>) value).isEmpty();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : Query.asMap(value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    private static Object convert(Object stored, Type type) {
        if (stored == null) {
            return null;
        }
        Class<?> raw = Object.class;
        if (type instanceof Class) {
            raw = (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            raw = (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (raw == Object.class) {
            // Plain reads always give nested maps here; the real database can return a List when
            // the child keys are mostly consecutive integers.
            return plain(stored);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if ((raw == String.class ? String.class : Boolean.class).isInstance(stored)) {
                return stored;
            }
            throw mismatch(stored, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(stored instanceof Number)) {
                throw mismatch(stored, raw);
            }
            Number number = (Number) stored;
            if (raw == int.class || raw == Integer.class) {
                // Numbers that do not fit are truncated silently here, while the real mapper
                // throws for a value outside the int range.
                return number.intValue();
            }
            if (raw == long.class || raw == Long.class) {
                return number.longValue();
            }
            if (raw == float.class || raw == Float.class) {
                return number.floatValue();
            }
            if (raw == double.class || raw == Double.class) {
                return number.doubleValue();
            }
            throw mismatch(stored, raw);
        }
        if (!(stored instanceof Map)) {
            throw mismatch(stored, raw);
        }
        Map<String, Object> children = Query.asMap(stored);
        if (raw == List.class || raw == ArrayList.class) {
            Type elementType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            return toList(children, elementType, raw);
        }
        return toObject(children, raw);
    }

    // Missing indexes become null elements, as a list written with gaps would read back.
    private static List<Object> toList(Map<String, Object> children, Type elementType, Class<?> raw) {
        TreeMap<Integer, Object> byIndex = new TreeMap<>();
        for (Map.Entry<String, Object> child : children.entrySet()) {
            Integer index = Query.asIndex(child.getKey());
            if (index == null || index < 0) {
                throw mismatch(children, raw);
            }
            byIndex.put(index, child.getValue());
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Object> element : byIndex.entrySet()) {
            while (list.size() < element.getKey()) {
                list.add(null);
            }
            list.add(convert(element.getValue(), elementType));
        }
        return list;
    }

    private static Object toObject(Map<String, Object> children, Class<?> type) {
        Object result;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-arg constructor", e);
        }
        // Only public fields are filled here; the real mapper also calls setters.
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            Object child = children.get(field.getName());
            if (child == null || Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            try {
                field.set(result, convert(child, field.getGenericType()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot set field " + field.getName(), e);
            }
        }
        return result;
    }

    private static Object plain(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : Query.asMap(stored).entrySet()) {
            map.put(child.getKey(), plain(child.getValue()));
        }
        return map;
    }

    private static RuntimeException mismatch(Object stored, Class<?> type) {
        // This stub throws IllegalStateException where the real database throws DatabaseException.
        return new IllegalStateException("Failed to convert a value of type "
                + stored.getClass().getName() + " to " + type.getName());
    }
}
