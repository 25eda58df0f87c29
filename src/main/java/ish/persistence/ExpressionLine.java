package ish.persistence;

import ish.math.Money;
import ish.oncourse.cayenne.DisplayableExtendedEnumeration;
import ish.util.DateFormatter;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Vector;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * A single find condition on a persistent class. It can be
 * turned into an Expression, stored inside a string and
 * reconstructed from that string.
 */
public class ExpressionLine {

    private static final Logger logger = Logger.getLogger(ExpressionLine.class);

    /**
     * the class on which the find operation takes place
     */
    private Class<? extends Persistent> persistentClass;

    /**
     * the datatype of the property tested
     */
    private Class<?> dataType;

    /**
     * the property the condition takes place on
     */
    private String property;

    /**
     * the condition; see final constants in the
     * CommonExpressionFactory class
     */
    private Object condition;

    /**
     * the value against which the property value is
     * compared
     */
    private Object value;

    /**
     * direct instantiation constructor
     */
    public ExpressionLine(Class<? extends Persistent> persistentClass, Class<?> dataType, String property, Object condition, Object value) {
        this.persistentClass = persistentClass;
        this.dataType = dataType;
        this.property = property;
        this.condition = condition;
        this.value = value;

        // store Money values as strings
        if (this.value instanceof Money) {
            // Money is kept as its decimal string, so getValue returns a String until the line is
            // rebuilt from text, which turns it back into Money.
            this.value = ((Money) this.value).toBigDecimal().toString();
        }
    }

