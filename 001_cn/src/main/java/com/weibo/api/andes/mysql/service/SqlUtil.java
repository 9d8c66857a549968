/*
 * Turns BizConfig table metadata and caller values into parameterized MySQL statements for insert,
 * update, select, count, existence check and delete, returned as SqlParam pairs or plain strings.
 * Column names are written into the SQL text, either taken from the config or passed through
 * checkColumn. Values travel as ? placeholders and are appended to params in placeholder order.
 * Filter conditions from FilterImpl become " and ..." clauses through genFilterSubSql, which first
 * reorders them with optimizeSql so they follow the first config index their names fully cover, or
 * index 0 if none is covered.
 */
package com.weibo.api.andes.mysql.service;

import cn.galvevio.api.commons.util.ApiLogger;

import com.weibo.api.andes.config.BizConfig;
import com.weibo.api.andes.filter.Filter;
import com.weibo.api.andes.filter.FilterImpl;
import com.weibo.api.andes.filter.Operator;
import com.weibo.api.andes.filter.ValueFilter;
import com.weibo.api.andes.model.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlUtil {
	
	public static SqlParam genPutSql(BizConfig bc, String dbName, String tableName, 
			String bizType, Object k, Object id, Object[] value) {
		SqlParam sqlParam = new SqlParam("", new Object[]{});
		String paramsSubString = "";
		String paramsString = "";
		
		Object[][] rt=getIndexParams(bc, k, id, value);
		
		// rt[0] holds the column names and rt[1] the matching values, and one ? is emitted per
		// column; for example, columns uid,type,id give "(uid,type,id) values (?,?,?)".
		for (int i = 0; i < rt[0].length; i++) {
			paramsSubString = paramsSubString.concat("?");
			paramsString = paramsString.concat(rt[0][i].toString());
			if (i+1 < rt[0].length) {
				paramsSubString = paramsSubString.concat(",");
				paramsString = paramsString.concat(",");
			}
		}
		
		sqlParam.sql = new StringBuilder().append("insert into ").append(dbName).append(".")
				.append(tableName).append("(").append(paramsString).append(")")
				.append(" values (").append(paramsSubString).append(")").toString();
		
		sqlParam.params = rt[1];
		
		return sqlParam;
	}
	
	/**
	 * Returns column names and values in insert order: first the columns of the first config
	 * index, then the key and id fields if that index lacks them, then the remaining paramNames
	 * from position 2 on. For example, paramNames [uid,id,type,time] with index [uid,type] give
	 * the order uid,type,id,time. When the config has no index, both arrays come back with every
	 * slot null.
	 */
	private static Object[][] getIndexParams(BizConfig bc,  Object k, Object id, Object[] value) {
		String[][] indexes = bc.getIndex();
		Object[] objs = new Object[bc.getParamNames().length];
		String[] params = new String[bc.getParamNames().length];
		Map<String,Object> map=new HashMap<String,Object>();
		map.put(bc.getKeyField(), k);
		map.put(bc.getIdField(), id);
		// value[j-2] feeds paramNames[j], so value must hold at least paramNames.length-2 entries;
		// Value wrappers are unwrapped to their raw value.
		for (int j = 2; j < bc.getParamNames().length; j++) {
			Object obj = value[j - 2];
			if(obj instanceof Value) {
				map.put(bc.getParamNames()[j], ((Value)obj).getValue());
			}else {
				map.put(bc.getParamNames()[j], obj);
			}
		}
		Map<String,Object> indexMap = new HashMap<String,Object>();
		if (null != indexes && indexes.length > 0) {
			String[] index = indexes[0];
			for (int i = 0; i < index.length; i++) {
				if (map.containsKey(index[i])) {
					// Index column values are stored as strings, while the columns placed later
					// keep their original objects.
					objs[i] = map.get(index[i]).toString();
					params[i] = index[i];
					indexMap.put(index[i], objs[i]);
				}
			}
			
			int doneCount = indexMap.size(); 
			if (!indexMap.containsKey(bc.getKeyField())){
				objs[doneCount] = k;
				params[doneCount] = bc.getKeyField();
				doneCount++;
			}
			if (!indexMap.containsKey(bc.getIdField())) {
				objs[doneCount] = id;
				params[doneCount] = bc.getIdField();
				doneCount++;
			}

			for (int n = 2; n < bc.getParamNames().length; n++) {
				if (!indexMap.containsKey(bc.getParamNames()[n])) {
					Object obj = value[n - 2];
					if(obj instanceof Value) {
						objs[doneCount] =  ((Value)obj).getValue();
					}else {
						objs[doneCount] =  obj;
					}
					params[doneCount] = bc.getParamNames()[n];
					doneCount++;
				}
			}
	     }
		
		Object[][] rt = new Object[2][];
		rt[0] = params;
		rt[1] = objs;
		
		return rt;
	}
	
	public static SqlParam genUpdateSql(BizConfig bc, String dbName, String tableName,
			String bizType, Object k, Object id, FilterImpl filters, Value[] value) {
		String updateParams = "";
		SqlParam sqlParam = new SqlParam("", new Object[]{});
		int i = 1;
		for (Value v:value) {
			// A Value names its column either by name, checked against the config, or by its
			// position in paramNames.
			if(v.getName() !=null && v.getName().length() > 0) {
				updateParams = updateParams.concat(checkColumn(bc, v.getName()));
			}else {
				updateParams = updateParams.concat(bc.getParamNames()[v.getIndex()]);
			}
			updateParams = updateParams.concat("=?");
			sqlParam.addParams(v.getValue());
			if (i++ < value.length)
				updateParams = updateParams.concat(",");
		}
		
		sqlParam.sql = "update ".concat(dbName).concat(".").concat(tableName).concat(" set ").concat(updateParams);
		sqlParam.sql = sqlParam.sql.concat(" where ").concat(bc.getKeyField()).concat("=?");
		// The id condition joins the filters as an EQUAL filter, so genFilterSubSql emits it in
		// index order together with the other filters. id must be a Long for this cast.
		filters.addValueFilter(new ValueFilter(bc.getIdField(), Operator.EQUAL, (Long)id));
		// k goes after the set values and before the filter values, matching the order of the
		// placeholders in the SQL.
		sqlParam.addParams(k);
		if (null != filters && filters.getVfList().size() > 0) {
			SqlParam sp = genFilterSubSql(bc, filters);
			sqlParam.addParams(sp.params);
			sqlParam.sql = sqlParam.sql.concat(sp.sql);
		}
		
		return sqlParam;
	}
	
	public static SqlParam genUpdateSql(BizConfig bc, String dbName, String tableName,
			String bizType, Object k, Object id, Value[] value) {
		String params = "";
		// Two extra slots hold k and id after the set values; for example, values a,b give objs
		// [a, b, k, id] for "a=?,b=? where key=? and id=?".
		Object[] objs = new Object[value.length + 2];
		int i = 0;

		for (Value v : value) {
			if(v.getName() !=null && v.getName().length() > 0) {
				params = params.concat(checkColumn(bc, v.getName()));
			}else {
				params = params.concat(bc.getParamNames()[v.getIndex()]);
			}
			params = params.concat("=?");
			objs[i++] = v.getValue();
			// i has already been incremented here, so no comma follows the last entry.
			if (i < value.length)
				params = params.concat(",");
		}

		String sql = "update " + dbName + "." + tableName + " set "
				+ params + " where " + bc.getKeyField() + "=? and "+bc.getIdField()+"=?";
		objs[value.length] = k;
		objs[value.length + 1] = id;
		SqlParam sqlParam = new SqlParam(sql, objs);

		ApiLogger.info("andes update---" + sql + " params:" + Arrays.toString(objs));
		return sqlParam;
	}
	
	public static SqlParam genGetSql(BizConfig bc, String dbName, String tableName,
			String bizType, Object k, int offset, int count, Filter f) {
		FilterImpl filters = (FilterImpl)f;
		String sql = "select ";
		
		// The select list comes from the filter's column names if it has any, else from its param
		// indexes, else the id field alone.
		if (null != filters && filters.getNames().length > 0) {
			int i = 0;
			for(String name : filters.getNames()) {
				sql = sql.concat(checkColumn(bc, name));
				if (i++ < filters.getNames().length-1)
					sql = sql.concat(",");
			}
		} else if(null == filters || filters.getIdxValues().length <= 0) {
			// no explicit selection: fall back to the id field
			if (null != filters) {
				// With no selection given, the filter records position 1 and the id field name as
				// its selection, matching the single id column queried.
				filters.select(new int[]{1});
				filters.select(new String[]{bc.getIdField()});
			}
			sql = sql.concat(" ").concat(bc.getIdField());
		} else {
			int i = 0;
			for (int idx : filters.getIdxValues()) {
				sql = sql.concat(bc.getParamNames()[idx]);
				if (i++ < filters.getIdxValues().length-1)
					sql = sql.concat(",");
			}
		}

		sql = sql.concat(" from ").concat(dbName).concat(".").concat(tableName);
		return genWhereClause(bc, k, offset, count, filters, sql);
	}
	
	public static SqlParam genGetCountSql(BizConfig bc, String dbName,
			String tableName, String bizType, Object k, Filter f) {
		FilterImpl filters = (FilterImpl)f;
		String sql = "select count(1) from ".concat(dbName).concat(".").concat(tableName);
		sql = sql.concat(" where ").concat(bc.getKeyField()).concat("=?");
		SqlParam sqlParam = new SqlParam(sql, new Object[]{k});
		// Filters are applied when either list is non-empty, though only vfList entries turn into
		// clauses.
		if (null != filters && (filters.getIdfList().size() > 0 || filters.getVfList().size() > 0)) {
			SqlParam sp = genFilterSubSql(bc, filters);
			sqlParam.addParams(sp.params);
			sql = sql.concat(sp.sql);
		}
		return new SqlParam(sql, sqlParam.params);
	}
	
	public static SqlParam getCheckExcistSql(BizConfig bc, String dbName,
			String tableName, Object k) {

		String sql = "select 1 from ".concat(dbName).concat(".")
				.concat(tableName);
		// Returns at most two rows of constant 1 for the key, which is enough to tell none, one
		// and several apart.
		sql = sql.concat(" where ").concat(bc.getKeyField()).concat("=?")
				.concat(" limit 2");
		SqlParam sqlParam = new SqlParam(sql, new Object[] { k });
		
		return sqlParam;
	}
	
	private static SqlParam genWhereClause(BizConfig bc, Object k, int offset, int count, FilterImpl filters, String sql) {
		sql = sql.concat(" where ").concat(bc.getKeyField()).concat("=?");
		SqlParam sqlParam = new SqlParam(sql, new Object[]{k});
		if (null != filters && filters.getVfList().size() > 0) {
			SqlParam sp = genFilterSubSql(bc, filters);
			sqlParam.addParams(sp.params);
			sql = sql.concat(sp.sql);
		}
		// Rows come back with the highest id field value first.
		sql = sql.concat(" order by ").concat(bc.getIdField().concat(" desc"));
		// A limit is added only for a non-negative offset and a positive count, and not for offset
		// 0 with count Integer.MAX_VALUE. For example, offset 20 and count 10 add " limit ?,?"
		// with params 20, 10, while offset -1 adds none.
		if(offset >= 0 && count > 0 && (offset != 0 || count != Integer.MAX_VALUE)) {
			sql = sql.concat(" limit ?,?");
			sqlParam.addParams(new Object[]{offset, count});
		}

		return new SqlParam(sql, sqlParam.params);
	}
	
	private static SqlParam genFilterSubSql(BizConfig bc, Filter f) {
		FilterImpl filters = (FilterImpl)f;
		String sql = "";
		SqlParam sqlParam = new SqlParam(sql, new Object[]{});
		List<ValueFilter> list = optimizeSql(bc, filters.getVfList());
		for(ValueFilter vf : list) {
			sql = sql.concat(" and ");
			String name = vf.getName();
			// A positive index picks the column from paramNames; otherwise the filter's name must
			// pass checkColumn.
			if(vf.getIndex() > 0) {
				name = bc.getParamNames()[vf.getIndex()];
			} else {
				name = checkColumn(bc, name);
			}
			// IN writes one ? per value and passes each value as a string; for example, values 3
			// and 5 give " and type in (?,?)" with params "3","5".
			if (Operator.IN.equals(vf.getOp())) {
				sql = sql.concat(name).concat(" in (");
				int i = 0;
				for (Number obj : vf.getValues()) {
					if(i++ > 0) {
						sql = sql.concat(",");
					}
					sql = sql.concat("?");
					sqlParam.addParams(obj.toString());
				}
				
				sql = sql.concat(")");
			} else {
				// Other operators compare against a single value read as a long and bound as its
				// decimal string.
				SqlParam sp = genOpValueSql(bc, name, vf.getValue().longValue(), vf.getOp());
				sqlParam.addParams(sp.params);
				sql = sql.concat(sp.sql);
			}
		}

		return new SqlParam(sql, sqlParam.params);
	}
	
	/**
	 * Column names are concatenated into the SQL, so only the key field, the id field or a name in
	 * paramNames is returned. Anything else, null included, throws IllegalArgumentException.
	 */
	private static String checkColumn(BizConfig bc, String name) {
		if (name != null) {
			if (name.equals(bc.getKeyField()) || name.equals(bc.getIdField())) {
				return name;
			}
			for (String p : bc.getParamNames()) {
				if (name.equals(p)) {
					return name;
				}
			}
		}
		throw new IllegalArgumentException("unknown column: " + name);
	}
	
	private static SqlParam genOpValueSql(BizConfig bc, String field, Long value, Operator op) {
		String sql = "";
		SqlParam sqlParam = new SqlParam(sql, new Object[]{});
	
		sql = sql.concat(field);
		if (Operator.EQUAL.equals(op)) {
			sql = sql.concat("=");
		} else if (Operator.NOT_EQUAL.equals(op)) {
			sql = sql.concat("<>");
		} else if (Operator.GREATER.equals(op)) {
			sql = sql.concat(">");
		} else if (Operator.GREATER_OR_EQUAL.equals(op)) {
			sql = sql.concat(">=");
		} else if (Operator.LESS.equals(op)) {
			sql = sql.concat("<");
		} else if (Operator.LESS_OR_EQUAL.equals(op)) {
			sql = sql.concat("<=");
		}
		sql = sql.concat("?");
		sqlParam.addParams(value.toString());
		return new SqlParam(sql, sqlParam.params);
	}

	public static Object[] formatValues(BizConfig bc, String bizType,Object k, Object id, Object[] value) {
		// Lays values out as [k, id, value...], the same positions getIndexParams reads from
		// paramNames.
		Object[] obj = new Object[value.length + 2];
		obj[0] = k;
		obj[1] = id;
		for (int i = 0;i<value.length;i++) {
			obj[i+2] = value[i];
		}
		
		return obj;
	}
	
	public static Object[] formatValues(BizConfig bc, String bizType,
			Object k, Object id, Value[] values) {
		Object[] obj = new Object[values.length + 2];
		obj[0] = k;
		obj[1] = id;
		for (Value val : values) {
			// A Value with a positive index fills that slot directly; otherwise its name is
			// matched against paramNames and fills that position. Slots that no Value reaches stay
			// null.
			if(val.getIndex() > 0) {
				obj[val.getIndex()] = val.getValue();
			}else if(val.getName() != null) {
				for (int i = 0; i < bc.getParamNames().length; i++) {
					if(val.getName().equals(bc.getParamNames()[i])) {
						obj[i] = val.getValue();
					}
				}
			}
		}

		return obj;
	}
	
	public static String genDeleteSql(BizConfig bc, String dbName, String tableName, String bizType, Object k, Object id) {
		String sql = "delete from " + dbName + "." + tableName 
				+ " where " + bc.getKeyField() + " =? and "+bc.getIdField()+"=? ";
		// Returns only the SQL; formatDeleteValues supplies k and id in placeholder order.
		ApiLogger.info("andes delete sql=" + sql + " param:" + k+","+id);
		return sql;
	}
	
	public static Object[] formatDeleteValues(BizConfig config, String bizType, Object k, Object id) {
		Object[] obj = new Object[2];
		obj[0] = k;
		obj[1] = id;
		
		return obj;
	}
	
	/**
	 * Picks the first config index whose every column is named by some filter, or index 0 if none
	 * qualifies. It then lists the filters for that index's columns in column order, followed by
	 * the remaining filters in their original order. For example, indexes [[uid,time],[uid,type]]
	 * with filters [type,uid] choose the second index and yield [uid,type].
	 */
	private static List<ValueFilter> optimizeSql(BizConfig bc, List<ValueFilter> vfList){
		String[][] indexes = bc.getIndex();
		int realIndex=0;
		for (int index = 0;index<indexes.length;index++){
			boolean flag = true;
			
			for (int j = 0;j<(indexes[index].length);j++){
				boolean isValid = false;

				for(int i = 0; i < vfList.size(); i++) {
					if(indexes[index][j].equals(vfList.get(i).getName())){
						isValid = true;
						break;
					}
				}
				if (!isValid) {
					flag = false;
					break;
				}
			}
			if (flag){
				realIndex = index;
				break;
			}
		}	
		
		List<ValueFilter> list = new ArrayList<ValueFilter>();
		for (int i = 0;i<indexes[realIndex].length;i++){
			String name = indexes[realIndex][i];
			for(int j = 0; j < vfList.size(); j++) {
				if(name.equals(vfList.get(j).getName())) {
					list.add(vfList.get(j));
				}
			}
		}
		// Filters are matched to index columns by name only; contains then skips those already
		// placed, using ValueFilter equality.
		if (list.size()<vfList.size()){
			for(int j = 0; j < vfList.size(); j++) {
				if(!list.contains(vfList.get(j))) {
					list.add(vfList.get(j));
				}
			}
		}
		return list;
	}

}
