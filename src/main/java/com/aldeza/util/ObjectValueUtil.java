package com.aldeza.util;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Reads a value out of a bean tree by a path such as "data/resUrl/android": each step is a map key
 * or a field name (declared in the class or a superclass).
 */
public class ObjectValueUtil {
    private static final ObjectValueUtil INSTANCE = new ObjectValueUtil();

    public static ObjectValueUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when a step is missing or its value is null.
     */
    public Object getValueObject(Object obj, String path) {
        if (path == null) {
            return null;
        }
        Object value = obj;
        for (String key : path.split("/")) {
            if (value == null) {
                return null;
            }
            if (value instanceof Map) {
                value = ((Map<?, ?>) value).get(key);
            } else {
                value = getField(value, key);
            }
        }
        return value;
    }

    private Object getField(Object obj, String name) {
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
