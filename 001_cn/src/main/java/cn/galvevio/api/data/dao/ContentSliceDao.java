/*
 * Stores long byte content under one mid as numbered rows of at most sliceSize bytes and reads it
 * back. save splits the content and inserts each slice in order. getSlices reads num 1, 2 and
 * onward until a row is missing. update keeps the old slices in memory, deletes, saves, and writes
 * the old ones back if saving fails. The JdbcTemplate must be set before any call.
 */
package cn.galvevio.api.data.dao;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.data.dao.util.JdbcTemplate;
import cn.galvevio.api.data.model.SliceContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.SingleColumnRowMapper;

/**
 * 长文本按mid切片存库：编码后的内容切成sliceSize字节的片，每片一行(mid, total, num, content)，num从1起。
 */
public class ContentSliceDao {

	private static final String INSERT_SQL = "insert into %s (mid, total, num, content) values (?, ?, ?, ?)";

	private static final String DELETE_SQL = "delete from %s where mid = ?";

	private static final String SELECT_ONE_SQL = "select content from %s where mid = ? and num = ?";

	private JdbcTemplate jdbcTemplate;

	private String tableName = "content_slice";

	private int sliceSize = 4096;

	/**
	 * 新存一条长文本的全部切片
	 */
	public boolean save(long mid, byte[] content) {
		if (content == null) {
			return false;
		}
		List<SliceContent> slices = split(mid, content);
		String sql = String.format(INSERT_SQL, tableName);
		for (SliceContent slice : slices) {
			// A failed insert stops at once, leaving the earlier slices of this mid in the table.
			if (jdbcTemplate.update(sql, slice.getMid(), slice.getTotal(), slice.getNum(), slice.getContent()) <= 0) {
				ApiLogger.warn("ContentSliceDao save slice fail, mid=" + mid + ", num=" + slice.getNum());
				return false;
			}
		}
		return true;
	}

	/**
	 * 以新内容替换原有的全部切片
	 */
	public boolean update(long mid, byte[] content) {
		// The old slices are read before the delete because this list is the only copy used for
		// restoring.
		List<byte[]> old = getSlices(mid);
		delete(mid);
		boolean saved = false;
		try {
			saved = save(mid, content);
		} finally {
			if (!saved) {
				// 新切片写入失败(含抛出异常)时，恢复原有切片
				delete(mid);
				String sql = String.format(INSERT_SQL, tableName);
				for (int i = 0; i < old.size(); i++) {
					// Restored rows get total equal to the old slice count and num from 1 in read
					// order.
					jdbcTemplate.update(sql, mid, old.size(), i + 1, old.get(i));
				}
			}
		}
		return saved;
	}

	public boolean delete(long mid) {
		return jdbcTemplate.update(String.format(DELETE_SQL, tableName), mid) > 0;
	}

	/**
	 * 读一片：slice中只用mid与num
	 */
	public byte[] getOneSlice(SliceContent slice) {
		List<byte[]> rows = jdbcTemplate.query(String.format(SELECT_ONE_SQL, tableName),
				new Object[] { slice.getMid(), slice.getNum() }, new SingleColumnRowMapper<byte[]>(byte[].class));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/**
	 * 读一条长文本的全部切片：按num从1起逐片读，读到第一个不存在的片为止
	 */
	public List<byte[]> getSlices(long mid) {
		List<byte[]> slices = new ArrayList<byte[]>();
		byte[] slice;
		// Reading stops at the first gap, so slices after a missing num are not returned.
		for (int num = 1; (slice = getOneSlice(new SliceContent(mid, 0, num, null))) != null; num++) {
			slices.add(slice);
		}
		return slices;
	}

	private List<SliceContent> split(long mid, byte[] content) {
		// Ceiling division with at least one slice: 10000 bytes at 4096 gives 3 slices of 4096,
		// 4096 and 1808 bytes; empty content gives one empty slice.
		int total = Math.max(1, (content.length + sliceSize - 1) / sliceSize);
		SliceContent[] slices = new SliceContent[total];
		for (int i = 0; i < total; i++) {
			int from = i * sliceSize;
			slices[i] = new SliceContent(mid, total, i + 1,
					Arrays.copyOfRange(content, from, Math.min(content.length, from + sliceSize)));
		}
		return Arrays.asList(slices);
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setSliceSize(int sliceSize) {
		this.sliceSize = sliceSize;
	}
}
