// Stand-in for a Vungle SDK error type (not served here): a plain type, named as app.ads names it.
package com.vungle.warren.error;

public class a_2 extends Exception {
}
