package com.veltera.compiler;

public class DeferredBlock {
}
