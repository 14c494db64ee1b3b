package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.english.conference.R;

import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the forum server stand-in for each test, and MainActivity as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
    protected ForumServer server;
    protected MainActivity activity;
    protected ApplicationContext app;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        server = new ForumServer(Uri.parse(app.getString(R.string.forum_url)).getPort(), ForumServer.SEED);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected boolean shown(String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Waits for the text to show, then taps it as a user would. */
    protected void tap(String text) {
        idleUntil(() -> shown(text));
        StartApp.tap(StartApp.find(activity.getWindow().getDecorView(), text));
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Opens the Sessions forum from the forum browser and waits for its first page. */
    protected ForumTopicFragment openSessions() {
        launch();
        tap("Conference");
        tap("Sessions");
        idleUntil(() -> topics() != null && topics().adapter != null);
        return topics();
    }

    /** Starts the activity the app asked for, checking that it is the expected one. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills a form's fields, each of which must show below the overlaying action bar, and presses its button. */
    protected static void send(Activity form, int[] ids, String... values) {
        idle();
        for (int i = 0; i < ids.length; i++) {
            EditText field = form.findViewById(ids[i]);
            int[] location = new int[2];
            field.getLocationInWindow(location);
            assertTrue(form.getActionBar().getHeight() > 0 && location[1] >= form.getActionBar().getHeight());
            field.setText(values[i]);
        }
        form.findViewById(R.id.send).performClick();
    }

    /** The topic list on screen, in the content fragment's frame. */
    protected ForumTopicFragment topics() {
        return (ForumTopicFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.CONTENT)
                .getChildFragmentManager().findFragmentByTag("ForumTopicFragment");
    }

    /** The conversation box on screen, as MainActivity's content. */
    protected ForumConversationBoxFragment box() {
        return (ForumConversationBoxFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.CONTENT);
    }

    /** A touch gesture on the view from one height to another. */
    protected static void drag(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, toY, 0));
        idle();
    }

    protected void signIn(String user, String password) throws Exception {
        app.forumManager.signIn(app.moduleManager.modules.get(0).id, user, password);
    }

    /** The colour that shows behind the view: the nearest solid background of it or a view that holds it. */
    protected static int backgroundBehind(View view) {
        while (!(view.getBackground() instanceof ColorDrawable)) {
            view = (View) view.getParent();
        }
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The texts of the shown text views under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
