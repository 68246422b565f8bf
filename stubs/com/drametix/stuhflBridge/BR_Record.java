// Stand-in for the parameter marshalling of the native STUHFL library (the JNI side that copies a
// bridge Fields object into a command payload and the reply back into it). Shared by the host
// stand-in (BR_Link) and the RP902 device stand-in, so both sides read one layout.
package com.drametix.stuhflBridge;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A record is a list of named values: name length (1), name (ASCII), type (1), value length (2,
 * big-endian), value. Types: Z boolean, B byte, S short, I int, J long (big-endian), b byte[],
 * s short[], T text, R record, A list of records (count (2), then length (2) + record each).
 */
public final class BR_Record {

    private BR_Record() {
    }

    /** Public instance fields of a Fields object, in name order; other kinds of values are skipped. */
    public static byte[] encode(Object fields) {
        return fromMap(toMap(fields));
    }

    /** Copies the named values into the public fields of the same names. */
    public static void decode(byte[] data, int offset, Object fields) {
        applyMap(toMap(data, offset, data.length - offset), fields);
    }

    public static Map<String, Object> toMap(Object fields) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field f : fieldsOf(fields.getClass())) {
            try {
                Object v = f.get(fields);
                if (v == null) {
                    continue;
                }
                if (v instanceof Boolean || v instanceof Number || v instanceof byte[] || v instanceof short[]
                        || v instanceof String) {
                    map.put(f.getName(), v);
                } else if (v.getClass().isArray()) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int i = 0; i < Array.getLength(v); i++) {
                        Object item = Array.get(v, i);
                        if (item != null) {
                            list.add(toMap(item));
                        }
                    }
                    map.put(f.getName(), list);
                } else if (!f.getType().isInterface() && v.getClass().getName().startsWith("com.drametix.")) {
                    map.put(f.getName(), toMap(v));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static void applyMap(Map<String, Object> map, Object fields) {
        for (Field f : fieldsOf(fields.getClass())) {
            Object v = map.get(f.getName());
            if (v == null) {
                continue;
            }
            try {
                Class<?> t = f.getType();
                if (t == boolean.class) {
                    f.setBoolean(fields, (Boolean) v);
                } else if (t == byte.class) {
                    f.setByte(fields, ((Number) v).byteValue());
                } else if (t == short.class) {
                    f.setShort(fields, ((Number) v).shortValue());
                } else if (t == int.class) {
                    f.setInt(fields, ((Number) v).intValue());
                } else if (t == long.class) {
                    f.setLong(fields, ((Number) v).longValue());
                } else if (t == byte[].class || t == short[].class || t == String.class) {
                    f.set(fields, v);
                } else if (t.isArray()) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) v;
                    Object array = Array.newInstance(t.getComponentType(), list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Object item = newInstance(t.getComponentType());
                        applyMap(list.get(i), item);
                        Array.set(array, i, item);
                    }
                    f.set(fields, array);
                } else {
                    Object item = f.get(fields);
                    if (item == null) {
                        item = newInstance(t);
                        f.set(fields, item);
                    }
                    applyMap((Map<String, Object>) v, item);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static byte[] fromMap(Map<String, Object> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            byte[] value;
            char type;
            if (v instanceof Boolean) {
                type = 'Z';
                value = new byte[]{(byte) ((Boolean) v ? 1 : 0)};
            } else if (v instanceof Byte) {
                type = 'B';
                value = new byte[]{(Byte) v};
            } else if (v instanceof Short) {
                type = 'S';
                value = number((Short) v, 2);
            } else if (v instanceof Integer) {
                type = 'I';
                value = number((Integer) v, 4);
            } else if (v instanceof Long) {
                type = 'J';
                value = number((Long) v, 8);
            } else if (v instanceof byte[]) {
                type = 'b';
                value = (byte[]) v;
            } else if (v instanceof short[]) {
                type = 's';
                short[] s = (short[]) v;
                value = new byte[s.length * 2];
                for (int i = 0; i < s.length; i++) {
                    value[2 * i] = (byte) (s[i] >> 8);
                    value[2 * i + 1] = (byte) s[i];
                }
            } else if (v instanceof String) {
                type = 'T';
                value = ((String) v).getBytes(StandardCharsets.UTF_8);
            } else if (v instanceof Map) {
                type = 'R';
                value = fromMap((Map<String, Object>) v);
            } else if (v instanceof List) {
                type = 'A';
                ByteArrayOutputStream items = new ByteArrayOutputStream();
                List<Map<String, Object>> list = (List<Map<String, Object>>) v;
                items.write(list.size() >> 8);
                items.write(list.size());
                for (Map<String, Object> item : list) {
                    byte[] b = fromMap(item);
                    items.write(b.length >> 8);
                    items.write(b.length);
                    items.write(b, 0, b.length);
                }
                value = items.toByteArray();
            } else {
                continue;
            }
            byte[] name = e.getKey().getBytes(StandardCharsets.US_ASCII);
            out.write(name.length);
            out.write(name, 0, name.length);
            out.write(type);
            out.write(value.length >> 8);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    public static Map<String, Object> toMap(byte[] data, int offset, int length) {
        Map<String, Object> map = new LinkedHashMap<>();
        int p = offset;
        int end = offset + length;
        while (p < end) {
            int n = data[p++] & 0xFF;
            String name = new String(data, p, n, StandardCharsets.US_ASCII);
            p += n;
            char type = (char) data[p++];
            int len = ((data[p] & 0xFF) << 8) | (data[p + 1] & 0xFF);
            p += 2;
            Object v;
            switch (type) {
                case 'Z':
                    v = data[p] != 0;
                    break;
                case 'B':
                    v = data[p];
                    break;
                case 'S':
                    v = (short) number(data, p, 2);
                    break;
                case 'I':
                    v = (int) number(data, p, 4);
                    break;
                case 'J':
                    v = number(data, p, 8);
                    break;
                case 'b':
                    v = Arrays.copyOfRange(data, p, p + len);
                    break;
                case 's': {
                    short[] s = new short[len / 2];
                    for (int i = 0; i < s.length; i++) {
                        s[i] = (short) number(data, p + 2 * i, 2);
                    }
                    v = s;
                    break;
                }
                case 'T':
                    v = new String(data, p, len, StandardCharsets.UTF_8);
                    break;
                case 'R':
                    v = toMap(data, p, len);
                    break;
                case 'A': {
                    List<Map<String, Object>> list = new ArrayList<>();
                    int count = (int) number(data, p, 2);
                    int q = p + 2;
                    for (int i = 0; i < count; i++) {
                        int itemLen = (int) number(data, q, 2);
                        list.add(toMap(data, q + 2, itemLen));
                        q += 2 + itemLen;
                    }
                    v = list;
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown value type " + type + " of " + name);
            }
            map.put(name, v);
            p += len;
        }
        return map;
    }

    private static List<Field> fieldsOf(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Field f : c.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                list.add(f);
            }
        }
        list.sort(Comparator.comparing(Field::getName));
        return list;
    }

    private static Object newInstance(Class<?> c) throws ReflectiveOperationException {
        Constructor<?> ctor = c.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    private static byte[] number(long v, int size) {
        byte[] b = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            b[i] = (byte) v;
            v >>= 8;
        }
        return b;
    }

    private static long number(byte[] data, int p, int size) {
        long v = data[p];
        for (int i = 1; i < size; i++) {
            v = (v << 8) | (data[p + i] & 0xFF);
        }
        return v;
    }
}
