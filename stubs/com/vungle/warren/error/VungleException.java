// Stand-in for the Vungle SDK's error type (not served here): a plain type, named as the SDK names it.
package com.vungle.warren.error;

/**
 * Holds no error code, unlike the SDK's exception.
 */
public class VungleException extends Exception {
}
