package com.valmeno.support.crash;

/**
 * Thrown on the main thread to leave CrashHandler's recovery loop.
 */
public class UnknowException extends RuntimeException {
}