    /**
     * creates an ExpressionLine from a string
     * representation, as created by toString()
     */
    public ExpressionLine(String str, Class<? extends Persistent> persistentClass) throws IllegalArgumentException, IllegalStateException {

        // Expects "prop:<property> cond:<condition> val:<value> type:<class name>" as toString
        // writes it. Null or empty input throws IllegalArgumentException.
        if ((str == null) || str.equals("")) {
            throw new IllegalArgumentException("the parameter string cannot be empty");
        }

        // set class
        this.persistentClass = persistentClass;

        // find out where each part starts

        int indexOfCondStart = str.indexOf("cond:");

        int indexOfValStart = str.indexOf("val:");

        int indexOfTypeStart = str.lastIndexOf("type:");

        // get total lengh of string

        int totalLength = str.length();

        // Only the first occurrence of cond: and val: counts, and the last of type:. cond:, val: and type: must all come
        // after index 0, in that order.
        if ((indexOfCondStart < 1) || (indexOfValStart < 1) || (indexOfTypeStart < 1) || (indexOfCondStart > indexOfValStart) || (indexOfValStart > indexOfTypeStart)) {
            throw new IllegalArgumentException("the parameter string is not valid, expressionString : [" + str + "]");
        }

        // split the string

        String propertyStr = str.substring(0, indexOfCondStart).trim();

        String conditionStr = str.substring(indexOfCondStart, indexOfValStart).trim();

        String valueStr = str.substring(indexOfValStart, indexOfTypeStart).trim();

        String dataTypeStr = str.substring(indexOfTypeStart, totalLength).trim();

        // Check if all substrings look reasonable

        if ((propertyStr.length() < 1) || (conditionStr.length() < 1) || (valueStr.length() < 1) || (dataTypeStr.length() < 1)) {
            throw new IllegalArgumentException("the parameter string is not valid");
        }

        // get the property name

        property = propertyStr.substring(5, propertyStr.length());

        logger.debug("property : " + property);

        // get condition
        condition = conditionStr.substring(5, conditionStr.length());

        logger.debug("condition : " + condition);

        // get datatype
        logger.debug("looking for class : >>" + dataTypeStr.substring(5, dataTypeStr.length()) + "<<");
        try {
            dataType = Class.forName(dataTypeStr.substring(5, dataTypeStr.length()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Class[" + dataTypeStr.substring(5, dataTypeStr.length()) + "] not found for exprssion line:", e);
        }

        logger.debug("dataType : " + dataType);

        // get value
        String valStr = valueStr.substring(4, valueStr.length());

        logger.debug("val : " + valStr);

        // An empty value or the text "null" both read back as null, so a String value of exactly
        // "null" does not survive the round trip.
        if ((valStr == null) || valStr.equals("null") || valStr.equals("")) {
            value = null;
        } else {
            if (dataType == Money.class) {
                value = new Money(valStr);
            } else if (dataType == String.class) {
                value = valStr;
            } else if (dataType == Integer.class) {
                value = Integer.valueOf(valStr);
            } else if (dataType == Long.class) {
                value = Long.valueOf(valStr);
            } else if (dataType == Date.class) {
                value = DateFormatter.parseDate(valStr);
            } else if (dataType == Boolean.class) {
                value = Boolean.valueOf(valStr);
            } else if (DisplayableExtendedEnumeration.class.isAssignableFrom(dataType)) {
                // Enumerations are rebuilt through a static getEnumForDatabaseValue(Object) given
                // an Integer, so their database values must be integers. Any failure leaves the
                // value null instead of throwing.
                try {
                    Method method = dataType.getMethod("getEnumForDatabaseValue", Object.class);
                    value = method.invoke(dataType, Integer.valueOf(valStr));
                } catch (Throwable e) {
                    //if method fails, then simply set null
                    value = null;
                    logger.warn("The " + dataType + " does not implement getEnumForDatabaseValue(Object object)");
                }
            } else {
                throw new IllegalStateException("Unknown datatype:" + dataType);
            }
        }
    }

    /**
     * makes the ExpressionLine into a string representation that
     * can later be stored
     */
    @Override
    public String toString() {

        String str = "prop:" + property + " cond:" + condition;

        // A null value writes "val:" with no leading space. The parser searches for "val:" alone,
        // so it still reads back as null.
        if (value == null) {
            str = str + "val:";
        } else if (dataType == String.class) {

            str = str + " val:" + value;
        } else if (dataType == Money.class) {

            str = str + " val:" + value;
        } else if ((dataType == Integer.class) || (dataType == Long.class)) {

            str = str + " val:" + value.toString();
        } else if (dataType == Date.class) {

            str = str + " val:" + DateFormatter.formatDate((Date) value);
        } else if (dataType == Boolean.class) {

            str = str + " val:" + value.toString();
        } else if (DisplayableExtendedEnumeration.class.isAssignableFrom(dataType)) {
            str = str + " val:" + ((DisplayableExtendedEnumeration) value).getDatabaseValue();
        } else {
            throw new IllegalStateException("Unknown datatype:" + dataType);
        }

        str = str + " type:" + dataType.getName();

        return str;
    }

    /**
     * Any operator other than 0 is stored as FIND_OR. Each line is followed by a space, and its
     * position is its first occurrence in the string so far, so identical lines share a position
     * and still read back the same. "FIND_ALL " is 9 characters, so a first line of 40 is recorded
     * as "9:40" and the next starts at 50. A null operator throws NullPointerException.
     */
    public static String assembleExpressionLinesForSavedFind(Integer queryOperator, Vector<ExpressionLine> expressionLines) {

        String str = "";

        if (queryOperator.intValue() == CommonExpressionFactory.QUERY_OPERATOR_ALL_VALUE.intValue()) {
            str = "FIND_ALL ";
        } else {
            str = "FIND_OR ";
        }

        // store the positions of the expression lines

        final Vector<String> posLineStrs = new Vector<String>();

        for (ExpressionLine expressionLine : expressionLines) {

            String newLineStr = expressionLine.toString();

            str += newLineStr + " ";

            String start = str.indexOf(newLineStr) + "";
            String length = newLineStr.length() + "";
            posLineStrs.add(start + ":" + length);
        }

        // separator between the lines and their positions
        str += " -- ";

        // store the position of all lines in the expression, so they
        // can be found again

        for (String posString : posLineStrs) {

            str += posString + " ";
        }

        logger.debug("created string : " + str);

        return str;
    }


    /**
     * creates an expression line from a string representation that
     * can be created by toString(). Throws an IllegalStateException
     * if the dataType of the object can't be reconstructed, otherwise
     * just an IllegalArgumentException.
     */
    public static ExpressionLine fromString(String str, Class<? extends Persistent> persistentClass) throws IllegalArgumentException, IllegalStateException {
        return new ExpressionLine(str, persistentClass);
    }

    /**
     * creates an Expression from the given ExpressionLine
     */
    public Expression toExpression() {
        // With no persistent class set, the expression comes straight from the generic condition
        // mapping.
        return CommonExpressionFactory.createExpression(persistentClass, property, condition, value);
    }

    /**
     * getter for the property field
     */
    public String getProperty() {
        return property;
    }

    /**
     * setter for the property field
     */
    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * getter for the condition field
     */
    public Object getCondition() {
        return condition;
    }

    /**
     * setter for the condition field
     */
    public void setCondition(Object condition) {
        this.condition = condition;
    }

    /**
     * getter for the value field
     */
    public Object getValue() {
        return value;
    }

    /**
     * setter for the value field
     */
    public void setValue(Object value) {
        this.value = value;
    }

    public void setPersistentClass(Class<? extends Persistent> persistentClass) {
        this.persistentClass = persistentClass;
    }
}
