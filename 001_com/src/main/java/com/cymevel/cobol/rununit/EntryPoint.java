package com.cymevel.cobol.rununit;

import java.lang.reflect.Method;

/**
 * A named entry of a program and the method that runs it.
 */
public class EntryPoint {
    private final String name;
    private final Method entry;

    public EntryPoint(String name, Method entry) {
        this.name = name;
        this.entry = entry;
    }

    public String getName() {
        return name;
    }

    public Method getEntry() {
        return entry;
    }
}
