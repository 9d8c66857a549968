/*
 * Builds the JSON text returned for errors and for api, group, mode and user lookups. Every method
 * creates a JsonBuilder and appends code and result first, then the payload, then calls flip and
 * returns toString. Nested entity builders are flipped before they are appended to the outer one.
 * Success bodies always carry code 200 and result true, while the exception path carries the
 * factor's V2 code and the exception message. Api infos, groups and modes each have single, list
 * and counted-list overloads, and a missing entity or list puts the string "null" under the
 * payload key instead of an object or array.
 */
package com.weibo.api.weiservice.util;

import cn.galvevio.api.commons.util.JsonBuilder;

import com.weibo.api.weiservice.model.WeiApiGroupInfo;
import com.weibo.api.weiservice.model.WeiApiInfo;
import com.weibo.api.weiservice.model.WeiApiMode;

import java.util.ArrayList;
import java.util.List;

public class WeiserviceJsonUtil {

  /**
   * The code comes from getErrorCodeV2 rather than being 200, and result holds the exception
   * message instead of a boolean, so e.getFactor() must not return null.
   */
  public static String convertExceptionToJson(WeiserviceException e) {
    JsonBuilder jsonResult = new JsonBuilder();
    jsonResult.append("code", e.getFactor().getErrorCodeV2());
    jsonResult.append("result", e.getMessage());
    jsonResult.flip();
    return jsonResult.toString();
  }

