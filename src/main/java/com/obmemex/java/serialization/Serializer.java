/*
 * Static helpers convert objects to and from JSON (Gson), Java object streams and XML (XStream).
 * The load methods first build a fresh instance of the target's own class, then copy its fields
 * into the caller's object through setValue. Because of this, a caller keeps its own reference
 * while its state is replaced. File writes and reads can wrap the stream with AESEncryption when a
 * key is given. The JSON and load paths honour the JsonName and JsonIgnore annotations.
 */
package com.obmemex.java.serialization;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obmemex.java.secure.AESEncryption;
import com.obmemex.java.serialization.annotation.JsonIgnore;
import com.obmemex.java.serialization.annotation.JsonName;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Serializer {
    /**
     * One shared Gson instance is built once, so its naming, exclusion and date rules apply to
     * every JSON call in this class.
     */
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field pField) {
                    String fieldName = pField.getName();
                    JsonName jsonNameAnnotation = pField.getAnnotation(JsonName.class);
                    
                    if (jsonNameAnnotation == null) {
                    	return fieldName;
                    } else {
                    	// A JsonName value renames the JSON key, for example a field count
                    	// annotated with value "total" appears as "total".
                    	return jsonNameAnnotation.value() == null ? fieldName : jsonNameAnnotation.value();
                    }
                }
            })
            .addSerializationExclusionStrategy(new ExclusionStrategy(){
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                	JsonIgnore jsonIgnoreAnnotation = f.getAnnotation(JsonIgnore.class);
                	// Serialization and deserialization use separate strategies, so a field can be
                	// written but not read, or the reverse.
                	return jsonIgnoreAnnotation != null && jsonIgnoreAnnotation.ignoreSerialize();
                }

                @Override
                public boolean shouldSkipClass(Class<?> pClass) {
                	return false;
                }
             })
             .addDeserializationExclusionStrategy(new ExclusionStrategy(){
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                	JsonIgnore jsonIgnoreAnnotation = f.getAnnotation(JsonIgnore.class);
                	return jsonIgnoreAnnotation != null && jsonIgnoreAnnotation.ignoreDeserialize();
                }

                @Override
                public boolean shouldSkipClass(Class<?> pClass) {
                	return false;
                }
             })
             .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create(); 
    
    public static String serializeToJson(Object pObject) {
    	return gson.toJson(pObject);
    }
    
    /**
     * Copies every eligible field declared on pClass and its superclasses from pSerializeObject
     * into pThis. Both objects must be of a class that declares these fields.
     */
    private static void setValue(Class<?> pClass, Object pSerializeObject, Object pThis, boolean pIsIgnoreNullValue) {
    	Class<?> superClass = pClass.getSuperclass();
    	
    	// Ancestors are handled before the class itself, so superclass fields are set first.
    	// Object is never visited.
    	if (superClass != null && !superClass.equals(Object.class))
    		Serializer.setValue(superClass, pSerializeObject, pThis, pIsIgnoreNullValue);
    	
    	for (Field field : pClass.getDeclaredFields()) {
    		// Static and final fields are left untouched.
    		if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
    			try {
    				JsonIgnore jsonIgnoreAnnotation = field.getAnnotation(JsonIgnore.class);
    				// The JsonIgnore ignoreDeserialize flag is checked here as well, so marked
    				// fields also keep their current values on file loads.
    				if (jsonIgnoreAnnotation == null || !jsonIgnoreAnnotation.ignoreDeserialize()) {
	    				if (!field.isAccessible()) {
	    					field.setAccessible(true);
	    					Object value = field.get(pSerializeObject);
	    					// With pIsIgnoreNullValue set, a null in the loaded object leaves the
	    					// existing value in pThis rather than clearing it.
	    					if (!pIsIgnoreNullValue || value != null)
	    						field.set(pThis, value);
	    					// Restores the field's original accessibility after the copy.
	    					field.setAccessible(false);
	    				} else {
	    					Object value = field.get(pSerializeObject);
	    					if (!pIsIgnoreNullValue || value != null)
	    						field.set(pThis, value);
	    				}
    				}
    			} catch (Exception exception) {
    				// A failure on one field is printed and the loop continues, so a load can
    				// still return true with some fields not copied.
    				exception.printStackTrace();
    			}
    		}
    	}
    }
    
    public static boolean loadFile(File pFile, Object pThis, String pEncryptKey) {
    	return loadFile(pFile, pThis, pEncryptKey, false);
    }
    
    /**
     * Reads an object of pThis's class from the file using the key, then merges it into pThis. Any
     * exception is printed and yields false.
     */
    public static boolean loadFile(File pFile, Object pThis, String pEncryptKey, boolean pIsIgnoreNullValue) {
    	try {
    		Object serializeObject = deserializeFile(pFile, pThis.getClass(), pEncryptKey);
    		setValue(pThis.getClass(), serializeObject, pThis, pIsIgnoreNullValue);
    		
    		return true;
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return false;
    }

    public static boolean loadFile(File pFile, Object pThis) {
    	return loadFile(pFile, pThis, false);
    }
    
    public static boolean loadFile(File pFile, Object pThis, boolean pIsIgnoreNullValue) {
    	try {
    		Object serializeObject = deserializeFile(pFile, pThis.getClass());
    		setValue(pThis.getClass(), serializeObject, pThis, pIsIgnoreNullValue);
    		
    		return true;
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}
    	
    	return false;
    }

	public static boolean loadJson(String pJson, Object pThis) {
		return loadJson(pJson, pThis, false);
	}
		
	/**
	 * Parses the JSON into a new instance of pThis's class with the shared Gson, then merges it
	 * field by field into pThis.
	 */
	public static boolean loadJson(String pJson, Object pThis, boolean pIsIgnoreNullValue) {
		try {
			Object serializeObject = deserializeJson(pJson, pThis.getClass());
			setValue(pThis.getClass(), serializeObject, pThis, pIsIgnoreNullValue);
			
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
    	return false;
	}
	
	public static <T> T deserializeJson(String pJsonData, Class<T> pClass) {
		return gson.fromJson(pJsonData, pClass);
	}
    
    public static void serializeToFile(File pFile, Serializable pObject) throws Exception {
    	serializeToFile(pFile, pObject, null);
    }
    
    public static void serializeToFile(File pFile, Serializable pObject, String pEncryptKey) throws Exception {
		// A missing file is created before the stream is opened.
		if(pFile.exists() == false){
			System.out.println("create file=" + pFile.getPath());
			pFile.createNewFile();
		}
		
		FileOutputStream out = new FileOutputStream(pFile);
		// A null key writes a plain Java object stream. Otherwise the stream passes through
		// AESEncryption with that key, and the file must be read back with the same key.
		if (pEncryptKey != null) {
			ObjectOutputStream objectOut = new ObjectOutputStream(AESEncryption.encryptOutputStream(out, pEncryptKey));
			objectOut.writeObject(pObject);
			objectOut.close();
			out.close();
		} else {
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(pObject);
			objectOut.close();
			out.close();
		}
    }
    
    public static <T> T deserializeFile(File pFile, Class<T> pClass) throws Exception {
    	return deserializeFile(pFile, pClass, null);
    }

    public static <T> T deserializeFile(File pFile, Class<T> pClass, String pDecryptKey) throws Exception {
    	System.out.println("file=" + pFile.getPath());
		FileInputStream in = new FileInputStream(pFile);
		
		if (pDecryptKey != null) {
			ObjectInputStream objectIn = new ObjectInputStream(AESEncryption.decryptInputStream(in, pDecryptKey));
	        // The cast throws ClassCastException when the stored object is not of pClass.
	        T result = pClass.cast(objectIn.readObject());
	        objectIn.close();
	        in.close();
	        
	        return result;
		} else {
			ObjectInputStream objectIn = new ObjectInputStream(in);
	        T result = pClass.cast(objectIn.readObject());
	        objectIn.close();
	        in.close();
	        
			return result;
		}
    }
    
    public static <T> T deserializeXml(String pXml, Class<T> pClass) {
    	// Each call builds its own XStream with a UTF-8 DOM driver and a name coder, and registers
    	// the annotations of the target class before parsing.
    	XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")));
    	xstream.processAnnotations(pClass);
    	
    	return (T)xstream.fromXML(pXml);
    }
    
    public static String serializeToXml(Object pObject) {
    	XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")));
    	xstream.processAnnotations(pObject.getClass());
    	
    	return xstream.toXML(pObject);    	
    }
}
