package com.veltera.compiler;

public class Invoke {
}
