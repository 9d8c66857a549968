/*
 * Holds a user's named circle as an immutable value: id, owner id, name, visibility, blurb, cover
 * and creation time in milliseconds, any of which may be null. Instances come from the Builder
 * reached through newBuilder(), whose setters check ranges as values arrive, or from the protected
 * constructor used by subclasses, which checks nothing. Visibility maps to and from a byte code,
 * and CircleFields gives the short key string for each field.
 */
package com.weibo.graph.model;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.weibo.graph.stream.events.Target;
import com.weibo.graph.stream.events.local.MillisecondsTime;
import com.weibo.graph.util.Objects;

public class Circle implements Target {
	public static enum Visibility {
		/**
		 * The byte codes do not follow declaration order: CONNECTED has code 2 but is declared
		 * second, so codes must go through visibility() and valueOf(byte), never ordinal().
		 */
		VISIBILE_TO_ONLY_MYSELF((byte)0){},
		VISIBILE_TO_CONNECTED((byte)2){},
		VISIBILE_TO_OTHERS((byte)1){};
		
		private final byte visibility;
		
		private Visibility(final byte visibility) {
			this.visibility = visibility;
		}
		
		public byte visibility() {
			return visibility;
		}
		
		/**
		 * Maps a byte back by code, e.g. 2 gives VISIBILE_TO_CONNECTED. Any code other than 0, 1
		 * or 2 gives null rather than an exception, so callers must handle null.
		 */
		public static Visibility valueOf(final byte visibility) {
			switch(visibility) {
			case 0: return VISIBILE_TO_ONLY_MYSELF;
			case 1: return VISIBILE_TO_OTHERS;
			case 2: return VISIBILE_TO_CONNECTED;
			default: return null;
			}
		}
	}
	
	public static enum CircleFields {
		ID {
			@Override
			public String fieldName() {
				return ID_FIELD_NAME;
			}
		},
		
		PROPRIETOR {
			@Override
			public String fieldName() {
				return PROPRIETOR_FIELD_NAME;
			}
		},
		
		NAME {
			@Override
			public String fieldName() {
				return NAME_FIELD_NAME;
			}
		}, 
		
		VISIBILITY {
			@Override
			public String fieldName() {
				return VISIBILITY_FIELD_NAME;
			}
		},
		
		BLURB {
			@Override
			public String fieldName() {
				return BLURB_FIELD_NAME;
			}
		},
		
		COVER {
			@Override
			public String fieldName() {
				return COVER_FIELD_NAME;
			}
		},

		CREATEAT {
			@Override
			public String fieldName() {
				return CREATEAT_FIELD_NAME;
			}
		};
		
		/**
		 * Gives the key string for a field, which differs from the constant's name(); for example,
		 * CREATEAT gives "ctime".
		 */
		abstract public String fieldName();
		
		private static final String ID_FIELD_NAME = "id";
		private static final String PROPRIETOR_FIELD_NAME = "prpretr";
		private static final String NAME_FIELD_NAME = "name";
		private static final String VISIBILITY_FIELD_NAME = "vsb";
		private static final String BLURB_FIELD_NAME = "blurb";
		private static final String COVER_FIELD_NAME = "covr";
		private static final String CREATEAT_FIELD_NAME = "ctime";
	}
	
	/**
	 * Collects values in mutable fields until build(). One builder can be reused, since build()
	 * copies the current values and later setter calls do not touch circles already built.
	 */
	public static final class Builder {
		private static Builder create() {
			return new Builder();
		}
		
		public Circle build() {
			return new Circle(this);
		}
		
		public Builder clear(){
			id_ = null;
			proprietor_ = null;
			name_ = null;
			visibility_ = null;
			blurb_ = null;
			cover_ = null;
			createAt_ = null;
			return this;
		}

		/**
		 * Null throws NullPointerException and a negative id throws IllegalArgumentException; zero
		 * is allowed.
		 */
		public Builder setId(final Long val){
			id_ = checkNotNull(val, "id must not be null");
			checkArgument(val >= 0L, "id must be >= 0L");
			return this;
		}

		public Builder setId(final long val){
			id_ = val;
			checkArgument(val >= 0L, "id must be >= 0L");
			return this;
		}

		/**
		 * Null is accepted and clears the owner; a negative value throws IllegalArgumentException.
		 */
		public Builder setProprietor(final Long val){
			if (null != val) {
				proprietor_ = val;
				checkArgument(val.longValue() >= 0L, "proprietor must be >= 0L");
			} else {
				proprietor_ = val;
			}
			
			return this;
		}

