/*
 * Stand-in for com.google.mygson, a renamed copy of Gson that no registry serves: its streaming
 * JsonReader hands every call on to Gson's own com.google.gson.stream.JsonReader.
 */
package com.google.mygson.stream;

import java.io.Reader;

public class JsonReader extends com.google.gson.stream.JsonReader {

	public JsonReader(Reader in) {
		super(in);
	}
}
