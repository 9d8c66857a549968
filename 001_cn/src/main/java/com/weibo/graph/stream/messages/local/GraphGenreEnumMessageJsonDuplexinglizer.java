/*
 * Writes a GraphGenreEnum as the JSON primitive returned by its value() and turns such a primitive
 * back into the constant through GraphGenreEnum.valueOf.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.GraphGenreEnum;

import java.lang.reflect.Type;

public class GraphGenreEnumMessageJsonDuplexinglizer implements
		JsonDuplexinglizer<GraphGenreEnum> {

	@Override
	public Type duplexingFor() {
		return GraphGenreEnum.class;
	}

	@Override
	public JsonElement serialize(GraphGenreEnum src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonPrimitive json = new JsonPrimitive(src.value());
		return json;
	}

	@Override
	public GraphGenreEnum deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
		// The primitive is read with getAsInt, so the stored value must be numeric; the generic
		// Event converter relies on this decoding to choose the concrete event class.
		return GraphGenreEnum.valueOf(jsonPrimitive.getAsInt());
	}

}
