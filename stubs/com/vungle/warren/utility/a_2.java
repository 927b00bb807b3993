// Stand-in for a Vungle SDK utility type (not served here): plain types, named as app.ads names them.
package com.vungle.warren.utility;

public class a_2 {

    public interface f_2 {
    }
}
