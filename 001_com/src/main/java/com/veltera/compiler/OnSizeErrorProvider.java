package com.veltera.compiler;

/**
 * An arithmetic statement that may carry ON SIZE ERROR / NOT ON SIZE ERROR phrases.
 */
public interface OnSizeErrorProvider {
	OnSizeError getOnSizeError();
}
