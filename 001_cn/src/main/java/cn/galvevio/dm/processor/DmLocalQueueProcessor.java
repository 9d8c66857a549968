/*
 * Looks up attachment types for a set of file ids in the background and writes them as one log
 * line. addTask queues a GetTypeTask on a shared pool of ten threads. Each task makes one HTTP
 * request per fid, sending the uid in a cuid header, and appends each returned type plus a
 * semicolon to the caller's prefix. It then trims the last semicolon and passes the line to
 * LogUtil.scribeMcq. init must run before addTask, because the static executor is only created
 * there.
 */
package cn.galvevio.dm.processor;

import cn.galvevio.api.commons.util.ApacheHttpClient;
import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.dm.util.LogUtil;
import cn.galvevio.dm.util.SwitchController;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DmLocalQueueProcessor {

    private String attachmentInfoUrl = "http://attachment.example/2/file/attachment/info.json?source=APP_SOURCE_PLACEHOLDER&fid=";
    private int queueSize = 20000;
    /**
     * Static, so every instance shares the pool the last init created. With ten threads and a
     * queue bounded at queueSize, execute throws RejectedExecutionException under the default
     * policy once the queue is full.
     */
    public static ThreadPoolExecutor executor;
    private static final String HTTP_CHRACTER = "utf-8";
    private ApacheHttpClient httpclient;

    public void init() {
        executor = new ThreadPoolExecutor(10, 10, 0l, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(queueSize));
    }

    public void addTask(String prefixlog, Set<Long> fids, long uid) {
        executor.execute(new GetTypeTask(prefixlog, fids, uid));

    }

    public class GetTypeTask implements Runnable {

        private String prefixlog;
        private Set<Long> fids;
        private long uid;

        public GetTypeTask(String prefixlog, Set<Long> fids, long uid) {
            this.prefixlog = prefixlog;
            this.fids = fids;
            this.uid = uid;
        }

        @Override
        public void run() {
            handleMsq(prefixlog, fids, uid);
        }
    }

    private void handleMsq(String prefixlog, Set<Long> fids, long uid) {
        try {
            StringBuilder builder = new StringBuilder(prefixlog);
            builder.append("file_type=>");
            for (Long l : fids) {
                long fid = l;
                String type = getAttachmetType(fid, uid);
                builder.append(type).append(";");
            }
            // Only one trailing semicolon is removed. With the switch off and fids {1, 2}, both
            // types are empty, so ";;" becomes ";" and the line ends "file_type=>;". An empty set
            // leaves just "file_type=>".
            if (builder.toString().endsWith(";")) {
                builder.setLength(builder.length() - 1);
            }
            LogUtil.scribeMcq(builder.toString());
        } catch (Exception e) {
            ApiLogger.error("DmLocalQueueProcessor handleMsq error, ", e);
        }
    }

    public static void main(String[] args) {
        StringBuilder sb = new StringBuilder("aaa;222;ddd;");
        if (sb.toString().endsWith(";")) {
            sb.setLength(sb.length() - 1);
        }
        System.out.println(sb.toString());
    }


    private String getAttachmetType(long fid, long uid) {
        String ret = "";
        try {
            // With the switch off, no request is made and this fid contributes an empty type.
            if (!SwitchController.OPEN_ASYNC_ATTACHMENT.get()) return "";
            long start = System.currentTimeMillis();
            String rt = null;
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("cuid", String.valueOf(uid));
            rt = httpclient.get(attachmentInfoUrl + fid, headers, HTTP_CHRACTER);
            ApiLogger.debug("attachmet info return  ---------" + rt);
            if (rt == null || "".equals(rt)) return ret;

            JsonWrapper msg = new JsonWrapper(rt);
            String type = msg.get("type");
            if (type != null) ret = type;
            long end = System.currentTimeMillis();
            // Only requests slower than 100 ms are warned about; null or empty responses and
            // exceptions return "" before the timing check.
            if (end - start > 100) {
                ApiLogger.warn("getAttachmetType too slow,t=" + (end - start));
            }
        } catch (Exception e) {
            ApiLogger.error("Error: getAttachmetType fid:" + fid, e);
        }
        return ret;
    }

    public void setHttpclient(ApacheHttpClient httpclient) {
        this.httpclient = httpclient;
    }
}
