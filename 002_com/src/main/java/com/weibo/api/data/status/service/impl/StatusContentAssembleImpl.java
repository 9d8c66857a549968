/*
 * Fills in missing author and retweeted-status references on Status objects in place. The
 * single-status methods fetch one reference at a time; the collection methods first gather every
 * needed id, make one batch lookup, then assign from the returned map. Authors come from
 * SinaUserService as bare users and retweeted statuses from StatusContentService, and a fetched
 * retweet has its own author filled before it is attached. A status whose author cannot be found
 * gets apiState set to 1.
 */
package com.weibo.api.data.status.service.impl;

import cn.galvevio.api.SinaUser;
import cn.galvevio.api.Status;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.ArrayUtil;
import cn.galvevio.api.commons.util.StatLog;
import cn.galvevio.api.data.service.SinaUserService;

import com.weibo.api.data.status.service.StatusContentAssemble;
import com.weibo.api.data.status.service.StatusContentService;
import com.weibo.api.data.status.util.StatusApiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class StatusContentAssembleImpl implements StatusContentAssemble {
    private StatusContentService statusContentService;
    private SinaUserService sinaUserService;

    @Override
    public void assembleUser(Status status) {
        StatLog.inc("status.assemble.user");
        // A null status, one that already has an author, or one with a non-positive uid_db is left
        // untouched.
        if (null != status && status.author == null && status.uid_db > 0) {
            status.author = sinaUserService.getBareSinaUser(status.uid_db, true);
            if (status.author == null) {
                // The author stays null; apiState 1 is the only mark left on the status.
                status.apiState = 1;
            }
            if (StatusApiUtil.isDebugEnabled()) {
                ApiLogger.debug("statusContentAssemble assembleUser for status, uid: " + status.uid_db);
            }
        }
    }

    @Override
    public void assembleUsers(Collection<Status> statuses) {
        StatLog.inc("status.assemble.users");
        // Ids are collected as they occur, so two statuses by the same author put the same uid in
        // the batch twice.
        List<Long> uids = new ArrayList<Long>();
        // The collection must not contain null, since each element's author field is read without
        // a check.
        for (Status status : statuses) {
            if (status.author == null && status.uid_db > 0) {
                uids.add(status.uid_db);
            }
        }
        Map<Long, SinaUser> authors = sinaUserService.getBareSinaUsers(ArrayUtil.toLongArr(uids));
        // Uses the same test as the collecting loop, so only statuses whose uid was looked up are
        // assigned, and any whose author is absent from the map get apiState 1.
        for (Status status : statuses) {
            if (status.author == null && status.uid_db > 0) {
                status.author = authors.get(status.uid_db);
                if (status.author == null) {
                    status.apiState = 1;
                }
            }
        }
        if (StatusApiUtil.isDebugEnabled()) {
            ApiLogger.debug("statusContentAssemble assembleUser for statuses, uids: " + uids);
        }
    }

    @Override
    public void assembleRt(Status status) {
        StatLog.inc("status.assemble.rt");
        // Skips a status whose rt_id_db equals its own id, so a status is never attached as its
        // own retweet.
        if (null != status && status.rt == null && status.rt_id_db > 0 && status.id != status.rt_id_db) {
            status.rt = statusContentService.get(status.rt_id_db);
            // Runs before the null check because assembleUser ignores a null status, so a missing
            // retweet only produces the log line below.
            assembleUser(status.rt);
            if (status.rt == null) {
                ApiLogger
                        .info("statusContentAssemble assembleRt for status failed, id: " + status.id + ", rtId: " +
                                status.rt_id_db);
            }
            if (StatusApiUtil.isDebugEnabled()) {
                ApiLogger.debug("statusContentAssemble assembleRt for status, id: " + status.id);
            }
        }
    }

    @Override
    public void assembleRts(Collection<Status> statuses) {
        StatLog.inc("status.assemble.rts");
        List<Long> rtIds = new ArrayList<Long>();
        for (Status status : statuses) {
            if (status.rt == null && status.rt_id_db > 0) {
                rtIds.add(status.rt_id_db);
            }
        }
        // One batch read for all retweet ids; ids with no decodable content are simply absent from
        // the map.
        Map<Long, Status> rtStatuses = statusContentService.gets(ArrayUtil.toLongArr(rtIds));

        // Authors of the fetched retweets are filled in one batch before attaching, so a retweet
        // with no findable author carries apiState 1.
        assembleUsers(rtStatuses.values());

        for (Status status : statuses) {
            if (status.rt == null && status.rt_id_db > 0) {
                // A missing entry leaves rt null and is only logged at info level.
                status.rt = rtStatuses.get(status.rt_id_db);
                if (status.rt == null) {
                    ApiLogger.info("statusContentAssemble assembleRt for status failed, id: " + status.id + ", rtId: " +
                            status.rt_id_db);
                }
            }
        }
        if (StatusApiUtil.isDebugEnabled()) {
            ApiLogger.debug("statusContentAssemble assembleUser for statuses, ids: " + rtIds);
        }
    }

    public StatusContentService getStatusContentService() {
        return statusContentService;
    }

    public void setStatusContentService(StatusContentService statusContentService) {
        this.statusContentService = statusContentService;
    }

    public SinaUserService getSinaUserService() {
        return sinaUserService;
    }

    public void setSinaUserService(SinaUserService sinaUserService) {
        this.sinaUserService = sinaUserService;
    }
}
