/*
 * Declares the same mid-keyed content operations as the RPC-facing interface, and its RPC
 * implementation forwards to them one by one.
 */
package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.LongTextContent;

import java.util.Map;

public interface ContentSliceStorageService {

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

  /**
   * saveOnlyCache is declared only here, so callers of the RPC interface have no way to reach it.
   */
  public boolean saveOnlyCache(long mid, String content);
}
