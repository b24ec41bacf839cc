/*
 * Parses an "a=b&c=d" string into a name-to-value map, lets callers add or overwrite entries, and
 * writes the map back as name=value pairs joined by "&". Text is stored and written as given, with
 * no decoding or encoding.
 */
package com.obmemex.java.string;

import java.util.HashMap;
import java.util.Map;

public class QueryString {
	private Map<String, Object> parameters = new HashMap<String, Object>();
	
    public QueryString(String queryString) {
        if (queryString == null || queryString.length() <= 0)
            return;
        
        String[] values = queryString.split("&");
        
        for (int i = 0; i < values.length; i++) {
        	if (values[i] == null || values[i].length() <= 0) 
        		continue;
        	
        	// The limit -1 keeps empty parts, so "a=" stores an empty value. For "a=b=c" only "b"
        	// is kept.
        	String[] params = values[i].split("=", -1);
        	if (params.length > 1) {
        		parameters.put(params[0], params[1]);
        	} else {
        		// A bare name such as "debug" is stored with itself as its value.
        		parameters.put(params[0], params[0]);
        	}
        }
    }
    
    public QueryString set(String name, Object value) {
    	parameters.put(name, value);
    	return this;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        int paramIndex = 0;
        // HashMap iteration order decides the pair order, so it can differ from the parsed input.
        for (String name : parameters.keySet()) {
        	if (paramIndex > 0)
        		sb.append("&");
        	
    		sb.append(name);
    		sb.append("=");
    		
    		sb.append(parameters.get(name));
    		
    		paramIndex++;
        }
        
        return sb.toString();
    }
}
