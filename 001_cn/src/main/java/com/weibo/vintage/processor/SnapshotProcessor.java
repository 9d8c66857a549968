/*
 * Maps a cluster or group identifier to a file under the snapshot directory, then reads, writes or
 * deletes that file as UTF-8 text. Every public method builds the path through file(), so a read
 * and a write for the same identifiers use the same file. Saving writes a sibling temp file and
 * then moves it atomically over the target.
 */
package com.weibo.vintage.processor;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 本地快照文件：每个命名服务集群、每个配置分组一个文件，内容为json。
 * 集群的文件为 {snapshotDir}/{serviceId}@{clusterId}.snapshot，分组的为 {snapshotDir}/{groupId}.snapshot
 * （各段按URL编码，不含“/”和“@”）。写入先写临时文件再改名，读到的总是完整的快照。
 */
public class SnapshotProcessor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SUFFIX = ".snapshot";

    /**
     * The snapshot directory is created on the first save, not by the constructor.
     */
    private final File dir;

    public SnapshotProcessor(String snapshotDir) {
        this.dir = new File(snapshotDir);
    }

    /**
     * @param serviceId 为null时读配置分组clusterId的快照
     * @return 快照内容，没有快照时为null
     */
    public String getConfigInfoFromSnapshot(String clusterId, String serviceId) throws IOException {
        File file = file(clusterId, serviceId);
        // A missing file, or a directory at that path, counts as having no snapshot rather than as
        // an error.
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), UTF8);
    }

    public void saveSnaptshot(String clusterId, String serviceId, String json) throws IOException {
        // isDirectory is checked again after mkdirs fails, so a directory that another thread or
        // process created at the same moment still counts as success.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("can not create snapshot dir " + dir);
        }
        File file = file(clusterId, serviceId);
        // The temp file sits in the same directory, so the move below stays on one file system,
        // which ATOMIC_MOVE needs. The move throws if it cannot be done atomically.
        File tmp = new File(dir, file.getName() + ".tmp");
        Files.write(tmp.toPath(), json.getBytes(UTF8));
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    public void removeSnapshot(String clusterId, String serviceId) throws IOException {
        Files.deleteIfExists(file(clusterId, serviceId).toPath());
    }

    public void removeStaticsConfigInfo(String groupId) throws IOException {
        // A group snapshot is the case where serviceId is null in the cluster naming scheme.
        removeSnapshot(groupId, null);
    }

    private File file(String clusterId, String serviceId) throws UnsupportedEncodingException {
        String name = serviceId == null ? encode(clusterId) : encode(serviceId) + "@" + encode(clusterId);
        return new File(dir, name + SUFFIX);
    }

    private static String encode(String part) throws UnsupportedEncodingException {
        // String.valueOf turns a null part into "null". URLEncoder leaves "*" unchanged, so it is
        // escaped by hand here.
        return URLEncoder.encode(String.valueOf(part), "UTF-8").replace("*", "%2A");
    }
}
