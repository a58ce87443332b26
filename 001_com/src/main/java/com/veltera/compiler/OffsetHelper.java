package com.veltera.compiler;

public class OffsetHelper {
}
