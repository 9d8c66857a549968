/*
 * Checks one query or form parameter of a request. The constructor fixes the name, whether the
 * parameter is required, its default and an optional parsed Range. validate reads the first value
 * from the matching parameter map and throws WeiboApiException when a required value is missing or
 * a present value falls outside the range.
 */
package com.weibo.api.entity.request.validation;

import java.lang.reflect.Type;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;

import com.sun.jersey.spi.container.ContainerRequest;
import com.weibo.api.ExcepFactor;
import com.weibo.api.WeiboApiException;
import com.weibo.api.entity.request.param.Range;
import com.weibo.api.entity.request.param.RangeFactory;

/**
 * 校验一个@QueryParam/@FormParam参数：必选参数不能缺失，有取值范围的参数必须落在范围内
 */
public class ParameterValidator {

	private final String name;
	private final boolean required;
	private final String defaultValue;
	private final Range range;
	private final boolean queryParam;

	public ParameterValidator(String name, boolean required, Class<?> parameterClass, Type parameterType,
			String defaultValue, String range, boolean queryParam) {
		this.name = name;
		this.required = required;
		this.defaultValue = defaultValue;
		this.queryParam = queryParam;
		// 格式错误的range抛出IllegalArgumentException，由调用方记录并跳过
		this.range = StringUtils.isBlank(range) ? null : RangeFactory.getRangeInstance(range);
	}

	public void validate(ContainerRequest request) {
		// queryParam picks which map is read, so a parameter sent in the other place counts as
		// missing.
		MultivaluedMap<String, String> params = queryParam ? request.getQueryParameters() : request.getFormParameters();
		String value = params == null ? null : params.getFirst(name);
		// An empty string is treated like an absent value, and a required parameter that has any
		// non-null default never fails here.
		if (StringUtils.isEmpty(value)) {
			if (required && defaultValue == null) {
				throw new WeiboApiException(ExcepFactor.E_PARAM_MISS_ERROR, new Object[] { name });
			}
			return;
		}
		// The error arguments are the name, the range text and the raw value, for example "count",
		// "int:1~200", "500".
		if (range != null && !range.contains(value)) {
			throw new WeiboApiException(ExcepFactor.E_PARAM_INVALID_ERROR, new Object[] { name, range.getDesc(), value });
		}
	}
}
