package com.veltera.rts;

/*
 * Marker class.
 */
public class NoExit {}
