/*
 * Admits a user only when it is a non-negative Long whose last decimal digit is among the
 * permitted digits kept as flags in a BitSet. The constructor seeds the flags, and they can then
 * be changed directly through the expand, decrease, reset and permitNoneDigits methods, or by JSON
 * commands that onManipulationReceived parses and forwards to those same methods. Apart from the
 * constructor, every method that reads or writes the flags is synchronized on the instance, so
 * permit never sees a change half applied.
 */
package com.weibo.graph.strategy;

import cn.galvevio.api.commons.util.ArrayUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.weibo.graph.util.GenericUtil;
import com.weibo.graph.util.Objects;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

@Strategy.Sharable
public class UidPermitByLastDigitStrategy extends StrategyInboundManipulationAdapter<JsonElement> implements
		UidPermitStrategy {

	private static final int BIT_SIZE = 10;
	/**
	 * Bit d set admits ids ending in digit d; each digit passes through
	 * GenericUtil.checkElementIndex with BIT_SIZE before any bit is touched.
	 */
	private final BitSet digits;

	public UidPermitByLastDigitStrategy(int[] permittedDigits) {
		int[] inner = GenericUtil.checkNotNull(permittedDigits, "permittedDigits must not be null");

		this.digits = new BitSet(BIT_SIZE);

		for (int i : inner) {
			this.digits.set(GenericUtil.checkElementIndex(i, BIT_SIZE, "permitted digit " + i + " must be between 0(include) and "
					+ BIT_SIZE + "(exclude)"));
		}
	}

	/**
	 * 增加接受的尾数
	 * 
	 * @param permittedDigits
	 *            参数合法性范围为:0到9之间的整数
	 */
	public synchronized void expandPermittedDigits(int[] permittedDigits) {
		int[] inner = GenericUtil.checkNotNull(permittedDigits, "permittedDigits must not be null");

		// Digits are applied one at a time, so if a later digit fails the check, the earlier ones
		// from the same array stay set.
		for (int i : inner) {
			this.digits.set(GenericUtil.checkElementIndex(i, BIT_SIZE, "permitted digit " + i + " must be between 0(include) and "
					+ BIT_SIZE + "(exclude)"));
		}
	}

	/**
	 * 除去一些尾数，这些尾数将不被接受
	 * 
	 * @param notPermittedDigitsAnyMore
	 *            参数合法性范围为:0到9之间的整数
	 */
	public synchronized void decreasePermittedDigits(int[] notPermittedDigitsAnyMore) {
		int[] inner = GenericUtil.checkNotNull(notPermittedDigitsAnyMore, "notPermittedDigitsAnyMore must not be null");

		// Setting the bit to false removes the digit; removing a digit that was never permitted
		// changes nothing.
		for (int i : inner) {
			this.digits.set(GenericUtil.checkElementIndex(i, BIT_SIZE, "permitted digit " + i + " must be between 0(include) and "
					+ BIT_SIZE + "(exclude)"), false);
		}
	}

	/**
	 * 重设尾数列表，重设之前原有的所有尾数均将被抛弃
	 * 
	 * @param newPermittedDigits
	 *            参数合法性范围为:0到9之间的整数
	 */
	public synchronized void resetPermittedDigits(int[] newPermittedDigits) {
		int[] inner = GenericUtil.checkNotNull(newPermittedDigits, "newPermittedDigits must not be null");

		// Because clearing and refilling happen under one lock, permit sees either the old digits
		// or the new ones, never the empty set in between.
		this.digits.clear();

		for (int i : inner) {
			this.digits.set(GenericUtil.checkElementIndex(i, BIT_SIZE, "permitted digit " + i + " must be between 0(include) and "
					+ BIT_SIZE + "(exclude)"));
		}
	}

	public synchronized int[] notifyCurrentlyPermittedDigits() {
		List<Integer> result = new ArrayList<Integer>(BIT_SIZE);
		int index = 0;
		// Walks the set bits in ascending order: with digits {3,7}, nextSetBit(0) gives 3,
		// nextSetBit(4) gives 7, and nextSetBit(8) gives -1, which ends the loop with [3, 7].
		for (index = this.digits.nextSetBit(index); index >= 0; index = this.digits.nextSetBit(index + 1)) {
			result.add(index);
		}
		return ArrayUtil.toIntArr(result);
	}

	/**
	 * 不接受任何一个尾数，不论后面的uid的尾数是多少均不被接受。
	 */
	public synchronized void permitNoneDigits() {
		this.digits.clear();
	}

	@Override
	public synchronized boolean permit(Object user) {
		if (!((user instanceof Long))) {
			return false;
		}

		long id = (Long) user;
		// Negative ids are refused before the modulo, because Java's % would give a negative
		// remainder, such as -4 for -1234, and BitSet rejects negative indexes.
		if (id < 0) {
			return false;
		}
		// For id 1234, 1234 % 10 is 4, so the answer is whether digit 4 is permitted.
		long lastDigit = id % 10L;
		return this.digits.get((int) lastDigit);
	}

	/**
	 * manipulation数据格式如下：<br>
	 * <br>
	 * {"act":"add/del/reset/show/help", "digits":[digit1,digit2, ...]}
	 */
	@Override
	public void onManipulationReceived(SocketAddress manipulator, Object manipulation, ManipulationResponse response)
			throws Exception {
		if (acceptManipulation(manipulation)) {
			JsonObject command = ((JsonElement) manipulation).getAsJsonObject();
			String action = command.get("act").getAsString();
			// For add, del and reset, the whole digits array is first converted to int[] and then
			// handed to the matching synchronized method; an act value outside the five listed
			// leaves the response unset.
			if (action.equals("add")) {
				JsonArray digitsArray = command.get("digits").getAsJsonArray();

				// throws an exception if one of the elements of this
				// array is not a valid integer.
				int[] digitsPrimitiveArray = new int[digitsArray.size()];
				int i = 0;
				for (JsonElement d : digitsArray) {
					JsonPrimitive pd = d.getAsJsonPrimitive();
					digitsPrimitiveArray[i++] = pd.getAsInt();
				}
				this.expandPermittedDigits(digitsPrimitiveArray);

				response.setResponse("expanded all the new digits=" + Arrays.toString(digitsPrimitiveArray));
			} else if (action.equals("del")) {
				JsonArray digitsArray = command.get("digits").getAsJsonArray();

				// throws an exception if one of the elements of this
				// array is not a valid integer.
				int[] digitsPrimitiveArray = new int[digitsArray.size()];
				int i = 0;
				for (JsonElement d : digitsArray) {
					JsonPrimitive pd = d.getAsJsonPrimitive();
					digitsPrimitiveArray[i++] = pd.getAsInt();
				}
				this.decreasePermittedDigits(digitsPrimitiveArray);

				response.setResponse("disabled all the new digits=" + Arrays.toString(digitsPrimitiveArray));
			} else if (action.equals("reset")) {
				JsonArray digitsArray = command.get("digits").getAsJsonArray();

				// throws an exception if one of the elements of this
				// array is not a valid integer.
				int[] digitsPrimitiveArray = new int[digitsArray.size()];
				int i = 0;
				for (JsonElement d : digitsArray) {
					JsonPrimitive pd = d.getAsJsonPrimitive();
					digitsPrimitiveArray[i++] = pd.getAsInt();
				}
				this.resetPermittedDigits(digitsPrimitiveArray);

				response.setResponse("reset digits to " + Arrays.toString(digitsPrimitiveArray));
			} else if (action.equals("show")) {
				response.setResponse(toString());
			} else if (action.equals("help")) {
				response.setResponse(helpInfo());
			}
		}
	}

	@Override
	public String helpInfo() {
		StringBuilder stringBuilder = new StringBuilder(64);
		stringBuilder.append("class=").append(this.getClass().getName()).append(',').append(' ');
		stringBuilder.append("manipulation=")
				.append("{\"act\":\"add/del/reset/show/help\", \"digits\":[digit1,digit2, ...]}");
		return stringBuilder.toString();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(UidPermitByLastDigitStrategy.class).add("permit", Arrays.toString(notifyCurrentlyPermittedDigits())).toString();
	}

}
