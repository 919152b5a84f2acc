/*
 * Stand-in for the utdid library's store folder (the served utdid build names its classes
 * differently). Only the members that com.ta.utdid2.b.a.c calls: a(name, mode) opens the
 * store kept in the file "name" of this folder.
 */
package com.ta.utdid2.b.a;

import java.io.File;

public class d {

    private final File dir;

    public d(String dir) {
        this.dir = new File(dir);
    }

    public b a(String name, int mode) {
        return new b(new File(dir, name));
    }
}
