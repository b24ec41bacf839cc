/*
 * Copies a JDBC result set into memory as rows that share one column array, then closes the result
 * set. Table, catalog and schema are read from the first column. Rows can be added or removed
 * afterwards; getRows hands out the live list, so changes made through it show in the set.
 */
package com.obmemex.java.db;

import java.sql.ResultSet;
import java.util.ArrayList;

public class DataSet{
    
    private ArrayList<DataRow> rows = new ArrayList<DataRow>();
    private DataColumn columns[] = null;

    public static DataSet parseFromResultSet(ResultSet resultSet) throws Exception{
        
        // A failed query upstream gives a null result set, which yields null rather than an empty
        // set.
        if(resultSet == null)
            return null;
        
        DataSet dataSet = new DataSet();
        dataSet.columns = DataColumn.getListFromResultSetMetaData(resultSet.getMetaData());

        while(resultSet.next()){
            DataRow row = new DataRow(dataSet.columns);
            // Example: "NVARCHAR2" or "nchar" match the pattern and are read with getNString;
            // "NUMBER" fails, because N must be followed by one of the listed words.
            for(int i=0;i<dataSet.columns.length;i++){
                // national character types (NCHAR, NVARCHAR, ...) are read as NString
                if(dataSet.columns[i].getColumnTypeName().toUpperCase().matches("N(ATIONAL|CHAR|VARCHAR|CLOB|TEXT).*")){
                    // Set by position: with duplicate names each slot keeps its own value, and the
                    // map keeps the last value.
                    row.set(i, resultSet.getNString(i+1));
                }else{
                    row.set(i, resultSet.getObject(i+1));
                }
            }
            dataSet.rows.add(row);
        }
        // Only the result set is closed here; its statement is left for the caller to close.
        resultSet.close();
        
        return dataSet;
    }
    
    
    
    private DataSet(){}
    
    public String getTableName(){
        return columns[0].getTableName();
    }
    
    public String getCatalogName(){
        return columns[0].getCatalogName();
    }
    
    public String getSchemaName(){
        return columns[0].getSchemaName();
    }
    
    public ArrayList<DataRow> getRows(){
        return rows;
    }
    
    public DataRow getRow(int index){
        return rows.get(index);
    }

    public int getRowCount(){
        return rows.size();
    }
    
    public void addRow(DataRow row){
        this.rows.add(row);
    }
    
    public void deleteRow(int index){
        this.rows.remove(index);        
    }
    
    public void deleteRow(DataRow row){
        this.rows.remove(row);
    }
    
    public DataColumn[] getColumns(){
        return columns;
    }

    public void updateToDB(String insertParam, String whereParam[]){
        
    }

    

    
}
