package com.veltera.compiler;

public interface EfdHintContainer {
}
