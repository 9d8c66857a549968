// Stand-in for the remote key-list storage service (the HBase-backed KeyListStorageRPCService peer that the
// key-list clients reach through an RPC referer). HBase doesn't run here: the lists live in this JVM's memory,
// and the peer is exported through the RPC core's in-process protocol ("injvm") under the group and version
// that the referers name, so that a RefererConfig of protocol injvm calls it as it would call the remote one.
package stubs.keylist;

import cn.galvevio.api.data.keylist.Entity;
import cn.galvevio.api.data.keylist.KeyListStorageRPCService;

import com.weibo.api.motan.core.extension.ExtensionLoader;
import com.weibo.api.motan.protocol.Protocol;
import com.weibo.api.motan.rpc.DefaultProvider;
import com.weibo.api.motan.rpc.Exporter;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.rpc.URLParamType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * One list per bizType and key: its elements ordered by element id as unsigned bytes (the order of
 * HBase columns). range by index skips offset elements and takes count; range by ids takes the
 * elements with minElementId <= id < maxElementId (a null bound is open), then skips and takes.
 */
public class KeyListStoragePeer implements KeyListStorageRPCService {

	private final ConcurrentMap<String, NavigableMap<ByteBuffer, byte[]>> lists = new ConcurrentHashMap<String, NavigableMap<ByteBuffer, byte[]>>();
	private final String group;
	private final String version;
	private Exporter<KeyListStorageRPCService> exporter;

	public KeyListStoragePeer(String group, String version) {
		this.group = group;
		this.version = version;
	}

	/**
	 * Exports this peer in the JVM, where the referers of protocol injvm and the same group and
	 * version find it.
	 */
	public synchronized void export() {
		if (exporter != null) {
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(URLParamType.group.getName(), group);
		parameters.put(URLParamType.version.getName(), version);
		URL url = new URL("injvm", "127.0.0.1", 0, KeyListStorageRPCService.class.getName(), parameters);
		exporter = ExtensionLoader.getExtensionLoader(Protocol.class).getExtension("injvm")
				.export(new DefaultProvider<KeyListStorageRPCService>(this, url, KeyListStorageRPCService.class), url);
	}

	public synchronized void unexport() {
		if (exporter != null) {
			exporter.unexport();
			exporter = null;
		}
	}

	private NavigableMap<ByteBuffer, byte[]> list(String bizType, byte[] key, boolean create) {
		String name = bizType + "/" + toHex(key);
		NavigableMap<ByteBuffer, byte[]> list = lists.get(name);
		if (list == null && create) {
			NavigableMap<ByteBuffer, byte[]> fresh = new ConcurrentSkipListMap<ByteBuffer, byte[]>(
					(a, b) -> compareUnsigned(a, b));
			list = lists.putIfAbsent(name, fresh);
			if (list == null) {
				list = fresh;
			}
		}
		return list;
	}

	@Override
	public boolean add(String bizType, byte[] key, byte[] elementId, byte[] value) {
		list(bizType, key, true).put(ByteBuffer.wrap(elementId.clone()), value.clone());
		return true;
	}

	@Override
	public boolean delete(String bizType, byte[] key, byte[] elementId) {
		NavigableMap<ByteBuffer, byte[]> list = list(bizType, key, false);
		return list != null && list.remove(ByteBuffer.wrap(elementId)) != null;
	}

	@Override
	public boolean deleteAll(String bizType, byte[] key) {
		return lists.remove(bizType + "/" + toHex(key)) != null;
	}

	@Override
	public byte[] getValue(String bizType, byte[] key, byte[] elementId) {
		NavigableMap<ByteBuffer, byte[]> list = list(bizType, key, false);
		return list == null ? null : list.get(ByteBuffer.wrap(elementId));
	}

	@Override
	public List<Entity> range(String bizType, byte[] key, int offset, int count) {
		return range(bizType, key, null, null, offset, count);
	}

	@Override
	public List<Entity> range(String bizType, byte[] key, byte[] minElementId, byte[] maxElementId, int offset, int count) {
		List<Entity> result = new ArrayList<Entity>();
		NavigableMap<ByteBuffer, byte[]> list = list(bizType, key, false);
		if (list == null || count <= 0) {
			return result;
		}
		NavigableMap<ByteBuffer, byte[]> part = list;
		if (minElementId != null) {
			part = part.tailMap(ByteBuffer.wrap(minElementId), true);
		}
		if (maxElementId != null) {
			part = part.headMap(ByteBuffer.wrap(maxElementId), false);
		}
		int index = 0;
		for (Map.Entry<ByteBuffer, byte[]> e : part.entrySet()) {
			if (index++ < offset) {
				continue;
			}
			result.add(new Entity(e.getKey().array().clone(), e.getValue().clone()));
			if (result.size() >= count) {
				break;
			}
		}
		return result;
	}

	@Override
	public boolean exists(String bizType, byte[] key) {
		NavigableMap<ByteBuffer, byte[]> list = list(bizType, key, false);
		return list != null && !list.isEmpty();
	}

	@Override
	public boolean exists(String bizType, byte[] key, byte[] elementId) {
		return getValue(bizType, key, elementId) != null;
	}

	private static int compareUnsigned(ByteBuffer a, ByteBuffer b) {
		byte[] x = a.array();
		byte[] y = b.array();
		int n = Math.min(x.length, y.length);
		for (int i = 0; i < n; i++) {
			int c = (x[i] & 0xff) - (y[i] & 0xff);
			if (c != 0) {
				return c;
			}
		}
		return x.length - y.length;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder s = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			s.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return s.toString();
	}
}
