/*
 * Renders one wiki page per annotated JAX-RS resource method into its own file. The constructor
 * works out the output path from the method's BaseInfo annotation, HTTP verb and joined class and
 * method @Path values, and creates its directories. run then opens that file as UTF-8, fills the
 * template's @-placeholders and writes the result. fillBaseInfo supplies the description, auth and
 * rate flags, the JSON response sample and the SDK samples, and fillParam adds the parameter table
 * and curl examples. docm, templateStr, basePath and outFile are shared by all these steps.
 */
package com.weibo.api.wiki;

import com.weibo.api.annotations.BaseInfo;
import com.weibo.api.annotations.ParamDesc;
import com.weibo.api.auth.AuthType;
import com.weibo.api.entity.request.param.DoubleRange;
import com.weibo.api.entity.request.param.FloatRange;
import com.weibo.api.entity.request.param.IntRange;
import com.weibo.api.entity.request.param.LongRange;
import com.weibo.api.entity.request.param.RangeFactory;
import com.weibo.api.util.SpecUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HttpMethod;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

public class WikiDocPrinter implements Runnable {

	/**
	 * Line separator used in all generated text; the static block below replaces it once per JVM
	 * based on os.name.
	 */
	public static String NEWLINE = "\n";
	public static final String WIN32 = "windows";
	public static final String SEP = "/";
	private String basePath;
	private String templateStr;
	private File outFile;
	private Method docm;
	/**
	 * Classpath-relative root under which response samples live in "response/…" and SDK samples in
	 * "sdk/…".
	 */
	private String sampleBase = "com/weibo/api/restspec/samples";

	static {
		// Chooses CRLF when os.name contains "windows" in any letter case, and LF otherwise.
		Properties props = System.getProperties();
		String osName = props.getProperty("os.name");
		if (osName.toLowerCase().contains(WIN32)) {
			NEWLINE = "\r\n";	//use windows newline
		} else {
			NEWLINE = "\n";		//unix newline
		}
	}

	public WikiDocPrinter(String basePath, Method docm, String templateStr) {
		this.basePath = basePath;
		this.docm = docm;
		this.templateStr = templateStr;
		getOutFile();
	}

