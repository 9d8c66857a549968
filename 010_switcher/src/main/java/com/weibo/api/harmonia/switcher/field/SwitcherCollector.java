/*
 * Scans packages for fields annotated with SwitcherDeclare and turns each static one into a
 * SwitcherDesc keyed by the annotation's id. Reflections finds the annotated fields within the
 * given class loaders and packages. parseSwitcherDesc filters and indexes them, and
 * printSwitcherDeclaration renders a declaration as JSON-like text for warning messages.
 */
package com.weibo.api.harmonia.switcher.field;

import com.weibo.api.harmonia.switcher.annotation.SwitcherDeclare;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.reflections.Reflections;
import org.reflections.scanners.FieldAnnotationsScanner;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于扫描含有{@link SwitcherDeclare}注解的字段
 * 
 * 
 */
public class SwitcherCollector {

    private static final Logger LOGGER = LoggerFactory.getLogger(SwitcherCollector.class);

    /** 主要是给 {@link SwitcherCollector#printSwitcherDeclaration(SwitcherDeclare)} 用的 */
    private static final String JSON_STR_DELIMITER = "\"";
    private static final String JSON_ELEMENT_DELIMITER = ",";
    private static final String JSON_KV_DELIMITER = ":";

    /**
     * 
     * @param loaders
     * @param packages
     * @return
     */
    public static Map<String, SwitcherDesc> collectSwitchers(ClassLoader[] loaders, String... packages) {
        // The FieldAnnotationsScanner is what indexes annotated fields for the
        // getFieldsAnnotatedWith query below.
        ConfigurationBuilder configurationBuilder = ConfigurationBuilder.build(loaders, new FieldAnnotationsScanner(),
                packages);
        Reflections reflections = new Reflections(configurationBuilder);

        Set<Field> fieldSet = reflections.getFieldsAnnotatedWith(SwitcherDeclare.class);
        return parseSwitcherDesc(fieldSet);
    }

    private static Map<String, SwitcherDesc> parseSwitcherDesc(Collection<Field> fields) {
        // A HashMap, so the result has no particular order.
        Map<String, SwitcherDesc> descriptions = new HashMap<String, SwitcherDesc>();
        for (Field field : fields) {
            if (field.isAnnotationPresent(SwitcherDeclare.class)) {
                SwitcherDeclare declaration = field.getAnnotation(SwitcherDeclare.class);
                // 获取字段描述
                SwitcherDesc description = getDescription(field);

                // Only static fields are kept because the accessors read values with a null
                // receiver; instance fields are logged and skipped.
                if (description == null) {
                    LOGGER.warn("found switcher declaration {} on non-static field {}, ignored",
                            printSwitcherDeclaration(declaration), field.toString());
                    continue;
                }

                // Ids must be unique. On a duplicate the later field replaces the earlier one, and
                // which field comes later depends on the set's iteration order.
                SwitcherDesc previous = descriptions.put(description.getId(), description);
                if (previous != null) {
                    LOGGER.warn("switcher conflict: {} vs {}", description, previous);
                }
            }
        }
        return descriptions;
    }

    /**
     * 获取字段描述
     * 
     * @param field
     * @return
     */
    private static SwitcherDesc getDescription(Field field) {
        // Returns null for non-static fields, which the caller treats as a signal to skip the
        // field.
        if (!Modifier.isStatic(field.getModifiers())) {
            return null;
        }
        SwitcherDeclare annotation = field.getAnnotation(SwitcherDeclare.class);
        SwitcherDesc description = new SwitcherDesc();
        description.setId(annotation.id());
        // The name is kept on the description, but listings built by AnnotatedSwitcherAccessor use
        // only the id and the comment.
        description.setName(annotation.name());
        description.setComment(annotation.comment());
        description.setField(field);
        return description;
    }

    /**
     * Example: id "a", an empty name and comment "c" give {"id":"a","comment":"c"}; values are
     * inserted as-is without escaping.
     */
    public static String printSwitcherDeclaration(SwitcherDeclare declaration) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("{");
        stringBuilder.append(JSON_STR_DELIMITER).append("id").append(JSON_STR_DELIMITER);
        stringBuilder.append(JSON_KV_DELIMITER);
        stringBuilder.append(JSON_STR_DELIMITER).append(declaration.id()).append(JSON_STR_DELIMITER);
        // An empty name or comment, which is the annotation default, is omitted so the output
        // shows only what was declared.
        if (!StringUtils.isEmpty(declaration.name())) {
            stringBuilder.append(JSON_ELEMENT_DELIMITER);
            stringBuilder.append(JSON_STR_DELIMITER).append("name").append(JSON_STR_DELIMITER);
            stringBuilder.append(JSON_KV_DELIMITER);
            stringBuilder.append(JSON_STR_DELIMITER).append(declaration.name()).append(JSON_STR_DELIMITER);
        }
        if (!StringUtils.isEmpty(declaration.comment())) {
            stringBuilder.append(JSON_ELEMENT_DELIMITER);
            stringBuilder.append(JSON_STR_DELIMITER).append("comment").append(JSON_STR_DELIMITER);
            stringBuilder.append(JSON_KV_DELIMITER);
            stringBuilder.append(JSON_STR_DELIMITER).append(declaration.comment()).append(JSON_STR_DELIMITER);
        }
        stringBuilder.append("}");

        return stringBuilder.toString();
    }

}
