/*
 * Stand-in for the utdid library's string helper (the served utdid build names its classes
 * differently). Only the member that com.ta.utdid2.b.a.c calls.
 */
package com.ta.utdid2.a.a;

public class f {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
