package com.veltera.interfaces.compiler;

/**
 * The attributes of a screen item or control.
 */
public interface IScreenAttributeExtension {
}
