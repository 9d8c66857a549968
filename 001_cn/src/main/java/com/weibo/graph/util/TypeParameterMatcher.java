package com.weibo.graph.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tells whether a message is an instance of a type, found either directly or as the type argument
 * that a subclass gives to a type parameter of a generic superclass.
 */
public abstract class TypeParameterMatcher {

    private static final TypeParameterMatcher NOOP = new TypeAlwaysMatchedMatcher();

    private static final ConcurrentMap<Class<?>, TypeParameterMatcher> getCache =
            new ConcurrentHashMap<Class<?>, TypeParameterMatcher>();
    private static final ConcurrentMap<String, TypeParameterMatcher> findCache =
            new ConcurrentHashMap<String, TypeParameterMatcher>();

    protected TypeParameterMatcher() {
    }

    /**
     * Matches instances of the type; Object matches everything.
     */
    public static TypeParameterMatcher get(final Class<?> parameterType) {
        TypeParameterMatcher matcher = getCache.get(parameterType);
        if (matcher == null) {
            matcher = parameterType == Object.class ? NOOP : new ReflectiveMatcher(parameterType);
            getCache.putIfAbsent(parameterType, matcher);
        }
        return matcher;
    }

    /**
     * Matches instances of the type that object's class (or a class between it and the superclass)
     * gives to the superclass's type parameter of that name, e.g. JsonElement for "I" of a
     * {@code class X extends Adapter<JsonElement>}.
     *
     * @throws IllegalStateException when the class leaves the parameter unresolved
     */
    public static TypeParameterMatcher find(final Object object, final Class<?> parameterizedSuperclass,
                                            final String typeParamName) {
        Class<?> thisClass = object.getClass();
        String key = thisClass.getName() + '#' + parameterizedSuperclass.getName() + '#' + typeParamName;
        TypeParameterMatcher matcher = findCache.get(key);
        if (matcher == null) {
            matcher = get(find0(thisClass, parameterizedSuperclass, typeParamName));
            findCache.putIfAbsent(key, matcher);
        }
        return matcher;
    }

    private static Class<?> find0(Class<?> thisClass, Class<?> parameterizedSuperclass, String typeParamName) {
        Class<?> currentClass = thisClass;
        for (;;) {
            if (currentClass.getSuperclass() == parameterizedSuperclass) {
                int typeParamIndex = -1;
                TypeVariable<?>[] typeParams = parameterizedSuperclass.getTypeParameters();
                for (int i = 0; i < typeParams.length; i++) {
                    if (typeParamName.equals(typeParams[i].getName())) {
                        typeParamIndex = i;
                        break;
                    }
                }
                if (typeParamIndex < 0) {
                    throw new IllegalStateException(
                            "unknown type parameter '" + typeParamName + "': " + parameterizedSuperclass);
                }

                Type genericSuperType = currentClass.getGenericSuperclass();
                if (!(genericSuperType instanceof ParameterizedType)) {
                    // raw use of the superclass
                    return Object.class;
                }
                Type actualTypeParam = ((ParameterizedType) genericSuperType).getActualTypeArguments()[typeParamIndex];
                if (actualTypeParam instanceof ParameterizedType) {
                    actualTypeParam = ((ParameterizedType) actualTypeParam).getRawType();
                }
                if (actualTypeParam instanceof Class) {
                    return (Class<?>) actualTypeParam;
                }
                if (actualTypeParam instanceof GenericArrayType) {
                    Type componentType = ((GenericArrayType) actualTypeParam).getGenericComponentType();
                    if (componentType instanceof ParameterizedType) {
                        componentType = ((ParameterizedType) componentType).getRawType();
                    }
                    if (componentType instanceof Class) {
                        return Array.newInstance((Class<?>) componentType, 0).getClass();
                    }
                }
                if (actualTypeParam instanceof TypeVariable) {
                    // The parameter is passed on from a type parameter of currentClass: resolve
                    // that one in turn, from thisClass down to currentClass.
                    TypeVariable<?> v = (TypeVariable<?>) actualTypeParam;
                    if (!(v.getGenericDeclaration() instanceof Class)) {
                        return Object.class;
                    }
                    parameterizedSuperclass = (Class<?>) v.getGenericDeclaration();
                    typeParamName = v.getName();
                    if (parameterizedSuperclass.isAssignableFrom(thisClass)) {
                        currentClass = thisClass;
                        continue;
                    }
                    return Object.class;
                }
                throw new IllegalStateException(
                        "cannot determine the type of the type parameter '" + typeParamName + "': " + thisClass);
            }
            currentClass = currentClass.getSuperclass();
            if (currentClass == null) {
                throw new IllegalStateException(
                        "cannot determine the type of the type parameter '" + typeParamName + "': " + thisClass);
            }
        }
    }

    public abstract boolean match(Object msg);

    private static final class ReflectiveMatcher extends TypeParameterMatcher {
        private final Class<?> type;

        ReflectiveMatcher(Class<?> type) {
            this.type = type;
        }

        @Override
        public boolean match(Object msg) {
            return type.isInstance(msg);
        }
    }
}
