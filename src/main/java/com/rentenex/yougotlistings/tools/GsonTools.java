/*
 * Gson adapters that store android Time values and org.richfaces JSON objects and arrays as plain
 * JSON strings. Time goes through Tools.timeToString and Tools.stringToTime in both directions.
 * JSON values are written as their text, so the object {"a":1} is stored as the string
 * "{\"a\":1}", and read back by parsing that string.
 */
package com.rentenex.yougotlistings.tools;

import android.text.format.Time;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.richfaces.json.JSONArray;
import org.richfaces.json.JSONException;
import org.richfaces.json.JSONObject;

public class GsonTools {

	public static class TimeSerializer implements JsonSerializer<Time> {
		public JsonElement serialize(Time src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(Tools.timeToString(src));
		}
	}

	public static class TimeDeserializer implements JsonDeserializer<Time> {
	   	public Time deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		   	// getAsJsonPrimitive throws if the element is not a primitive, so the stored field
		   	// must be a string rather than an object or array.
		   	String s = json.getAsJsonPrimitive().getAsString();
		   	Time t = Tools.stringToTime(s);
		   	return t;
		}
	}
	
	public static class JSONArraySerializer implements JsonSerializer<JSONArray> {
		public JsonElement serialize(JSONArray src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	}
	
	public static class JSONArrayDeserializer implements JsonDeserializer<JSONArray> {
	   	public JSONArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		   	String s = json.getAsJsonPrimitive().getAsString();
		   	JSONArray arr = null;
		   	// Text that does not parse leaves arr null, so a malformed string becomes a null field
		   	// instead of an error; the object deserializer behaves the same way.
		   	try {
		   		arr = new JSONArray(s);
		   	} catch (JSONException e) {}
		   	return arr;
		}
	}
	
	public static class JSONObjectSerializer implements JsonSerializer<JSONObject> {
		public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	}
	
	public static class JSONObjectDeserializer implements JsonDeserializer<JSONObject> {
	   	public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		   	String s = json.getAsJsonPrimitive().getAsString();
		   	JSONObject obj = null;
		   	try {
		   		obj = new JSONObject(s);
		   	} catch (JSONException e) {}
		   	return obj;
		}
	}
}
