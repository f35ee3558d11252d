/*
 * Builds SQL fragments from plain strings. makeInSQL turns a list of values into IN clauses, and
 * getOperator maps short operator codes to SQL comparison operators.
 */
package com.hs.bf.web.sql;

import java.util.Iterator;

public class SQLUtils {

    /**
     * Values are grouped 200 per IN list, and the groups are joined with OR inside one outer
     * parenthesis. With 450 values the result is "(f IN (v1..v200) OR f IN (v201..v400) OR f IN
     * (v401..v450))".
     */
    public static String makeInSQL(String fieldName, Iterator itr, boolean isString) {
        StringBuffer sb = new StringBuffer();
        sb.append("(");

        int i = 0;

        while (itr.hasNext()) {
            // start a new IN group every 200 values, joined with OR
            if (i % 200 == 0) {
                if (i > 0) {
                    sb.append(") OR ");
                }

                sb.append(fieldName);
                sb.append(" IN (");
            }
            else {
                sb.append(",");
            }

            // Every element is cast to String, so any other element type throws
            // ClassCastException.
            String value = (String) itr.next();

            if (isString && null != value) {
                // Single quotes are doubled only for string values; non-string values are appended
                // unquoted and unchanged.
                value = value.replace("'", "''");
            }

            if (isString) {
                sb.append("'");
            }

            sb.append(value);

            if (isString) {
                sb.append("'");
            }

            i++;
        }

        // An empty iterator produces "())".
        sb.append("))");

        return sb.toString();
    }

    /**
     * The result ends with a space so an operand can follow directly. LIKE and STARTWITH both give
     * "like ". PER, a null code and any unknown code give "".
     */
    public static String getOperator(String opName) {
        if ("E".equalsIgnoreCase(opName)) {
            return "= ";
        }
        else if ("NE".equalsIgnoreCase(opName)) {
            return "<> ";
        }
        else if ("GT".equalsIgnoreCase(opName)) {
            return "> ";
        }
        else if ("LT".equalsIgnoreCase(opName)) {
            return "< ";
        }
        else if ("GTE".equalsIgnoreCase(opName)) {
            return ">= ";
        }
        else if ("LTE".equalsIgnoreCase(opName)) {
            return "<= ";
        }
        else if ("LIKE".equalsIgnoreCase(opName) || "STARTWITH".equalsIgnoreCase(opName)) {
            return "like ";
        }
        else if ("EXCEPT".equalsIgnoreCase(opName)) {
            return "not like ";
        }
        else if ("PER".equalsIgnoreCase(opName)) {
            return "";
        }
        else {
            return "";
        }
    }
}
