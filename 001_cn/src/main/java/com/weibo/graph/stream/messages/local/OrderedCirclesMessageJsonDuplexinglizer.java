/*
 * Writes OrderedCircles as a JSON array of circle ids in the order the object iterates, and
 * rebuilds one by feeding each array entry to order() in turn, so the array keeps that sequence in
 * both directions.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.model.OrderedCircles;

import java.lang.reflect.Type;

public class OrderedCirclesMessageJsonDuplexinglizer implements JsonDuplexinglizer<OrderedCircles> {
    
    @Override
    public Type duplexingFor() {
        return OrderedCircles.class;
    }
    
    @Override
    public JsonElement serialize(OrderedCircles src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray json = new JsonArray();
        
        for (Long circleId : src) {
            json.add(new JsonPrimitive(circleId));
        }
        
        return (json);
    }
    
    @Override
    public OrderedCircles deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        
        JsonArray jsonArray = json.getAsJsonArray();
        // The instance is created with the full array size even when some entries are later
        // skipped.
        OrderedCircles priority = OrderedCircles.individual(jsonArray.size());
        
        for (JsonElement element : jsonArray) {
            // Objects, nested arrays and JSON null are not primitives and are dropped, e.g. [3,
            // {}, 7] calls order(3) then order(7).
            if (element.isJsonPrimitive()) {
                priority.order(element.getAsLong());
            }
        }
        
        return (priority);
    }
    
}
