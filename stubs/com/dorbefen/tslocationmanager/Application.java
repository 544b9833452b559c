// Stand-in for the program's string decoder, which is not part of this project.
// The literals that go through it are hidden; none is decoded here: ym hands its argument back as given.
package com.dorbefen.tslocationmanager;

public class Application {
    public static String ym(String value) {
        return value;
    }
}
