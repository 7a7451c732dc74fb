/*
 * Calls methods and constructors by name through Java reflection. Each call takes a varargs list
 * of Parameter objects, from which index-aligned arrays of argument values and declared types are
 * built. Method and constructor lookup uses getMethod and getConstructor, so the types must match
 * the signature exactly and only public members are found. Calls are logged at debug level, and
 * each reflective checked exception is wrapped in a RuntimeException. SimpleParameter and
 * EnumConstantParameter are the two provided ways to build parameters.
 */
package com.solletia.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reflective method invoker.
 */
public class ReflectiveMethodInvoker {
    private static final Logger log = LoggerFactory.getLogger(ReflectiveMethodInvoker.class);

    /**
     * Invokes the instance method
     *
     * @param returnType returnType type
     * @param instance   instance
     * @param methodName method name
     * @param parameters parameter objects
     * @param <T>        returnType type
     * @return method's returned object
     */
    public <T> T invoke(Class<T> returnType, Object instance, String methodName, Parameter... parameters) {
        // Both arrays stay aligned with parameters; a SimpleParameter built from a Class
        // contributes a null value alongside its type.
        Object[] methodParameters = getInvocationParameters(parameters);
        Class[] parameterTypes = getParameterClasses(parameters);

        // Lookup uses the instance's runtime class, so methods declared only on a subclass are
        // found; a null instance throws NullPointerException here.
        final Class<?> instanceClass = instance.getClass();

        logCall(returnType, instance, instanceClass, methodName, parameters);

        return invoke(returnType, instance, methodName, methodParameters, parameterTypes, instanceClass);
    }

    /**
     * Invokes the static method
     *
     * @param returnType  returnType type
     * @param staticClass static class
     * @param methodName  method name
     * @param parameters  parameter objects
     * @param <T>         returnType type
     * @return method's returned object
     */
    public <T> T invokeStatic(Class<T> returnType, Class<?> staticClass, String methodName, Parameter... parameters) {
        Object[] methodParameters = getInvocationParameters(parameters);
        Class[] parameterTypes = getParameterClasses(parameters);

        logCall(returnType, null, staticClass, methodName, parameters);

        // Passes a null instance, which Method.invoke ignores for static methods.
        return invoke(returnType, null, methodName, methodParameters, parameterTypes, staticClass);
    }

