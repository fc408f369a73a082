/*
 * Turns a database type name into one of three dialects and wraps a SQL expression in the matching
 * case function; buildSelectSql uses wrapUpper for case-insensitive lookups.
 */
package com.aldalor.apps.zoom.server.database;

public class SqlDialect
{

    public SqlDialect(String type)
    {
        // Matching trims and ignores case, so " oracle " selects ORACLE, and any other text falls
        // to UNKNOWN.
        type = type.trim().toUpperCase();
        if(type.equals("ORACLE"))
            dialect = ORACLE;
        else
        if(type.equals("DB2"))
            dialect = DB2;
        else
            dialect = UNKNOWN;
    }

    /**
     * Oracle and DB2 produce the same LOWER() text. For UNKNOWN the expression is returned
     * unchanged, so PATH stays PATH instead of becoming LOWER(PATH).
     */
    public String wrapLower(String value)
    {
        switch(dialect)
        {
        default:
            return value;

        case ORACLE:
            return (new StringBuffer("LOWER(")).append(value).append(")").toString();

        case DB2:
            return (new StringBuffer("LOWER(")).append(value).append(")").toString();
        }
    }

    /**
     * The same rule applies with UPPER(): PATH becomes UPPER(PATH) for Oracle or DB2 and stays
     * PATH otherwise.
     */
    public String wrapUpper(String value)
    {
        switch(dialect)
        {
        default:
            return value;

        case ORACLE:
            return (new StringBuffer("UPPER(")).append(value).append(")").toString();

        case DB2:
            return (new StringBuffer("UPPER(")).append(value).append(")").toString();
        }
    }

    private static final int ORACLE = 1;
    private static final int DB2 = 2;
    private static final int UNKNOWN = 0;
    private int dialect;
    private static final String EMPTY = "";
    private static final String EMPTY_QUOTES = "''";
    private static final String NULL_VALUE = null;
    private static final String NULL_TEXT = "null";

}
