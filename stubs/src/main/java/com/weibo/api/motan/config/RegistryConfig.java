// Stand-in for the RPC framework's RegistryConfig: a small working replacement written from the project's callers.
package com.weibo.api.motan.config;

import com.weibo.api.motan.exception.MotanFrameworkException;
import com.weibo.api.motan.registry.Registry;
import com.weibo.api.motan.rpc.URL;
import com.weibo.api.motan.rpc.URLParamType;

import java.util.HashMap;
import java.util.Map;

/**
 * The naming service a referer finds its services in: regProtocol is the name the registry
 * plug-in is loaded by (e.g. "vintage"), address its host:port; excise and registrySessionTimeout
 * (ms) are handed to the plug-in.
 */
public class RegistryConfig {

	/**
	 * How the registry drops nodes that stop answering; a percentage may be given instead.
	 */
	public enum Excise {
		excise_dynamic("dynamic"), excise_static("static");

		private final String name;

		Excise(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private String regProtocol;
	private String address;
	private String excise;
	private Integer registrySessionTimeout;

	public void setRegProtocol(String regProtocol) {
		this.regProtocol = regProtocol;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setExcise(String excise) {
		this.excise = excise;
	}

	public void setRegistrySessionTimeout(Integer registrySessionTimeout) {
		this.registrySessionTimeout = registrySessionTimeout;
	}

	/**
	 * regProtocol://host:port/com.weibo.api.motan.registry.Registry?excise=..&amp;registrySessionTimeout=..
	 */
	URL toUrl() {
		if (regProtocol == null || address == null || address.indexOf(':') < 0) {
			throw new MotanFrameworkException("RegistryConfig: regProtocol and address (host:port) must be set: " + regProtocol + "://" + address);
		}
		Map<String, String> parameters = new HashMap<String, String>();
		if (excise != null) {
			parameters.put(URLParamType.excise.getName(), excise);
		}
		if (registrySessionTimeout != null) {
			parameters.put(URLParamType.registrySessionTimeout.getName(), String.valueOf(registrySessionTimeout));
		}
		String address = this.address.trim();
		int i = address.lastIndexOf(':');
		return new URL(regProtocol, address.substring(0, i), Integer.parseInt(address.substring(i + 1)), Registry.class.getName(),
				parameters);
	}
}
