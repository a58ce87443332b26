package com.veltera.interfaces.compiler;

/**
 * An RD entry of the report section.
 */
public interface IReportDescriptor {
}
