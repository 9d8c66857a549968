package cn.galvevio.api.data.model;

/**
 * An immutable pair of two values. Besides holding ids with their add times, pairs are used as
 * "name=value" details of stat log items, which print them through toString.
 */
public class Pair<A, B> {

	public final A first;

	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> of(A first, B second) {
		return new Pair<A, B>(first, second);
	}

	@Override
	public String toString() {
		// Stat log details rely on this "first=second" form; a null side prints as "null".
		return first + "=" + second;
	}
}
