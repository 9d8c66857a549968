/*
 * Builds an Interaction for a user by reading a range of key-list entries keyed by the user id and
 * parsing each stored value as an ActionRecomm.
 */
package com.weibo.graph.service;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.keylist.KeyListServiceImpl;
import cn.galvevio.api.data.model.ActionRecomm;
import cn.galvevio.api.data.model.Interaction;
import cn.galvevio.api.data.model.InteractionPBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InteractionHBaseRPCImpl implements InteractionHBaseRPC {
	
	private KeyListServiceImpl involveKeyListServiceforaction;
	
	@Override
	public Interaction getInteraction(long uid) {
		return null;
	}

	/**
	 * Requests the range 0 to count under the byte form of uid; a null or empty range returns null
	 * rather than an empty Interaction.
	 */
	@Override
	public Interaction getInteractionByCount(long uid, int count) {
		Interaction action = new Interaction();
		List<Map.Entry<byte[], byte[]>> list = null;
		list = involveKeyListServiceforaction.range(Util.toBytes(uid), 0, count);
		if(list==null||list.size()==0){
			return null;
		}else{
			ApiLogger.info("get interaction from HBase");
			List<ActionRecomm> ats = new ArrayList<ActionRecomm>(list.size());
			for (Map.Entry<byte[], byte[]> element : list) {
				// Each entry's value is decoded by InteractionPBUtil, keys are ignored, and the
				// list keeps the range's order.
				ActionRecomm at=InteractionPBUtil.parseAcionFromPB(element.getValue());
				ats.add(at);
			}
			action.setUid(uid);
			action.setRecommList(ats);
		}
		
		return action;
	}

	/**
	 * Must be set before getInteractionByCount is called.
	 */
	public void setInvolveKeyListServiceforaction(
			KeyListServiceImpl involveKeyListServiceforaction) {
		this.involveKeyListServiceforaction = involveKeyListServiceforaction;
	}

}
