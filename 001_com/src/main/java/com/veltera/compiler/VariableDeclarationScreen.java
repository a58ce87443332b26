package com.veltera.compiler;

public class VariableDeclarationScreen {
}
