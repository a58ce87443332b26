package com.veltera.compiler;

public class LikeFlags {
}
