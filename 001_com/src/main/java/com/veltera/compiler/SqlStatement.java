package com.veltera.compiler;

public class SqlStatement {
}
