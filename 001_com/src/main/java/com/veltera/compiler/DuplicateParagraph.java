package com.veltera.compiler;

/**
 * Returned by a paragraph lookup when the name stands for more than one paragraph, so the
 * caller can report the reference as ambiguous.
 */
public class DuplicateParagraph extends Paragraph {
	DuplicateParagraph() {
	}
}
