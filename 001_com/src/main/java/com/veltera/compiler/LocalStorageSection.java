package com.veltera.compiler;

/** The LocalStorage section of the data division. */
public class LocalStorageSection extends DataSection {
}
