package com.veltera.compiler;

public class MSVariableGenerator {
}
