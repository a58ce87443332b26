package com.veltera.compiler;

/** The ThreadLocalStorage section of the data division. */
public class ThreadLocalStorageSection extends DataSection {
}
