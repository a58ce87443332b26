package com.veltera.compiler;

public class CobolClass {
}
