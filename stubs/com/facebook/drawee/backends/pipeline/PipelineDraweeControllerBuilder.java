// Stand-in for Fresco's controller builder entry point (Fresco is served only as AARs).
package b5;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class ImageControllers {
    public static Builder newControllerBuilder() {
        return new Builder();
    }

    public static class Builder {
        Uri uri;

        /** setUri */
        public Builder a(Uri uri) {
            this.uri = uri;
            return this;
        }

        /** setImageRequest */
        public Builder D(ImageRequest request) {
            this.uri = request.sourceUri;
            return this;
        }

        /** setTapToRetryEnabled: nothing is fetched here, so there is nothing to retry */
        public Builder y(boolean enabled) {
            return this;
        }

        /** setOldController: a new controller is always made */
        public Builder b(DraweeController oldController) {
            return this;
        }

        public DraweeController build() {
            return new DraweeController(uri);
        }
    }
}
