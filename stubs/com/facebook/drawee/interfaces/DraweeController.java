// Stand-in for Fresco's DraweeController (Fresco is served only as AARs): what an image view shows.
package com.facebook.drawee.interfaces;

import android.net.Uri;

public class DraweeController {
    public final Uri uri;

    public DraweeController(Uri uri) {
        this.uri = uri;
    }
}
