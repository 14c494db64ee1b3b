// Stand-in for the clans FloatingActionButton (served only as an AAR): an ImageButton with
// normal and pressed colours that shows and hides.
package com.github.clans.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    int colorNormal;
    int colorPressed;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateColors();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateColors();
    }

    void updateColors() {
        setBackgroundTintList(new ColorStateList(
                new int[][] { { android.R.attr.state_pressed }, {} },
                new int[] { colorPressed, colorNormal }));
    }

    public void show(boolean animate) {
        // Ignores animate; the library animates the show when it is true.
        setVisibility(View.VISIBLE);
    }

    public void hide(boolean animate) {
        // Ignores animate as well.
        setVisibility(View.INVISIBLE);
    }

    public boolean isHidden() {
        return getVisibility() != View.VISIBLE;
    }
}
