package com.appyet.manager;

import android.view.View;

/** Hides and shows the bar the main screen holds under its action bar. */
public class BarController {
    public View bar;

    public void hide() {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }
}
