// Stand-in for Fresco's controller builder (Fresco is served only as AARs).
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
    Uri uri;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        this.uri = request.sourceUri;
        return this;
    }

    /** Nothing is fetched here, so there is nothing to retry. */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        return this;
    }

    /** A new controller is always made. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public DraweeController build() {
        return new DraweeController(uri);
    }
}
