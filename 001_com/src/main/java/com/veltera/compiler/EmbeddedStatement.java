package com.veltera.compiler;

public class EmbeddedStatement {
}
