/*
 * Extends key coding to dot-separated key paths and to the aggregate operators @avg, @count, @min,
 * @max and @sum over collections. DefaultImplementation splits a path at its first dot, resolves
 * the head and recurses on the rest. An operator head instead takes the remainder as the path to
 * read from each element. Utility routes to an object's own path methods when it implements this
 * interface. Sum and average compute in BigDecimal, while min and max return the winning value
 * itself.
 */
package ish.foundation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

import org.apache.cayenne.util.Util;
import org.apache.log4j.Logger;

@SuppressWarnings({ "unchecked" })
public interface KeyValueCodingAdditions extends KeyValueCoding {

    // Operator keys, matched exactly as a path's first segment or as a whole key on a collection.
    final static public String AverageOperatorKey = "@avg";

    final static public String CountOperatorKey = "@count";

    final static public String MinimumOperatorKey = "@min";

    final static public String MaximumOperatorKey = "@max";

    final static public String SumOperatorKey = "@sum";

	/** Sets the property at the key path <code>key</code> to <code>object</code>.
     */

	void setValueForKeyPath(Object object, String key);

	Object getValueForKeyPath(String key);

    public static class DefaultImplementation extends
            KeyValueCoding.DefaultImplementation {

        private static Logger logger = Logger
                .getLogger(DefaultImplementation.class);

        /**
         * Only the last segment is written: for "address.city" the address is read and city is set
         * on it, and neither step uses an object's own key-coding methods. A dot at index 0 is not
         * a separator. A null or empty key throws RuntimeException wrapping NoSuchMethodException.
         * A null intermediate value fails one level down, also as a RuntimeException.
         */
        public static void setValueForKeyPath(Object anObject, Object value,
                String key) {
            if (key != null && key.length() > 0) {
                int index = key.indexOf(".");
                if (index > 0) {
                    String k = key.substring(0, index);
                    String rest = key.substring(index + 1);
                    Object obj = getValueForKey(anObject, k);
                    setValueForKeyPath(obj, value, rest);
                } else {
                    setValueForKey(anObject, value, key);
                }

            } else {
                throw new RuntimeException(new NoSuchMethodException(anObject
                        .getClass().getName()
                        + "." + key));
            }
        }

        public static Object getValueForKeyPath(Object anObject, String key) {
            if (key != null && key.length() > 0) {
                int index = key.indexOf(".");
                if (index > 0) {
                    String k = index > 0 ? key.substring(0, index) : key;
                    String rest = key.substring(index + 1);
                    Object obj = anObject;

                    Operator operator = null;
                    if (AverageOperatorKey.equals(k)) {
                        operator = new KeyValueCodingAdditions.AverageOperation();
                        obj = operator.compute((Collection<Number>) obj, rest);
                    } else if (CountOperatorKey.equals(k)) {
                        operator = new KeyValueCodingAdditions.CountOperation();
                        obj = operator.compute((Collection<Number>) obj, rest);
                    } else if (MinimumOperatorKey.equals(k)) {
                        operator = new KeyValueCodingAdditions.MinimumOperation();
                        obj = operator.compute((Collection<Number>) obj, rest);
                    } else if (MaximumOperatorKey.equals(k)) {
                        operator = new KeyValueCodingAdditions.MaximumOperation();
                        obj = operator.compute((Collection<Number>) obj, rest);
                    } else if (SumOperatorKey.equals(k)) {
                        operator = new KeyValueCodingAdditions.SumOperation();
                        obj = operator.compute((Collection<Number>) obj, rest);
                    } else {
                        obj = getValueForKeyPath(Utility.getValueForKey(anObject, k), rest);
                    }

                    return obj;
                } else {
                    return Utility.getValueForKey(anObject, key);
                }

            } else {
                throw new RuntimeException(new NoSuchMethodException(anObject
                        .getClass().getName()
                        + "." + key));
            }

        }

    }

    class Utility extends KeyValueCoding.Utility {

        private static Logger logger = Logger.getLogger(Utility.class);

        /**
         * Splits at the first dot. "a.b.c" gives {"a", "b.c"} and "a" gives {"a", null}. A null
         * key, or one starting or ending with a dot, gives {null, null}.
         */
        public static String[] splitKeyPath(String key) {
            String[] fooKeyPath = new String[2];
            if (key == null) {
                return fooKeyPath;
            }
            int firstDotLocation = key.indexOf('.');
            if ((firstDotLocation == 0)
                    || (firstDotLocation == (key.length() - 1))) {
                return fooKeyPath;
            }
            if (firstDotLocation < 0) {
                fooKeyPath[0] = key;
            } else {
                fooKeyPath[0] = key.substring(0, firstDotLocation);
                fooKeyPath[1] = key.substring(firstDotLocation + 1);
            }
            return fooKeyPath;
        }

        /**
         * Prefers the object's own path handling, keeping the value-then-key order.
         */
        public static void setValueForKeyPath(Object anObject, Object value,
                String key) {
            if (anObject instanceof KeyValueCodingAdditions)
                ((KeyValueCodingAdditions) anObject).setValueForKeyPath(value,
                        key);
            else
                DefaultImplementation.setValueForKeyPath(anObject, value, key);
        }