		public Builder setProprietor(final long val){
			proprietor_ = val;
			checkArgument(val >= 0L, "proprietor must be >= 0L");
			return this;
		}

		/**
		 * Takes the owner's userId() with no range check, unlike the numeric overloads.
		 */
		public Builder setProprietor(final IdUser val){
			proprietor_ = checkNotNull(val, "proprietor must not be null").userId();
			return this;
		}

		/**
		 * Null clears the name, while an empty string throws IllegalArgumentException.
		 */
		public Builder setName(String val){
			if (val != null) {
				name_ = val;
				checkArgument(!val.isEmpty(), "name must not be empty");
			} else {
				name_ = val;
			}
			return this;
		}

		/**
		 * No check: null is stored and leaves the visibility unset.
		 */
		public Builder setVisibility(final Visibility val){
			visibility_ = val;
			return this;
		}

		public Builder setBlurb(final String val){
			if (val != null) {
				blurb_ = val;
				checkArgument(!val.isEmpty(), "blurb must not be empty");
			}
			else {
				blurb_ = val;
			}
			return this;
		}

		/**
		 * Null clears the cover; a negative value throws IllegalArgumentException.
		 */
		public Builder setCover(final Long val){
			if (val != null) {
				cover_ = val.longValue();
				checkArgument(val.longValue() >= 0, "cover must be >= 0L");
			} else {
				cover_ = val;
			}
			
			return this;
		}

		public Builder setCover(final long val){
			checkArgument(val >= 0, "cover must be >= 0L");
			cover_ = val;
			return this;
		}

		/**
		 * Stores the time's timestamp as a long, without the non-negative check of the numeric
		 * overloads.
		 */
		public Builder setCreateAt(final MillisecondsTime val){
			createAt_ = checkNotNull(val, "createAt must not be null").timestamp().longValue();
			return this;
		}

		public Builder setCreateAt(final Long val){
			if (val != null) {
				createAt_ = val.longValue();
				checkArgument(val.longValue() >= 0, "createAt must be >= 0L");
			} else {
				createAt_ = val;
			}
			
			return this;
		}

		public Builder setCreateAt(final long val){
			checkArgument(val >= 0, "createAt must be >= 0L");
			createAt_ = val;
			return this;
		}
		
		private Long  id_;
		private Long  proprietor_;
		private String name_;
		private Visibility visibility_;
		private String blurb_;
		private Long cover_;
		private Long createAt_;
	}
	
	public static final Builder newBuilder(){
		return Builder.create();
	}
	
	/**
	 * Copies the builder's current values. build() requires no field, so a circle built from a
	 * fresh builder has every field null.
	 */
	private Circle(final Builder builder){
		this.id = builder.id_;
		this.proprietor = builder.proprietor_;
		this.name = builder.name_;
		this.visibility = builder.visibility_;
		this.blurb = builder.blurb_;
		this.cover = builder.cover_;
		this.createAt = builder.createAt_;
	}
	
	/**
	 * Lets subclasses set every field directly, bypassing the builder's checks.
	 */
	protected Circle(final Long id,
						final Long proprietor,
						final String name,
						final Visibility visibility,
						final String blurb,
						final Long cover,
						final Long createAt) {
		this.id = id;
		this.proprietor = proprietor;
		this.name = name;
		this.visibility = visibility;
		this.blurb = blurb;
		this.cover = cover;
		this.createAt = createAt;
	}
	
	public Long id(){
		return id;
	}
	
	public Long proprietor(){
		return proprietor;
	}
	
	public String name(){
		return name;
	}
	
	public Visibility visibility(){
		return visibility;
	}
	
	public String blurb(){
		return blurb;
	}
	
	public Long cover(){
		return cover;
	}
	
	public Long createAt(){
		return createAt;
	}
	
	@Override
	public String toString(){
		// Goes through the accessors, so a subclass's overrides show up here.
		return Objects.toStringHelper(this)
				.add("id", id())
				.add("proprietor", proprietor())
				.add("name", name())
				.add("visibility", visibility())
				.add("blurb", blurb())
				.add("cover", cover())
				.add("createAt", createAt())
				.toString();
	}
	
	@Override
	public Circle object() {
		// Each Circle serves as its own Target object, and isIndividual() reports true for it.
		return this;
	}
	
	@Override
	public boolean isIndividual() {
		return true;
	}
	
	private final Long id;
	private final Long proprietor;
	private final String name;
	private final Visibility visibility;
	private final String blurb;
	private final Long cover;
	private final Long createAt;
}
