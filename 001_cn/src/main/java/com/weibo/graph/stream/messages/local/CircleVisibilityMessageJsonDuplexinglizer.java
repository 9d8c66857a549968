/*
 * Writes a Circle.Visibility as a single JSON primitive and turns such a primitive back into the
 * constant; Circle's converter reaches it through the Gson context.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.model.Circle;

import java.lang.reflect.Type;

public class CircleVisibilityMessageJsonDuplexinglizer
		implements
		JsonDuplexinglizer<Circle.Visibility> {

	@Override
	public Type duplexingFor() {
		return Circle.Visibility.class;
	}

	@Override
	public JsonElement serialize(Circle.Visibility src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonPrimitive json = new JsonPrimitive(src.visibility());
		return json;
	}

	@Override
	public Circle.Visibility deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
		// The primitive is read as a byte and mapped through Circle.Visibility.valueOf, so the
		// stored value has to lie within the byte range to come back as the same constant.
		return Circle.Visibility.valueOf(jsonPrimitive.getAsByte());
	}

}
