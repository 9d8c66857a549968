/*
 * Declares the remotely callable operations on long text stored under a long mid: save, update and
 * delete, reads of the whole text or from cache only, a batch read returning a map keyed by mid,
 * and a read of one numbered slice as raw bytes.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.LongTextContent;

import java.util.Map;

public interface ContentSliceStorageRPCService {

  public boolean saveContent(long mid, String content);


  public boolean deleteContent(long mid);

  public boolean updateContent(long mid, String content);

  public LongTextContent getContent(long mid);

  public LongTextContent getContentNotSetBack(long mid);

  public Map<Long, LongTextContent> getMultiContent(long[] mids);

  public LongTextContent getContentOnlyCache(long mid);

  public boolean deleteContentFromCache(long mid);

  public byte[] getOneSliceContent(long mid, int num);

  public boolean saveContentWithAnsyncMC(long mid, String content);

  public boolean saveContentOnlyDB(long mid, String content);

}
