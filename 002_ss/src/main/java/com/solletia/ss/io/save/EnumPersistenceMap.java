/*
 * Two-way lookup between values and their saved names, filled by register, used to turn enum
 * constants into text for XML and back. Both directions reject anything not registered.
 */
package com.solletia.ss.io.save;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnumPersistenceMap<T> {
    private Map<T, String> instanceToString = new HashMap<T, String>();
    private Map<String,T> stringToInstance = new HashMap<String, T>();
    private final String mappedName;

    public EnumPersistenceMap(String name) {
        this.mappedName = name;
    }

    /**
     * Updates both maps; registering a name or value twice lets the later call win, which can
     * leave the two directions inconsistent.
     */
    void register(T instance, String name) {
        instanceToString.put(instance, name);
        stringToInstance.put(name, instance);
    }



    @Nullable
    public T toInstance(String str) throws SsParseException {
        T instance = stringToInstance.get(str);
        // A null result is returned only when a name was registered with a null value; an absent
        // name throws SsParseException.
        if (instance==null && !stringToInstance.containsKey(str))
            throw new SsParseException("Unknown "+mappedName+" [" + str + "]");
        return instance;
    }

    @NotNull
    public String toString(T instance) {
        String name = instanceToString.get(instance);
        if (name == null)
            throw new IllegalArgumentException("Unknown " + mappedName + " [" + instance + "]");
        return name;
    }
}
