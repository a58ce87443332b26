package com.veltera.compiler;

public class EfdParser {
}
