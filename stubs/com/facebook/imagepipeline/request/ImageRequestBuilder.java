// Stand-in for Fresco's ImageRequestBuilder.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    final Uri source;

    ImageRequestBuilder(Uri source) {
        this.source = source;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri source) {
        return new ImageRequestBuilder(source);
    }

    /**
     * The Fresco builder's build also validates the request and carries other options; this one
     * keeps only the source.
     */
    public ImageRequest build() {
        return new ImageRequest(source);
    }
}
