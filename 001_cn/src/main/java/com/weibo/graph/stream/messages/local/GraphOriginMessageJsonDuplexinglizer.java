/*
 * Converts a GraphOrigin, which holds a channel id, a source value and two socket addresses, to a
 * JSON object and back. serialize writes the two integers directly and hands the local and remote
 * addresses to the Gson context. deserialize reads the integers back and decodes both addresses
 * through the context as the inner socket address class. It then passes all four values to
 * GraphOrigin.origin.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.GraphOrigin;
import com.weibo.graph.stream.events.local.WeiboInnerSocketAddress;

import java.lang.reflect.Type;

public class GraphOriginMessageJsonDuplexinglizer implements
		JsonDuplexinglizer<GraphOrigin> {

	@Override
	public Type duplexingFor() {
		return GraphOrigin.class;
	}

	@Override
	public JsonElement serialize(GraphOrigin src, Type typeOfSrc,
			JsonSerializationContext context) {

		JsonObject json = new JsonObject();
		json.addProperty(
				GraphOrigin.GraphOriginFields.CHANNEL_ID.fieldName(),
				src.id());
		json.addProperty(GraphOrigin.GraphOriginFields.SOURCE.fieldName(),
				src.source());

		json.add(GraphOrigin.GraphOriginFields.LOCALHOST.fieldName(),
				context.serialize(src.localAddress()));
		json.add(GraphOrigin.GraphOriginFields.REMOTE.fieldName(),
				context.serialize(src.remoteAddress()));
		return json;
	}

	@Override
	public GraphOrigin deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		// CHANNEL_ID and SOURCE are required: JsonObject.get returns null for a missing member and
		// getAsInt on that null then throws, whereas the address members go to the context
		// unchecked.
		Integer id = jsonObject.get(
				GraphOrigin.GraphOriginFields.CHANNEL_ID.fieldName())
				.getAsInt();

		Integer source = jsonObject.get(
				GraphOrigin.GraphOriginFields.SOURCE.fieldName()).getAsInt();

		WeiboInnerSocketAddress localhost = (WeiboInnerSocketAddress) context
				.deserialize(
						jsonObject
								.get(GraphOrigin.GraphOriginFields.LOCALHOST
										.fieldName()),
						WeiboInnerSocketAddress.class);

		WeiboInnerSocketAddress remote = (WeiboInnerSocketAddress) context
				.deserialize(
						jsonObject.get(GraphOrigin.GraphOriginFields.REMOTE
								.fieldName()),
						WeiboInnerSocketAddress.class);
		// The four values reach the origin factory in the order id, source, local, remote,
		// matching the members that serialize writes.
		return GraphOrigin.origin(id, source, localhost, remote);
	}

}
