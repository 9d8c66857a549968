/*
 * Admits a Long user id when it divides evenly by a step derived from a percentage, so roughly
 * that share of ids passes. The percentage is set in the constructor and can be replaced through
 * changePercentage or a JSON reset command, and the show and help commands report the state and
 * the expected format.
 */
package com.weibo.graph.strategy;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.SocketAddress;

@Strategy.Sharable
public class UidPermitByPercentageStrategy extends
		StrategyInboundManipulationAdapter<JsonElement> implements
		UidPermitStrategy {

	private double percentage;

	public UidPermitByPercentageStrategy(double percentage) {
		// Zero and negative percentages are refused with IllegalArgumentException.
		Preconditions.checkArgument(percentage > 0, "percentage must be > 0.0f");
		this.percentage = percentage;
	}

	/**
	 * @param newPercentage
	 *            大于0的百分比，范围不得大于100%
	 */
	public synchronized void changePercentage(double newPercentage) {
		Preconditions.checkArgument(newPercentage > 0, "newPercentage must be > 0.0f");
		this.percentage = newPercentage;
	}

	// 不能缓存结果，因为内部的percentage属性值可能更改
	@Override
	public boolean permit(Object user) {

		// The step is ceil(100 / percentage): 10 gives step 10, so ids 0, 10 and 20 pass; 30 gives
		// 3.33, rounded up to 4, so about 25% pass; any value of 100 or more gives step 1 and
		// admits every Long.
		return (user instanceof Long)
				&& ((((Long) user).longValue() % (long) Math.floor(Math
						.ceil(100.0d / percentage))) == 0L);

	}

	@Override
	public void onManipulationReceived(SocketAddress manipulator,
			Object manipulation, ManipulationResponse response)
			throws Exception {

		if (acceptManipulation(manipulation)) {
			JsonObject command = ((JsonElement) manipulation).getAsJsonObject();
			String action = command.get("act").getAsString();
			if (action.equals("reset")) {
				double newPercentage = command.get("percentage")
						.getAsDouble();
				// The old value is captured before the change so that the reply can show both
				// values.
				double oldPercentage = this.percentage;
				changePercentage(newPercentage);
				response.setResponse("changed percentage from " + oldPercentage
						+ "% to " + newPercentage + '%');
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
		stringBuilder.append("class=")
				.append(this.getClass().getName()).append(',').append(' ');
		stringBuilder.append("manipulation=")
				.append("{\"act\":\"reset\", \"percentage\":per}");
		return stringBuilder.toString();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(this).add("percentage", this.percentage)
				.toString();
	}

}
