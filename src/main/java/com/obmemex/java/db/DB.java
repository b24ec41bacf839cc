package com.obmemex.java.db;

import com.obmemex.java.config.ConfigLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Locale;

public class DB {
    
    static{
        // Sets the default locale for the whole JVM when the class loads, which also affects
        // DateHelper's short date format.
        Locale.setDefault(Locale.ENGLISH);
    }
    
    private String connStr = null;
    private String user = null;
    private String password = null;
    private String dbDriverClass=null;
    private Connection conn;
    /**
     * When true, the connection opens in the constructor and stays open. Otherwise getDataSet and
     * execute close it after each call, and the next statement reopens it.
     */
    private boolean persistent;

    public Connection getConnection(){
        return conn;
    }
    

    
    public DB() {
        this(false);
    }
    
    public DB(boolean persistent){
        // Reads the db.connection and db.driver config keys. With no user, the connection string
        // must carry any credentials.
        this(ConfigLoader.getString("db.connection"), ConfigLoader.getString("db.driver"), null, null, persistent);
    }

    public DB(String connectionString) {
        this(connectionString, false);
    }
    
    public DB(String connectionString, boolean persistent){
        this(connectionString, ConfigLoader.getString("db.driver"), null, null, persistent);
    }
    
    public boolean isPersistent(){
        return this.persistent;
    }
    
    public void close(){
        try{
            conn.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public DB(String connectionString, String databaseDriverClassName, String user, String password, boolean persistent) {
        this.connStr = connectionString;
        this.dbDriverClass = databaseDriverClassName;
        this.persistent = persistent;
        this.user = user;
        this.password = password;
        
        if(persistent)
            open();
    }
    
    public void open() {
        try {
            // Loads the driver class so that DriverManager can find it.
            Class.forName(dbDriverClass);
            
            if(user == null)
                conn = DriverManager.getConnection(connStr);
            else
                conn = DriverManager.getConnection(connStr, user, password);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Binds arguments in order to 1-based parameter indexes. Types are matched by exact class, so
     * subclasses such as java.sql.Timestamp fall through to toString. A java.util.Date is bound as
     * java.sql.Date, and Long and other types are bound through toString. Returns null, after
     * printing the cause, if preparing fails or no connection could be opened.
     */
    public PreparedStatement genPreparedStatement(String sql, Object... arguments){

        try {
            
            
            if(conn == null || conn.isClosed()){
                open();
            }
            
            PreparedStatement preparedStatement = conn.prepareStatement(sql);
            
            // Null only when an explicit null array is passed.
            if(arguments != null){
                
                for(int i=0;i<arguments.length;i++){
                    
                    try{
                        if(arguments[i].getClass() == Integer.class || arguments[i].getClass() == int.class){
                            preparedStatement.setInt(i + 1, ((Integer)arguments[i]).intValue());
                        }else
                        if(arguments[i].getClass() == Date.class){
                            Date t = (Date)arguments[i];
                            preparedStatement.setDate(i + 1, new java.sql.Date(t.getTime()));
                        }else
                        if(arguments[i].getClass() == java.sql.Date.class){
                            preparedStatement.setDate(i + 1, (java.sql.Date)arguments[i]);
                        }else
                        if(arguments[i].getClass() == Boolean.class){
                            preparedStatement.setBoolean(i + 1, (Boolean)arguments[i]);
                        }else
                        if(arguments[i].getClass() == Double.class){
                            preparedStatement.setDouble(i + 1, (Double)arguments[i]);
                        }else
                        if(arguments[i].getClass() == String.class){
                        	preparedStatement.setString(i + 1, (String)arguments[i]);
                    	}else{
                    		preparedStatement.setString(i + 1, arguments[i].toString());
                        }
                    }catch(Exception e){
                        // a null argument fails on getClass() and is bound as SQL NULL
                        if(arguments[i] == null){
                            preparedStatement.setString(i + 1, null);
                        }
                    }

                }
                return preparedStatement;
            }else{
                return preparedStatement;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    
    /**
     * get a data set from the execution of select sql and the passed arguments
     */
    public DataSet getDataSet(String sql, Object... arguments) {

        DataSet dataSet = null;
        try {
            ResultSet resultSet = getResultSet(sql, arguments);
            // The statement is closed once the rows are copied, so a persistent connection keeps no
            // cursor open.
            Statement statement = resultSet == null ? null : resultSet.getStatement();
            dataSet = DataSet.parseFromResultSet(resultSet);
            if(statement != null)
                statement.close();
        } catch (Exception e) {
            System.out.println(e.toString());
        	e.printStackTrace();
        }

        // The DataSet has already copied every row, so closing here leaves it usable.
        if(!persistent)
            close();
        
        return dataSet;
    }
    
    /**
     * get a result set from the execution of select sql and the passed arguments
     */
    public ResultSet getResultSet(String sql, Object... arguments) {

        try {
            if(conn == null || conn.isClosed()){
                open();
            }

            // The caller owns the ResultSet; the connection stays open. Null if preparing failed.
            PreparedStatement statement = genPreparedStatement(sql, arguments);
            return statement == null ? null : statement.executeQuery();
        } catch (SQLException e) {
        	e.printStackTrace();
        }
        
        return null;

    }

    
    /**
     * execute the sql command such as insert or delete or update.
     */
    public boolean execute(String sql, Object... arguments) {
        boolean success = false;
        // The statement is closed after it runs; a failed preparation gives false.
        try (PreparedStatement statement = genPreparedStatement(sql, arguments)) {

        	// JDBC execute() is true only when the first result is a result set, so a successful
        	// insert, update or delete returns false.
        	success = statement != null && statement.execute();
        } catch (SQLException e) {
			e.printStackTrace();
        }
        
        if(!persistent)
            close();
        
        return success;
    }
    
    public String buildSQL(String sql, Object... arguments){
        // The text comes from the driver's PreparedStatement.toString; the connection is left
        // open.
        return genPreparedStatement(sql, arguments).toString();
    }
    

}
