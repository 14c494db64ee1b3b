/*
 * Lists the forum topics of one forum module, in one of several display modes: browsing a forum,
 * subscribed, participated, unread, timeline, started by, replied by or search. Topics are loaded
 * page by page in background tasks and shown as cards. onActivityCreated reads the mode, module
 * and forum from the arguments, wires the list, floating button and scroll paging, and starts the
 * first LoadTopicsTask. The shared fields page, hasMore, loading and task coordinate loads, and
 * each path starts a new load only when no earlier task is running. Taps and menus lead to topics,
 * child forums, sharing, subscribing, search or the new-topic screen, and scroll direction hides
 * or shows the floating button and the main toolbar.
 */
package app.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.context.Constants.ForumDisplayMode;
import com.appyet.context.Constants.ScreenName;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.english.conference.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import forumapi.ForumUtils;
import forummodel.ForumData;
import forummodel.ForumEntry;
import forummodel.ForumListItem;
import forummodel.TopicEntry;
import helper.BackgroundTask;
import helper.ColorAlphaHelper;
import helper.MenuIconTinter;
import util.ColorUtils;
import util.DateUtils;
import util.DimensionUtils;
import util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * onAttach casts the host activity to OnTopicSelectedListener, so a host that does not implement
 * it fails at attach time. Opening a child forum goes through getParentFragment(), so this
 * fragment must be nested in a parent fragment whose child manager holds the target frames.
 */
