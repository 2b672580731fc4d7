/*
 * Converts between org.json objects and model objects by passing JSON text through Gson. Every
 * path uses a Gson built by getGson, which adds Date adapters and keeps whole numbers read into
 * Object values as longs. The static methods take the target class or generic Type on each call,
 * while an instance fixes the target class once in its constructor. StringMapToJSONObject builds
 * an object from alternating key and value strings.
 */
package com.mibetec.itamsmobile.ofunction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelConverter <T>{
		private Gson gson;
		private Class<T> tipeclass;
		
		public ModelConverter(Class<T> tipeclass){
			this.gson=getGson();
			this.tipeclass=tipeclass;
		}

	//region static method json to model
	public static <Y> Y JsonToModel(JSONObject jObj, Class<Y> tipe){
			Gson gson=getGson();
			Y model= gson.fromJson(jObj.toString(), tipe);
			return model;
		}

		/**
		 * Use a Type, such as one from a Gson TypeToken, when the result is a generic collection;
		 * the result is cast unchecked to whatever Y the caller expects.
		 */
		public static <Y> Y JsonToModel(JSONArray jObj, Type tipe){
			Gson gson=getGson();
			Y model= gson.fromJson(jObj.toString(), tipe);
			return model;
		}

		public static <Y> Y JsonToModel(JSONObject jObj, Type tipe){
			Gson gson=getGson();
			Y model= gson.fromJson(jObj.toString(), tipe);
			return model;
		}
	//endregion

	//region non static method json to model
	public T JsonToModel(JSONObject jObj){
			T model= gson.fromJson(jObj.toString(), tipeclass);
			return model;
		}
	//endregion

	//region static model to json
	public static <Y> JSONObject ModelToJson(Object model, Class<Y> tipe){
			Gson gson=getGson();
			JSONObject object=null;
			try {
				// Gson's text is parsed again by JSONObject; if the model serializes to something
				// other than a JSON object, the JSONException is printed and null is returned.
				object= new JSONObject(gson.toJson(model));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}
	//endregion

	//region non static
		public JSONObject ModelToJson(T model){
			JSONObject object=null;
			try {
				object= new JSONObject(gson.toJson(model));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}
	//endregion


		public static Gson getGson() {
			// A new Gson is built on every call, including every static conversion.
			GsonBuilder gsonBuilder = new GsonBuilder();
			// The deserializer covers reading Date values and the serializer covers writing them,
			// so the two directions use different text forms.
			gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
			gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
			// A whole number read into an Object (a map's value) stays whole: 2019, not 2019.0.
			gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
			return gsonBuilder.create();
		}


		public static JSONObject StringMapToJSONObject(String[] stringMap){
			JSONObject object=new JSONObject();
			// Strings are read two at a time as key then value, so {"a","1","b","2"} gives
			// {"a":"1","b":"2"}; an odd length makes the last stringMap[i+1] go out of bounds.
			for(int i=0;i<stringMap.length;i=i+2){
				try {
					object.put(stringMap[i],stringMap[i+1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return object;
		}

		public static class DotNetDateDeserializer implements JsonDeserializer<Date> {
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
				try {
					String jsonString = json.getAsString();

					// Parsed in the device's default time zone; text that does not match the
					// pattern is printed and yields a null Date instead of an exception.
					java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

					java.util.Date date = format.parse(jsonString);
					return date;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}




		public static class DotNetDateSerializer implements JsonSerializer<Date> {
				@Override
				public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
					if (src == null) {
						return null;
					}
					// Writes the epoch milliseconds inside /Date(...)/, e.g. 1000 ms becomes
					// "/Date(1000)/", a form unlike the pattern the deserializer reads.
					String dotNetDate = "/Date(" + src.getTime() + ")/";
					return new JsonPrimitive(dotNetDate);
				}
		}
}
