package com.veltera.compiler;

public class Search {
}
