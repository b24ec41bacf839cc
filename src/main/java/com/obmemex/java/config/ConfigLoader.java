/*
 * Loads one shared set of settings once, when the class is first used, and serves typed lookups
 * from it. The static block loads only the first candidate file that exists; a failure prints its
 * trace and leaves the settings empty. loadConfig merges another file into the same object, and
 * its keys override earlier values.
 */
package com.obmemex.java.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class ConfigLoader {
    /**
     * Order sets priority: a config.properties beside the class's code location comes first, then
     * one in the working directory.
     */
    private static final String[] paths = new String[] { getDefaultPath(), "config.properties" };
    
    private static Properties mainProperties = new Properties();
    static{
        try {
            for(int i=0; i<paths.length; i++){
                File file = new File(paths[i]);
                if(file.exists()){
                    System.out.println(paths[i]);
                    FileInputStream in = new FileInputStream(paths[i]);
                    mainProperties.load(in);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//static
    
    private static final String getDefaultPath(){
        String path = ConfigLoader.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        
        int lastSlash = path.lastIndexOf("/");
        // A lastSlash of 0 means the only '/' is the leading one, so backslashes are tried
        // instead.
        if(lastSlash == 0){
            lastSlash = path.lastIndexOf("\\");
        }
        if(lastSlash > 0){
            // Example: "/opt/app/lib/app.jar" is cut at its last '/' to "/opt/app/lib", which
            // gives "/opt/app/lib/config.properties".
            path = path.substring(0, lastSlash);
        }
        
        // Only a drive path such as "/C:/app/lib" loses its leading slash; "/opt/app/lib" keeps it.
        if(path.matches("[/\\\\][A-Za-z]:.*"))
            path = path.substring(1);
        
        path = path.replace("%20", " ");
        
        return new StringBuilder(path).append("/config.properties").toString();
    }
    
    public static void loadConfig(String file){
        try {
            FileInputStream in = new FileInputStream(file);
            mainProperties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }

    public static Properties getAllProperties(){
        return mainProperties;
    }
    
    public static String getString(String key){
        return mainProperties.getProperty(key, null);
    }
    
    public static boolean getBoolean(String key){
        // A missing key reads as "" and so gives false; "Yes" or "TRUE" give true after
        // lowercasing.
        String t = mainProperties.getProperty(key, "").toLowerCase();
        return t.equals("y") || t.equals("yes") || t.equals("true");
    }
    
    public static int getInt(String key){
        int r = 0;
        try{
            // A missing or unparsable value gives 0.
            r = Integer.parseInt(mainProperties.getProperty(key, "0"));
        }catch(Exception e){
            System.out.println(e.toString());
        }
        return r;
    }
}