  /**
   * Returns only a flag, and a false result is still sent with code 200, so clients must read
   * result rather than code to see the outcome.
   */
  public static String convertBooleanToJson(boolean result) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", result);
    jsonResult.flip();
    return jsonResult.toString();
  }


  public static String convertWeiApiInfoToJson(WeiApiInfo weiApiInfo) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    // A null info still keeps the api key, holding the String "null", with the same code and
    // result as a hit.
    if (weiApiInfo != null) {
      JsonBuilder jsonWeiApiInfo = new JsonBuilder();
      jsonWeiApiInfo.append("id", weiApiInfo.getId());
      jsonWeiApiInfo.append("api_name", weiApiInfo.getApiName());
      jsonWeiApiInfo.append("group_id", weiApiInfo.getGroupId());
      jsonWeiApiInfo.append("description", weiApiInfo.getDescription());
      // The inner builder is flipped before it is nested, the same order the outer builder follows
      // before toString.
      jsonWeiApiInfo.flip();
      jsonResult.append("api", jsonWeiApiInfo);
    } else {
      jsonResult.append("api", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  public static String convertWeiApiInfoToJson(List<WeiApiInfo> weiApiInfoList) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    List<JsonBuilder> jsonWeiApiInfoList = new ArrayList<JsonBuilder>();
    // Null and empty lists are treated alike: both give the string "null" under api instead of an
    // empty array. A null element inside a non-empty list fails on getId().
    if (weiApiInfoList != null && weiApiInfoList.size() > 0) {
      for (WeiApiInfo weiApiInfo : weiApiInfoList) {
        JsonBuilder jsonWeiApiInfo = new JsonBuilder();
        jsonWeiApiInfo.append("id", weiApiInfo.getId());
        jsonWeiApiInfo.append("api_name", weiApiInfo.getApiName());
        jsonWeiApiInfo.append("group_id", weiApiInfo.getGroupId());
        jsonWeiApiInfo.append("description", weiApiInfo.getDescription());
        jsonWeiApiInfo.flip();
        jsonWeiApiInfoList.add(jsonWeiApiInfo);
      }
      // appendJsonArr receives one already flipped builder per info in input order, so the array
      // order matches the list.
      jsonResult.appendJsonArr("api", jsonWeiApiInfoList);
    } else {
      jsonResult.append("api", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  public static String convertWeiApiInfoToJson(int count, List<WeiApiInfo> weiApiInfoList) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    // count is written exactly as passed and is never compared with the list size. For example,
    // count 42 can appear with three entries.
    jsonResult.append("count", count);
    List<JsonBuilder> jsonWeiApiInfoList = new ArrayList<JsonBuilder>();
    // When the list is null or empty, count stays in the output while api becomes the string
    // "null".
    if (weiApiInfoList != null && weiApiInfoList.size() > 0) {
      for (WeiApiInfo weiApiInfo : weiApiInfoList) {
        JsonBuilder jsonWeiApiInfo = new JsonBuilder();
        jsonWeiApiInfo.append("id", weiApiInfo.getId());
        jsonWeiApiInfo.append("api_name", weiApiInfo.getApiName());
        jsonWeiApiInfo.append("group_id", weiApiInfo.getGroupId());
        jsonWeiApiInfo.append("description", weiApiInfo.getDescription());
        jsonWeiApiInfo.flip();
        jsonWeiApiInfoList.add(jsonWeiApiInfo);
      }
      jsonResult.appendJsonArr("api", jsonWeiApiInfoList);
    } else {
      jsonResult.append("api", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  public static String convertWeiApiGroupToJson(WeiApiGroupInfo weiApiGroupInfo) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    if (weiApiGroupInfo != null) {
      JsonBuilder jsonWeiApiGroup = new JsonBuilder();
      jsonWeiApiGroup.append("id", weiApiGroupInfo.getId());
      jsonWeiApiGroup.append("group_name", weiApiGroupInfo.getGroupName());
      // getModeId() returns a boxed number that is unboxed with intValue(). A group whose mode id
      // is null therefore throws NullPointerException here instead of producing JSON.
      jsonWeiApiGroup.append("mode_id", weiApiGroupInfo.getModeId().intValue());
      jsonWeiApiGroup.append("description", weiApiGroupInfo.getDescription());
      jsonWeiApiGroup.flip();
      jsonResult.append("group", jsonWeiApiGroup);
    } else {
      jsonResult.append("group", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  public static String convertWeiApiGroupToJson(List<WeiApiGroupInfo> weiApiGroupList) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    List<JsonBuilder> jsonWeiApiGroupList = new ArrayList<JsonBuilder>();
    // Same layout as the api list: each group becomes a flipped builder with id, group_name,
    // mode_id and description, and a null or empty list gives the string "null".
    if (weiApiGroupList != null && weiApiGroupList.size() > 0) {
      for (WeiApiGroupInfo weiApiGroupInfo : weiApiGroupList) {
        JsonBuilder jsonWeiApiGroup = new JsonBuilder();
        jsonWeiApiGroup.append("id", weiApiGroupInfo.getId());
        jsonWeiApiGroup.append("group_name", weiApiGroupInfo.getGroupName());
        // As in the single-group method, one null mode id aborts the conversion of the whole list.
        jsonWeiApiGroup.append("mode_id", weiApiGroupInfo.getModeId().intValue());
        jsonWeiApiGroup.append("description", weiApiGroupInfo.getDescription());
        jsonWeiApiGroup.flip();
        jsonWeiApiGroupList.add(jsonWeiApiGroup);
      }
      jsonResult.appendJsonArr("group", jsonWeiApiGroupList);
    } else {
      jsonResult.append("group", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  public static String convertWeiApiGroupToJson(int count, List<WeiApiGroupInfo> weiApiGroupList) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    // count is emitted before the group key and is not derived from weiApiGroupList.
    jsonResult.append("count", count);
    List<JsonBuilder> jsonWeiApiGroupList = new ArrayList<JsonBuilder>();
    if (weiApiGroupList != null && weiApiGroupList.size() > 0) {
      for (WeiApiGroupInfo weiApiGroupInfo : weiApiGroupList) {
        JsonBuilder jsonWeiApiGroup = new JsonBuilder();
        jsonWeiApiGroup.append("id", weiApiGroupInfo.getId());
        jsonWeiApiGroup.append("group_name", weiApiGroupInfo.getGroupName());
        jsonWeiApiGroup.append("mode_id", weiApiGroupInfo.getModeId().intValue());
        jsonWeiApiGroup.append("description", weiApiGroupInfo.getDescription());
        jsonWeiApiGroup.flip();
        jsonWeiApiGroupList.add(jsonWeiApiGroup);
      }
      jsonResult.appendJsonArr("group", jsonWeiApiGroupList);
    } else {
      jsonResult.append("group", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  public static String convertWeiApiModeToJson(WeiApiMode weiApiMode) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    if (weiApiMode != null) {
      JsonBuilder jsonWeiApiMode = new JsonBuilder();
      jsonWeiApiMode.append("id", weiApiMode.getId());
      // Modes carry only id and mode, unlike api and group entries, which also have a description.
      jsonWeiApiMode.append("mode", weiApiMode.getMode());
      jsonWeiApiMode.flip();
      jsonResult.append("mode", jsonWeiApiMode);
    } else {
      jsonResult.append("mode", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  public static String convertWeiApiModeToJson(List<WeiApiMode> weiApiModeList) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    List<JsonBuilder> jsonWeiApiModeList = new ArrayList<JsonBuilder>();
    // A null or empty list puts the string "null" under mode, matching the api and group list
    // methods.
    if (weiApiModeList != null && weiApiModeList.size() > 0) {
      for (WeiApiMode weiApiMode : weiApiModeList) {
        JsonBuilder jsonWeiApiMode = new JsonBuilder();
        jsonWeiApiMode.append("id", weiApiMode.getId());
        jsonWeiApiMode.append("mode", weiApiMode.getMode());
        jsonWeiApiMode.flip();
        jsonWeiApiModeList.add(jsonWeiApiMode);
      }
      jsonResult.appendJsonArr("mode", jsonWeiApiModeList);
    } else {
      jsonResult.append("mode", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  public static String convertWeiApiModeToJson(int count, List<WeiApiMode> weiApiModeList) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    jsonResult.append("count", count);
    List<JsonBuilder> jsonWeiApiModeList = new ArrayList<JsonBuilder>();
    if (weiApiModeList != null && weiApiModeList.size() > 0) {
      for (WeiApiMode weiApiMode : weiApiModeList) {
        JsonBuilder jsonWeiApiMode = new JsonBuilder();
        jsonWeiApiMode.append("id", weiApiMode.getId());
        jsonWeiApiMode.append("mode", weiApiMode.getMode());
        jsonWeiApiMode.flip();
        jsonWeiApiModeList.add(jsonWeiApiMode);
      }
      jsonResult.appendJsonArr("mode", jsonWeiApiModeList);
    } else {
      jsonResult.append("mode", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  /**
   * Emits the group ids as one comma-joined string rather than a JSON array.
   */
  public static String convertUserGroupToJson(long uid, List<Integer> groupIdList) {
    JsonBuilder jsonResult = new JsonBuilder();
   
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    jsonResult.append("uid", uid);
    if (groupIdList != null && groupIdList.size() > 0) {
      StringBuilder groupIdListStr = new StringBuilder();
      // The first id is written alone and each later one is prefixed with a comma, so there is no
      // trailing separator: [3, 7, 9] gives "3,7,9" and [5] gives "5".
      groupIdListStr.append(groupIdList.get(0));
      for (int i = 1; i < groupIdList.size(); i++) {
        groupIdListStr.append(",").append(groupIdList.get(i));
      }
      jsonResult.append("groupId", groupIdListStr.toString());
    } else {
      // A null list and an empty list both yield the string "null", so a user with no groups looks
      // the same as a missing list.
      jsonResult.append("groupId", "null");
    }
    jsonResult.flip();
    return jsonResult.toString();
  }

  /**
   * Reports the mode id for the user exactly as given, alongside the uid, with no lookup or range
   * check.
   */
  public static String convertUserModeToJson(long uid, int modeId) {
    JsonBuilder jsonResult = new JsonBuilder();
    
    jsonResult.append("code", 200);
    jsonResult.append("result", true);
    jsonResult.append("uid", uid);
    jsonResult.append("modeId", modeId);
    jsonResult.flip();
    return jsonResult.toString();
  }

}
