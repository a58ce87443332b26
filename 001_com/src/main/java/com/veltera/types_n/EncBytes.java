package com.veltera.types_n;

/**
 * Declares no members; everything comes from com.veltera.types.EncBytes.
 */
public interface EncBytes extends com.veltera.types.EncBytes {}
