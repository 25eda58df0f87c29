/*
 * Turns a property, a condition code and a value into a Cayenne query Expression, and supplies the
 * ordered per-type condition menus a find screen can show. conditionsForClass maps a property's
 * Java type to a label-to-code map. createExpression first asks the persistent class for its own
 * expression through a static createExpressionForKey method, then falls back to its own mapping of
 * codes to ExpressionFactory calls. The midnight helpers widen date conditions to whole days.
 * recreateExpressionFromString parses the saved-find string written by
 * ExpressionLine.assembleExpressionLinesForSavedFind back into ExpressionLine objects.
 */
package ish.persistence;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

/**
 * This class creates Expression objects from find conditions and
 * rebuilds saved finds (ExpressionLine[]) from their string form.
 * This is done with the help of the ExpressionLine class.
 */
public class CommonExpressionFactory {

    private static final Logger logger = Logger.getLogger(CommonExpressionFactory.class);


    /**
     * Condition codes are written into saved finds through ExpressionLine.toString and compared
     * with equals in createExpression. Changing a code's text means older saved finds no longer
     * match any branch.
     */
    public final static String CRITERIA_NUMBER_EQUALS = "NUMBER_=";

    public final static String CRITERIA_NUMBER_NOT_EQUALS = "NUMBER_<>";

    public final static String CRITERIA_NUMBER_GREATER = "NUMBER_>";

    public final static String CRITERIA_NUMBER_LESS = "NUMBER_<";


    public final static String CRITERIA_STRING_STARTS = "STRING_BEGINS";

    public final static String CRITERIA_STRING_ENDS = "STRING_ENDS";

    public final static String CRITERIA_STRING_EQUALS = "STRING_=";

    public final static String CRITERIA_STRING_NOT_EQUALS = "STRING_<>";

    public final static String CRITERIA_STRING_CONTAINS = "STRING_CONTAINS";


    public final static String CRITERIA_BOOLEAN_TRUE = "BOOLEAN_TRUE";

    public final static String CRITERIA_BOOLEAN_FALSE = "BOOLEAN_FALSE";

    public final static String CRITERIA_BOOLEAN_NULL = "BOOLEAN_NULL";


    public final static String CRITERIA_DATETIME_AFTER = "DATE_>";

    public final static String CRITERIA_DATETIME_BEFORE = "DATE_<";

    public final static String CRITERIA_DATETIME_ON = "DATE_=";

    /**
     * Appears in no choice map; createExpression treats it like NUMBER_= and turns it into a plain
     * match.
     */
    public final static String CRITERIA_EQUALS = "EQUALS";

    /**
     * assembleExpressionLinesForSavedFind compares against ALL by intValue and writes FIND_OR for
     * any other value.
     */
    public final static Integer QUERY_OPERATOR_ALL_VALUE = Integer.valueOf(0);

    public final static Integer QUERY_OPERATOR_ANY_VALUE = Integer.valueOf(1);

    /**
     * Each map is filled in the static block below, keyed by display label with a condition code
     * as the value. LinkedHashMap keeps insertion order for menus, and the unmodifiable wrapper
     * stops callers from changing the shared instance.
     */
    private static final Map<String, Object> ChoicesForNumber;

    private static final Map<String, Object> ChoicesForString;

    private static final Map<String, Object> ChoicesForBoolean;

    private static final Map<String, Object> ChoicesForDatetime;

    private static final Map<String, Object> QueryOperatorChoices;

