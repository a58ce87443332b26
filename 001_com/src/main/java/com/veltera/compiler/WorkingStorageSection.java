package com.veltera.compiler;

/** The WorkingStorage section of the data division. */
public class WorkingStorageSection extends DataSection {
}
