/*
 * Stand-in for the video player SDK's checked exception (com.viaccessorca.exceptions.VOException);
 * the SDK cannot be had here.
 */
package com.viaccessorca.exceptions;

public class VOException extends Exception {
	public VOException(String message) {
		super(message);
	}
}
