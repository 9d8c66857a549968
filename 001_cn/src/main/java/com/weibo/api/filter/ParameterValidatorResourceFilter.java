/*
 * Checks the query and form parameters of one resource method before it runs. At construction it
 * builds one ParameterValidator for each @QueryParam or @FormParam parameter from its name, class,
 * generic type, default value and @ParamDesc settings. Parameters of any other kind get no
 * validator. For each request, filter calls validate on every validator in parameter order and
 * then returns the request.
 */
package com.weibo.api.filter;

import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.api.model.Parameter;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.weibo.api.SystemInitException;
import com.weibo.api.annotations.ParamDesc;
import com.weibo.api.entity.request.validation.ParameterValidator;
import com.weibo.api.util.BootLogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.FormParam;
import javax.ws.rs.QueryParam;

public class ParameterValidatorResourceFilter implements ResourceFilter,ContainerRequestFilter {

	private AbstractResourceMethod am;
	private List<ParameterValidator> validators;
	
	public ParameterValidatorResourceFilter(AbstractMethod am) {
		super();
		// Any AbstractMethod that is not an AbstractResourceMethod fails here with a
		// ClassCastException while the filter is being built.
		this.am = (AbstractResourceMethod)am;
		initValidators();
	}

	private void initValidators(){
		List<Parameter> parameters = am.getParameters();
		if(parameters.isEmpty()){
			// An immutable empty list is enough, because nothing is added to it in this case.
			this.validators = Collections.emptyList();
			return;
		}
		
		this.validators = new ArrayList<ParameterValidator>(parameters.size());
		for(Parameter parameter : parameters){
			// 只校验@QueryParam和@FormParam参数
			if((parameter.getAnnotation(QueryParam.class) == null) &&
					(parameter.getAnnotation(FormParam.class) == null)){
				continue;
			}
			ParamDesc desc = parameter.getAnnotation(ParamDesc.class);
			String defaultValue = parameter.getDefaultValue();
			Class<?> parameterClass = parameter.getParameterClass();
			Type parameterType = parameter.getParameterType();
			
			boolean isRequired = false;
			String range = null;
			if(desc != null){
				isRequired = desc.isRequired();
				range = desc.range();
			}
			
			// A missing value cannot be held in a primitive, so a primitive with no default is
			// forced to be required and a boot warning suggests @ParamDesc or a wrapper type; e.g.
			// an int parameter with no default value becomes required.
			if(isRequired == false){//不是必须参数或者没有设置是否必须参数
				if(parameterClass.isPrimitive() && defaultValue == null){//基本类型且没有设置默认值
					isRequired = true;
					
					BootLogUtils.warn("resource class [%s]'s method [%s] parameter [%s] is primitive and has not default value. please use ParamDesc to mark it is required or use a wrapper class. ",
							am.getResource().getResourceClass().getName(),
							am.getMethod().getName(),
							parameter.getSourceName());
				}
			}
			
			try{
				ParameterValidator validator = new ParameterValidator(parameter.getSourceName(),
						isRequired,parameterClass,parameterType,defaultValue,range,(parameter.getAnnotation(QueryParam.class) != null));
				validators.add(validator);
			}catch(IllegalArgumentException e){
				BootLogUtils.warn(String.format("init parameter validator error,resource class [%s],method [%s],parameter [%s], error:%s",
						am.getResource().getResourceClass().getName(),
						am.getMethod().getName(),
						parameter.getSourceName(),e.getMessage()));
			}catch(Exception e){
				BootLogUtils.error(String.format("init parameter validator error,resource class [%s],method [%s],parameter [%s]",
						am.getResource().getResourceClass().getName(),
						am.getMethod().getName(),
						parameter.getSourceName()));
				throw new SystemInitException(e);
			}
		}
	}
	
	
	
	@Override
	public ContainerRequestFilter getRequestFilter() {
		return this;
	}

	@Override
	public ContainerResponseFilter getResponseFilter() {
		return null;
	}

	@Override
	public ContainerRequest filter(ContainerRequest request) {
		for(ParameterValidator validator : validators){
			validator.validate(request);
		}
		
		return request;
	}

}
