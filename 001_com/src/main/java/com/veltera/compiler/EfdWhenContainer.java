package com.veltera.compiler;

public interface EfdWhenContainer {
}
