package com.sina.mblogapi.remind.service.moments;

import java.io.Serializable;

/**
 * Stand-in for the remind service's moments push (outside code that can't be had): only its
 * MomentsToMeState, the state RemindCountRPCService changes and checks per user, is named in this tree.
 */
public class PushMomentsToMe {

	public static class MomentsToMeState implements Serializable {

		private static final long serialVersionUID = 1L;
	}
}