	@Override
	public void run() {
		PrintStream out;
		// If the file cannot be opened, the error is logged and nothing is written.
		try {
			out = new PrintStream(outFile, "UTF-8");
		} catch (Exception ex) {
			Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, null, ex);
			return;
		}
		// fillBaseInfo runs first because it rebuilds the page from templateStr rather than from
		// its argument, so any replacements made before it would be lost; fillParam then works on
		// its result.
		String doc = templateStr;
		doc = fillBaseInfo(doc);
		doc = fillParam(doc);		
		out.print(doc);
		try {
			out.flush();
			out.close();
		} catch (Exception e) {
			Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	private String resolveMethods(Method m) {
		Annotation[] annos = m.getAnnotations();
		HttpMethod httpMet = null;
		for (Annotation annotation : annos) {
			if (annotation.annotationType().isAnnotationPresent(HttpMethod.class)) {
				httpMet = annotation.annotationType().getAnnotation(HttpMethod.class);
			}
		}
		if (httpMet != null) {
			return httpMet.value().toUpperCase();
		}
		return "#UNSURE#";
	}

	private String resolveFormat(Produces formats) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String format : formats.value()) {
			++i;
			String farr[] = format.split(SEP);
			sb.append(farr[farr.length - 1].toUpperCase());
			if (i < formats.value().length) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Recomputes the path from the current docm each time and also creates its directories; call
	 * it after setDocm, which does not refresh outFile on its own.
	 */
	public final File getOutFile() {
		File doc = new File(resolveFilePath());
		outFile = doc;
		return outFile;
	}

	/**
	 * Trace: class path "/statuses" and method path "/show/{id}" join to "statuses/show/{id}",
	 * lose their braces and turn "/" into "~", giving "statuses~show~id". With idx 3 and GET, the
	 * file name is "3_GET@statuses~show~id". Both directory levels use ordinal+1 and the
	 * lowercased name, so a constant FOO at ordinal 0 gives "1_foo".
	 */
	private String resolveFilePath() {
		BaseInfo baseInf = docm.getAnnotation(BaseInfo.class);
		String method = resolveMethods(docm);
		String clazzCode = (baseInf.clazz().ordinal() + 1) + "_" + baseInf.clazz().name().toLowerCase();
		String cateCode = (baseInf.cate().ordinal() + 1) + "_" + baseInf.cate().name().toLowerCase();
		String uri = docm.getDeclaringClass().getAnnotation(Path.class).value() + docm.getAnnotation(Path.class).value();
		if (uri.startsWith(SEP)) {
			uri = uri.replaceFirst(SEP, "");
		}
		uri = uri.replaceAll("\\{", "");
		uri = uri.replaceAll("\\}", "");
		uri = uri.replaceAll("\\/", "~").replaceAll("\\.\\:format", "");
		String docName = baseInf.idx() + "_" + method + "@" + uri;
		String dir = basePath + File.separator + clazzCode + File.separator + cateCode;
		// The parent directories must exist before run opens the PrintStream; the boolean result
		// is ignored.
		new File(dir).mkdirs();
		String filePath = dir + File.separator + docName;
		return filePath;
	}

	private String fillBaseInfo(String doc) {
		StringBuilder cautions = new StringBuilder();
		BaseInfo baseInf = docm.getAnnotation(BaseInfo.class);
		Produces format = docm.getAnnotation(Produces.class);
		// Unlike the file name, the displayed URI turns "{id}" into ":id" and drops ".:format", so
		// "statuses/show/{id}.{format}" is shown as "statuses/show/:id".
		String uri = SpecUtil.trimSlash(docm.getDeclaringClass().getAnnotation(Path.class).value()) + SEP + SpecUtil.trimSlash(docm.getAnnotation(Path.class).value());
		if (uri.startsWith(SEP)) {
			uri = uri.replaceFirst(SEP, "");
		}
		uri = uri.replaceAll("\\{", ":");
		uri = uri.replaceAll("\\}", "");
		uri = uri.replaceAll("\\.\\:format", "");
		String mname = docm.getDeclaringClass().getName() + "." + docm.getName() + "()" + " --> " + uri;
		// Prints the method-to-URI mapping to stdout as a progress trace.
		System.out.println(mname);
		// Non-empty cautions become "* " bullets after a leading newline, and empty strings are
		// skipped. A separator is added only before entries that are not last by index, so an
		// empty final entry leaves a trailing newline. With no cautions, "无" is used instead.
		if (baseInf.cautions().length > 0) {
			int i = 0;
			cautions.append(NEWLINE);
			for (String c : baseInf.cautions()) {
				++i;
				if (!c.isEmpty()) {
					cautions.append("* ").append(c);
					if (i < baseInf.cautions().length) {
						cautions.append(NEWLINE);
					}
				}
			}
		} else {
			cautions.append("无");
		}
		// These are regex replacements, so a "$" or "\" in desc or cautions is read as a group
		// reference or escape, not copied literally. needAuth is "false" only for AuthType.OPTION,
		// and rateLimit is "true" for any rateLimit constant past ordinal 0.
		doc = templateStr.replaceAll("@uri", SpecUtil.trimSlash(uri)).
				replaceAll("@desc", baseInf.desc()).
				replaceAll("@format", resolveFormat(format)).
				replaceAll("@method", resolveMethods(docm)).
				replaceAll("@needAuth", baseInf.needAuth().equals(AuthType.OPTION) ? "false" : "true").
				replaceAll("@rateLimit", (baseInf.rateLimit().ordinal() > 0) + "").
				replaceAll("@useAge", cautions.toString());
		// Each sample fill is guarded on its own, so a failure in one keeps the page and the other
		// placeholder's result.
		try {
			doc = fillResultSample(baseInf.sampleDoc(), doc);
		} catch (Exception e) {
			Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, null, e);
		}
		try{
			doc = fillSDKSample(baseInf.sampleDoc(), doc);
		}catch(Exception e){
			Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, null, e);
		}

