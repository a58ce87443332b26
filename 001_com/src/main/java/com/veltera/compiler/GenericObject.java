package com.veltera.compiler;

public class GenericObject {
}
