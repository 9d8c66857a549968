package cn.galvevio.dm.service;

import cn.galvevio.api.data.model.CardInfo;
import cn.galvevio.dm.model.DirectMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface DMCardParseService {

	boolean transferText2Card(long uid, String text, List<DirectMessage> dm);

	boolean transferText2Card(long uid, String text, List<DirectMessage> dm, boolean isPublicMessage);

	boolean transferText2Card(long uid, String text, DirectMessage dm);

	Map<String, Set<CardInfo>> transferTexts2Card(long uid, String ip, List<String> texts);

}
