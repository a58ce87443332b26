package com.veltera.interfaces.compiler;

/**
 * The configuration section of a program.
 */
public interface IConfigurationSection {
}
