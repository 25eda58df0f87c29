/*
 * Reads and writes named properties of arbitrary objects by reflection, with collections and maps
 * handled specially. DefaultImplementation derives candidate public method names from a key, lets
 * methodForKey pick the first with a fitting signature, and invokes it. Collections fan out to
 * their elements and hand aggregate keys such as @sum to the operators of KeyValueCodingAdditions.
 * Utility prefers an object's own key-coding methods and otherwise falls back to
 * DefaultImplementation. Reflection failures reach callers wrapped in RuntimeException.
 */
package ish.foundation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public interface KeyValueCoding extends KeyCoding {

    /**
     * Value precedes key here; Utility.setValueForKey calls this instead of reflection on any
     * implementing object.
     */
    public void setValueForKey(Object value, String key);

    public static class DefaultImplementation {

        private static Logger logger = Logger
                .getLogger(DefaultImplementation.class);

        /**
         * Names are tried in this order, so for key "name" a public getName() beats name(),
         * isName(), _getName(), _name() and _isName(). Only zero-argument methods with a non-void
         * return qualify; otherwise NoSuchMethodException is thrown.
         */
        protected static Method getterMethodForKey(Object _object, String key)
                throws NullPointerException, NoSuchMethodException {
            String g = StringUtils.capitalize(key);
            String[] ms = { "get" + g, key, "is" + g, "_get" + g, "_" + key,
                    "_is" + g };
            logger.debug("Object = " + _object + " key = " + key
                    + " fooKeys = " + ms);
            return methodForKey(_object, key, ms, false, null);
        }

        /**
         * Returns the first name, in array order, whose public method (inherited ones count) fits.
         * A setter lookup with fooClass set needs one parameter of exactly fooClass; otherwise the
         * method takes none. Setters must return void and getters must not. Per-name failures are
         * swallowed. A null array or no match throws NoSuchMethodException naming class and key,
         * and a null object throws NullPointerException.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        protected static Method methodForKey(Object _object, String key,
                String[] ms, boolean isSetKey, Class fooClass)
                throws NullPointerException, NoSuchMethodException {
            Class thisClass = _object.getClass();
            if (ms != null) {
                int i = 0;
                for (int count = ms.length; i < count; i++)
                    try {
                        Class[] fargs = {};
                        if (isSetKey && fooClass != null)
                            fargs = new Class[] { fooClass };
                        logger.debug("keys = " + ms[i]);
                        Method m = thisClass.getMethod(ms[i], fargs);
                        logger.debug("Method = " + m);
                        Class retClass = m.getReturnType();
                        if (isSetKey && Void.TYPE == retClass || !isSetKey
                                && Void.TYPE != retClass)
                            return m;
                    } catch (Exception e) {
                        // no usable method under this name, try the next one
                    }
            }
            throw new NoSuchMethodException(thisClass.getName() + "." + key);
        }

        /**
         * Maps a wrapper class to its primitive type, e.g. Integer to int; any other class gives
         * null, meaning no primitive retry.
         */
        private static Class<?> primitiveClassForType(Class<?> type) {
            if (Boolean.class.equals(type))
                return Boolean.TYPE;
            if (Byte.class.equals(type))
                return Byte.TYPE;
            if (Character.class.equals(type))
                return Character.TYPE;
            if (Double.class.equals(type))
                return Double.TYPE;
            if (Float.class.equals(type))
                return Float.TYPE;
            if (Integer.class.equals(type))
                return Integer.TYPE;
            if (Long.class.equals(type))
                return Long.TYPE;
            if (Short.class.equals(type))
                return Short.TYPE;
            return null;
        }

        /**
         * Tries setX then _setX, with the first key character upper-cased; an empty key makes
         * substring throw. The parameter type is aValue's runtime class, or the getter's return
         * type when aValue is null, so setting a null needs a getter. Matching is exact: for
         * Integer 5 and key "count", setCount(Integer) and _setCount(Integer) come first, then
         * setCount(int) and _setCount(int). A setCount(Number) is never found.
         */
        protected static Method setterMethodForKey(Object anObject,
                Object aValue, String key) throws NullPointerException,
                NoSuchMethodException {
            String s = (key.substring(0, 1)).toUpperCase() + key.substring(1);
            String[] ms = { "set" + s, "_set" + s };
            Class<?> fooClass = null;
            if (aValue == null)
                fooClass = getterMethodForKey(anObject, key).getReturnType();
            else
                fooClass = aValue.getClass();

            try {
                return methodForKey(anObject, key, ms, true, fooClass);
            } catch (NoSuchMethodException nsme) {
                Class<?> primitiveClass = primitiveClassForType(fooClass);
                if (primitiveClass != null)
                    return methodForKey(anObject, key, ms, true, primitiveClass);
                else
                    throw nsme;
            }
        }

        /**
         * A collection with one of the five operator keys yields that aggregate over its elements.
         * Any other key is resolved on each element recursively into a new ArrayList, so nested
         * collections give nested lists. A map returns map.get(key), which is null when the key is
         * absent, and other objects have their getter invoked. Every exception, including one from
         * inside the getter or from a null anObject, is rethrown wrapped in RuntimeException.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public static Object getValueForKey(Object anObject, String key) {
            try {
                if (anObject instanceof Collection) {
                    if (KeyValueCodingAdditions.AverageOperatorKey.equals(key)) {
                        return (new KeyValueCodingAdditions.AverageOperation())
                                .compute((Collection<Number>) anObject, null);
                    } else if (KeyValueCodingAdditions.CountOperatorKey.equals(key)) {
                        return (new KeyValueCodingAdditions.CountOperation())
                                .compute((Collection<Number>) anObject, null);
                    } else if (KeyValueCodingAdditions.MinimumOperatorKey.equals(key)) {
                        return (new KeyValueCodingAdditions.MinimumOperation())
                                .compute((Collection<Number>) anObject, null);
                    } else if (KeyValueCodingAdditions.MaximumOperatorKey.equals(key)) {
                        return (new KeyValueCodingAdditions.MaximumOperation())
                                .compute((Collection<Number>) anObject, null);
                    } else if (KeyValueCodingAdditions.SumOperatorKey.equals(key)) {
                        return (new KeyValueCodingAdditions.SumOperation())
                                .compute((Collection<Number>) anObject, null);
                    } else {
                        Collection<Object> coll = new ArrayList<Object>();
                        Iterator it = ((Collection) anObject).iterator();
                        while (it.hasNext()) {
                            Object obj = it.next();
                            coll.add(getValueForKey(obj, key));
                        }
                        return coll;
                    }
                } else if (anObject instanceof Map) {
                    Map map = (Map) anObject;
                    return map.get(key);
                } else {
                    Method aMethod = getterMethodForKey(anObject, key);
                    return aMethod.invoke(anObject);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The same aValue goes to every element of a collection, recursively, and operator keys
         * get no special meaning; a map gets put(key, aValue). On failure, elements earlier in
         * iteration order have already been changed when the RuntimeException arrives.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public static void setValueForKey(Object anObject, Object aValue,
                String key) {
            try {
                if (anObject instanceof Collection) {
                    Iterator it = ((Collection) anObject).iterator();
                    while (it.hasNext()) {
                        Object obj = it.next();
                        setValueForKey(obj, aValue, key);
                    }
                } else if (anObject instanceof Map) {
                    Map map = (Map) anObject;
                    map.put(key, aValue);
                } else {
                    Method aMethod = setterMethodForKey(anObject, aValue, key);
                    aMethod.invoke(anObject, aValue);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * getValueForKey and setValueForKey defer to the object's own interface methods; invokeVOIDKey
     * and hasKey use reflection directly.
     */
    public static class Utility {

        private static final Logger logger = Logger.getLogger(Utility.class);

        public static Object getValueForKey(Object anObject, String key) {

            Object obj = null;
            if (anObject instanceof KeyCoding) {
                obj = ((KeyCoding) anObject).getValueForKey(key);
            } else {
                obj = DefaultImplementation.getValueForKey(anObject, key);
            }

            return obj;

        }

        /**
         * Uses the six getter-style names but as a setter-style lookup with no parameter class.
         * Only a public no-argument method returning void matches, e.g. reset() for key "reset".
         * Lookup and invocation failures are wrapped in RuntimeException.
         */
        public static void invokeVOIDKey(Object anObject, String key) {
            try {
                String g = StringUtils.capitalize(key);
                String[] fooKeys = { "get" + g, key, "is" + g, "_get" + g,
                        "_" + key, "_is" + g };

                Method aMethod = DefaultImplementation.methodForKey(anObject,
                        key, fooKeys, true, null);
                if (aMethod != null) {
                    aMethod.invoke(anObject, (Object[])null);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * True only when getterMethodForKey finds a getter. A null object, or a null or empty key,
         * returns false without reflection. Failed lookups are logged at debug level, not thrown.
         * Map entries and operators do not count.
         */
        public static boolean hasKey(Object anObject, String key) {
            if (anObject == null || key == null || "".equals(key)) {
                return false;
            }

            try {
                Method aMethod = DefaultImplementation.getterMethodForKey(
                        anObject, key);
                if (aMethod != null)
                    return true;

            } catch (NullPointerException e) {
                logger.debug("Null pointer looking up key:" + key);
            } catch (NoSuchMethodException f) {
                logger.debug("No such method looking up key:" + key);
            }

            return false;
        }

        /**
         * Tests KeyValueCoding, not KeyCoding, because this setter signature is declared there.
         */
        public static void setValueForKey(Object anObject, Object aValue,
                String key) {

            if (anObject instanceof KeyValueCoding)
                ((KeyValueCoding) anObject).setValueForKey(aValue, key);
            else
                DefaultImplementation.setValueForKey(anObject, aValue, key);
        }

    }

}
