/*
 * Writes a WeiboInnerSocketAddress as one JSON string of the form address:port and parses that
 * string back, returning null when it does not split into exactly two parts.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.stream.events.local.WeiboInnerSocketAddress;

import java.lang.reflect.Type;

public class WeiboInnerSocketAddressMessageJsonDuplexinglizer implements JsonDuplexinglizer<WeiboInnerSocketAddress> {

    @Override
    public Type duplexingFor() {
        return WeiboInnerSocketAddress.class;
    }

    @Override
    public JsonElement serialize(WeiboInnerSocketAddress src, Type typeOfSrc, JsonSerializationContext context) {
        String address = src.getAddress();
        int port = src.getPort();
        // The capacity allows for the colon plus up to five port digits, e.g. "host" and 8080 give
        // "host:8080".
        JsonPrimitive json = new JsonPrimitive(new StringBuilder(address.length() + 6).append(address).append(':').append(port).toString());
        return (json);
    }

    @Override
    public WeiboInnerSocketAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
        String ipWithPort = jsonPrimitive.getAsString();
        // split drops trailing empty parts, so "host:" yields one part and returns null, as do a
        // string with no colon and one with more than one colon.
        String[] octals = ipWithPort.split(":");
        if (octals.length == 2) {
            String address = octals[0];
            // A non-numeric port such as "host:abc" makes parseInt throw NumberFormatException.
            int port = Integer.parseInt(octals[1]);
            return (new WeiboInnerSocketAddress(address, port));
        } else {
            return (null);
        }
    }

}
