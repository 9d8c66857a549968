/*
 * Keeps a set of strings read from a file, one trimmed line per entry, and answers whether a given
 * string is in it. init needs dataPath to be set first. It loads the file right away, then reloads
 * it every reloadPeriod seconds, but only when the file's modification time is newer than the last
 * successful load. A missing file empties the set.
 */
package com.weibo.api.tauth2.service;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.tauth2.utils.TAuth2Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class Tauth2LocalDataManage implements Tauth2DataManage<String> {

	private String name = "";

	/**
	 * Each reload builds a new set and then replaces this one, so it is never edited in place.
	 */
	private Set<String> dataSet = new HashSet<String>();

	/**
	 * Modification time of the last successful load. The value 0 makes the next existing file load
	 * regardless of its timestamp.
	 */
	private long lastModifyTime = 0;

	/**
	 * Seconds between reload checks; the default is one minute.
	 */
	private long reloadPeriod = 60;

	private String dataPath;

	/**
	 * Lines after this count are not read. A file of 100001 lines loads the first 100000 and logs
	 * a warning.
	 */
	public static int maxLines = 100000;

	public void init() {

		// Fails at startup rather than scheduling reloads of a path that doesn't exist.
		if (StringUtils.isBlank(dataPath)) {
			throw new IllegalArgumentException("Tauth2LocalDataManage " + name + " dataPath is null");
		}

		loadFile();
		TAuth2Utils.scheduleAtFixedRate(new Runnable() {
			public void run() {

				loadFile();
			}
		}, reloadPeriod, reloadPeriod, TimeUnit.SECONDS);

		ApiLogger.info("Tauth2LocalDataManage " + name + " init load data file, dataPath: " + dataPath + " size: " + dataSet.size());
	}

	public boolean isContains(String t) {
		try {
			// Blank input always gives false, so an empty entry made by a blank line in the file
			// never matches.
			if (StringUtils.isBlank(t)) {
				return false;
			}

			return dataSet.contains(t);
		} catch (Exception e) {
			return false;
		}
	}

	private void loadFile() {

		File file = new File(dataPath);
		if (!file.exists()) {
			if (!dataSet.isEmpty()) {
				ApiLogger.info("Tauth2LocalDataManage " + name + " dataFile is deleted, dataPath: " + dataPath);
				dataSet = new HashSet<String>();
			}

			// Resetting the time means a file that comes back with an older timestamp is still
			// loaded.
			lastModifyTime = 0;
			return;
		}

		// An unchanged file is skipped, so the file is read again only after it is modified.
		if (file.lastModified() <= lastModifyTime) {
			return;
		}

		BufferedReader reader = null;
		try {
			Set<String> tempSet = new HashSet<String>();
			reader = new BufferedReader(new FileReader(file));
			String line = reader.readLine();
			int lineNum = 0;
			while (line != null) {
				lineNum++;
				if (lineNum > maxLines) {
					ApiLogger.warn("Tauth2LocalDataManage " + name + " dataFile size is out of limit");
					break;
				}
				String data = line.trim();
				tempSet.add(data);
				line = reader.readLine();
			}
			// If reading fails, this line is never reached, so the old set and timestamp stay and
			// the next scheduled run tries again.
			dataSet = tempSet;
			lastModifyTime = file.lastModified();

			ApiLogger.info("Tauth2LocalDataManage " + name + " dataFile is modified, dataPath: " + dataPath + " size: " + dataSet.size());
		} catch (Exception e) {
			ApiLogger.error("Tauth2LocalDataManage " + name + " load dataFile error, dataPath: " + dataPath, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReloadPeriod(long reloadPeriod) {
		this.reloadPeriod = reloadPeriod;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

}
