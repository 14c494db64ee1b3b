package app.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.appyet.activity.MainActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (see the README): MainActivity under Robolectric, against the forum server at the
 * app's forum address. -Dsteps takes steps split by ";": "menu:Title" picks a menu item, "tap:Text"
 * taps the row or button showing that text (or so described), "type:Hint=text" types into the field
 * with that hint, "end" scrolls the list on screen to its last item, "back" presses Back. Activities
 * the app starts run on top; the screen is printed after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    final Deque<Activity> activities = new ArrayDeque<>();
    final Deque<Intent> intents = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        activities.push(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            Activity activity = activities.peek();
            if (step.startsWith("menu:")) {
                shadowOf(activity).clickMenuItem(menuId(activity, step.substring(5)));
            } else if (step.startsWith("tap:")) {
                tap(find(activity.getWindow().getDecorView(), step.substring(4)));
            } else if (step.startsWith("type:")) {
                String[] field = step.substring(5).split("=", 2);
                ((EditText) find(activity.getWindow().getDecorView(), field[0])).setText(field[1]);
            } else if (step.equals("end")) {
                ListView list = (ListView) find(activity.getWindow().getDecorView(), v -> v instanceof ListView);
                list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
            } else if (step.equals("back")) {
                activity.onBackPressed();
            } else {
                continue;
            }
            settle(step);
        }
    }

    /** Runs the app until it is quiet, follows the activities it starts and finishes, and prints the screen. */
    void settle(String step) throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            Intent started = shadowOf(activities.peek()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                activities.push(Robolectric.buildActivity(type, started).setup().get());
                intents.push(started);
            } else if (started != null) {
                System.out.println("Started: " + started + " " + started.getExtras());
            }
            if (activities.peek().isFinishing() && activities.size() > 1) {
                Activity done = activities.pop();
                shadowOf(activities.peek()).receiveResult(intents.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        System.out.println("== " + step + " (" + activities.peek().getClass().getSimpleName() + ") ==");
        System.out.println(String.join("\n", ForumTestBase.texts(activities.peek().getWindow().getDecorView())));
    }

    static int menuId(Activity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return menu.getItem(i).getItemId();
            }
        }
        throw new IllegalArgumentException("No menu item " + title);
    }

    static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && (text.equals(((TextView) v).getText().toString())
                || text.equals(String.valueOf(((TextView) v).getHint()))) || text.equals(String.valueOf(v.getContentDescription())));
    }

    /** The first shown view under root, in layout order, that matches. */
    static View find(View root, Predicate<View> match) {
        if (root.isShown() && match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view's row in a list, or else the nearest view that takes clicks. */
    static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                // As on a device, a row that the adapter disables takes no tap.
                if (((ListAdapter) list.getAdapter()).isEnabled(position)) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
    }
}
