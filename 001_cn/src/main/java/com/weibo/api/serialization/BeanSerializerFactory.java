/*
 * Builds serializers for arbitrary classes, trying the inherited lookup and primary-type
 * serializers before falling back to reflection. The bean path introspects the class and pairs
 * serializable fields with getters of the same name. It drops fields marked IgnoredField and
 * non-public fields that lack a getter, renames fields that have a FieldDesc name, and adds the
 * remaining getters. It then sorts everything by output name and wraps the writers in a
 * BeanSerializer named from ModelDesc or the lowercased class name.
 */
package com.weibo.api.serialization;

import com.weibo.api.annotations.FieldDesc;
import com.weibo.api.annotations.IgnoredField;
import com.weibo.api.annotations.ModelDesc;
import com.weibo.api.serialization.type.TypeBindings;
import com.weibo.api.util.ClassUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BeanSerializerFactory extends BasicSerializerFactory {
    
    public final static BeanSerializerFactory instance = new BeanSerializerFactory();
    
    private final static BeanPropertyWriter[] NO_PROPERTIES = new BeanPropertyWriter[0];
    
    @SuppressWarnings("unchecked")
    @Override
    public Serializer<Object> createSerializer(JavaType type, SerializationConfig config) {
        BasicBeanDescription beanDesc = config.introspect(type);
        Serializer<?> ser = null;
        if (ser == null) {
            // Order decides precedence: a serializer found by lookup beats one chosen by primary
            // type, and reflection-based bean serializers come last. If all three yield null, so
            // does this method.
            ser = super.findSerializerByLookup(type, config);
            if (ser == null) {
                ser = super.findSerializerByPrimaryType(type, config);
                if (ser == null) {
                    // Finally, can this be considered a Bean type? (if not, returns null)
                    ser = findBeanSerializer(config, type, beanDesc);
                }
            }
        }
        
        return (Serializer<Object>)ser;
    }

    public Serializer<Object> findBeanSerializer(SerializationConfig config, JavaType type,
            BasicBeanDescription beanDesc)
    {
        // Classes rejected by ClassUtil or recognised as proxy types get no bean serializer, so
        // createSerializer returns null for them.
        if (!isPotentialBeanType(type.getRawClass())) {
            return null;
        }
        Serializer<Object> serializer = constructBeanSerializer(config, beanDesc);
        return serializer;
    }
    
    protected Serializer<Object> constructBeanSerializer(SerializationConfig config, BasicBeanDescription beanDesc) {
        if (beanDesc.getBeanClass() == Object.class) {
            throw new IllegalArgumentException("Can not create bean serializer for Object.class");
        }
        List<BeanPropertyWriter> props = findBeanProperties(config, beanDesc);
        // findBeanProperties returns null when the class has neither getters nor serializable
        // fields; swapping in an empty list keeps the sort from receiving null.
        if (props == null || props.size() == 0) {
            props = Collections.emptyList();
        }
        props = sortBeanProperties(config, beanDesc, props);
        // An empty list maps to the shared zero-length array, so a bean without properties still
        // serializes as an empty object.
        BeanPropertyWriter[] properties = ((props == null) || props.isEmpty())
                ? NO_PROPERTIES : props.toArray(new BeanPropertyWriter[props.size()]);
        String beanName = getBeanName(beanDesc);
        BeanSerializer ser = new BeanSerializer(beanName, beanDesc.getType(), properties);
        return ser;
    }

    private String getBeanName(BasicBeanDescription beanDesc) {
        // A non-blank ModelDesc name wins; otherwise the simple class name is lowercased, so class
        // UserInfo becomes userinfo.
        ModelDesc desc = beanDesc._classInfo.getAnnotation(ModelDesc.class);
        
        String name = null;
        if (desc != null) {
            name = desc.name();
        }
        if (StringUtils.isBlank(name)) {
            name = beanDesc._classInfo._class.getSimpleName();
            name = name.toLowerCase();
        }
        return name;
    }

    protected boolean isPotentialBeanType(Class<?> type) {
        return (ClassUtil.canBeABeanType(type) == null) && !ClassUtil.isProxyType(type);
    }
    
    protected List<BeanPropertyWriter> findBeanProperties(SerializationConfig config, BasicBeanDescription beanDesc) {
        LinkedHashMap<String, AnnotatedMethod> methodsByProp = beanDesc.findGetters();
        LinkedHashMap<String, AnnotatedField> fieldsByProp = beanDesc.findSerializableFields();
        if (methodsByProp.isEmpty() && fieldsByProp.isEmpty()) {
            return null;
        }
        
        final ArrayList<BeanPropertyWriter> props = new ArrayList<BeanPropertyWriter>(methodsByProp.size());
        final TypeBindings typeBind = beanDesc.bindingsForBeanType();
        
        // first add fields, using their getter method where one exists
        for (Map.Entry<String, AnnotatedField> en : fieldsByProp.entrySet()) {
            String name = en.getKey();
            AnnotatedField af = en.getValue();
            // Getters and fields are matched by the raw property name, before any FieldDesc
            // renaming.
            AnnotatedMethod am = methodsByProp.get(name);
            // An ignored field also removes its same-named getter, so the property disappears
            // entirely instead of resurfacing in the getter pass.
            if (isIgnoredField(af)) {
                if (am != null) {
                    methodsByProp.remove(name);
                }
                continue;
            }
            // A non-public field is kept only when a getter backs it; a public field is kept with
            // or without one.
            if (!af.isPublic() && am == null) {
                continue;
            }
            if (am != null) {
                // Claiming the getter here stops the second loop from emitting the property twice.
                // For example, private field age with getAge yields one writer holding both the
                // getter and the field.
                methodsByProp.remove(name);
            }
            
            // The output name may differ from the map key: a field with FieldDesc name screen_name
            // is written under screen_name.
            name = findGettablePropertyName(af);
            
            BeanPropertyWriter pbw = new BeanPropertyWriter(name,
                    af.getType(typeBind), (am == null) ? null : am._method, af._field, false,
                    null);
            props.add(pbw);
        }
        
        // add remaining getter methods
        for (Map.Entry<String, AnnotatedMethod> en : methodsByProp.entrySet()) {
            AnnotatedMethod am = en.getValue();
            // Leftover getters have no backing field, so IgnoredField and FieldDesc never apply to
            // them and they keep their introspected names.
            props.add(new BeanPropertyWriter(en.getKey(), am.getType(typeBind), am._method, null, false, null));
        }
        
        return props;
    }

    private String findGettablePropertyName(AnnotatedField af) {
        FieldDesc fieldDesc = af.getAnnotation(FieldDesc.class);

        String name = null;
        if (fieldDesc != null) {
            name = fieldDesc.name();
        }
        return StringUtils.isBlank(name) ? af.getName() : name;
    }

    private boolean isIgnoredField(AnnotatedField af) {
        return af.getAnnotation(IgnoredField.class) != null;
    }

    protected BeanPropertyWriter _constructWriter(SerializationConfig config,
            TypeBindings typeContext,
            String name, AnnotatedMember am)
    {
        // Fields pass their Field and no Method. Any other member is cast to AnnotatedMethod, so a
        // different member kind would throw ClassCastException.
        JavaType type = am.getType(typeContext);
        
        Method m;
        Field f;
        if(am instanceof AnnotatedField) {
            m = null;
            f = ((AnnotatedField)am).getAnnotated();
        } else {
            m = ((AnnotatedMethod)am).getAnnotated();
            f = null;
        }
        
        BeanPropertyWriter pbw = new BeanPropertyWriter(name, type, m, f, true, null);

        return pbw;
    }
    
    protected List<BeanPropertyWriter> sortBeanProperties(SerializationConfig config,
            BasicBeanDescription beanDesc, List<BeanPropertyWriter> props)
    {
        // Sorts in place by output name with String.compareTo, which is case-sensitive: Name sorts
        // before age because uppercase letters have lower code points.
        Collections.sort(props, new Comparator<BeanPropertyWriter>() {
            @Override
            public int compare(BeanPropertyWriter o1, BeanPropertyWriter o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return props;
    }
}
