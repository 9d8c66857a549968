package com.weibo.graph.model;

import java.io.Serializable;

/**
 * One card of an account timeline page, held in {@link AccountTimelineResultModel#cardList}.
 */
public class AccountTimelineCardModel implements Serializable {

	private static final long serialVersionUID = 6000437251315364618L;

}
