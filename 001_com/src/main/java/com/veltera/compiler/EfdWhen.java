package com.veltera.compiler;

public class EfdWhen {
}
