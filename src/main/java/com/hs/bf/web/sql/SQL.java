/*
 * Holds a SQL statement plus descriptive strings and its parameters. The parameters are kept
 * twice: as a list and as one string joined with a delimiter character. setParameters splits a
 * joined string into the list. addParameter appends to both, so getParameters returns the joined
 * form either way.
 */
package com.hs.bf.web.sql;

import com.hs.bf.wf.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class SQL {

    /**
     * Character code 11, the ASCII vertical tab, chosen so that ordinary values rarely contain it.
     */
    private static final String PARAMETER_DELIMETER = String.valueOf((char) 11);

    private String recordSetInfo = null;
    private String etcInfo = null;
    private String columnInfo = null;
    private String statement = null;
    private StringBuffer strParameters = null;
    private ArrayList parameters = new ArrayList();

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getRecordSetInfo() {
        return recordSetInfo;
    }

    public void setRecordSetInfo(String recordSetInfo) {
        this.recordSetInfo = recordSetInfo;
    }

    public String getEtcInfo() {
        return etcInfo;
    }

    public void setEtcInfo(String etcInfo) {
        this.etcInfo = etcInfo;
    }

    public String getColumnInfo() {
        return columnInfo;
    }

    public void setColumnInfo(String columnInfo) {
        this.columnInfo = columnInfo;
    }

    public String getParameters() {
        return null == strParameters ? null : strParameters.toString();
    }

    /**
     * A null or empty argument is ignored and keeps the current parameters. The joined string is
     * stored as given, while list entries are trimmed.
     */
    public void setParameters(String sqlParameters) {
        if (null != sqlParameters && sqlParameters.length() > 0) {
            strParameters = new StringBuffer(sqlParameters);
            parameters.clear();

            // StringTokenizer skips empty tokens, so two delimiters in a row add no empty
            // parameter.
            StringTokenizer paramTokenizer = new StringTokenizer(sqlParameters, PARAMETER_DELIMETER);

            String strToken;
            while (paramTokenizer.hasMoreTokens()) {

                strToken = paramTokenizer.nextToken();
                parameters.add(strToken.trim());
            }
        }
    }

    public void addParameter(String param) {
        // strParameters starts null, so the first addParameter after construction creates both
        // containers.
        if (null == parameters || null == strParameters) {
            parameters = new ArrayList();
            strParameters = new StringBuffer(128);
        }

        parameters.add(param);

        // The delimiter goes only between values: adding "x" then "y" gives "x", the delimiter,
        // then "y". A null param is appended as the text "null".
        if (1 < parameters.size()) {
            strParameters.append(PARAMETER_DELIMETER);
        }
        strParameters.append(param);
    }

    public void addParameter(Date param) {
        // The date is stored as the string returned by DateUtil.getGMTDateStringFromLocalDate.
        addParameter(DateUtil.getGMTDateStringFromLocalDate(param));
    }

}
