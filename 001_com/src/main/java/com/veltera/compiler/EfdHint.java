package com.veltera.compiler;

public class EfdHint {
}