    static {

        Map<String, Object> choicesForNumber = new LinkedHashMap<String, Object>();

        choicesForNumber.put("is", CRITERIA_NUMBER_EQUALS);
        choicesForNumber.put("is not", CRITERIA_NUMBER_NOT_EQUALS);
        choicesForNumber.put("is greater than", CRITERIA_NUMBER_GREATER);
        choicesForNumber.put("is less than", CRITERIA_NUMBER_LESS);

        ChoicesForNumber = Collections.unmodifiableMap(choicesForNumber);

        Map<String, Object> choicesForString = new LinkedHashMap<String, Object>();

        choicesForString.put("begins with", CRITERIA_STRING_STARTS);
        choicesForString.put("ends with", CRITERIA_STRING_ENDS);

        choicesForString.put("is", CRITERIA_STRING_EQUALS);
        choicesForString.put("is not", CRITERIA_STRING_NOT_EQUALS);
        choicesForString.put("contains", CRITERIA_STRING_CONTAINS);

        ChoicesForString = Collections.unmodifiableMap(choicesForString);

        Map<String, Object> choicesForBoolean = new LinkedHashMap<String, Object>();

        choicesForBoolean.put("true", CRITERIA_BOOLEAN_TRUE);
        choicesForBoolean.put("false", CRITERIA_BOOLEAN_FALSE);
        choicesForBoolean.put("not set", CRITERIA_BOOLEAN_NULL);

        ChoicesForBoolean = Collections.unmodifiableMap(choicesForBoolean);

        Map<String, Object> choicesForDatetime = new LinkedHashMap<String, Object>();

        choicesForDatetime.put("after", CRITERIA_DATETIME_AFTER);
        choicesForDatetime.put("before", CRITERIA_DATETIME_BEFORE);
        choicesForDatetime.put("on", CRITERIA_DATETIME_ON);

        ChoicesForDatetime = Collections.unmodifiableMap(choicesForDatetime);

        Map<String, Object> queryOperatorChoices = new LinkedHashMap<String, Object>();

        queryOperatorChoices.put("all", QUERY_OPERATOR_ALL_VALUE);
        queryOperatorChoices.put("any", QUERY_OPERATOR_ANY_VALUE);

        QueryOperatorChoices = Collections.unmodifiableMap(queryOperatorChoices);
    }

    /**
     * Returns the shared unmodifiable map; a put on it throws UnsupportedOperationException.
     */
    public static Map<String, Object> getQueryOperatorChoices() {

        return QueryOperatorChoices;
    }

    /**
     * String, Boolean and Date match by exact class, so a Date subclass such as java.sql.Timestamp
     * gets null and a warning. Number uses isAssignableFrom, so Integer, Long and BigDecimal all
     * get the number choices. A null class returns null without logging.
     */
    public static Map<String, Object> conditionsForClass(Class<?> classItem) {

        Map<String, Object> result = null;

        if (classItem == null) {

            result = null;
        } else if (classItem == String.class) {

            result = ChoicesForString;
        } else if (Number.class.isAssignableFrom(classItem)) {

            result = ChoicesForNumber;
        } else if (classItem == Boolean.class) {

            result = ChoicesForBoolean;
        } else if (classItem == Date.class) {

            result = ChoicesForDatetime;
        } else {

            String className = "null";
            if (classItem != null) {
                className = classItem.getName();
            }
            logger.warn("empty case statement - no criteria for class:" + className);
            result = null;
        }

        return result;
    }


