package com.veltera.rts;

/**
 * Exception raised when the creation of a barcode fails.
 */
public class BarcodeCreationException extends Exception {
	BarcodeCreationException(String msg) {
        super(msg);
    }
}
