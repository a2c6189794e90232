/*
 * Converts between JSON text and Java objects with org.json, by reflection over declared fields.
 * toJson walks a value with JsonEncoder, choosing scalar, array, collection, map or bean output
 * from the runtime class, and writes bean fields from the topmost superclass down. fromJson sends
 * array and collection targets to JsonDecoder.decodeArray and all others to decodeObject. Decoding
 * creates instances through no-argument constructors, or through default Map, List and Set
 * implementations, and then fills each declared field by its name. TypeCheck supplies the
 * classification both directions share, and most per-field errors are caught so a bad field is
 * skipped rather than aborting the whole value.
 */
package com.baidu.android.pay.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class JsonUtil {
    /**
     * When true, the exceptions caught throughout the encoder and decoder print their stack
     * traces; when false they pass silently, and the affected value is left out or left at its
     * default.
     */
    static boolean DEBUG = false;

    private JsonUtil() {
    }

    /**
     * A null argument gives Java null, not the text null; any other value is written into a fresh
     * JSONStringer and that stringer's text is returned.
     */
    public static String toJson(Object obj) {
        return obj == null ? null : JsonEncoder
                .writeValue(new JSONStringer(), obj).toString();
    }

    /**
     * Null class, null text or empty text give null without parsing. Array and collection targets
     * parse the text as a JSONArray, all others as a JSONObject, and a parse failure or a target
     * class createInstance cannot build surfaces as JSONException. For example, "[1,2]" with
     * Integer[].class yields an Integer array holding 1 and 2; a collection target has no field
     * type to read here, so only a class that extends a parameterized collection yields a list.
     */
    public static <T> T fromJson(String jsonStr, Class<T> clazz)
            throws JSONException {
        return (clazz == null || jsonStr == null || jsonStr.length() == 0) ? null
                : (TypeCheck.isArrayType(clazz) || TypeCheck
                        .isCollectionType(clazz)) ? JsonDecoder.decodeArray(
                        new JSONArray(jsonStr), clazz) : JsonDecoder
                        .decodeObject(new JSONObject(jsonStr), clazz);
    }

    /**
     * Sorts classes into the simple, array, collection, map and bean groups that both the encoder
     * and the decoder dispatch on.
     */
    private static class TypeCheck {
        /**
         * Stops decoding on a Java null, such as optJSONArray or optJSONObject returning null for
         * a missing key; a parsed JSONObject gives false, since JSONObject.NULL equals only null
         * or itself.
         */
        public static boolean isNullValue(Object obj) {
            if (obj instanceof JSONObject) {
                return JSONObject.NULL.equals(obj);
            }
            return obj == null;
        }

        public static boolean isBooleanType(Class<?> clazz) {
            return clazz != null
                    && (boolean.class.isAssignableFrom(clazz) || Boolean.class
                            .isAssignableFrom(clazz));
        }

        /**
         * For a primitive class, isAssignableFrom holds only for the class itself, so these are
         * equality tests; Number covers the boxed types and any other Number subclass.
         */
        public static boolean isNumberType(Class<?> clazz) {
            return clazz != null
                    && (byte.class.isAssignableFrom(clazz)
                            || short.class.isAssignableFrom(clazz)
                            || int.class.isAssignableFrom(clazz)
                            || long.class.isAssignableFrom(clazz)
                            || float.class.isAssignableFrom(clazz)
                            || double.class.isAssignableFrom(clazz) || Number.class
                                .isAssignableFrom(clazz));
        }

        /**
         * char and Character count as strings, so fields of those types are read through opt and
         * encoded as scalars.
         */
        public static boolean isStringType(Class<?> clazz) {
            return clazz != null
                    && (String.class.isAssignableFrom(clazz)
                            || char.class.isAssignableFrom(clazz) || Character.class
                                .isAssignableFrom(clazz));
        }

        public static boolean isSimpleType(Class<?> clazz) {
            return isBooleanType(clazz) || isNumberType(clazz)
                    || isStringType(clazz);
        }

        /**
         * Everything outside the other four groups is a bean, including types such as Date, which
         * the decoder then tries to read as a nested JSON object.
         */
        public static boolean isBeanType(Class<?> clazz) {
            return clazz != null && !isSimpleType(clazz)
                    && !isArrayType(clazz) && !isCollectionType(clazz)
                    && !isMapType(clazz);
        }

        public static boolean isArrayType(Class<?> clazz) {
            return clazz != null && clazz.isArray();
        }

        public static boolean isCollectionType(Class<?> clazz) {
            return clazz != null
                    && Collection.class.isAssignableFrom(clazz);
        }

        public static boolean isMapType(Class<?> clazz) {
            return clazz != null && Map.class.isAssignableFrom(clazz);
        }

    }

    private static class JsonDecoder {
        /**
         * Array targets decode element by element through decodeObjectArray. Collection targets
         * pass their own class as the declared type, so the item type can come only from that
         * class's generic superclass. Any other class gives null.
         */
        @SuppressWarnings("unchecked")
        public static <T> T decodeArray(JSONArray ja, Class<T> clazz)
                throws JSONException {
            Object obj = null;
            if (clazz != null && !TypeCheck.isNullValue(ja)) {
                if (TypeCheck.isArrayType(clazz)) {
                    Class<?> componentType = clazz.getComponentType();
                    obj = decodeObjectArray(ja, componentType);
                } else if (TypeCheck.isCollectionType(clazz)) {
                    obj = decodeList(ja, clazz, clazz);
                }
            }
            return (T) obj;
        }

        /**
         * The target is created first, so a class without a usable no-argument constructor throws
         * here before any key is read. Map targets receive every key unchanged; all other targets
         * are filled field by field.
         */
        @SuppressWarnings("unchecked")
        public static <T> T decodeObject(JSONObject jo, Class<T> clazz)
                throws JSONException {
            Object obj = null;
            if (clazz != null && !TypeCheck.isNullValue(jo)) {
                obj = createInstance(clazz);
                if (obj != null) {
                    if (TypeCheck.isMapType(clazz)) {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        copyToMap(map, jo);
                    } else {
                        fillFields(jo, clazz, obj);
                    }
                }

            }
            return (T) obj;
        }

        /**
         * Recursing before the loop fills superclass fields before subclass fields; the recursion
         * ends when getSuperclass returns null above Object.
         */
        private static void fillFields(JSONObject jo, Class<?> clazz, Object obj) {
            if (clazz != null) {
                fillFields(jo, clazz.getSuperclass(), obj);
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    fillField(jo, obj, field);
                }
            }
        }

        /**
         * Each field is looked up by its Java name. A missing or unconvertible key for an int,
         * long, float, double or boolean field leaves o null, so setField skips it and the field
         * keeps its initial value. org.json's getters convert numeric strings, so {"count":"7"}
         * sets an int field count to 7.
         */
        private static void fillField(JSONObject jo, Object obj, Field field) {
            Class<?> clazz = field.getType();
            String name = field.getName();
            try {
                Object o = null;
                if (TypeCheck.isSimpleType(clazz)) {
                    if (int.class.isAssignableFrom(clazz)) {
                        try {
                            o = jo.getInt(name);
                        } catch (JSONException e) {
                            if (DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    } else if (long.class.isAssignableFrom(clazz)) {
                        try {
                            o = jo.getLong(name);
                        } catch (JSONException e) {
                            if (DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    } else if (float.class.isAssignableFrom(clazz)
                            || double.class.isAssignableFrom(clazz)) {
                        try {
                            // Both float and double read through getDouble; a float field gets
                            // the value narrowed to Float.
                            o = float.class.isAssignableFrom(clazz) ? (Object) (float) jo.getDouble(name)
                                    : jo.getDouble(name);
                        } catch (JSONException e) {
                            if (DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    } else if (TypeCheck.isBooleanType(clazz)) {
                        try {
                            o = jo.getBoolean(name);
                        } catch (JSONException e) {
                            if (DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Boxed numbers, String, char and Character land here and receive whatever
                        // opt returns, unconverted.
                        o = jo.opt(name);
                    }
                } else if (TypeCheck.isArrayType(clazz)
                        || TypeCheck.isCollectionType(clazz)) {
                    // Collection fields decode through decodeList, which reads the item type from
                    // the field's declared type, such as List<Card>, or from its class's generic
                    // superclass; a raw List field has neither, so it stays null.
                    o = TypeCheck.isCollectionType(clazz)
                            ? decodeList(jo.optJSONArray(name), clazz, field.getGenericType())
                            : decodeArray(jo.optJSONArray(name), clazz);
                } else if (TypeCheck.isBeanType(clazz) || TypeCheck.isMapType(clazz)) {
                    // A missing or non-object value gives null from optJSONObject, and
                    // decodeObject returns that null unchanged.
                    JSONObject j = jo.optJSONObject(name);
                    o = decodeObject(j, clazz);
                } else {
                    throw new Exception("unknow type!");
                }
                // Setting happens inside the try, so a failure anywhere above, such as
                // createInstance rejecting a nested field's class, skips only this field, and
                // fillFields moves on to the next one.
                setField(obj, field, o);
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        private static void setField(Object obj, Field field, Object value) {
            // Null and empty-string values are skipped, so {"name":""} leaves a String field at
            // its initial value rather than setting it to empty.
            if (obj != null && field != null && value != null && !"".equals(value)) {
                try {
                    Class<?> type = field.getType();
                    // setAccessible lets private fields be written.
                    field.setAccessible(true);
                    // A Date field takes the value's text parsed with the yyyy-MM-dd HH:mm:ss
                    // pattern; text that does not match throws ParseException, which is caught
                    // below, and the field is left unset.
                    if (Date.class.isAssignableFrom(type)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        Date temp = sdf.parse(value.toString());
                        field.set(obj, temp);
                    } else {
                        field.set(obj, value);
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private static void copyToMap(Map<String, Object> map, JSONObject jo) {
            try {
                // Values are copied as org.json returns them, so nested objects and arrays stay
                // JSONObject and JSONArray instances and JSON null stays JSONObject.NULL.
                Iterator<String> keyIter = jo.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    Object value = jo.get(key);
                    map.put(key, value);
                }
            } catch (JSONException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        private static <T> T[] decodeObjectArray(JSONArray ja,	Class<T> clazz) {
            if (TypeCheck.isNullValue(ja) || clazz == null) {
                return null;
            }
            // The Java array gets exactly the JSON array's length.
            int len = ja.length();
            @SuppressWarnings("unchecked")
            T[] array = (T[]) Array.newInstance(clazz, len);
            // Each element is read as a nested array when the component is itself an array or
            // collection, as a plain value when it is a string, number or boolean, otherwise as
            // an object.
            boolean itemIsJSONArray = false;
            itemIsJSONArray = TypeCheck.isArrayType(clazz)
                    || TypeCheck.isCollectionType(clazz);
            // A JSONException at one element ends the loop; the array is still returned, with that
            // slot and the later ones left at their defaults.
            try {
                for (int i = 0; i < len; i++) {
                    array[i] = decodeItem(ja, i, clazz, itemIsJSONArray);
                }
            } catch (JSONException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
            return array;
        }

        @SuppressWarnings("unchecked")
        private static <T> T decodeList(JSONArray ja, Class<T> clazz, Type declaredType)
                throws JSONException {
            if (TypeCheck.isNullValue(ja)) {
                return null;
            }
            Object o = null;
            Collection<Object> collection = null;
            if (TypeCheck.isCollectionType(clazz)) {
                Class<?> itemClass = null;
                // The item type comes from a parameterized declared type, such as a field's
                // List<Card>, else from the generic superclass of a class that extends one;
                // List.class itself has neither.
                Type gType = declaredType instanceof ParameterizedType ? declaredType
                        : clazz.getGenericSuperclass();
                if (gType instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) gType;
                    Type[] ta = pt.getActualTypeArguments();
                    if (ta != null && ta.length > 0) {
                        itemClass = (Class<?>) ta[0];
                    }
                }
                // When no item class is found, the method returns null even though the JSON array
                // was present.
                if (itemClass != null) {
                    // createInstance maps List and Set to ArrayList and HashSet; a concrete
                    // collection class needs a no-argument constructor.
                    collection = (Collection<Object>) createInstance(clazz);
                    boolean itemIsJSONArray = TypeCheck
                            .isArrayType(itemClass)
                            || TypeCheck.isCollectionType(itemClass);
                    try {
                        // As in decodeObjectArray, a JSONException stops adding items, and the
                        // partly filled collection is still returned.
                        for (int i = 0; i < ja.length(); i++) {
                            collection.add(decodeItem(ja, i, itemClass,
                                    itemIsJSONArray));
                        }
                    } catch (JSONException e) {
                        if (DEBUG) {
                            e.printStackTrace();
                        }
                    }
                    o = collection;
                }
            }
            return (T) o;
        }

        @SuppressWarnings("unchecked")
        private static <T> T decodeItem(JSONArray ja, int index, Class<T> clazz,
                boolean isJSONArray) throws JSONException {
            Object o = null;
            // A nested array recurses through decodeArray with the item class as its target.
            if (isJSONArray) {
                JSONArray itemJa = ja.getJSONArray(index);
                o = decodeArray(itemJa, clazz);
            } else if (String.class.equals(clazz)) {
                o = ja.getString(index);
            } else if (Integer.class.equals(clazz)) {
                // The typed getters convert as org.json does, so a numeric string element decodes
                // to an Integer, Long or Double.
                o = ja.getInt(index);
            } else if (Long.class.equals(clazz)) {
                o = ja.getLong(index);
            } else if (Double.class.equals(clazz)) {
                o = ja.getDouble(index);
            } else if (Float.class.equals(clazz)) {
                // Float elements are read as double and narrowed.
                o = (float) ja.getDouble(index);
            } else if (TypeCheck.isSimpleType(clazz)) {
                // Other simple types, such as Boolean, Short or Character, receive the raw element
                // from get.
                o = ja.get(index);
            } else {
                // Other elements must be JSON objects.
                JSONObject itemJo = ja.getJSONObject(index);
                o = decodeObject(itemJo, clazz);
            }
            return (T) o;
        }

        @SuppressWarnings("unchecked")
        private static <T> T createInstance(Class<T> clazz)
                throws JSONException {
            Object o = null;
            if (clazz == null) {
                return null;
            }
            // Only the Map, List and Set interfaces get default implementations; any other
            // interface, Collection and Queue included, throws JSONException.
            if (clazz.isInterface()) {
                if (clazz.equals(Map.class)) {
                    o = new HashMap<String, Object>();
                } else if (clazz.equals(List.class)) {
                    o = new ArrayList<Object>();
                } else if (clazz.equals(Set.class)) {
                    o = new HashSet<Object>();
                } else {
                    throw new JSONException("unknown interface: " + clazz);
                }
            } else {
                try {
                    // newInstance needs an accessible no-argument constructor; an abstract class,
                    // or a class without such a constructor, is reported as JSONException.
                    o = clazz.newInstance();
                } catch (Exception e) {
                    throw new JSONException("unknown class type: " + clazz);
                }
            }
            return (T) o;
        }
    }

    private static class JsonEncoder {
        /**
         * Dispatch order follows TypeCheck: null first, then simple values, arrays, collections
         * and maps, with anything else written as a bean.
         */
        public static JSONStringer writeValue(JSONStringer js, Object obj) {
            if (TypeCheck.isNullValue(obj)) {
                writeNull(js);
            } else {
                Class<?> clazz = obj.getClass();
                if (TypeCheck.isSimpleType(clazz)) {
                    writeScalar(js, obj);
                } else if (TypeCheck.isArrayType(clazz)) {
                    writeArray(js, obj);
                } else if (TypeCheck.isCollectionType(clazz)) {
                    writeCollection(js, (Collection<?>) obj);
                } else if (TypeCheck.isMapType(clazz)) {
                    writeMap(js, (Map<?, ?>) obj);
                } else {
                    writeBean(js, obj);
                }
            }
            return js;
        }

        private static void writeNull(JSONStringer js) {
            try {
                // Writes a JSON null literal at the current position.
                js.value(null);
            } catch (JSONException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        private static void writeScalar(JSONStringer js, Object obj) {
            try {
                js.value(obj);
            } catch (JSONException e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        private static JSONStringer writeArray(JSONStringer js, Object array) {
            try {
                js.array();
                // Array.get boxes primitive elements, so int and other primitive arrays are
                // written through the same recursion as object arrays.
                for (int i = 0; i < Array.getLength(array); i++) {
                    Object o = Array.get(array, i);
                    writeValue(js, o);
                }
                js.endArray();
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
            return js;
        }

        private static void writeCollection(JSONStringer js,
                Collection<?> collection) {
            try {
                js.array();
                for (Object o : collection) {
                    writeValue(js, o);
                }
                js.endArray();
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        @SuppressWarnings("unchecked")
        private static void writeMap(JSONStringer js, Map<?, ?> map) {
            try {
                js.object();
                // Keys are used as strings, and entries come out in the map's own iteration order,
                // so a HashMap gives no fixed key order.
                Map<String, Object> valueMap = (Map<String, Object>) map;
                Set<Map.Entry<String, Object>> set = valueMap.entrySet();
                Iterator<Map.Entry<String, Object>> it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    js.key(entry.getKey());
                    writeValue(js, entry.getValue());
                }
                js.endObject();
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writes every field declared in the object's class and its superclasses, private and
         * static ones included, as one JSON object.
         */
        private static void writeBean(JSONStringer js, Object obj) {
            try {
                js.object();
                writeFields(js, obj.getClass(), obj);
                js.endObject();
            } catch (Exception e) {
                if (DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        private static void writeFields(JSONStringer js, Class<?> clazz,
                Object obj) {
            if (clazz != null) {
                // Superclass fields are written first, matching the order fillFields uses when
                // decoding.
                writeFields(js, clazz.getSuperclass(), obj);
                Field[] fields = clazz.getDeclaredFields();

                for (Field field : fields) {
                    try {
                        field.setAccessible(true);
                        Object o = field.get(obj);
                        // Date fields are formatted to yyyy-MM-dd HH:mm:ss text before writing, so
                        // they come out as JSON strings rather than as nested beans.
                        if (Date.class.isAssignableFrom(field.getType())) {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            o = sdf.format((Date) o);
                        }
                        // The key is written only after the value has been read and formatted, so
                        // a field that throws earlier is left out without a dangling key. A null
                        // Date field, for instance, throws in format and is omitted, and the empty
                        // catch moves on to the next field.
                        js.key(field.getName());
                        writeValue(js, o);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
