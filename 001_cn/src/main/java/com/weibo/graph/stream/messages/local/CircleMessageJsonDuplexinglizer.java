/*
 * Converts a Circle to a flat JSON object and back, keyed by the field names that
 * Circle.CircleFields supplies. serialize copies each scalar field only when it is non-null.
 * Visibility is always handed to the Gson context, which formats it with the converter registered
 * for Circle.Visibility. deserialize reverses this member by member and feeds every value into
 * Circle's builder, so both methods must use the same field-name keys.
 */
package com.weibo.graph.stream.messages.local;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.weibo.graph.model.Circle;

import java.lang.reflect.Type;

public class CircleMessageJsonDuplexinglizer implements JsonDuplexinglizer<Circle> {

	/**
	 * Reports Circle as the type this serializer and deserializer pair handles.
	 */
	@Override
	public Type duplexingFor() {
		return Circle.class;
	}

	@Override
	public JsonElement serialize(Circle src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject json = new JsonObject();

		// Null fields are left out rather than written as JSON null, which is why deserialize
		// treats a missing member as an absent value.
		Long id = src.id();
		if (id != null) {
			json.addProperty(Circle.CircleFields.ID.fieldName(), id);
		}

		Long proprietor = src.proprietor();
		if (proprietor != null) {
			json.addProperty(Circle.CircleFields.PROPRIETOR.fieldName(),
					proprietor);
		}

		String name = src.name();
		if (name != null) {
			json.addProperty(Circle.CircleFields.NAME.fieldName(), name);
		}

		// Visibility has no null check: it always goes through the context, with Circle.Visibility
		// named so the lookup matches the converter for that exact type.
		json.add(Circle.CircleFields.VISIBILITY.fieldName(),
				context.serialize(src.visibility(),
						Circle.Visibility.class));

		String blurb = src.blurb();
		if (blurb != null) {
			json.addProperty(Circle.CircleFields.BLURB.fieldName(), blurb);
		}
		Long cover = src.cover();
		if (cover != null) {
			json.addProperty(Circle.CircleFields.COVER.fieldName(), cover);
		}
		Long createAt = src.createAt();
		if (createAt != null) {
			json.addProperty(Circle.CircleFields.CREATEAT.fieldName(),
					createAt);
		}
		return json;
	}

	@Override
	public Circle deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonAsObject = json.getAsJsonObject();
		// id is a primitive long, so an object with no ID member comes back with id 0, while every
		// other missing scalar stays null.
		long id = 0;
		JsonElement idElm = jsonAsObject
				.get(Circle.CircleFields.ID.fieldName());
		if (idElm != null) {
			id = idElm.getAsLong();
		}

		Long proprietor = null;
		JsonElement proprietorElm = jsonAsObject
				.get(Circle.CircleFields.PROPRIETOR.fieldName());
		if (proprietorElm != null) {
			proprietor = proprietorElm.getAsLong();
		}

		String name = null;
		JsonElement nameElm = jsonAsObject.get(Circle.CircleFields.NAME
				.fieldName());
		if (nameElm != null) {
			name = nameElm.getAsString();
		}

		// Unlike the scalars, visibility has no presence check; the member, or the null that
		// JsonObject.get returns when it is absent, goes straight to the context.
		Circle.Visibility visibility = (Circle.Visibility) context
				.deserialize(jsonAsObject.get(Circle.CircleFields.VISIBILITY
						.fieldName()), Circle.Visibility.class);

		String blurb = null;
		JsonElement blurbElm = jsonAsObject.get(Circle.CircleFields.BLURB
				.fieldName());
		if (blurbElm != null) {
			blurb = blurbElm.getAsString();
		}

		Long cover = null;
		JsonElement coverElm = jsonAsObject.get(Circle.CircleFields.COVER
				.fieldName());
		if (coverElm != null) {
			cover = coverElm.getAsLong();
		}
		Long createAt = null;
		JsonElement createAtElm = jsonAsObject.get(Circle.CircleFields.CREATEAT
				.fieldName());
		if (createAtElm != null) {
			createAt = createAtElm.getAsLong();
		}
		return Circle.newBuilder().setId(id).setProprietor(proprietor)
				.setName(name).setVisibility(visibility).setBlurb(blurb)
				.setCover(cover).setCreateAt(createAt).build();
	}

}
