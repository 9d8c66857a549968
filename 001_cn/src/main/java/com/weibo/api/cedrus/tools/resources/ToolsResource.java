/*
 * Provides operator endpoints under /tools/ for inspecting and changing runtime controls: global
 * switchers from the SwitcherManager, per-API enable flags from ApiInfoFactory, and per-URI block
 * filters from BlockApiFilterFactory. Each write endpoint (switchers/set, tools/api/switch,
 * blocks/set) first checks the caller's remote address against the static consolesIps set and
 * rejects others with E_IP_LIMIT, while the two list endpoints do no such check. An unknown api or
 * uri becomes E_PARAM_ERROR before anything is changed. Two private helpers flatten results into
 * plain maps with fixed keys for the JSON output.
 */
package com.weibo.api.cedrus.tools.resources;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.ApiInfo;
import com.weibo.api.ApiInfoFactory;
import com.weibo.api.ApiVersion;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.annotations.BaseInfo;
import com.weibo.api.annotations.ParamDesc;
import com.weibo.api.annotations.Version;
import com.weibo.api.auth.AuthResponse;
import com.weibo.api.auth.AuthType;
import com.weibo.api.auth.limit.RateLimitService.RateLimit;
import com.weibo.api.enumerations.ApiStatus;
import com.weibo.api.enumerations.Category;
import com.weibo.api.enumerations.ClazzPackage;
import com.weibo.api.enumerations.DataTypes;
import com.weibo.api.filter.BlockApiFilter;
import com.weibo.api.filter.BlockApiFilterFactory;
import com.weibo.platform.commons.switcher.Switcher;
import com.weibo.platform.commons.switcher.SwitcherException;
import com.weibo.platform.commons.switcher.SwitcherManager;
import com.weibo.platform.commons.switcher.SwitcherManagerFactoryLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Version(value = ApiVersion.V2)
@Path("/tools/")
@Component
public class ToolsResource {

    /**
     * Remote addresses allowed to call the write endpoints; only loopback is added, so those calls
     * must come from the same host as seen by getRemoteAddr, which reports the direct peer (a
     * proxy's address if one sits in front).
     */
    private static Set<String> consolesIps = new HashSet<String>();

    static {
        consolesIps.add("127.0.0.1");
    }

    /**
     * Lists every switcher the manager knows, with no address check; an empty manager yields an
     * empty list and total 0.
     */
    @Path("switchers")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @BaseInfo(clazz = ClazzPackage.BASEAPI, cate = Category.OTHER, idx = 1,
            desc = "开关列表", rateLimit = RateLimit.USER_IP,
            needAuth = AuthType.OPTION, rootLabel = "",
            responseType = DataTypes.OBJECT, responseClass = Map.class,
            errorCodes = "", status = ApiStatus.COOPERATE, sampleDoc = "")
    public Map<String, Object> switchers(@Context AuthResponse authResponse,
                                         @Context HttpServletRequest request) {
        SwitcherManager switcherManager =
                SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
        Collection<Switcher> switchers = switcherManager.listSwitchers();
        Map<String, Object> sws = new HashMap<String, Object>();
        List<Map<String, Object>>switcherLists = new ArrayList<Map<String, Object>>();
        for (Switcher s : switchers) {
            switcherLists.add(switcherToMap(s));
        }
        sws.put("switchers", switcherLists);
        sws.put("total", switcherLists.size());
        return sws;
    }

    /**
     * Flattens a switcher into name, value, ctime and mtime; shared by the list and set endpoints
     * so both return the same shape.
     */
    private static Map<String, Object> switcherToMap(Switcher s) {
        Map<String, Object> switcher = new HashMap<String, Object>();
        switcher.put("name", s.getName());
        switcher.put("value", s.getValue());
        switcher.put("ctime", s.getCtime());
        switcher.put("mtime", s.getMtime());
        return switcher;
    }

