/*
 * Base class whose instances load their own state from JSON or from a Java-serialized file, and
 * write themselves to JSON, a file or XML, all through Serializer. Loads fill this existing object
 * in place rather than returning a new one.
 */
package com.obmemex.java.serialization;

import java.io.File;
import java.io.Serializable;

public abstract class SerializableObject implements Serializable {
	private static final long serialVersionUID = 3759615439230600102L;

	public SerializableObject() {
	}

	public boolean loadJson(String json) {
		return Serializer.loadJson(json, this);
	}

	public boolean loadFile(File file) {
		return Serializer.loadFile(file, this);
	}
	
	public String toJson() {
		return Serializer.serializeToJson(this);
	}

	/**
	 * Any failure while writing is printed and reported as false, so callers see no exception.
	 */
	public boolean toFile(File file) {
		try {
			Serializer.serializeToFile(file, this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public String toXml() {
		return Serializer.serializeToXml(this);
	}
}
