package com.veltera.compiler;

public class SqlCall {
}
