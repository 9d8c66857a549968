/*
 * Keeps two kinds of per-user data in an injected byte-array memcache: a JSON string under the
 * ".acs" key suffix, written with an expiry, and a 16-byte read record under ".rec", written with
 * no expiry. Keys come from StorageAble.getCacheKey with the uid and the suffix. When no cache has
 * been injected, reads give null or a bare record, writes return false and clearing returns true.
 */
package com.weibo.graph.service;

import cn.galvevio.api.commons.util.Util;
import cn.galvevio.api.data.storage.StorageAble;

import com.weibo.api.commons.memcache.CacheAble;
import com.weibo.graph.model.AccountReadRec;
import com.weibo.graph.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

public class AccountTimelineSmartServiceImpl implements
    AccountTimelineSmartService {

  private CacheAble<byte[]> memCache;
  private String keySuffix;

  private String recKeySuffix;
  private int accountRecLength;

  private int exptimeHours;
  public Date smartExptime;

  public AccountTimelineSmartServiceImpl() {
    this.keySuffix = ".acs";
    this.recKeySuffix = ".rec";

    // Matches the layout both setAccountReadRec methods write: maxId in bytes 0–7, then minId in
    // bytes 8–15, in ByteBuffer's default big-endian order.
    this.accountRecLength = 16;// two longs: maxId, minId

    this.exptimeHours = 1;
    // One hour in milliseconds: 1 * 60 * 60 * 1000 = 3,600,000. setAccountTimelineSmart passes
    // this as the expiry on each write.
    this.smartExptime = new Date(exptimeHours * 60 * 60 * 1000);
  }

  @Override
  public String getAccountTimelineSmart(long uid) {
    if (memCache != null) {
      byte[] value = memCache.get(StorageAble.getCacheKey(uid, keySuffix));
      if (value != null) {
        return Util.toStr(value);
      }
    }
    return null;
  }

  @Override
  public boolean clearAccountTimelineSmart(long uid) {
    if (memCache != null) {
      return memCache.delete(StorageAble.getCacheKey(uid, keySuffix));
    }
    return true;
  }

  @Override
  public boolean setAccountTimelineSmart(long uid, String timelineSmartJson) {
    // Rejects a zero or negative uid and a null or empty JSON string, so an empty value is never
    // cached.
    if (memCache == null || uid <= 0 || StringUtil.isNullOrEmpty(timelineSmartJson)) {
      return false;
    }
    return memCache.set(StorageAble.getCacheKey(uid, keySuffix), Util.toBytes(timelineSmartJson),
        this.smartExptime);
  }

  @Override
  public AccountReadRec getAccountReadRec(long uid) {
    // Never returns null. On a cache miss the record carries only the uid, and maxId and minId
    // keep whatever values AccountReadRec starts with.
    AccountReadRec readRec = new AccountReadRec(uid);
    byte[] value = this.getAccountReadRecBytes(uid);
    if (value != null) {
      ByteBuffer bb = ByteBuffer.wrap(value);
      readRec.setMaxId(bb.getLong());
      readRec.setMinId(bb.getLong());
    }

    return readRec;
  }

  private byte[] getAccountReadRecBytes(long uid) {
    if (memCache != null) {
      return memCache.get(StorageAble.getCacheKey(uid, recKeySuffix));
    }
    return null;
  }

  private boolean setAccountReadRecBytes(long uid, byte[] value) {
    // ArrayUtils.isNotEmpty is false for both a null array and a zero-length array, so neither
    // reaches the cache.
    if (memCache != null && ArrayUtils.isNotEmpty(value)) {
      return memCache.set(StorageAble.getCacheKey(uid, recKeySuffix), value);
    }
    return false;
  }

  @Override
  public boolean setAccountReadRec(AccountReadRec rec) {
    // Both ids must be positive, so a record with either id at 0 is not stored.
    if (rec != null && rec.getMaxId() > 0 && rec.getMinId() > 0) {
      ByteBuffer value = ByteBuffer.allocate(this.accountRecLength);
      value.putLong(rec.getMaxId());
      value.putLong(rec.getMinId());
      return this.setAccountReadRecBytes(rec.getUid(), value.array());
    }
    return false;
  }

  @Override
  public boolean setAccountReadRec(long uid, long minId) {
    if (uid < 0 || memCache == null || minId < 0) {
      return false;
    }

    // The default maxId is the current time in whole seconds. It is used only when no record is
    // cached yet.
    long finalMaxId = System.currentTimeMillis() / 1000;

    ByteBuffer value = ByteBuffer.allocate(this.accountRecLength);

    byte[] orignValue = this.getAccountReadRecBytes(uid);

    // keep the stored maxId if a record already exists
    if (orignValue != null) {
      // Reads only the first 8 bytes, the stored maxId; the old minId is dropped and replaced.
      // Example: a cached (124, 123) with minId 150 writes (124, 150).
      finalMaxId = ByteBuffer.wrap(orignValue).getLong();
    }

    value.putLong(finalMaxId);
    value.putLong(minId);

    return this.setAccountReadRecBytes(uid, value.array());

  }

  public static void main(String[] args) {
    ByteBuffer bb = ByteBuffer.allocate(16);
    bb.putLong(124);
    bb.putLong(123);

    byte[] bytes = bb.array();
    System.out.println("s=" + bytes);

    ByteBuffer bs = ByteBuffer.wrap(bytes);
    if (bs.getLong() > 111) {
      bs.putLong(111);
    }

    System.out.println("bs0=" + bs.getLong());
    System.out.println("bs1=" + bs.getLong());

  }

  public void setMemCache(CacheAble<byte[]> memCache) {
    this.memCache = memCache;
  }

  public void setExptimeHours(int exptimeHours) {
    this.exptimeHours = exptimeHours;
  }

}
