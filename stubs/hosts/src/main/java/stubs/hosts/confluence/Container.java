/*
 * Stand-in: part of the runnable stand-in Confluence server. The host's component container,
 * reduced to named singletons and constructor injection by type.
 */
package stubs.hosts.confluence;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Named singletons, and objects built by constructor injection from them. */
public class Container {

    private final Map<String, Object> components = new LinkedHashMap<>();

    /** Registers a singleton; a Spring FactoryBean is replaced by its product. */
    public Object register(String name, Object component) throws Exception {
        if (component instanceof org.springframework.beans.factory.FactoryBean) {
            component = ((org.springframework.beans.factory.FactoryBean<?>) component).getObject();
        }
        components.put(name, component);
        return component;
    }

    public Map<String, Object> all() {
        return components;
    }

    /** The component of the given type, preferring the given name when several fit. */
    public <T> T find(Class<T> type, String preferredName) {
        // A qualifier naming no fitting component falls through to any component of the type;
        // Spring fails the injection instead.
        if (preferredName != null && type.isInstance(components.get(preferredName))) {
            return type.cast(components.get(preferredName));
        }
        // The first registered fitting component wins, where Spring rejects an ambiguous match.
        for (Object c : components.values()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }

    /** Builds an instance through the public constructor with the most parameters that all resolve. */
    public <T> T create(Class<T> type) throws Exception {
        Constructor<?>[] constructors = type.getConstructors();
        Arrays.sort(constructors, Comparator.comparingInt((Constructor<?> c) -> c.getParameterCount()).reversed());
        List<String> missing = new ArrayList<>();
        for (Constructor<?> constructor : constructors) {
            Object[] args = resolve(constructor, missing);
            if (args != null) {
                return type.cast(constructor.newInstance(args));
            }
        }
        throw new IllegalStateException("Cannot build " + type.getName() + ": nothing to inject for " + missing);
    }

    /** Calls every one-argument setter {@code setX} whose component named x fits (setter autowiring by name). */
    public void autowireByName(Object target) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1) {
                Object component = components.get(Character.toLowerCase(m.getName().charAt(3)) + m.getName().substring(4));
                if (component != null && m.getParameterTypes()[0].isInstance(component)) {
                    m.invoke(target, component);
                }
            }
        }
    }

    private Object[] resolve(Constructor<?> constructor, List<String> missing) {
        Class<?>[] types = constructor.getParameterTypes();
        Annotation[][] annotations = constructor.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String name = null;
            for (Annotation a : annotations[i]) {
                if (a instanceof org.springframework.beans.factory.annotation.Qualifier) {
                    name = ((org.springframework.beans.factory.annotation.Qualifier) a).value();
                }
            }
            args[i] = find(types[i], name);
            if (args[i] == null) {
                missing.add(types[i].getName());
                return null;
            }
        }
        return args;
    }
}
