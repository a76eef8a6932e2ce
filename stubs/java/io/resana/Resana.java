// Stand-in for the Resana ad SDK's io.resana.Resana, which no package registry serves. The app
// creates one (Application.onCreate) and releases it when the ad screen closes; it never has an
// ad to give.
package io.resana;

import android.content.Context;

public class Resana {
    private boolean released;

    private Resana() {
    }

    public static Resana create(Context context) {
        return new Resana();
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
