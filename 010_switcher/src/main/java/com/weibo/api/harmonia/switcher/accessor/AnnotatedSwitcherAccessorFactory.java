/*
 * Turns a delimited package list into an accessor. The string is split into package names,
 * SwitcherCollector gathers the annotated static fields in those packages, each switcher it finds
 * is logged, and the resulting id map is handed to a new AnnotatedSwitcherAccessor.
 */
package com.weibo.api.harmonia.switcher.accessor;

import com.weibo.api.harmonia.switcher.field.SwitcherCollector;
import com.weibo.api.harmonia.switcher.field.SwitcherDesc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 构建基于注解方式使用的SwitcherAccessor的工厂
 * 
 * 
 */
public class AnnotatedSwitcherAccessorFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnnotatedSwitcherAccessorFactory.class);

    /**
     * 
     * @param packageStr
     *            扫描{@link com.weibo.api.harmonia.switcher.annotation.SwitcherDeclare} 注解字段的包
     * @param classLoader
     *            类加载器，默认可以使用{@link AnnotatedSwitcherAccessorFactory} 的类加载器
     * @return
     */
    public static AnnotatedSwitcherAccessor makeAccessor(String packageStr, ClassLoader... classLoader) {
        // A null package string yields an empty array here.
        String[] packages = parsePackages(packageStr);
        Map<String, SwitcherDesc> descriptions = SwitcherCollector.collectSwitchers(classLoader, packages);
        LOGGER.info("---- annotated switchers begin ----");
        for (SwitcherDesc desc : descriptions.values()) {
            LOGGER.info("{}", desc);
        }
        LOGGER.info("---- annotated switchers end ----");
        return new AnnotatedSwitcherAccessor(descriptions);
    }

    /**
     * Example: ";;ab;c" splits to ["", "ab", "c"]; the blank first part makes checkNonEmpty throw,
     * so getNonEmpty returns ["ab", "c"]. String.split drops trailing empty strings, so blanks
     * come only from a leading separator or an empty input.
     */
    private static String[] parsePackages(String packageStr) {
        if (packageStr == null) {
            return new String[0];
        }
        // 分号、逗号、冒号、空白字符均可作为分隔符
        String[] parts = packageStr.split("[,:;\\s]+");
        try {
            checkNonEmpty(parts);
            return parts;
        } catch (Exception e) {
            // 存在空白部分（如以分隔符开头）时，过滤掉空白部分
            return getNonEmpty(parts);
        }
    }

    /**
     * Keeps only parts with non-whitespace content, in their original order.
     */
    private static String[] getNonEmpty(String[] parts) {
        List<String> resultList = new ArrayList<String>(parts.length);
        for (String part : parts) {
            if (StringUtils.isNotBlank(part)) {
                resultList.add(part);
            }
        }
        return resultList.toArray(new String[resultList.size()]);
    }

    private static void checkNonEmpty(String[] parts) {
        for (String part : parts) {
            if (StringUtils.isBlank(part)) {
                throw new IllegalArgumentException("found blank part");
            }
        }
    }

    /**
     * Prints [ab, c], showing the leading separators filtered out.
     */
    public static void main(String[] args) {
        String[] strings = parsePackages(";;ab;c");
        System.out.println(Arrays.asList(strings));
    }

}