		return doc;
	}

	private String fillParam(String doc) {
		StringBuilder postParam = new StringBuilder();
		StringBuilder getParam = new StringBuilder();
		boolean isMultiPart = isMultiPart();
		// curl uses -F for multipart form fields and -d for urlencoded bodies.
		String p = isMultiPart ? "-F" : "-d";
		// PUT and DELETE seed the POST buffer with an explicit -X flag; GET and POST add nothing
		// here.
		resolveCurlMethod(postParam);
		Annotation[][] pms_anno = docm.getParameterAnnotations();
		Class<?>[] paramClazzes = docm.getParameterTypes();
		String apiargs = "";
		int i = 0;
		int optparam = 0;
		for (Annotation annotations[] : pms_anno) {
			boolean isParam = false;
			for(Annotation annotation : annotations){				
				if(annotation.annotationType().equals(ParamDesc.class)){
					isParam = true;
				}
			}
			if(!isParam){
				++i;//keep the index in step with the parameter types
				continue;
			}
			Class<?> param = paramClazzes[i++];
			String name = "";
			boolean required = false;
			String type = parseTypeStr(param);
			String desc = "";
			boolean isPathParam = false;
			String range = "";
			for (Annotation annotation : annotations) {
				if (annotation.annotationType().equals(ParamDesc.class)) {
					ParamDesc paramDesc = (ParamDesc) annotation;					
					required = paramDesc.isRequired();
					desc = paramDesc.desc();
                    range = paramDesc.range();
				}
				// Reads the value of any annotation named *Param.
				if(annotation.annotationType().getSimpleName().endsWith("Param")){
					try {
						name = String.valueOf(annotation.annotationType().getMethod("value").invoke(annotation));
					} catch (Exception e) {
						Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, null, e);
					}
				}
				if (annotation.annotationType().equals(DefaultValue.class)) {
					desc += "默认为" + ((DefaultValue) annotation).value();
				}
				if(annotation.annotationType().equals(PathParam.class)){
					isPathParam = true;
				}
			}
			// i has already advanced, so skipping here keeps the index alignment.
			if(name.equals("source") || name.equals("format")){
				continue;
			}
			apiargs += "{{api_args|" + name + "|" + required + "|" + type + "|" + desc + "}}";
			// The newline is skipped only when this parameter is last by index, so a skipped final
			// parameter can leave a trailing newline.
			if (i < paramClazzes.length) {
				apiargs += NEWLINE;
			}
			if(required){
				generateCurlParamDemo(isMultiPart, isPathParam, name, type, range, p, postParam, getParam);
			}else if(!required && optparam <= 0){
				generateCurlParamDemo(isMultiPart, isPathParam, name, type, range, p, postParam, getParam);
				optparam++;
			}
		}		
		try {
			// GET keeps only the query string and POST keeps only the body. A urlencoded body such
			// as "a=1&b=ABC&" loses its final "&" and becomes -d "a=1&b=ABC". The multipart form
			// drops its leading space. A POST with no demo parameters makes deleteCharAt throw,
			// which is caught and logged.
			if (docm.isAnnotationPresent(GET.class)) {
				postParam.delete(0, postParam.length());
			} else if (docm.isAnnotationPresent(POST.class)) {
				getParam.delete(0, getParam.length());
				if (isMultiPart) {
					postParam.deleteCharAt(0);
				} else {
					postParam.deleteCharAt(postParam.length() - 1).insert(0, "-d \"").append("\"");
				}
			}
		} catch (Exception e) {
			Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, null, e);
		}
		doc = doc.replaceAll("@params", apiargs).
				replaceAll("@getParam", getParam.toString()).
				replaceAll("@postParam", postParam.toString());
		return doc;
	}
	
	private void generateCurlParamDemo(boolean isMultiPart, boolean isPathParam, String name, String type, String range, String p, StringBuilder postParam, StringBuilder getParam){
		String value = resolveDemoParamValue(type, range);        
		if (docm.isAnnotationPresent(POST.class)) {
			if (isMultiPart) {
				postParam.append(" ").append(p).append(" \"").append(name).append("=");
				if (type.equals("binary")) {
					postParam.append("@");
				}
				postParam.append(value).append("\"");
			} else {
				postParam.append(name).append("=").append(value).append("&");
			}
		}
		if (!isPathParam) {
			getParam.append("&").append(name).append("=").append(value);
		}
	}
	
	/**
	 * Binary parameters always get "1.jpg". Otherwise a non-empty range string is sampled through
	 * RangeFactory, and if parsing or sampling throws, the type-based default is used instead.
	 */
	private String resolveDemoParamValue(String type, String range){
		String result = "{value}";
		if(!type.equals("binary")){
            if(range != null && range.length() > 0){
                try{
                    result = RangeFactory.getRangeInstance(range).getBaseSample();
                }catch(Exception e){
                    result = resolveValueByType(type);
                }
            }else{
                result = resolveValueByType(type);
            }
        }else{
            result = "1.jpg";
        }
		return result;
	}
	
	/**
	 * Types not listed here keep "{value}".
	 */
	private String resolveValueByType(String type){
		String result = "{value}";
		if(type.equals("int")){
            result = new IntRange(1,100).getBaseSample();
		}else if(type.equals("int64")){
            result = new LongRange(1000000l,10000000l).getBaseSample();
		}else if(type.equals("float")){
            result = new FloatRange(1.0f,100.0f).getBaseSample();
		}else if(type.equals("float64")){
            result = new DoubleRange(1.0, 1.0e6).getBaseSample();
		}else if(type.equals("string")){
            result = "ABC";
		}
		return result;
	}
	
	/**
	 * Maps the lowercased simple name to a wiki type: long/Long become int64, double/Double become
	 * float64, and any name containing "stream" or "data" (for example InputStream) becomes
	 * binary. A boxed Integer stays "integer" and so gets "{value}" as its demo value.
	 */
	private String parseTypeStr(Class<?> param){
		String type = param.getSimpleName().toLowerCase()+"";
		if(type.equals("long")){
			type = "int64"; //long to int64
		}
		if(type.equals("double")){
			type = "float64"; //double to float64
		}
		if(type.contains("stream") || type.contains("data")){
			type = "binary";
		}
		return type;
	}
	
	private boolean isMultiPart(){
		if (docm.isAnnotationPresent(Consumes.class)) {
			Consumes c = docm.getAnnotation(Consumes.class);
			List<String> mineType = Arrays.asList(c.value());
			if (mineType.contains("multipart/form-data")) {
				return true;
			}
		}
		return false;
	}

	public Method getDocm() {
		return docm;
	}

	public WikiDocPrinter setDocm(Method docm) {
		this.docm = docm;
		return this;
	}

	public WikiDocPrinter setTempStr(String tempstr) {
		templateStr = tempstr;
		return this;
	}
	
	private void resolveCurlMethod(StringBuilder postParam){
		if(docm.isAnnotationPresent(PUT.class)){
			postParam.append("-X PUT");
		}else if(docm.isAnnotationPresent(DELETE.class)){
			postParam.append("-X DELETE");
		}
	}
	
	/**
	 * Looks for the sample under sampleBase/response/<class path>/, using sampleDoc when it is
	 * non-empty and otherwise the method path with "/" turned into "~".
	 */
	private String fillResultSample(String sample, String doc){
		StringBuilder sb = new StringBuilder();
		String docPath = null;		
		String respath = SpecUtil.trimSlash(docm.getDeclaringClass().getAnnotation(Path.class).value());
		String subpath = SpecUtil.trimSlash(docm.getAnnotation(Path.class).value());
		if(sample != null && sample.length() > 0){
			docPath = sampleBase + "/" + "response" + "/" + respath + "/" + sample;
		}else{
			docPath = sampleBase + "/" + "response" + "/" + respath + "/" + subpath.replace('/', '~');
		}
		StringBuilder jsonsb = makeJSONSample(docPath);
		if(jsonsb.length() > 0){
			sb.append(jsonsb);
		}
		
		if(sb.length() == 0){
			sb.append("无");
		}
		doc = doc.replaceAll("@result", sb.toString());
		return doc;
	}
	
	private StringBuilder makeJSONSample(String respath){
		StringBuilder sb = new StringBuilder();
		String jsonrst = null;
		try{
			// A path containing ".{format}" has it replaced by "_json", and any other path gets
			// "_json" appended, so ".../statuses/show.{format}" and ".../statuses/show" both read
			// ".../statuses/show_json".
			jsonrst = SpecUtil.loadTextFromFile(respath.contains(".{format}") ? respath.replaceAll("\\.\\{format\\}", "_json") : respath + "_json");
			sb.append(NEWLINE).append("===JSON示例===").append(NEWLINE);
			sb.append("<pre class=\"brush:js\">").append(NEWLINE);
			sb.append(SpecUtil.prettyPrintJson(jsonrst).trim()).append(NEWLINE);
			sb.append("</pre>");
		}catch(Exception e){
			Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, "makeJSONDemo: " + respath, e);
			sb.delete(0, sb.length());
		}
		return sb;
	}
	
	private String fillSDKSample(String sampleDoc, String doc){
		StringBuilder sb = new StringBuilder();
		final String respath = SpecUtil.trimSlash(docm.getDeclaringClass().getAnnotation(Path.class).value());
		final String subpath = (sampleDoc != null && sampleDoc.length() > 0) ? sampleDoc : SpecUtil.trimSlash(docm.getAnnotation(Path.class).value().replaceAll("\\.\\{format\\}", "").replace('/', '~'));
		String docPath = sampleBase + SEP + "sdk" + SEP + respath;
		URL url = ClassLoader.getSystemClassLoader().getResource(docPath);
		if(url != null){
			File sdk_doc_dir = new File(url.getFile());
			File[] sdkdocs = sdk_doc_dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					if(name.startsWith(subpath)){
						return true;
					}
					return false;
				}
			});
			for(File f : sdkdocs){
				try{
					makeSDKSample(sb, f);
				}catch(FileNotFoundException ex){
					Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, null, ex);
				}catch(Exception ex){
					Logger.getLogger(WikiDocPrinter.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
		// "$" is escaped because replaceAll would otherwise read it as a group reference in the
		// SDK text.
		doc = doc.replaceAll("@other", sb.length() > 0 ? sb.toString().replace("$", "\\$") : "无");
		return doc;
	}
	
	private void makeSDKSample(StringBuilder sb, File f) throws FileNotFoundException{
		String[] sdkcates = f.getName().split("_");
		// The SDK label is the last "_" segment of the file name, upper-cased, so "show_java"
		// becomes "JAVA".
		String sdk_cate = sdkcates[sdkcates.length - 1].toUpperCase(); //get the sdk type
		sb.append(NEWLINE);
		sb.append("===").append(sdk_cate).append("示例").append("===").append(NEWLINE);
		sb.append("请从 [[SDK | 微博SDK开发包下载]] 下载").append(sdk_cate).append(" SDK<br/>").append(NEWLINE);
		sb.append("代码示意如下:").append(NEWLINE);
		sb.append("<pre>").append(NEWLINE);            
		String sdk_text = "";
		FileInputStream fin = new FileInputStream(f);

		sdk_text = SpecUtil.readStreamAsString(fin);
		sb.append(sdk_text).append(NEWLINE);
		sb.append("</pre>");
	}
}