public class ForumTopicFragment extends Fragment implements MultiSwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Set in onCreate from the activity's application context. Every forum request, theme check,
     * display setting and analytics call goes through it.
     */
    public ApplicationContext applicationContext;
    /**
     * Read from ARG_MODULE_ID in onActivityCreated and passed as the key to every forumManager
     * call, intent and child fragment.
     */
    public long moduleId;
    public ObservableListView listView;
    /**
     * Spacer row added as a list header only when the host is ForumSearchActivity or MainActivity,
     * so the first card starts below the action bar that overlays the list.
     */
    public View headerView;
    public Module module;
    /**
     * Read with userId from the arguments and passed only to the participated, started-by and
     * replied-by queries.
     */
    public String userName;
    public String userId;
    /**
     * Set only when the arguments contain ARG_FORUM_ID. Browse mode lists this forum, and the
     * new-topic screen receives it as the target forum.
     */
    public String forumId;
    /**
     * Query text for Search mode, sent unchanged to searchTopics on every page.
     */
    public String searchQuery;
    /**
     * ForumData for the module, fetched in onActivityCreated. Login state, unread support and
     * guest search are read from it for menus and row colours.
     */
    public ForumData forum;
    public OnTopicSelectedListener listener;
    public TextView emptyView;
    /**
     * Created by the first successful load with that page's items. Later pages append to it, and
     * refreshes clear it while keeping the same instance, so its count decides between list and
     * empty view.
     */
    public ForumTopicAdapter adapter;
    /**
     * Chosen by ARG_DISPLAY_MODE and used by doInBackground to pick which forumManager query runs.
     */
    public ForumDisplayMode displayMode;
    /**
     * Current or most recent LoadTopicsTask, null until the first load. Refresh, scroll paging and
     * the new-topic result each start a new task only once this one reports FINISHED, so two loads
     * never advance page at the same time.
     */
    public LoadTopicsTask task;
    /**
     * Loading indicator row shown under the list while more pages may exist. It is removed when
     * hasMore turns false and inflated anew when a reload from page 0 turns hasMore back on.
     */
    public View footerView;
    /**
     * 0 or 1 depending on whether headerView was added. List positions count the header but
     * adapter positions do not, so callers subtract it: with a header, tapping list position 3
     * opens adapter item 2.
     */
    public int headerCount;
    /**
     * Posts the delayed stop of the pull-to-refresh spinner in onRefresh.
     */
    public final Handler handler = new Handler();
    /**
     * Set only when the host is MainActivity. The scroll callback uses it to hide or show the main
     * toolbar, and it stays null in other hosts, which turns that part off.
     */
    public MainActivity mainActivity;
    public MultiSwipeRefreshLayout swipeRefreshLayout;
    public SearchView searchView;
    /**
     * Null until onCreateOptionsMenu finds the search item. onQueryTextSubmit checks it before
     * collapsing.
     */
    public MenuItem searchMenuItem = null;
    public FloatingActionButton floatingActionButton;

    /**
     * Paging state. page is the index of the last page loaded, and -1 means nothing is loaded yet,
     * so the next LoadTopicsTask requests page 0. hasMore turns false once a short or unpaged
     * result arrives, and true again when a load starts from page 0. loading stays set from the
     * start of a load until a successful result has been shown.
     */
    public boolean hasMore = true;
    public boolean loading = false;
    public int page = -1;
    /**
     * Number of topics requested per page. A page that returns fewer ends paging: 13 topics with a
     * size of 20 set hasMore to false.
     */
    public int pageSize = 20;
    public int offset = 0;

    /**
     * Set in onCreateOptionsMenu to true only in Browse mode. onActivityCreated reads it for the
     * button's first visibility, and the scroll callback shows or hides the button only while it
     * is true.
     */
    public boolean showFab = false;

    // Container Activity must implement this interface
    public interface OnTopicSelectedListener {
        /**
         * Called from openTopicAt with the topic's ids after the selected item has been stored in
         * forumState.
         */
        public void onTopicSelected(Long moduleId, String forumId, String topicId);
    }

    /**
     * Empty public constructor, which the fragment framework needs to recreate the fragment. All
     * inputs arrive through the argument bundle instead.
     */
    public ForumTopicFragment() {
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels through the activity's styled
     * attributes, or -1 when the attribute holds no dimension. The header spacer, its minimum
     * height and the refresh spinner offset all build on this value.
     */
    public int actionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] abSzAttr = { R.attr.actionBarSize };
        TypedArray typedArray = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
        int actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
        // The TypedArray goes back to the shared pool only after the size has been read from it.
        typedArray.recycle();
        return actionBarHeight;
    }

    /**
     * A fade animation changes only how the bar is drawn. This listener sets the bar to GONE when
     * the fade ends, so it does not reappear and no longer takes space.
     */
    public class ProgressBarAnimationListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressBarAnimationListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Every load and subscribe task ends with this call. It returns early when the view has been
     * destroyed, because a task can finish after the fragment's view is gone.
     */
    public final void fadeOutProgressBar() {
        try {
            if (getView() == null) {
                return;
            }
            // Hide the progress bar
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
            anim.setAnimationListener(new ProgressBarAnimationListener(progressBar));
            progressBar.startAnimation(anim);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Chooses between a topic list and a forum browser for forumIdToOpen. The forum opens as a new
     * Browse-mode ForumTopicFragment when it is not subOnly and no entry in forum.forums has it as
     * parentId. Otherwise it opens a ForumBrowseFragment. When forumIdToSkip is the same String
     * object as forumIdToOpen, the topic list is used even for a forum with children. An unknown
     * forum id returns without opening anything.
     */
    public void openForumOrBrowse(final Long moduleId, final String forumIdToOpen, final String forumIdToSkip) {
        try {
            ForumData forum = applicationContext.forumManager.getForum(moduleId);
            ForumEntry forumToOpen = applicationContext.forumManager.getForumEntry(moduleId, forumIdToOpen);
            if (forumToOpen == null) {
                return;
            }

            // A forum with child forums is browsed instead of listing its topics
            boolean hasChildForums = false;
            // Only non-subOnly forums are scanned for children. A subOnly forum already goes to
            // the browser, so the scan would not change the outcome.
            if (!forumToOpen.subOnly) {
                for (ForumEntry forumEntry : forum.forums) {
                    if (forumEntry.parentId.equals(forumIdToOpen)) {
                        hasChildForums = true;
                        break;
                    }
                }
            }
            // && binds before ||, so this reads as (not subOnly and no children) or the skip
            // match. For example, a plain forum "10" with no entry whose parentId is "10" takes
            // this branch.
            if (!forumToOpen.subOnly && !hasChildForums || forumIdToSkip == forumIdToOpen) {
                ForumTopicFragment fragment = new ForumTopicFragment();
                Bundle args = new Bundle();
                // These keys are the ones onActivityCreated reads, and Browse mode makes the new
                // fragment list topics of forumIdToOpen.
                args.putString("ARG_FORUM_ID", forumIdToOpen);
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Browse);
                fragment.setArguments(args);

                // The transaction goes through the parent fragment's child manager and replaces
                // the topic frame. It is added to the back stack, so Back returns to this list
                // with its fields intact.
                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
                ft.addToBackStack("ForumTopicFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // commitAllowingStateLoss lets the switch happen even after the activity has saved
                // its state. Such a transaction may be dropped if the state is later restored.
                ft.commitAllowingStateLoss();
            } else {
                ForumBrowseFragment fragment = new ForumBrowseFragment();
                Bundle args = new Bundle();
                // ForumBrowseFragment reads its own keys, "ForumId" and "ModuleId", not the ARG_
                // keys used for topic lists.
                args.putString("ForumId", forumIdToOpen);
                args.putLong("ModuleId", moduleId);
                fragment.setArguments(args);

                FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
                ft.addToBackStack("ForumBrowseFragment");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Takes an adapter position, with the header already subtracted by the caller. Passes "-1" as
     * forumIdToSkip, so whether the forum is browsed or listed depends on its children and subOnly
     * flag.
     */
    public final void openForumAt(final int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            openForumOrBrowse(moduleId, item.forumId, "-1");
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Forum rows and missing items are ignored. The tapped item is stored in
     * applicationContext.forumState.selectedItem before the listener runs, so it is already set
     * when onTopicSelected is called.
     */
    public final void openTopicAt(final int position) {
        try {
            ForumListItem item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            if (item.type != ForumListItem.ItemType.Topic) {
                return;
            }
            applicationContext.forumState.selectedItem = item;
            listener.onTopicSelected(moduleId, item.forumId, item.topicId);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Called from onCreateOptionsMenu right after searchView is taken from the menu's action view.
     * It takes the searchable configuration from the host activity's component and makes this
     * fragment receive query submits and close events.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));

            // Get the SearchView and set the searchable configuration
            SearchManager searchManager = (SearchManager) applicationContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(searchableInfo);
            }

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Shares a topic row as plain text: the title as subject, and the title, a blank line and the
     * topic URL from ForumUtils.buildTopicUrl as body, offered through a chooser. Forum rows and
     * missing items are ignored. Errors as well as exceptions are caught and logged.
     */
    public final void shareTopicAt(final int position) {
        try {
            final ForumListItem item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            if (item.type != ForumListItem.ItemType.Topic) {
                return;
            }

            String linkUrl = ForumUtils.buildTopicUrl(forum, item.topicId, item.title, item.forumId, item.isAnnouncement);
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + linkUrl);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        } catch (Error err) {
            ErrorLogger.logError(err);
        }
    }

    /**
     * Makes the progress bar visible. It is called when a list is empty before a load and before
     * each subscribe toggle, and the fade-out at the end of those tasks hides it again.
     */
    public final void showProgressBar() {
        try {
            ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Flips the subscription of one topic row on the server. onPreExecute captures the item on the
     * calling thread and requests cancellation for forum rows or missing items. The background
     * step chooses subscribe or unsubscribe from the item's current flag, and onPostExecute
     * reports failures with a toast.
     */
    public class ToggleSubscribeTask extends BackgroundTask<Void, Void, ForumUtils.ActionResult> {
        public int position;
        public ForumListItem topic;

        public ToggleSubscribeTask(int position) {
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            showProgressBar();

            try {
                topic = adapter.getItem(position);
                if (topic == null || topic.type != ForumListItem.ItemType.Topic) {
                    // cancel(false) asks the task to stop without interrupting work that has
                    // started.
                    cancel(false);
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        @Override
        public ForumUtils.ActionResult doInBackground(Void... params) {
            try {
                ForumUtils.ActionResult result = null;
                // The item's isSubscribed flag is flipped before the server call, so later redraws
                // and the next toggle see the new state. It stays flipped whatever the server
                // answers.
                if (topic.isSubscribed) {
                    topic.isSubscribed = false;
                    result = applicationContext.forumManager.unsubscribeTopic(moduleId, topic.topicId);
                } else {
                    topic.isSubscribed = true;
                    result = applicationContext.forumManager.subscribeTopic(moduleId, topic.topicId);
                }
                return result;
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(ForumUtils.ActionResult result) {
            // On success nothing beyond hiding the progress bar happens, since the row's icon was
            // already updated by toggleSubscribeAt. On failure the server's message is shown if
            // there is one, else the standard error text.
            fadeOutProgressBar();
            if (result != null && result.success == true) {

            } else {
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Updates the visible row's subscribe icon right away, then runs ToggleSubscribeTask. The icon
     * follows the state before the toggle: a subscribed topic has its icon hidden, an unsubscribed
     * one shown. childViewAt works on list positions, so headerCount is added back; with a header,
     * adapter item 4 is list row 5.
     */
    public final void toggleSubscribeAt(final int position) {
        try {
            ForumListItem item = adapter.getItem(position);

            if (item.isSubscribed == true) {
                // childViewAt returns null for a row that is off screen. The exception from that
                // lookup is caught below, and the task is then not started.
                ImageView subscribeIcon = (ImageView) childViewAt(position + headerCount).findViewById(R.id.subscribe_icon);
                subscribeIcon.setVisibility(View.GONE);
            } else {
                ImageView subscribeIcon = (ImageView) childViewAt(position + headerCount).findViewById(R.id.subscribe_icon);
                subscribeIcon.setVisibility(View.VISIBLE);
            }

            ToggleSubscribeTask task = new ToggleSubscribeTask(position);
            task.execute();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        } catch (Error err) {
            ErrorLogger.logError(err);
        }
    }


    /**
     * Hands the query to ForumSearchActivity with the module id, starting it from the application
     * context. It then collapses the expanded search item so the bar returns to normal, and
     * returns true to mark the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(applicationContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        applicationContext.startActivity(intent);

        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        return true;
    }

    /**
     * Returning false leaves typing to the SearchView's default handling; no live filtering
     * happens here.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Returning false lets the SearchView carry out its default clear and collapse on close.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Pull-to-refresh. The spinner is stopped one second later whether or not the load has
     * finished. The reload itself starts only when no task is running, so pulling during a load
     * just shows the spinner briefly.
     */
    @Override
    public void onRefresh() {
        // Notify the MultiSwipeRefreshLayout that the refresh has finished
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);

        if (task == null || task.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
            // In Subscribed mode forumManager is asked to reset its subscribed topics for the
            // module before page 0 is requested again.
            if (displayMode == ForumDisplayMode.Subscribed) {
                applicationContext.forumManager.resetSubscribedTopics(moduleId);
            }

            if (adapter != null) {
                // Emptying the adapter and hiding both views leaves only the progress bar, which
                // onPreExecute shows because the adapter count is now 0.
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            // Going back to -1 makes the next load request page 0, and lets onPreExecute restore
            // the footer if paging had ended.
            page = -1;
            task = new LoadTopicsTask();
            task.execute();
        }
    }

    /**
     * Runs after onCreateView, since it reads getView(). It sets the state from the arguments,
     * builds the header, button, listeners and footer, then either reattaches existing results or
     * starts the first load. When this instance's view is created again, for example on return
     * from the back stack, task and adapter are kept and the finished data is shown without a
     * reload.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            Bundle args = getArguments();
            moduleId = args.getLong("ARG_MODULE_ID");
            userName = args.getString("ARG_USER_NAME");
            userId = args.getString("ARG_USER_ID");
            searchQuery = args.getString("ARG_SEARCH_QUERY");
            module = applicationContext.moduleManager.getModule(moduleId);
            forum = applicationContext.forumManager.getForum(moduleId);

            displayMode = (ForumDisplayMode) args.getSerializable("ARG_DISPLAY_MODE");
            if (args.containsKey("ARG_FORUM_ID")) {
                forumId = args.getString("ARG_FORUM_ID");
            }
            View view = getView();

            emptyView = (TextView) view.findViewById(R.id.empty);
            listView = (ObservableListView) view.findViewById(R.id.list);

            // Header height is the action bar height plus paddingDp+4 dp: 54 dp extra under
            // MainActivity, 4 dp under ForumSearchActivity. The minimum height keeps at least the
            // action bar height.
            headerCount = 0;
            if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
                headerCount = 1;
                int paddingDp = (getActivity() instanceof MainActivity) ? 50 : 0;
                headerView = new View(getActivity());
                headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        actionBarHeight() + DimensionUtils.dpToPx(applicationContext, paddingDp + 4)));
                headerView.setMinimumHeight(actionBarHeight());
                headerView.setClickable(true);
                listView.addHeaderView(headerView);
            }

            // Set Scroll Listener
            listView.setScrollViewCallbacks(this);

            floatingActionButton = (FloatingActionButton) view.findViewById(R.id.float_action_button);
            try {
                // Both colours come from the theme's FloatActionButtonBgColor. The pressed colour
                // is that value darkened by 0.2, and a parse failure is logged while the button
                // keeps its default colours.
                int colorNormal = Color.parseColor(applicationContext.themeManager.getTheme().FloatActionButtonBgColor);
                floatingActionButton.setColorNormal(colorNormal);
                int colorPressed = Color.parseColor(applicationContext.themeManager.getTheme().FloatActionButtonBgColor);
                floatingActionButton.setColorPressed(ColorAlphaHelper.darken(colorPressed, 0.2));
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

            // showFab holds what onCreateOptionsMenu last decided, false before that runs.
            // onCreateOptionsMenu shows or hides the button again once it builds the menu.
            if (showFab) {
                floatingActionButton.setVisibility(View.VISIBLE);
                floatingActionButton.show(false);
            } else {
                floatingActionButton.setVisibility(View.GONE);
                floatingActionButton.hide(false);
            }

            // Guests go to the sign-in screen. Signed-in users open the new-topic screen for
            // forumId with request code 4, whose result onActivityResult handles.
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forum.isLoggedIn() == false) {
                        Intent intent = new Intent(applicationContext, ForumSignInActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        applicationContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(applicationContext, ForumNewTopicActivity.class);
                        intent.putExtra("ARG_MODULE_ID", moduleId);
                        intent.putExtra("ARG_FORUM_ID", forumId);
                        startActivityForResult(intent, 4);
                    }
                }
            });

            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            // Long presses on rows open the menu built in onCreateContextMenu.
            registerForContextMenu(listView);

            //Check Theme
            if (applicationContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            // getItemAtPosition uses the list position, which counts the header, so headerCount is
            // subtracted before the adapter-based helpers are called.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    ForumListItem item = (ForumListItem) parent.getItemAtPosition(position);
                    if (item.type == ForumListItem.ItemType.Forum) {
                        openForumAt(position - headerCount);
                    } else {
                        openTopicAt(position - headerCount);
                    }
                }
            });

            // Requests the next page once the last row, footer included, is on screen. For
            // example, with firstVisibleItem 12, visibleItemCount 8 and totalItemCount 20, the sum
            // reaches 20 and a load starts. loading is cleared only after a successful load, so
            // after a failed page scrolling does not retry, while a refresh still does.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                        if (!loading) {
                            if (task != null && task.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                                task = new LoadTopicsTask();
                                task.execute();
                            }
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
            });

            // The loading footer is added before any adapter is set, which older ListView versions
            // require. It is removed once hasMore turns false. It has no item, so it takes no taps.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // A finished task means this instance already holds results. The adapter is reattached
            // to the new list view, and the list or the empty view is shown according to the
            // adapter count.
            if (task != null) {
                if (task.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // No task yet means the fragment was just created, so page 0 is loaded now.
                task = new LoadTopicsTask();
                task.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }


    /**
     * Loads one page, page + 1, for the current display mode. doInBackground fills topics and, on
     * page 0, the sticky topics, announcements or subscribed forums. onPostExecute turns them into
     * list items, appends them to the adapter, advances page and settles hasMore and the footer.
     * success and errorMessage come only from the paged results of the started-by and replied-by
     * modes, while the Boolean result reports an exception.
     */
    public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
        public List<TopicEntry> topics;
        public List<TopicEntry> stickyTopics;
        public List<TopicEntry> announcements;
        public List<ForumEntry> forums;
        public String errorMessage;
        public boolean success = true;

        @Override
        public void onPreExecute() {
            // Set first so the scroll listener starts no second load while this one runs.
            loading = true;
            // A reload from page 0 pages again, so the footer removed at the last page comes back.
            if (page == -1 && !hasMore) {
                hasMore = true;
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }
            // The progress bar appears only when nothing is shown yet. Later pages rely on the
            // footer row instead.
            if (adapter == null || adapter.getCount() == 0) {
                showProgressBar();
            }
        }

        @Override
        public Boolean doInBackground(final Void... params) {
            try {
                // page is the last page shown, so -1 turns into a request for page 0.
                int loadPage = page + 1;

                //Load extra info
                if (forum.config == null) {
                    applicationContext.forumManager.loadConfig(moduleId);
                }

                if (forum.forumInfo == null) {
                    if (applicationContext.forumManager.isInitialized() == false) {
                        String baseUrl = applicationContext.urlHelper.getBaseUrl(forum);
                        String segmentUrl = applicationContext.urlHelper.getSegmentUrl(forum);
                        applicationContext.forumManager.initialize(baseUrl, segmentUrl);
                    }
                    applicationContext.forumManager.loadForumInfo(moduleId);
                }

                // Browse mode on page 0 also fetches the "TOP" and "ANN" lists with the same page
                // and size; later pages fetch only the regular topics.
                if (displayMode == ForumDisplayMode.Browse) {
                    if (loadPage == 0) {
                        stickyTopics = applicationContext.forumManager.getTopics(moduleId, forumId, loadPage, pageSize, "TOP");
                        announcements = applicationContext.forumManager.getTopics(moduleId, forumId, loadPage, pageSize, "ANN");
                    }
                    topics = applicationContext.forumManager.getTopics(moduleId, forumId, loadPage, pageSize, "");
                } else if (displayMode == ForumDisplayMode.Subscribed) {
                    // On page 0 the subscribed forums are loaded and kept, so they lead the list
                    // above the topics.
                    topics = applicationContext.forumManager.getSubscribedTopics(moduleId, loadPage, pageSize);

                    if (loadPage == 0) {
                        applicationContext.forumManager.loadSubscribedForums(moduleId);
                        forums = applicationContext.forumManager.getSubscribedForums(moduleId);
                    }
                } else if (displayMode == ForumDisplayMode.Participated) {
                    topics = applicationContext.forumManager.getParticipatedTopics(moduleId, loadPage, pageSize, userName, userId);
                } else if (displayMode == ForumDisplayMode.Unread) {
                    topics = applicationContext.forumManager.getUnreadTopics(moduleId, loadPage, pageSize);
                } else if (displayMode == ForumDisplayMode.Timeline) {
                    topics = applicationContext.forumManager.getLatestTopics(moduleId, loadPage, pageSize);
                } else if (displayMode == ForumDisplayMode.StartedBy) {
                    // Started-by and replied-by return one unpaged result, so hasMore is set to
                    // false here and scrolling requests no further page. A null result leaves
                    // topics null, which onPostExecute shows as an empty list.
                    ForumUtils.PagedResult pagedResult = applicationContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
                    if (pagedResult != null) {
                        topics = (List<TopicEntry>) pagedResult.data;
                        success = pagedResult.success;
                        errorMessage = pagedResult.message;
                    }
                    hasMore = false;
                } else if (displayMode == ForumDisplayMode.RepliedBy) {
                    ForumUtils.PagedResult pagedResult = applicationContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);
                    if (pagedResult != null) {
                        topics = (List<TopicEntry>) pagedResult.data;
                        success = pagedResult.success;
                        errorMessage = pagedResult.message;
                    }
                    hasMore = false;
                } else if (displayMode == ForumDisplayMode.Search) {
                    topics = applicationContext.forumManager.searchTopics(moduleId, loadPage, pageSize, searchQuery);
                }
            } catch (final Exception ex) {
                // Any exception makes the result false, which onPostExecute reports with the
                // standard error toast.
                ErrorLogger.logException(ex);
                return false;
            }

            return true;
        }

        @Override
        public void onPostExecute(final Boolean result) {
            try {
                // The task can finish after the fragment has left its activity; then nothing is
                // touched.
                if (isAdded() == false) {
                    return;
                }
                // A failed paged result shows the server's message if any. Rows already loaded
                // stay visible, and page is not advanced.
                if (!success) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    if (adapter != null && adapter.getCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    fadeOutProgressBar();
                    return;
                }

                if (result != null && result == true) {
                    // Neither topics nor forums means nothing to show; page stays the same, so a
                    // later load asks for the same page again.
                    if (topics == null && forums == null) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        fadeOutProgressBar();
                        return;
                    }
                    // Forums without a topic list are shown alone, as a last page.
                    if (topics == null) {
                        topics = new ArrayList<TopicEntry>();
                    }

                    // Advances page only now that data has arrived: the first load moves it from
                    // -1 to 0.
                    page++;

                    //Insert sticky topics and announcements at the beginning of the first page
                    if (page == 0) {
                        if (stickyTopics != null && stickyTopics.size() > 0) {
                            for (TopicEntry sticky : stickyTopics) {
                                if (sticky.isDeleted) {
                                    continue;
                                }
                                sticky.isSticky = true;
                                topics.add(0, sticky);
                            }
                        }

                        if (announcements != null && announcements.size() > 0) {
                            for (TopicEntry ann : announcements) {
                                if (ann.isDeleted) {
                                    continue;
                                }
                                ann.isAnnouncement = true;
                                topics.add(0, ann);
                            }
                        }
                    }

                    List<ForumListItem> forumTopicItems = new ArrayList<ForumListItem>();

                    // Forum rows come before any topic row of the same page, which places
                    // subscribed forums at the top of page 0.
                    if (forums != null && forums.size() > 0) {
                        for (ForumEntry forumEntry : forums) {
                            ForumListItem forumItem = new ForumListItem();
                            forumItem.type = ForumListItem.ItemType.Forum;
                            forumItem.forumId = forumEntry.forumId;
                            forumItem.forumName = forumEntry.forumName;
                            forumItem.forumDescription = forumEntry.description;
                            forumItem.hasNewPost = forumEntry.hasNewPost;
                            forumItem.forumLogoUrl = forumEntry.logoUrl;
                            forumTopicItems.add(forumItem);
                        }
                    }

                    // Each TopicEntry is copied field by field into a Topic row, carrying the
                    // flags that the adapter and context menu read.
                    for (TopicEntry topic : topics) {
                        ForumListItem item = new ForumListItem();
                        item.type = ForumListItem.ItemType.Topic;
                        item.forumId = topic.forumId;
                        item.topicId = topic.topicId;
                        item.title = topic.title;
                        item.isSticky = topic.isSticky;
                        item.isAnnouncement = topic.isAnnouncement;
                        item.isClosed = topic.isClosed;
                        item.isDeleted = topic.isDeleted;
                        item.replyCount = topic.replyCount;
                        item.hasNewPost = topic.hasNewPost;
                        item.viewCount = topic.viewCount;
                        item.authorName = topic.authorName;
                        item.lastReplyAuthorName = topic.lastReplyAuthorName;
                        item.postAuthorName = topic.postAuthorName;
                        item.likeCount = topic.likeCount;
                        item.lastReplyTime = topic.lastReplyTime;
                        item.postTime = topic.postTime;
                        item.shortContent = topic.shortContent;
                        item.iconUrl = topic.iconUrl;
                        item.isSubscribed = topic.isSubscribed;
                        item.canSubscribe = topic.canSubscribe;
                        item.canClose = topic.canClose;
                        item.isApproved = topic.isApproved;
                        item.canDelete = topic.canDelete;
                        item.canStick = topic.canStick;
                        item.canApprove = topic.canApprove;
                        item.canMove = topic.canMove;
                        item.isMoved = topic.isMoved;
                        forumTopicItems.add(item);
                    }

                    // The first page creates the adapter over this list, with the dark or light
                    // card layout by theme. Later pages append through addAll, which also notifies
                    // the list.
                    if (adapter == null) {
                        if (applicationContext.themeManager.isDarkTheme()) {
                            adapter = new ForumTopicAdapter(applicationContext, R.layout.forum_topic, forumTopicItems, R.layout.forum_topic_item_card_dark);
                        } else {
                            adapter = new ForumTopicAdapter(applicationContext, R.layout.forum_topic, forumTopicItems, R.layout.forum_topic_item_card_light);
                        }
                        listView.setAdapter(adapter);
                    } else {
                        adapter.addAll(forumTopicItems);

                        // When a reattached fragment has an adapter but the list view has none
                        // yet, it is set here so the new rows appear.
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(adapter);
                        }
                    }

                    // The count includes page 0's stickies and announcements. 15 regular topics
                    // plus 5 stickies reach 20 and keep paging on, while 15 regular topics alone
                    // end it.
                    if (topics.size() < pageSize) {
                        hasMore = false;
                    }

                    // Once paging ends the footer row is removed, so the loading indicator
                    // disappears and the end-of-list check stops firing loads.
                    if (!hasMore) {
                        listView.removeFooterView(footerView);
                    }

                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    // On page 0 the list is scrolled to the first row below the header, so a
                    // reload starts at the top.
                    if (page == 0) {
                        listView.setSelectionAfterHeaderView();
                    }

                    // Cleared only on this successful path, which lets the scroll listener request
                    // the next page.
                    loading = false;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
                    // Topics already loaded stay shown.
                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                fadeOutProgressBar();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        @Override
        public void onProgressUpdate(final Void... values) {
        }
    }

    /**
     * Adapter with two row kinds, indexed by the ordinal of ForumListItem.ItemType.
     * getViewTypeCount returns 2, so ItemType ordinals must stay below 2, and recycled views are
     * only handed back for rows of the same kind.
     */
    public class ForumTopicAdapter extends ArrayAdapter<ForumListItem> {
        public ApplicationContext applicationContext;
        public int layoutResId;
        public LayoutInflater inflater;

        public ForumTopicAdapter(final Context context, final int resource, final List<ForumListItem> objects, int resId) {
            super(context, resource, objects);
            applicationContext = (ApplicationContext) context.getApplicationContext();
            layoutResId = resId;
            inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            ForumListItem listItem = adapter.getItem(position);
            return listItem.type.ordinal();
        }

        /**
         * Topic rows use the card layout given at construction; forum rows use a simpler browse
         * card. Each kind caches its views in a ViewHolder stored as the tag. Every visibility,
         * colour and paint flag is set in both directions, because a recycled view keeps the state
         * of the row it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) != ForumListItem.ItemType.Forum.ordinal()) {
                try {
                    ViewHolder holder;
                    if (convertView == null) {
                        convertView = inflater.inflate(layoutResId, null, false);
                        holder = new ViewHolder();
                        holder.topicTitle = (TextView) convertView.findViewById(R.id.topictitle);
                        holder.replyNum = (TextView) convertView.findViewById(R.id.reply_num);
                        holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
                        holder.breaker = (ImageView) convertView.findViewById(R.id.breaker);
                        holder.likeNum = (TextView) convertView.findViewById(R.id.like_num);
                        holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
                        holder.breaker3 = (ImageView) convertView.findViewById(R.id.breaker3);
                        holder.viewNum = (TextView) convertView.findViewById(R.id.view_num);
                        holder.viewIcon = (ImageView) convertView.findViewById(R.id.view_icon);
                        holder.breaker2 = (ImageView) convertView.findViewById(R.id.breaker2);
                        holder.subscribeIcon = (ImageView) convertView.findViewById(R.id.subscribe_icon);
                        holder.topicAuthor = (TextView) convertView.findViewById(R.id.topicauthor);
                        holder.shortContent = (TextView) convertView.findViewById(R.id.shortcontent);
                        holder.topicTime = (TextView) convertView.findViewById(R.id.topictime);
                        holder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
                        holder.stickyIcon = (ImageView) convertView.findViewById(R.id.topic_sticky);
                        holder.announcementIcon = (ImageView) convertView.findViewById(R.id.topic_ann);
                        holder.closeIcon = (ImageView) convertView.findViewById(R.id.close);
                        holder.forumTitleLayout = (RelativeLayout) convertView.findViewById(R.id.forumtitle_lay);
                        holder.forumTitleText = (TextView) convertView.findViewById(R.id.forumtitle);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    ForumListItem item = adapter.getItem(position);

                    //Update Color
                    if (applicationContext.themeManager.isDarkTheme()) {
                        // The title is dimmed to the footer colour only when the forum supports
                        // unread tracking, the user is logged in and the topic has no new post;
                        // otherwise it uses the title colour.
                        if (forum.isUnreadSupported() && forum.isLoggedIn() && item.hasNewPost == false) {
                            holder.topicTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.topicTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forum.isUnreadSupported() && forum.isLoggedIn() && item.hasNewPost == false) {
                            holder.topicTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.topicTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }

                    // Deleted topics get a strike-through. The flag is cleared again for live
                    // topics so a recycled view does not keep it.
                    if (item.isDeleted) {
                        holder.topicTitle.setPaintFlags(holder.topicTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.topicTitle.setPaintFlags(holder.topicTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }

                    holder.topicTitle.setText(item.title);


                    if (applicationContext.themeManager.isDarkTheme()) {
                        holder.topicAuthor.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.replyNum.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.viewNum.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.likeNum.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.topicTime.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                        holder.shortContent.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                    } else {
                        holder.topicAuthor.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                        holder.replyNum.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                        holder.likeNum.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                        holder.viewNum.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                        holder.topicTime.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                        holder.shortContent.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                    }

                    // The shown name falls back from author to last reply author to post author,
                    // and is empty when all three are null.
                    String userName = item.authorName;

                    if (userName == null) {
                        userName = item.lastReplyAuthorName;
                    }

                    if (userName == null) {
                        userName = item.postAuthorName;
                    }

                    if (userName == null) {
                        holder.topicAuthor.setText("");
                    } else {
                        holder.topicAuthor.setText(userName);
                    }

                    // View number
                    if (item.viewCount > 0) {
                        holder.viewNum.setText(String.valueOf(item.viewCount));
                        holder.viewNum.setVisibility(View.VISIBLE);
                        holder.viewIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.viewNum.setVisibility(View.GONE);
                        holder.viewIcon.setVisibility(View.GONE);
                    }

                    // Reply number
                    if (item.replyCount > 0) {
                        holder.replyNum.setText(String.valueOf(item.replyCount));
                        holder.replyNum.setVisibility(View.VISIBLE);
                        holder.replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.replyNum.setVisibility(View.GONE);
                        holder.replyIcon.setVisibility(View.GONE);
                    }

                    // like number
                    if (item.likeCount > 0) {
                        holder.likeNum.setText(String.valueOf(item.likeCount));
                        holder.likeNum.setVisibility(View.VISIBLE);
                        holder.likeIcon.setVisibility(View.VISIBLE);
                        holder.breaker3.setVisibility(View.VISIBLE);
                    } else {
                        holder.likeNum.setVisibility(View.GONE);
                        holder.likeIcon.setVisibility(View.GONE);
                        holder.breaker3.setVisibility(View.GONE);
                    }

                    // Shows the last reply time, or the post time when there is no reply. A time
                    // on the current day shows as a clock time, any other as a date, both in the
                    // device's default time zone.
                    Date lastPostTime = item.lastReplyTime;
                    if (lastPostTime == null) {
                        lastPostTime = item.postTime;
                    }

                    if (lastPostTime != null) {
                        holder.topicTime.setVisibility(View.VISIBLE);
                        if (DateUtils.isSameDay(lastPostTime, new Date())) {
                            holder.topicTime.setText(DateUtils.formatTime(applicationContext, lastPostTime, TimeZone
                                    .getDefault()));
                        } else {
                            holder.topicTime.setText(DateUtils.formatDate(applicationContext, lastPostTime, TimeZone
                                    .getDefault()));
                        }
                    } else {
                        // The time field stays visible even with no time, so it still counts as a
                        // field for the separators below.
                        holder.topicTime.setVisibility(View.VISIBLE);
                        holder.topicTime.setText("");
                    }

                    // display content
                    if (item.shortContent != null && item.shortContent.length() > 0) {
                        holder.shortContent.setText(item.shortContent);
                        holder.shortContent.setVisibility(View.VISIBLE);
                    } else {
                        holder.shortContent.setVisibility(View.GONE);
                    }

                    // A non-empty icon URL loads the avatar through the drawee view; otherwise a
                    // default avatar for the dark or light theme is shown.
                    if (item.iconUrl != null && item.iconUrl.length() > 0) {
                        Uri uri = Uri.parse(item.iconUrl);
                        holder.userIcon.setImageURI(uri);
                    } else {
                        if (applicationContext.themeManager.isDarkTheme()) {
                            holder.userIcon.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.userIcon.setImageResource(R.drawable.default_avatar_light);
                        }
                    }

                    // display close icon
                    if (item.isClosed) {
                        holder.closeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.closeIcon.setVisibility(View.GONE);
                    }

                    // sticky icon
                    if (item.isSticky) {
                        holder.stickyIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.stickyIcon.setVisibility(View.GONE);
                    }

                    // announcement icon
                    if (item.isAnnouncement) {
                        holder.announcementIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.announcementIcon.setVisibility(View.GONE);
                    }

                    // Separators depend on how many of reply count, view count and time are
                    // visible. Three show both. Two show breaker when reply and view are visible
                    // without the time, and breaker2 for any other pair. One or none shows
                    // neither.
                    holder.breaker.setVisibility(View.GONE);
                    holder.breaker2.setVisibility(View.GONE);
                    int dotFields = 0;
                    if (holder.replyNum.getVisibility() == View.VISIBLE) {
                        dotFields++;
                    }

                    if (holder.viewNum.getVisibility() == View.VISIBLE) {
                        dotFields++;
                    }

                    if (holder.topicTime.getVisibility() == View.VISIBLE) {
                        dotFields++;
                    }

                    if (dotFields == 3) {
                        holder.breaker.setVisibility(View.VISIBLE);
                        holder.breaker2.setVisibility(View.VISIBLE);
                    } else if (dotFields == 2) {
                        if (holder.replyNum.getVisibility() == View.VISIBLE && holder.viewNum.getVisibility() == View.VISIBLE && holder.topicTime.getVisibility() == View.GONE) {
                            holder.breaker.setVisibility(View.VISIBLE);
                            holder.breaker2.setVisibility(View.GONE);
                        } else {
                            holder.breaker.setVisibility(View.GONE);
                            holder.breaker2.setVisibility(View.VISIBLE);
                        }
                    }

                    //Check subscribe
                    if (item.isSubscribed == true) {
                        holder.subscribeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.subscribeIcon.setVisibility(View.GONE);
                    }

                } catch (final Exception ex) {
                    ErrorLogger.logException(ex);
                }
            } else {
                // Forum rows inflate a dark or light browse card, and the icon is tinted with the
                // same colour as the title, dimmed under the same unread rule as topic titles.
                try {
                    ViewHolder holder;
                    if (convertView == null) {
                        if (applicationContext.themeManager.isDarkTheme()) {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
                        } else {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
                        }

                        holder = new ViewHolder();
                        holder.forumRowIcon = (ImageView) convertView.findViewById(R.id.icon);
                        holder.forumRowTitle = (TextView) convertView.findViewById(R.id.title);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    ForumListItem item = adapter.getItem(position);
                    holder.forumRowTitle.setText(item.forumName);

                    //Update Color
                    if (applicationContext.themeManager.isDarkTheme()) {
                        if (forum.isUnreadSupported() && forum.isLoggedIn() && item.hasNewPost == false) {
                            holder.forumRowTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                            holder.forumRowIcon.setColorFilter(applicationContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.forumRowTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
                            holder.forumRowIcon.setColorFilter(applicationContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forum.isUnreadSupported() && forum.isLoggedIn() && item.hasNewPost == false) {
                            holder.forumRowTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
                            holder.forumRowIcon.setColorFilter(applicationContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.forumRowTitle.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
                            holder.forumRowIcon.setColorFilter(applicationContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                } catch (final Exception ex) {
                    ErrorLogger.logException(ex);
                }
            }

            return convertView;
        }
    }

    /**
     * Shared holder for both row kinds. Topic rows fill the topic fields, and forum rows fill only
     * forumRowTitle and forumRowIcon.
     */
    public class ViewHolder {
        public TextView topicTitle;
        public TextView topicAuthor;
        public TextView replyNum;
        public ImageView replyIcon;
        public ImageView breaker;
        public TextView likeNum;
        public ImageView likeIcon;
        public ImageView breaker3;
        public TextView viewNum;
        public ImageView viewIcon;
        public ImageView breaker2;
        public ImageView subscribeIcon;
        public SimpleDraweeView userIcon;
        public TextView shortContent;
        public TextView topicTime;
        public ImageView stickyIcon;
        public ImageView announcementIcon;
        public ImageView closeIcon;
        public RelativeLayout forumTitleLayout;
        public TextView forumTitleText;
        public TextView forumRowTitle;
        public ImageView forumRowIcon;
    }

    /**
     * Inflates the card layout without a parent, so the container's layout params are not applied
     * to its root. onViewCreated and onActivityCreated then look up the swipe container, list,
     * empty view, progress bar and button in it.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_card, null);
    }

    /**
     * Binds the host as the topic listener. A host that does not implement the interface triggers
     * a ClassCastException whose message names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnTopicSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnTopicSelectedListener");
        }
    }

    /**
     * setHasOptionsMenu makes the menu callbacks run for this fragment. mainActivity is set only
     * for a MainActivity host, and applicationContext is ready before onActivityCreated uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Selected context items are offered to each fragment in turn, so only a fragment visible to
     * the user handles them; the others return false and let the item pass on. Positions come from
     * the list and have the header subtracted. The three jump items are consumed without further
     * action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (getUserVisibleHint()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            try {
                if (item.getItemId() == R.id.menu_toggle_subscribe) {
                    toggleSubscribeAt(info.position - headerCount);
                    return true;
                }

                if (item.getItemId() == R.id.menu_share) {
                    shareTopicAt(info.position - headerCount);
                    return true;
                }

                if (item.getItemId() == R.id.menu_jump_to_original_post) {
                    return true;
                }

                if (item.getItemId() == R.id.menu_jump_to_first_unread) {
                    return true;
                }

                if (item.getItemId() == R.id.menu_jump_to_most_recent) {
                    return true;
                }

                return super.onContextItemSelected(item);
            } catch (final Exception ex) {
                ErrorLogger.logException(ex);
                return super.onContextItemSelected(item);
            }
        }
        return false;
    }

    /**
     * Looks up the long-pressed row by list position minus headerCount and uses its title as the
     * menu header when it has one. The subscribe entry is hidden for users who are not logged in.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            ForumListItem item = adapter.getItem(info.position - headerCount);

            String title = item.title;
            if (null != title) {
                menu.setHeaderTitle(title);
            }

            MenuInflater inflater = getActivity().getMenuInflater();

            inflater.inflate(R.menu.forum_topic_context_menu, menu);

            MenuItem menuItem = menu.findItem(R.id.menu_toggle_subscribe);
            if (forum.isLoggedIn() == false) {
                menuItem.setVisible(false);
            }
        } catch (final Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Builds the options menu. Search stays hidden for a guest when guest search is disabled.
     * Otherwise it is visible only under MainActivity, where its action view is wired through
     * setupSearchView. Because each later branch sets the visibility again, that outcome holds
     * whatever searchBarMode is. The new-topic item and the floating button are tied to Browse
     * mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_topic_option_menu, menu);

        try {
            searchMenuItem = menu.findItem(R.id.menu_search);
            int searchBarMode = applicationContext.displaySettings.getSearchBarMode();
            if (searchBarMode == 1) {
                searchMenuItem.setVisible(true);
            }
            if (forum.isLoggedIn() == false && forum.isGuestSearchEnabled() == false) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                if (getActivity() instanceof MainActivity) {
                    searchView = (SearchView) searchMenuItem.getActionView();
                    setupSearchView();
                    searchMenuItem.setVisible(true);
                } else {
                    searchMenuItem.setVisible(false);
                }
            }

            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            MenuItem newMenuItem = menu.findItem(R.id.menu_new_thread);

            newMenuItem.setVisible(displayMode == ForumDisplayMode.Browse);

            showFab = (displayMode == ForumDisplayMode.Browse);

            if (showFab) {
                floatingActionButton.show(false);
            } else {
                floatingActionButton.hide(false);
            }

            //Check ActionBar Background Color
            int color = ColorUtils.getContrastColor(applicationContext.themeManager.getTheme().ActionBarBgColor);
            if (color == Color.WHITE) {
                refreshMenuItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(applicationContext, refreshMenuItem, R.color.white);
                newMenuItem.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(applicationContext, newMenuItem, R.color.white);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(applicationContext, searchMenuItem, R.color.white);
            } else {
                refreshMenuItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(applicationContext, refreshMenuItem, R.color.grey600);
                newMenuItem.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(applicationContext, newMenuItem, R.color.grey600);
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(applicationContext, searchMenuItem, R.color.grey600);
            }

            MenuItem toggleSubscribeItem = menu.findItem(R.id.menu_toggle_subscribe);
            // Subscribing is offered per topic in the context menu, so the options menu always
            // hides this entry.
            toggleSubscribeItem.setVisible(false);
        } catch (final Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Refresh repeats the pull-to-refresh reset without the spinner, and only when no load is
     * running. New thread sends guests to sign-in and signed-in users to the new-topic screen with
     * request code 4. Both handled cases still fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                if (task == null || task.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (displayMode == ForumDisplayMode.Subscribed) {
                        applicationContext.forumManager.resetSubscribedTopics(moduleId);
                    }

                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    page = -1;
                    task = new LoadTopicsTask();
                    task.execute();
                }

                break;
            case R.id.menu_new_thread:
                if (forum.isLoggedIn() == false) {
                    Intent intent = new Intent(applicationContext, ForumSignInActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    applicationContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(applicationContext, ForumNewTopicActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    intent.putExtra("ARG_FORUM_ID", forumId);
                    startActivityForResult(intent, 4);
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4 is the new-topic screen. A result code of 1 reloads the list from page 0, so
        // the new topic appears. As with a refresh, nothing is reloaded while a load is running.
        if (requestCode == 4) {
            if (resultCode == 1 && (task == null || task.getStatus() == BackgroundTask.TaskStatus.FINISHED)) {
                //Refresh
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                page = -1;
                task = new LoadTopicsTask();
                task.execute();
            }
        }
    }

    /**
     * Records the screen view for analytics and wires the activity's search box, if present, to
     * expand the search item on tap. The box is visible only when searchBarMode is 2.
     */
    @Override
    public void onResume() {
        super.onResume();

        applicationContext.analytics.trackScreen(ScreenName.FeedArticleView);

        View searchBox = getActivity().findViewById(R.id.app_bar_search);
        if (searchBox != null) {
            searchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchMenuItem.expandActionView();
                }
            });
            if (applicationContext.displaySettings.getSearchBarMode() == 2) {
                searchBox.setVisibility(View.VISIBLE);
            } else {
                searchBox.setVisibility(View.GONE);
            }

        }

        // Menu visibility is set again on each resume, so this fragment's menu items are shown.
        setMenuVisibility(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The refresh item is re-enabled each time the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.menu_refresh);
        item.setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * An upward motion hides the floating button and, under MainActivity, the toolbar and bars. A
     * downward motion shows them again. The isHidden and isToolbarShown checks keep repeated
     * motions from replaying the animations. The button reacts only while showFab is true.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (showFab && floatingActionButton.isHidden() == false) {
                floatingActionButton.hide(true);
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (showFab && floatingActionButton.isHidden()) {
                floatingActionButton.show(true);
            }
        }

        if (mainActivity != null) {
            if (scrollState == ScrollState.UP) {
                if (mainActivity.isToolbarShown()) {
                    mainActivity.hideToolbar(null);
                    applicationContext.barController.hide();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (mainActivity.isToolbarShown() == false) {
                    mainActivity.showToolbar(null);
                    applicationContext.barController.show();
                }
            }
        }
    }

    /**
     * Maps a list position, header included, to the child view currently drawn. For example, with
     * the first visible position 10, index 13 is child 3. Positions outside the visible range
     * return null.
     */
    public final View childViewAt(final int index) {
        try {
            if (index < listView.getFirstVisiblePosition() || index > listView.getLastVisiblePosition()) {
                return null;
            }

            int wantedChild = index - listView.getFirstVisiblePosition();
            return listView.getChildAt(wantedChild);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        return null;
    }

    /**
     * Sets up pull-to-refresh with this fragment as listener. The spinner is offset below the
     * action bar plus 50 dp, using the start and end margins. Swipes are accepted from either the
     * list or the empty view. The background follows the dark or light theme.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);

        int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        int actionBarSize = actionBarHeight() + DimensionUtils.dpToPx(getContext(), 50.0F);
        swipeRefreshLayout.setProgressViewOffset(false, actionBarSize + progressBarStartMargin, actionBarSize + progressBarEndMargin);

        swipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.empty);

        if (applicationContext.themeManager.isDarkTheme()) {
            swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        } else {
            swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }
    }
}
