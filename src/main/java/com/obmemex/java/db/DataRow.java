/*
 * Stores one row's values twice, in a position-ordered array and a name-keyed map, so they can be
 * read by index or by name; both setters write both. Typed getters cast the stored object: a value
 * of another type throws ClassCastException, and a null throws NullPointerException in getInt and
 * getBoolean.
 */
package com.obmemex.java.db;

import java.util.Date;
import java.util.HashMap;

public class DataRow {
    
    private DataColumn columns[];
    private HashMap<String, Object> valueMap;
    private Object[] valueArray;
    
    public DataRow(DataColumn[] columns){
        this.columns = columns;
        this.valueArray = new Object[columns.length];
        this.valueMap = new HashMap<String, Object>();
    }
    
    /**
     * The slot is found by a case-insensitive name, but the map key is the name as passed:
     * set("id", 5) on a column "ID" fills slot 0 and the key "id", while getObject("ID") still
     * reads the key "ID".
     */
    public void set(String columnName, Object columnValue){
        valueArray[indexOf(columnName)] = columnValue;
        valueMap.put(columnName, columnValue);
    }
    
    public void set(int index, Object value){
        valueArray[index] = value;
        // Keys the value by the column's own name, the form that parseFromResultSet uses.
        valueMap.put(columns[index].getColumnName(), value);
    }
    
    public String getString(int index){
        return valueArray[index] == null ? null : valueArray[index].toString();
    }
    
    public String getString(String columnName){
        return valueMap.get(columnName) == null ? null : valueMap.get(columnName).toString();
    }
    
    public int getInt(int index){
        return ((Integer)valueArray[index]).intValue();
    }
    
    public int getInt(String columnName){
        return ((Integer)valueMap.get(columnName)).intValue();
    }

    public boolean getBoolean(int index){
        return ((Boolean)valueArray[index]).booleanValue();
    }
    
    public boolean getBoolean(String columnName){
        return ((Boolean)valueMap.get(columnName)).booleanValue();
    }
    
    public Date getDate(int index){
        return (Date)valueArray[index];
    }
    
    public Date getDate(String columnName){
        return (Date)valueMap.get(columnName);
    }
    
    public Object getObject(int index){
        return valueArray[index];
    }
    
    public Object getObject(String columnName){
        return valueMap.get(columnName);
    }
    
    private int indexOf(String columnName){
        for(int i=0;i<columns.length;i++){
            if(columns[i].getColumnName().equalsIgnoreCase(columnName))
                return i;
        }
        return -1;
    }
}