    public static Expression createExpression(Class<? extends Persistent> clazz, String property, Object condition, Object value) {

        logger.debug("creating expresion : " + clazz + " " + property + " " + condition + " " + value);

        Expression expr = null;

        if (clazz != null) {
            try {
                logger.debug("executing reflection call");
                // Invoked with the class as target, so createExpressionForKey must be static. If
                // it is missing, throws, or returns null, expr stays null and the generic mapping
                // below runs. Any other failure, such as a return value that is not an Expression,
                // returns null at once and skips the fallback.
                expr = (Expression) clazz.getMethod("createExpressionForKey", String.class, Object.class, Object.class).invoke(clazz, property, condition, value);

            } catch (NoSuchMethodException e) {
                logger.debug("the createExpressionForKey method does not exist in " + clazz, e);
            } catch (InvocationTargetException e) {
                logger.debug("InvocationTargetException when accessing 'createExpressionForKey' method in " + clazz, e);
            } catch (Exception e) {
                logger.warn("Problem  with creating expresion", e);
                return null;
            }
            logger.debug("reflection call result " + expr);
        }

        if (expr == null) {

            // A null condition or a null value always gives an equality match, so a null value
            // becomes an equality test against null whatever the condition code.
            if ((condition == null) || (value == null) || condition.equals(CRITERIA_NUMBER_EQUALS) || condition.equals(CRITERIA_EQUALS)) {

                expr = ExpressionFactory.matchExp(property, value);
            } else if (condition.equals(CRITERIA_STRING_EQUALS)) {

                // Case-sensitive like with no wildcards added, so it matches exactly unless the
                // value itself contains % or _.
                expr = ExpressionFactory.likeExp(property, value);
            } else if (condition.equals(CRITERIA_NUMBER_NOT_EQUALS)) {

                expr = ExpressionFactory.noMatchExp(property, value);
            } else if (condition.equals(CRITERIA_STRING_NOT_EQUALS)) {

                expr = ExpressionFactory.notLikeExp(property, value);
            } else if (condition.equals(CRITERIA_NUMBER_GREATER)) {

                expr = ExpressionFactory.greaterExp(property, value);
            } else if (condition.equals(CRITERIA_NUMBER_LESS)) {

                expr = ExpressionFactory.lessExp(property, value);
            } else if (condition.equals(CRITERIA_STRING_STARTS)) {

                // Case-insensitive; a value of "Smi" becomes the pattern "Smi%". The ends and
                // contains branches add % before, or on both sides, in the same way.
                expr = ExpressionFactory.likeIgnoreCaseExp(property, value + "%");
            } else if (condition.equals(CRITERIA_STRING_ENDS)) {

                expr = ExpressionFactory.likeIgnoreCaseExp(property, "%" + value);
            } else if (condition.equals(CRITERIA_STRING_CONTAINS)) {

                expr = ExpressionFactory.likeIgnoreCaseExp(property, "%" + value + "%");
            } else if (condition.equals(CRITERIA_DATETIME_AFTER)) {

                // Inclusive of the whole given day: "after 5 March 14:30" compares with 5 March
                // 00:00, so all of 5 March matches.
                expr = ExpressionFactory.greaterOrEqualExp(property, previousMidnight((Date) value));
            } else if (condition.equals(CRITERIA_DATETIME_BEFORE)) {

                // Compares with the following midnight, so "before 5 March 09:00" matches all of 5
                // March and the instant 6 March 00:00.
                expr = ExpressionFactory.lessOrEqualExp(property, nextMidnight((Date) value));
            } else if (condition.equals(CRITERIA_DATETIME_ON)) {

                // The chosen range depends on the value's fields in the default time zone, read
                // through Calendar.
                Calendar c = Calendar.getInstance();
                c.setTime((Date) value);

                // Only the hour is checked, so 5 March 00:45 still selects the whole day, giving
                // the half-open range from 5 March 00:00 to 6 March 00:00.
                if (c.get(Calendar.HOUR_OF_DAY) == 0) {

                    // if hour is 0, compare for complete day

                    expr = ExpressionFactory.greaterOrEqualExp(property, previousMidnight((Date) value)).andExp(ExpressionFactory.lessExp(property, nextMidnight((Date) value)));
                } else if (c.get(Calendar.MINUTE) == 0) {

                    // if minutes are .00, compare for the whole hour

                    Date leftBoundary = DateUtils.truncate((Date) value, Calendar.HOUR_OF_DAY);
                    // Seconds are not checked: 14:00:30 truncates to 14:00, giving the half-open
                    // hour from 14:00 to 15:00.
                    Date rightBoundary = DateUtils.addHours(leftBoundary, 1);

                    expr = ExpressionFactory.greaterOrEqualExp(property, leftBoundary).andExp(ExpressionFactory.lessExp(property, rightBoundary));
                } else {

                    // normal case

                    expr = ExpressionFactory.matchExp(property, value);
                }
            }
        }

        // Reached when no branch applies, for example an unknown code or the BOOLEAN_ codes, which
        // have no branch here and rely on the class's createExpressionForKey.
        if (expr == null) {
            logger.warn("empty case statement - no expression for this conditions: " + property + " " + condition + " " + value);
        }

        logger.debug("result : " + expr);
        return expr;
    }

    /**
     * Adds a day first, then zeroes the time fields, in the default time zone. 5 March 14:30 gives
     * 6 March 00:00, and so does 5 March 00:00; Calendar rolls 31 January over to 1 February
     * 00:00. A null date gives null.
     */
    public static Date nextMidnight(Date date) {

        Date nextMidnight = null;

        if (date != null) {

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            c.add(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            nextMidnight = c.getTime();
        }

        return nextMidnight;
    }

    /**
     * The last millisecond of the date's day: 5 March 14:30 gives 5 March 23:59:59.999. A null
     * date gives null.
     */
    public static Date nextMidnightMinusOne(Date date) {

        Date nextMidlightMinusOne = null;

        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(nextMidnight(date));

            c.add(Calendar.MILLISECOND, -1);
            nextMidlightMinusOne = c.getTime();
        }

        return nextMidlightMinusOne;
    }