    private <T> void logCall(
            Class<T> returnType,
            Object instance,
            final Class<?> instanceOrStaticClass, String methodName, Parameter[] parameters) {
        // The guard avoids joining the parameters into a string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Calling method.");
            log.debug(" Return type: {}", returnType);
            log.debug(" Instance: {}", instance);
            log.debug(" Instance class: {}", instanceOrStaticClass);
            log.debug(" Method name: {}", methodName);
            // StringUtils.join concatenates with no separator, using each Parameter's toString.
            log.debug(" Parameter objects: {}", StringUtils.join(parameters));
        }
    }

    private <T> T invoke(
            Class<T> returnType,
            Object instance,
            String methodName,
            Object[] methodParameters,
            Class[] parameterTypes,
            final Class<?> instanceOrStaticClass) {
        try {
            // getMethod also finds inherited public methods. A parameter typed Integer will not
            // match a method declared with int, so primitive parameters need an explicit primitive
            // type.
            final Method method = instanceOrStaticClass.getMethod(methodName, parameterTypes);
            final Object returnedObject = method.invoke(instance, methodParameters);
            log.debug("Returning {}", returnedObject);
            // A null returnType discards the result, as for void methods. Primitive results come
            // back boxed, so returnType must be the wrapper class. For example, Integer.class
            // works, but int.class makes cast throw ClassCastException for any non-null result.
            return returnType != null ? returnType.cast(returnedObject) : null;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates new instance using a constructor with given parameters
     *
     * @param returnType type of instance
     * @param parameters constructor parameters
     * @param <T>        type of instance
     * @return new instance
     */
    public <T> T newInstance(Class<T> returnType, Parameter... parameters) {
        Object[] methodParameters = getInvocationParameters(parameters);
        Class[] parameterTypes = getParameterClasses(parameters);
        // There is no instance, class or method name to log for a constructor, so those are passed
        // as null.
        logCall(returnType, null, null, null, parameters);
        try {
            // Looks up a public constructor with exactly these parameter types.
            T newInstance = returnType.getConstructor(parameterTypes).newInstance(methodParameters);
            log.debug("Returning {}", newInstance);
            return newInstance;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private Object[] getInvocationParameters(Parameter[] parameters) {
        // An empty parameter list yields an empty array, which selects a no-argument method or
        // constructor.
        Object[] methodParameters = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            methodParameters[i] = parameters[i].getObject();
        }
        return methodParameters;
    }

    private Class[] getParameterClasses(Parameter[] parameters) {
        Class[] parameterTypes = new Class[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            parameterTypes[i] = parameters[i].getType();
        }
        return parameterTypes;
    }

    /**
     * Parameter passed to the reflective method call.
     */
    public static interface Parameter {
        /**
         * The value handed to the reflective call; it may be null.
         */
        Object getObject();

        /**
         * The declared type used for method lookup, which need not be the value's own class.
         */
        Class<?> getType();
    }

    /**
     * Parameter constructed from a not-null object. Probably won't create well-typed parameters for primitives.
     */
    public static class SimpleParameter implements Parameter {
        private final Object object;
        private final Class<?> type;

        public SimpleParameter(@Nonnull Object notNullObject) {
            if (notNullObject == null) {
                throw new IllegalArgumentException();
            }
            this.object = notNullObject;
            // The type is the value's runtime class. An Integer argument therefore gives
            // Integer.class and will not match a method declared with int, Number or Object.
            this.type = notNullObject.getClass();
        }

        /**
         * Pairs a null argument with an explicit type, for calls where the argument itself must be
         * null.
         */
        public SimpleParameter(@Nonnull Class<?> type) {
            this.object = null;
            this.type = type;
        }

        /**
         * Lets the declared type be wider than the value's class, e.g. "x" with
         * CharSequence.class. A null value passes only with a primitive type, since
         * isInstance(null) is false.
         */
        public SimpleParameter(Object notNullObject, Class<?> type) {
            // Primitive types skip the instance check because a boxed value is never an instance
            // of a primitive class.
            if (!(isPrimitiveClass(type) || type.isInstance(notNullObject))) {
                throw new IllegalArgumentException(notNullObject + " is not instance of " + type);
            }
            this.object = notNullObject;
            this.type = type;
        }

        private boolean isPrimitiveClass(Class<?> type) {
            // Compares against the eight primitive value types by equality.
            return type.equals(int.class) ||
                   type.equals(long.class) ||
                   type.equals(float.class) ||
                   type.equals(double.class) ||
                   type.equals(char.class) ||
                   type.equals(byte.class) ||
                   type.equals(boolean.class) ||
                   type.equals(short.class);
        }

        @Override
        public Object getObject() {
            return object;
        }

        @Override
        public Class<?> getType() {
            return type;
        }

        @Override
        public String toString() {
            // Prints like "5 (class java.lang.Integer)".
            return object + " (" + type + ")";
        }
    }

    /**
     * Parameter for enum constant.
     */
    public static class EnumConstantParameter implements Parameter {
        private final Object object;
        /**
         * Not final because it is assigned inside the try block; it holds the enum class resolved
         * by name.
         */
        private Class<? extends Enum> type;

        public EnumConstantParameter(String enumClassStr, String enumConstantName) {
            try {
                // Class.forName resolves the name with this class's own loader, so the enum must
                // be visible to that loader.
                final Class<?> enumClass = Class.forName(enumClassStr);
                if (!Enum.class.isAssignableFrom(enumClass)) {
                    throw new IllegalArgumentException(enumClassStr + " is not an enum class");
                }
                type = (Class<? extends Enum>) enumClass;
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Enum class" + enumClassStr + " not found", e);
            }
            // valueOf throws IllegalArgumentException when no constant has exactly that name.
            this.object = Enum.valueOf(type, enumConstantName);
        }

        @Override
        public Object getObject() {
            return object;
        }

        @Override
        public Class<?> getType() {
            // The enum class itself is the lookup type, so the target method must declare that
            // exact enum type.
            return type;
        }
    }
}
