package com.veltera.compiler;

public class MethodProcedure {
}
