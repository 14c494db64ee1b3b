package app.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.appyet.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see the README): MainActivity under Robolectric, against the forum server at the
 * app's forum address. -Dsteps takes steps split by ";": "menu:Title" picks a menu item, "tap:Text"
 * taps the row or button showing that text, "back" presses Back. The screen is printed after each.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("start", activity);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.startsWith("menu:")) {
                shadowOf(activity).clickMenuItem(menuId(activity, step.substring(5)));
            } else if (step.startsWith("tap:")) {
                tap(find(activity.getWindow().getDecorView(), step.substring(4)));
            } else if (step.equals("back")) {
                activity.onBackPressed();
            } else {
                continue;
            }
            print(step, activity);
        }
    }

    static int menuId(Activity activity, String title) {
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return menu.getItem(i).getItemId();
            }
        }
        throw new IllegalArgumentException("No menu item " + title);
    }

    static View find(View root, String text) {
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    static void print(String step, Activity activity) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + step + " ==");
        System.out.println(String.join("\n", ForumTestBase.texts(activity.getWindow().getDecorView())));
    }
}
