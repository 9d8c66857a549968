/*
 * Drives generation of the wiki's static output. main first sets the base path, which deletes and
 * recreates the directory and redirects out to index.wiki; this must happen before generateMenu,
 * or the menu goes to System.out. generateMenu prints a nested index of packages and categories,
 * sorted by enum ordinal, with methods sorted by BaseInfo idx. generateWikiDocs then hands each
 * API method to a WikiDocPrinter on its own thread, passing the shared template string.
 */
package com.weibo.api.wiki;

import com.weibo.api.ApiEnv;
import com.weibo.api.annotations.BaseInfo;
import com.weibo.api.enumerations.Category;
import com.weibo.api.enumerations.ClazzPackage;
import com.weibo.api.util.SpecUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.Path;

/**
 * 输出wiki文档静态文件
 */
public class WikiGenerator {

    /**
     * Stays System.out until setBasePath succeeds in opening index.wiki.
     */
    private PrintStream out = System.out;
    private String basePath;

    public static void main(String[] args){
        WikiGenerator wg = new WikiGenerator();
        // Falls back to the given default when the wiki.base_path property is absent.
        wg.setBasePath(ApiEnv.getProperty("wiki.base_path", "D:/wiki"));
        //生成组织架构index
        wg.generateMenu();
        //生成子wiki页面
        wg.generateWikiDocs(ApiEnv.getProperty("wiki.template", "com/weibo/api/restspec/wiki.template"));        
    }
    
    /**
     * 输出wiki相关的menu文本
     */
    public void generateMenu(){
        //组织目录结构
        Map<ClazzPackage, Map<Category, List<Method>>> pMap = SpecUtil.getLeveledMap(SpecUtil.loadApiMethodMap());
        List<ClazzPackage> plist = SpecUtil.getListFromCollection(pMap.keySet());
        Collections.sort(plist, new Comparator<ClazzPackage>(){

            @Override
            public int compare(ClazzPackage o1, ClazzPackage o2) {
                return o1.ordinal() - o2.ordinal();
            }
        });
        for(ClazzPackage pkg : plist){            
            Map<Category, List<Method>> cMap = pMap.get(pkg);
            out.println("=="+pkg.desc()+"==");
            List<Category> clist = SpecUtil.getListFromCollection(cMap.keySet());
            Collections.sort(clist, new Comparator<Category>(){

                @Override
                public int compare(Category o1, Category o2) {
                    return o1.ordinal() - o2.ordinal();
                }
            });
            for(Category clz : clist){
                out.println("==="+clz.desc()+"===");
                List<Method> alist = cMap.get(clz);
                Collections.sort(alist, new Comparator<Method>(){

                    @Override
                    public int compare(Method o1, Method o2) {
                        // Every listed method must carry @BaseInfo, since idx is read without a
                        // null check; lower idx values come first.
                        return o1.getAnnotation(BaseInfo.class).idx() - o2.getAnnotation(BaseInfo.class).idx();
                    }
                });
                for(Method m : alist){
                    String uri = SpecUtil.trimSlash(m.getDeclaringClass().getAnnotation(Path.class).value()) + "/" + SpecUtil.trimSlash(m.getAnnotation(Path.class).value());
                    if(uri.startsWith("/")){
                        uri = uri.replaceFirst("/", "");
                    }
                    uri = uri.replaceAll("\\{", ":");
                    uri = uri.replaceAll("\\}", "");
                    BaseInfo binfo = m.getAnnotation(BaseInfo.class);
                    // The menu shows only the text before the first "。"; without one, the whole
                    // description is used.
                    int end = binfo.desc().indexOf("。");
                    String desc = end >= 0 ? binfo.desc().substring(0, end) : binfo.desc();
                    uri = SpecUtil.trimSlash(uri);
                    String httpMethod = resolveMethods(m);
                    // The line is a wiki link such as "*[[GET:statuses/show/:id]] " followed by
                    // the short description, with ".:format" removed.
                    out.println("*[["+httpMethod+":"+uri.replaceAll("\\.:format","")+"]] " + desc);
                }
            }
        }
    }
    
    /**
     * 输出子页面具体文档内容
     */
    public void generateWikiDocs(String templatePath){
        // The template is loaded once and shared by all printers. Each printer is built on this
        // thread, so output paths and directories are created here in sequence. The threads are
        // started but never joined.
        String template = SpecUtil.loadTextFromFile(templatePath);
        Map<Method, String> apiMap = SpecUtil.loadApiMethodMap();
        for(Method m : apiMap.keySet()){
            WikiDocPrinter outRunner = new WikiDocPrinter(basePath, m, template);
            (new Thread(outRunner)).start();
        }
    }

    public PrintStream getOut() {
        return out;
    }

    public void setOut(PrintStream out) {
        this.out = out;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        // Any existing tree under the base path is deleted before it is recreated. Open failures
        // are logged, and out then keeps its previous stream.
        try {
            this.basePath = basePath;
            File base = new File(basePath);
            try{
                SpecUtil.deleteFile(base);
                base.mkdirs();
            }catch(Exception e){
                Logger.getLogger(WikiGenerator.class.getName()).log(Level.SEVERE, null, e);
            }
            out = new PrintStream(new File(basePath + File.separator + "index.wiki"), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(WikiGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(WikiGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private String resolveMethods(Method m){
		Annotation[] annos = m.getAnnotations();
		HttpMethod httpMet = null;
		for(Annotation annotation : annos){
			if(annotation.annotationType().isAnnotationPresent(HttpMethod.class)){
				httpMet = annotation.annotationType().getAnnotation(HttpMethod.class);
			}
		}
		if(httpMet != null){
			return httpMet.value().toUpperCase();
		}
		return "#UNSURE#";
	}
}