    /**
     * Zeroes the time fields of the same day, so 5 March 14:30 gives 5 March 00:00 and a value
     * already at midnight is unchanged. A null date gives null.
     */
    public static Date previousMidnight(Date date) {

        Date previousMidnight = null;

        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            previousMidnight = c.getTime();
        }

        return previousMidnight;
    }

    /**
     * Expects "FIND_ALL " or "FIND_OR ", the line texts, " -- ", then space-separated start:length
     * pairs indexing into the same string. The FIND_ prefix is not read here. A null str throws
     * NullPointerException at trim.
     */
    public static ExpressionLine[] recreateExpressionFromString(String str, Class<? extends Persistent> persistentClass) throws IllegalStateException {

        ExpressionLine[] result = null;

        str = str.trim();
        int posStartLines = str.indexOf("--");

        // Returns null when "--" is missing (-1) or at index 0, or when fewer than two characters
        // follow it.
        if (posStartLines < 1) {
            logger.warn("malformed expression, aborting");
            return null;
        }
        String posLineStr = str.substring(posStartLines + 2).trim();
        if (posLineStr == null || posLineStr.length() < 2) {
            logger.warn("malformed expression, aborting");
            return null;
        }

        // Each pair slices the trimmed string: the first line after "FIND_ALL " has start 9, so a
        // pair "9:L" selects the substring from 9 to 9+L. A non-numeric pair or an out-of-range
        // slice throws, and the whole parse fails with it.
        String[] posLineStrs = Pattern.compile(" ").split(posLineStr);
        List<ExpressionLine> expressionLines = new ArrayList<ExpressionLine>(posLineStrs.length);
        ExpressionLine newLine = null;
        for (int i = 0; i < posLineStrs.length; i++) {
            logger.debug(i + ") ->" + posLineStrs[i] + "<-");
            String[] values = Pattern.compile(":").split(posLineStrs[i]);
            int start = Integer.valueOf(values[0].trim()).intValue();
            String newLineStr = str.substring(start, start + Integer.valueOf(values[1].trim()).intValue());
            logger.debug(i + ") === " + newLineStr);

            // creating expression from string

            newLine = null;
            // Only failures inside ExpressionLine.fromString are caught. That line is dropped with
            // a warning, so the array can be shorter than the pair count, or empty.
            try {
                newLine = ExpressionLine.fromString(newLineStr, persistentClass);
            } catch (Exception e) {
                logger.warn("Failed to reconstruct saved expression line:" + newLineStr + " for persistent:" + persistentClass);
                newLine = null;
            }
            if (newLine != null) {
                expressionLines.add(newLine);
            }
        }
        result = expressionLines.toArray(new ExpressionLine[expressionLines.size()]);

        return result;
    }

    /**
     * Splits the expression's toString on spaces: for "a b c d" it returns "a". With no space in
     * the text, substring throws StringIndexOutOfBoundsException.
     */
    public static String getPropertyFromExpression(Expression expression) {
        return expression.toString().substring(0, expression.toString().indexOf(" ")).trim();
    }

    /**
     * Takes the text between the first and second spaces: "b" for "a b c d". It needs at least two
     * spaces.
     */
    public static String getConditionFromExpression(Expression expression) {
        int indexOfSpace = expression.toString().indexOf(" ");
        return expression.toString().substring(indexOfSpace, expression.toString().indexOf(" ", indexOfSpace + 1)).trim();
    }

    /**
     * Takes everything after the second space, so a value with spaces stays whole: "c d" for "a b
     * c d".
     */
    public static String getValueFromExpression(Expression expression) {
        int indexOfSpace = expression.toString().indexOf(" ");
        return expression.toString().substring(expression.toString().indexOf(" ", indexOfSpace + 1), expression.toString().length()).trim();
    }
}
