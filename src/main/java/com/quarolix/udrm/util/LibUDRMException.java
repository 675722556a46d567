package com.quarolix.udrm.util;

/**
 * Thrown when the native player can't be initialised.
 */
public class LibUDRMException extends Exception {
}
