// Stand-in for Fresco's ImageRequest: the source of an image.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    public final Uri sourceUri;

    ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }
}
