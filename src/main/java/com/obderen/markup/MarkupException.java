package com.obderen.markup;

/**
 * No ad markup could be had for a request.
 */
public class MarkupException extends Exception {

	public MarkupException(String message) {
		super(message);
	}
}
