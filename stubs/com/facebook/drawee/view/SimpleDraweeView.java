// Stand-in for Fresco's SimpleDraweeView: an ImageView that keeps the uri and controller it is given;
// it loads nothing from the network.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    DraweeController controller;
    Uri uri;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        this.uri = uri;
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        this.uri = controller == null ? null : controller.uri;
    }
}
