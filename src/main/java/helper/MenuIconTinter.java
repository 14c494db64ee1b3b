/*
 * Tints a menu item's icon with a colour resource and leaves items without an icon alone.
 */
package helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

public class MenuIconTinter {
    public static void tint(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate gives this icon its own state, so the tint is not shared with other users of
            // the same drawable.
            icon = icon.mutate();
            icon.setTint(context.getColor(colorRes));
            item.setIcon(icon);
        }
    }
}
