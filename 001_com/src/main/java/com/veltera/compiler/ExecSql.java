package com.veltera.compiler;

public class ExecSql {
}
