/*
 * Asks the switch console for the state of each switch the accessor knows, over one short-lived
 * socket per call. stats opens the connection, sends one "show resource" line for each matching
 * name, reads exactly one reply line for it, and closes the socket in finally. The same timeout
 * limits both the connect and each read.
 */
package com.weibo.api.blossom.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;
import com.weibo.api.harmonia.switcher.SwitcherDescription;

/**
 * 开关控制台的连接：开关名取自SwitcherAccessor，每个开关的状态经控制台的 "show resource 名字" 命令读取
 */
public class SocketHandle {

	private final String host;
	private final int port;
	private final SwitcherAccessor accessor;
	private int timeout = 3000;

	public SocketHandle(String host, int port, SwitcherAccessor accessor) {
		this.host = host;
		this.port = port;
		this.accessor = accessor;
	}

	/**
	 * 名字匹配regexp（空串匹配全部）的开关及其是否打开
	 */
	public Map<String, Boolean> stats(String regexp) {
		// Pattern.find matches anywhere in a name, so "feed" selects both "feed_a" and "x_feed";
		// selecting exact names needs an anchored pattern.
		Pattern pattern = StringUtils.isEmpty(regexp) ? null : Pattern.compile(regexp);
		// TreeMap keeps the results sorted by switch name.
		Map<String, Boolean> result = new TreeMap<String, Boolean>();
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeout);
			socket.setSoTimeout(timeout);
			BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter output = new PrintWriter(socket.getOutputStream());
			for (SwitcherDescription desc : accessor.listSwitchers()) {
				String name = desc.getName();
				if (name == null || (pattern != null && !pattern.matcher(name).find())) {
					continue;
				}
				output.println("show resource " + name);
				output.flush();
				// 回复形如 "名字 true"
				String line = input.readLine();
				// A null line means the console closed the stream; switches not yet asked are left
				// out of the result.
				if (line == null) {
					break;
				}
				// Any reply that does not end in " true", including an error text, counts as off.
				result.put(name, line.endsWith(" true"));
			}
		} catch (IOException e) {
			// On a timeout or a failed connect the error is logged, and the states read so far are
			// still returned.
			ApiLogger.warn("switcher console " + host + ":" + port + " error:" + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
		return result;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
