/*
 * Holds one result column's metadata, copied from JDBC ResultSetMetaData into plain fields, so it
 * stays readable after the result set is closed. Instances come only from the static factory,
 * which builds one per column in result order, and no method changes their fields afterwards.
 * toString gives the column name.
 */
package com.obmemex.java.db;

import java.sql.ResultSetMetaData;

public class DataColumn {
    
    private String catalogName;
    private String columnClassName;
    private int columnDisplaySize;
    private String columnName;
    private String columnTypeName;
    private String schemaName;
    private String tableName;

    
    
    private boolean autoIncrement;
    private boolean caseSensitive;
    private boolean nullable;

    public String getCatalogName() {
        return catalogName;
    }

    public String getColumnClassName() {
        return columnClassName;
    }

    public int getColumnDisplaySize() {
        return columnDisplaySize;
    }

    public String getColumnName() {
        return columnName;
    }
    
    

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * Private, so every column comes from metadata through the factory below.
     */
    private DataColumn(String catalogName, String columnClassName, int columnDisplaySize, String columnName, String columnTypeName, String schemaName, String tableName, boolean autoIncrement, boolean caseSensitive, boolean nullable){
        this.catalogName = catalogName;
        this.columnClassName = columnClassName;
        this.columnDisplaySize = columnDisplaySize;
        this.columnName = columnName;
        this.columnTypeName = columnTypeName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.autoIncrement = autoIncrement;
        this.caseSensitive = caseSensitive;
        this.nullable = nullable;
    }
    
    /**
     * Maps JDBC's 1-based column numbers onto a 0-based array: column i lands in slot i - 1, so a
     * three-column result fills slots 0 to 2. Metadata errors propagate to the caller.
     */
    public static DataColumn[] getListFromResultSetMetaData(ResultSetMetaData resultSetMetaData) throws Exception{
        DataColumn[] columns = new DataColumn[resultSetMetaData.getColumnCount()];

        DataColumn column;
        for(int i=1;i<resultSetMetaData.getColumnCount()+1;i++){    
            // Argument order must match the constructor, where several parameters share a type and
            // would swap silently; nullable is true only for columnNullable (1), while
            // columnNoNulls (0) and columnNullableUnknown (2) both give false.
            column =  new DataColumn(resultSetMetaData.getCatalogName(i), 
                                      resultSetMetaData.getColumnClassName(i), 
                                      resultSetMetaData.getColumnDisplaySize(i), 
                                      resultSetMetaData.getColumnName(i), 
                                      resultSetMetaData.getColumnTypeName(i), 
                                      resultSetMetaData.getSchemaName(i), 
                                      resultSetMetaData.getTableName(i),
                                      resultSetMetaData.isAutoIncrement(i),
                                      resultSetMetaData.isCaseSensitive(i),
                                      resultSetMetaData.isNullable(i) == 1);
            columns[i - 1] = column;
        }
        return columns;
    }
    
    @Override
    public String toString(){
        // Lets an array of columns print as their names.
        return columnName;
    }
}
