/*
 * Exposes a read-only JSON endpoint at /console/switch/suggestion that reports switcher on/off
 * states as a map from name to boolean. The single method takes the handle held by the injected
 * console server, treats it as a SocketHandle, and returns whatever that handle's stats call
 * yields for the caller's regexp filter.
 */
package com.weibo.api.blossom.common;

import com.weibo.api.ApiVersion;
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

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/console/switch")
@Component
@Version(ApiVersion.V2)
public class SwitchResource {

    /**
     * Injected by Spring; it is the only source this endpoint queries, through its handle.
     */
    @Autowired
    private ConsoleServer consoleServer;

    /**
     * Returns the switcher states known to the console server.
     *
     * @param regexp       the regexp to select all the switcher names
     */
    @Path("suggestion")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @BaseInfo(clazz = ClazzPackage.BASEAPI, cate = Category.ACCOUNT, idx = 1,
            desc = "获取开关列表（可通过指定regex来获取部分开关名称）",
            rateLimit = RateLimit.USER_IP, needAuth = AuthType.OPTION,
            rootLabel = "", responseType = DataTypes.OBJECT,
            responseClass = Map.class, errorCodes = "", status = ApiStatus.INTERNAL,
            sampleDoc = "")
    public Map<String, Boolean> switcherStats(@Context AuthResponse authResponse,
                                              @Context HttpServletRequest request,
                                              @ParamDesc(isRequired = false,
                                                      desc = "用来过滤开关列表的正则表达式")
                                              @QueryParam("regexp")
                                              @DefaultValue("") String regexp) {

        // get switcher stats info
        SocketHandle socketHandle = (SocketHandle) consoleServer.getHandle();
        // The regexp arrives as an empty string, not null, when the query parameter is omitted,
        // and is passed through unchanged; the resulting map is returned as-is. The cast above
        // needs getHandle to yield a SocketHandle, otherwise the request fails with a
        // ClassCastException.
        Map<String, Boolean> switchers = socketHandle.stats(regexp);
        return switchers;
    }
}