        public static Object getValueForKeyPath(Object anObject, String key) {
            Object obj = null;
            if (anObject instanceof KeyValueCodingAdditions)
                obj = ((KeyValueCodingAdditions) anObject)
                        .getValueForKeyPath(key);
            else
                obj = DefaultImplementation.getValueForKeyPath(anObject, key);
            return obj;
        }

    }

    // rest is the key path read from each element; null or empty means the elements themselves.
    interface Operator {

        Object compute(Collection<Number> aCollection, String rest);
    };

    // Divides the sum by the size, with four more decimal places than the sum's scale, rounded
    // half-even: 1 and 2 give 3 / 2 = 1.5000. Null elements add nothing but still count, so 2 and
    // null give 1.0000. A null collection gives null. An empty one divides by zero, which
    // BigDecimal rejects with ArithmeticException.
    class AverageOperation implements Operator {

        public Object compute(Collection<Number> aCollection, String rest) {
            if (aCollection == null)
                return null;

            BigDecimal n = (BigDecimal) (new KeyValueCodingAdditions.SumOperation())
                    .compute(aCollection, rest);
            if (n == null)
                return null;
            return n.divide(BigDecimal.valueOf(aCollection.size()), n.scale()
                    + 4, BigDecimal.ROUND_HALF_EVEN);
        }

    }

    // Counts null elements too and ignores rest; a null collection counts as 0.
    class CountOperation implements Operator {

        public Object compute(Collection<Number> aCollection, String rest) {
            return (aCollection == null) ? 0 : aCollection.size();
        }

    }

    class MinimumOperation extends KeyValueCodingAdditions.MinOrMaxOperation {

        public MinimumOperation() {
            super(false);
        }
    }

    class MaximumOperation extends KeyValueCodingAdditions.MinOrMaxOperation {

        public MaximumOperation() {
            super(true);
        }
    }

    // MinimumOperation passes isMax false and MaximumOperation passes true.
    class MinOrMaxOperation implements Operator {

        private final boolean isMax;

        public MinOrMaxOperation(boolean isMax) {
            this.isMax = isMax;
        }

        private boolean isMax() {
            return isMax;
        }

        /**
         * A null operand ranks below every value: max keeps the other, min returns null. Otherwise
         * the first Comparable operand's compareTo decides, with ties going to obj1 for max and
         * obj2 for min. With no Comparable operand an IllegalStateException is thrown.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private Object comparisonResult(Object obj1, Object obj2) {
            if (obj1 == null)
                return isMax() ? obj2 : obj1;
            if (obj2 == null)
                return isMax() ? obj1 : obj2;
            if (obj1 instanceof Comparable) {
                int result = ((Comparable) obj1).compareTo(obj2);
                if (result >= 0)
                    return isMax() ? obj1 : obj2;
                else
                    return isMax() ? obj2 : obj1;
            }
            if (obj2 instanceof Comparable) {
                int result = ((Comparable) obj2).compareTo(obj1);
                if (result <= 0)
                    return isMax() ? obj1 : obj2;
                else
                    return isMax() ? obj2 : obj1;
            } else {
                throw new IllegalStateException(
                        "Given values do not implement java.lang.Comparable");
            }
        }

        /**
         * Folds element values, or each element's rest-path value, through comparisonResult; a
         * null accumulator takes the next value directly. An empty collection gives null, and a
         * null collection throws NullPointerException.
         */
        @SuppressWarnings("rawtypes")
        public Object compute(Collection<Number> aCollection, String rest) {
            Object obj = null;
            boolean flag = Util.isEmptyString(rest);
            Iterator iterator = aCollection.iterator();
            do {
                if (!iterator.hasNext())
                    break;

                Object obj1 = iterator.next();
                Object obj2 = null;
                if (!flag)
                    obj2 = Utility.getValueForKeyPath(obj1, rest);
                else
                    obj2 = obj1;
                if (obj == null)
                    obj = obj2;
                else
                    obj = comparisonResult(obj, obj2);
            } while (true);
            return obj;
        }

    }

    // Parses each non-null value from its toString into a BigDecimal and adds it, so 1.5 and 2
    // give 3.5 and the String "2.5" also counts. Non-numeric text throws NumberFormatException. An
    // empty collection sums to 0, and a null collection throws NullPointerException.
    class SumOperation implements Operator {

        @SuppressWarnings({ "deprecation", "rawtypes" })
        public Object compute(Collection<Number> aCollection, String rest) {
            BigDecimal n = BigDecimal.valueOf(0L);
            Iterator iterator = aCollection.iterator();
            boolean flag = Util.isEmptyString(rest);
            do {
                if (!iterator.hasNext())
                    break;

                Object obj = iterator.next();
                if (!flag)
                    obj = Utility.getValueForKeyPath(obj, rest);
                if (obj != null)
                    n = n.add(new BigDecimal(obj.toString()));
            } while (true);
            return n;
        }
    }

}
