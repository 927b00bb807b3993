// Stand-in for Firebase Auth's AuthResult (not served here): part of the plain local sign-in.
package com.google.firebase.auth;

/**
 * Has no getUser here, unlike Firebase Auth's AuthResult.
 */
public interface AuthResult {
}
