/*
 * Exercises the conversation box inside the main activity, both for a guest and for signed-in
 * users. The guest sees the server's message over an empty list and is sent to sign in. Signed-in
 * users see participants and avatars, a new conversation sorted first, paging through the footer,
 * and a conversation's web link. Where a user is needed, the test signs in before launching, so
 * the box loads as that user.
 */
package app.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.english.conference.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ForumConversationBoxFragment as MainActivity hosts it. */
public class ForumConversationTest extends ForumTestBase {
    @Test
    public void aGuestGetsTheServersMessageAndSignsInToWrite() {
        launch();
        menu(R.id.menu_conversations);
        // A guest's load fails, and the server's text appears as a toast while the empty view
        // stays visible.
        idleUntil(() -> "Please sign in first.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(box().emptyView.isShown());
        // The empty view sits on the light main background colour.
        assertEquals(activity.getColor(R.color.main_background_light), backgroundBehind(box().emptyView));
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // As a guest, asking for a new conversation starts the sign-in screen instead of the form.
        menu(R.id.menu_new_conversation);
        start(ForumSignInActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Home leads from the box back to the top list, with all three top forums shown.
        menu(android.R.id.home);
        idleUntil(() -> shown("Conference") && shown("Community") && shown("Help"));
    }

    @Test
    public void theSignedInUsersConversationsAndANewOne() throws Exception {
        signIn("alice", "alice123");
        launch();
        menu(R.id.menu_conversations);
        idleUntil(() -> shown("Dinner plans"));
        assertTrue(shown("bob") && shown("carol") && shown("Slides for your talk"));
        assertEquals(0, box().listView.getFooterViewsCount());
        SimpleDraweeView bobAvatar = box().adapter.getView(0, null, box().listView).findViewById(R.id.usericon);
        // The first row's user icon points at bob's avatar address on the local test server.
        assertEquals(Uri.parse("http://localhost:8790/avatars/bob.png"), bobAvatar.getController().uri);

        menu(R.id.menu_new_conversation);
        // The form is started for a result, and that result is passed back by hand below.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ForumNewConversationActivity form = start(ForumNewConversationActivity.class, intent);
        send(form, new int[] { R.id.recipients, R.id.subject, R.id.message }, "dave", "Badge found", "Is it yours?");
        idleUntil(form::isFinishing);
        // Robolectric does not carry the result between the two activities by itself, so it is
        // handed to the main activity here, after which the list shows the new conversation.
        shadowOf(activity).receiveResult(intent, shadowOf(form).getResultCode(), null);
        idleUntil(() -> shown("Badge found") && shown("Dinner plans"));
        // The new conversation sorts first, ahead of the older Dinner plans.
        assertEquals("Badge found", box().adapter.getItem(0).title);
    }

    @Test
    public void conversationsPageToTheEndAndAgainAfterARefresh() throws Exception {
        signIn("alice", "alice123");
        // Adds twenty more conversations from the signed-in user to bob before the screen opens.
        for (int i = 1; i <= 20; i++) {
            app.forumManager.newConversation(1, "bob", "Note " + i, "See you");
        }
        launch();
        menu(R.id.menu_conversations);
        idleUntil(() -> box().adapter != null);
        ForumConversationBoxFragment box = box();
        // Only 20 of the 22 conversations, alice's earlier 2 plus the 20 new ones, come with the
        // first page.
        assertEquals(20, box.adapter.getCount());
        // Moves the list near its end, where the footer is, before the footer is tapped.
        box.listView.setSelection(box.listView.getCount() - 2);
        idle();
        StartApp.tap(box.footerView);
        idleUntil(() -> box.adapter.getCount() == 22);
        // Once the last page is loaded, the footer is gone.
        assertEquals(0, box.listView.getFooterViewsCount());
        menu(R.id.menu_refresh);
        // After a refresh, the list again reaches all 22 rows.
        idleUntil(() -> box.adapter.getCount() == 22);
    }

    @Test
    public void tappingAConversationOpensItsLink() throws Exception {
        signIn("bob", "bob123");
        launch();
        menu(R.id.menu_conversations);
        tap("Lost badge");
        // Tapping a row stores it as the current conversation in the shared forum state.
        assertEquals("3", app.forumState.currentConversation.id);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Same form as buildConversationUrl: the base address, then /conversations/, then the id.
        assertEquals("http://localhost:8790/conversations/3", view.getDataString());
    }
}