    /**
     * Turns a named switcher on or off and returns its resulting state in the switcherToMap shape.
     */
    @Path("switchers/set")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @BaseInfo(clazz = ClazzPackage.BASEAPI, cate = Category.OTHER, idx = 1,
            desc = "开关列表", rateLimit = RateLimit.USER_IP,
            needAuth = AuthType.OPTION, rootLabel = "",
            responseType = DataTypes.OBJECT, responseClass = Map.class,
            errorCodes = "", status = ApiStatus.COOPERATE, sampleDoc = "")
    public Map<String, Object> switchersSet(@Context AuthResponse authResponse,
                                            @Context HttpServletRequest request,
                                            @ParamDesc(desc = "name",
                                                    isRequired = true)
                                            @FormParam("name") String name,
                                            @ParamDesc(desc = "value",
                                                    isRequired = true,
                                                    range = "int:0~1")
                                            @FormParam("value") int enable) {
        // The address check runs before the manager is touched, so a rejected caller changes
        // nothing.
        String ip = request.getRemoteAddr();
        if (!consolesIps.contains(ip)) {
            throw new WeiboApiException(ExcepFactor.E_IP_LIMIT);
        }
        SwitcherManager switcherManager =
                SwitcherManagerFactoryLoader.getSwitcherManagerFactory().getSwitcherManager();
        try {
            // Only a value of exactly 1 turns the switcher on; 0, 2 or -1 all turn it off, unlike
            // apiSwitch, which treats any positive value as on.
            Switcher switcher = switcherManager.setSwitcher(name, enable == 1);
            return switcherToMap(switcher);
        } catch (SwitcherException e) {
            // A SwitcherException reaches the client as a parameter error carrying the manager's
            // own message.
            throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR, e.getMessage());
        }
    }

    /**
     * Combined with the class path, this endpoint lives at /tools/tools/api/switch, the exact
     * string compared below.
     */
    @Path("tools/api/switch")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @BaseInfo(clazz = ClazzPackage.BASEAPI, cate = Category.ACCOUNT, idx = 1,
            desc = "接口开关 ", rateLimit = RateLimit.USER_IP,
            needAuth = AuthType.OPTION, rootLabel = "",
            responseType = DataTypes.OBJECT, responseClass = List.class,
            errorCodes = "", status = ApiStatus.COOPERATE, sampleDoc = "")
    public ApiInfo apiSwitch(@Context AuthResponse authResponse,
                             @Context HttpServletRequest request,
                             @ParamDesc(desc = "api", isRequired = true) @FormParam("api") String api,
                             @ParamDesc(desc = "enable", isRequired = true)
                             @FormParam("enable") @DefaultValue("1") int enable) {
        String ip = request.getRemoteAddr();
        if (!consolesIps.contains(ip)) {
            throw new WeiboApiException(ExcepFactor.E_IP_LIMIT);
        }
        // api must be the full registered path of an endpoint; an unknown path fails with
        // E_PARAM_ERROR before anything is logged or changed.
        ApiInfo apiInfo = ApiInfoFactory.getInstance().getApiInfo(api);
        if (apiInfo == null) {
            throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR,
                    "can not find apiinfo by:" + api);
        }
        // Logged at warn level before the change, with the requested value and caller address, so
        // requests naming this endpoint itself are recorded too.
        ApiLogger.warn("API_SWITCH " + api + " " + enable + " " + ip);
        // Requests naming this endpoint's own path are accepted and logged but leave its flag
        // untouched; the unchanged ApiInfo is still returned.
        if (!"/tools/tools/api/switch".equals(api)) {
            // Any positive value enables: 1 or 5 give true, 0 or -1 give false; enable defaults to
            // 1 when omitted.
            apiInfo.setEnable(enable > 0);
        }
        return apiInfo;
    }

    /**
     * Enables or lifts the block on one URI's filter; blocking criteria are uids, ip, appkeys,
     * ratio and pattern, with judge passed along to the filter.
     */
    @Path("blocks/set")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @BaseInfo(clazz = ClazzPackage.BASEAPI, cate = Category.OTHER, idx = 1,
            desc = "封禁开关 ", rateLimit = RateLimit.USER_IP,
            needAuth = AuthType.OPTION, rootLabel = "",
            responseType = DataTypes.OBJECT, responseClass = Map.class,
            errorCodes = "", status = ApiStatus.COOPERATE, sampleDoc = "")
    public Map<String, Object> setBlock(@Context AuthResponse authResponse,
                                         @Context HttpServletRequest request,
                                         @ParamDesc(desc = "要降级的接口的uri", isRequired = true)
                                         @FormParam("uri") String uri,
                                         @ParamDesc(desc = "要降级匹配uri内容的pattern", isRequired = false)
                                         @FormParam("pattern") String pattern,
                                         @ParamDesc(desc = "要封禁的uid，以逗号分割的字符串，最多不超过200个",
                                                 isRequired = false)
                                         @FormParam("uids") String uids,
                                         @ParamDesc(desc = "要封禁的ip地址", isRequired = false)
                                         @FormParam("ip") String ip,
                                         @ParamDesc(desc = "要封禁的appkey，以逗号分割的字符串，最多不超过200个",
                                                 isRequired = false)
                                          @FormParam("appkeys") String appkeys,
                                         @ParamDesc(desc = "要封禁的用户比例", isRequired = false,
                                                 range = "int:0~100")
                                         @DefaultValue("0")
                                         @FormParam("ratio") int ratio,
                                         @ParamDesc(desc = "是否调用user模块判断用户类型，" +
                                                 "0代表不获取，1代表获取，当user服务出问题时设置为不调用",
                                                 isRequired = false, range = "int:0~1")
                                         @DefaultValue("1")
                                         @FormParam("judge") int judgeType,
                                         @ParamDesc(desc = "是否封禁，1代表封禁，0代表解封",
                                                 isRequired = true, range = "int:0~1")
                                         @FormParam("enable") int enable) {
        String ipAddress = request.getRemoteAddr();
        if (!consolesIps.contains(ipAddress)) {
            throw new WeiboApiException(ExcepFactor.E_IP_LIMIT);
        }
        // Counts come from splitting on commas, e.g. "1,2,3" counts 3; String.split drops trailing
        // empty pieces, so "1,2," counts 2. The 200 limit is checked even when enable is 0.
        if (StringUtils.isNotEmpty(uids) && uids.split(",").length > 200) {
            throw new WeiboApiException(ExcepFactor.E_INPUT_IDS_LIMIT, "uids length out of limit 200");
        }
        // Same 200-item limit for appkeys, with the same split rule.
        if (StringUtils.isNotEmpty(appkeys) && appkeys.split(",").length > 200) {
            throw new WeiboApiException(ExcepFactor.E_INPUT_IDS_LIMIT, "appkeys length out of limit 200");
        }
        // The filter must already exist for the uri; this endpoint never creates one, and an
        // unknown uri fails before any enable or disable.
        BlockApiFilter blockApiFilter =
                BlockApiFilterFactory.getInstance().getBlockApiFilter(uri);
        if (blockApiFilter == null) {
            throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR,
                    "can not find blockApiFilter by:" + uri);
        }

        if (enable > 0) {
            // At least one criterion must be set to block; ratio counts only when nonzero and
            // judgeType is not a criterion, so a request with only judge=0 fails. Omitted string
            // parameters arrive null or empty, and isEmpty treats both as unset.
            if (StringUtils.isEmpty(uids) && StringUtils.isEmpty(ip) && StringUtils.isEmpty(appkeys)
                    && ratio == 0 && StringUtils.isEmpty(pattern)) {
                throw new WeiboApiException(ExcepFactor.E_PARAM_ERROR,
                        "uids、ip、appkeys、ratio、pattern至少要填一项");
            }
            // The argument order here is uids, ip, appkeys, ratio, judgeType, pattern, which
            // differs from the form order; this method does not check the ratio or judgeType
            // ranges itself.
            blockApiFilter.enable(uids, ip, appkeys, ratio, judgeType, pattern);
        } else {
            // Disabling ignores every criterion parameter sent with it.
            blockApiFilter.disable();
        }

        // Logged after the change; ratio and judge are not part of the line.
        ApiLogger.warn("API_Block, uri: " + uri + ", uids: " + uids +
                ", ip: " + ip + ", appkeys: " + appkeys + ", pattern: " + pattern + ", enable: " + enable);
        // The response shows the filter's state after enable or disable, even when it is now
        // disabled.
        return blockApiFilterToMap(blockApiFilter);
    }

    /**
     * Lists only filters whose isEnable is true, so a filter just disabled through blocks/set
     * drops out of this list; no address check is done here.
     */
    @Path("blocks/show")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @BaseInfo(clazz = ClazzPackage.BASEAPI, cate = Category.OTHER, idx = 1,
            desc = "封禁开关列表 ", rateLimit = RateLimit.USER_IP,
            needAuth = AuthType.OPTION, rootLabel = "",
            responseType = DataTypes.OBJECT, responseClass = Map.class,
            errorCodes = "", status = ApiStatus.COOPERATE, sampleDoc = "")
    public Map<String, Object> getBlocks(@Context AuthResponse authResponse,
                                         @Context HttpServletRequest request) {
        Map<String, Object> blockMap = new HashMap<String, Object>();
        List<BlockApiFilter> blockApiFilters =
                BlockApiFilterFactory.getInstance().getAllBlockApiFilters();
        List<Map<String, Object>>blockLists = new ArrayList<Map<String, Object>>();
        for (BlockApiFilter filter : blockApiFilters) {
            if (filter.isEnable()) {
                blockLists.add(blockApiFilterToMap(filter));
            }
        }
        blockMap.put("blocks", blockLists);
        blockMap.put("total", blockLists.size());
        return blockMap;
    }

    /**
     * Keys use the same names as the blocks/set form parameters, with judgeType under judge, so a
     * listed entry maps back onto a request.
     */
    private Map<String, Object> blockApiFilterToMap(BlockApiFilter filter) {
        Map<String, Object> block = new HashMap<String, Object>();
        block.put("uri", filter.getUri());
        block.put("uids", filter.getUids());
        block.put("ip", filter.getIp());
        block.put("appkeys", filter.getAppkeys());
        block.put("ratio", filter.getRatio());
        block.put("judge", filter.getJudgeType());
        block.put("pattern", filter.getPattern());
        return block;
    }
}
