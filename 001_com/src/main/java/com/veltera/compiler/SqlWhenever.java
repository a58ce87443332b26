package com.veltera.compiler;

public class SqlWhenever {
}
