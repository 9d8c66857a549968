/*
 * Holds an id with its uid, type, weight and optional merge data. Ordering, equality and hashing
 * all use only id, so objects with equal ids sort together and collapse in hash-based collections.
 * Both toString and toJson delegate to IdObjJsonUtil.toResponseJson.
 */
package com.weibo.api.data.status.model;

import cn.galvevio.api.commons.util.json.Jsonable;

import java.io.Serializable;
import java.util.List;

/**
 * 微博或者用户对象的ID
 */
public class IdObj implements Comparable<IdObj>, Jsonable, Serializable {
   public long    id;
   public long    uid;
   public int     type;
   public double  weight;
   //透出的文本
   public String source;
   public List<IdObj> mergeIds;
   public int mergeType;
   public String mergeTitle;

   public IdObj() {
   }

   public IdObj(long id,int type, long uid) {
      this.id = id;
      this.type = type;
      this.uid = uid;
   }

   @Override
   public int compareTo(IdObj o) {
      // Uses explicit comparisons rather than subtraction, since a long difference cast to int
      // could overflow and flip the sign.
      return (this.id < o.id) ? -1 : (this.id == o.id ? 0 : 1);
   }

   @Override
   public String toString() {
      return this.toJson();
   }

   @Override
   public String toJson() {
      return IdObjJsonUtil.toResponseJson(this);
   }

   @Override
   public int hashCode() {
      int result = 17;
      // Id 5 gives 17 + (17*31 + 5) = 549; the sum is computed as a long, then cast back to int.
      result = (int) (result + (result * 31 + this.id));
      return result;
   }

   @Override
   public boolean equals(Object o) {
      if (!(o instanceof IdObj)) {
         return false;
      }
      return this.id == ((IdObj) o).id;
   }

}
