/*
 * Loads one forum module's statistics in the background and shows them as rows of a themed card,
 * or shows an empty view if there is nothing to show. onCreate caches the application context,
 * onCreateView picks the dark or light layout, and onActivityCreated resolves the module and
 * starts a StatisticsLoader. The loader fetches the data off the UI thread, then turns each
 * non-null count into a StatisticsItem. It wraps the items in a StatisticsCard, sets or replaces
 * it on the card view, and fades out the progress bar. The refresh menu item and request code 111
 * both start a new loader.
 */
package app.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.english.conference.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import forummodel.ForumData;
import forummodel.StatisticsData;
import forummodel.StatisticsItem;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;
import util.ColorUtils;
import util.ErrorLogger;
import forumapi.ForumUtils.PagedResult;
import helper.BackgroundTask;
import helper.MenuIconTinter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends Fragment {
    /**
     * Assigned in onCreate and read by onCreateView, the menu code and the loader, so onCreate
     * must run before any of them.
     */
    ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument; the loader passes it to every forumManager call.
     */
    long moduleId;
    /**
     * The loader checks its forumInfo to decide whether forum info must be loaded before the
     * statistics.
     */
    ForumData moduleData;

    /**
     * The most recently started loader; the refresh handler reads its status to decide whether a
     * new one may start.
     */
    StatisticsLoader statsTask;

    private CardViewNative statsCard;
    private TextView emptyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set module ID
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Get module data
        moduleData = appContext.forumManager.getForum(moduleId);
        // Initiate UI
        statsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both the card and the empty view start hidden, so only the progress bar shows until the
        // first result arrives.
        statsCard.setVisibility(View.GONE);

        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Load statistics
        statsTask = new StatisticsLoader();
        // StatisticsLoader.onPreExecute shows the progress bar, and its onPostExecute hides it
        // again.
        statsTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads for request code 111 whatever resultCode is, and without the status check the
        // refresh handler makes.
        if (requestCode == 111) {
            statsTask = new StatisticsLoader();
            statsTask.execute();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Kept as the application-level context, so it stays usable in the loader callbacks and
        // card code that read themeManager and forumManager.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            // getContrastColor returns white for the action bar background, so the icon is tinted
            // white on that bar and grey600 otherwise. Both branches set the same drawable; only
            // the tint differs.
            int textColor = ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor);
            if (textColor == Color.WHITE) {
                refreshItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshItem, R.color.white);
            } else {
                refreshItem.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshItem, R.color.grey600);
            }
        } catch (Exception ex) {
            // A theming failure is only logged; the inflated menu stays, with its default icon.
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Both layouts must supply the ids card_statistics_stats, empty and progress, which later
        // code looks up without a null check.
        if (appContext.themeManager.isDarkTheme()) {
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_statistics_light, null);
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new loader starts only when none exists or the last one has finished, so taps
                // during a load are ignored.
                if (statsTask == null || statsTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    statsTask = new StatisticsLoader();
                    statsTask.execute();
                }
                break;
            default:
                break;
        }
        // Returns the superclass result, so the refresh item is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
    }

    private void fadeOutProgress() {
        try {
            // getView() is null once the fragment's view is gone; the fade is then skipped instead
            // of failing.
            if (getView() != null) {
                final ProgressBar mProgress = (ProgressBar) getView().findViewById(R.id.progress);
                Animation animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.fade_out_fast);
                // The listener sets the bar to GONE when the fade ends, so it stays hidden after
                // the animation.
                animation.setAnimationListener(new ProgressHideListener(mProgress));
                mProgress.startAnimation(animation);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    private void showProgress() {
        try {
            // There is no getView() null check here; a missing view throws, and the catch below
            // logs it.
            ProgressBar mProgress = (ProgressBar) getView().findViewById(R.id.progress);
            mProgress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Takes no input, reports no progress, and yields the paged result, or null on failure.
     */
    private class StatisticsLoader extends BackgroundTask<Void, Void, PagedResult<StatisticsData>> {
        @Override
        public PagedResult<StatisticsData> doInBackground(Void... params) {
            try {
                // Forum info is loaded only when it is missing, and always before the statistics
                // are requested.
                if (moduleData.forumInfo == null) {
                    appContext.forumManager.loadForumInfo(moduleId);
                }

                return appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                // Any exception is logged and falls through to return null, which onPostExecute
                // treats as a failed load.
                ErrorLogger.logException(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(PagedResult<StatisticsData> result) {
            // Check if is added to activity
            if (!isAdded()) {
                // After detach, getString and getActivity would not work, so the result is dropped
                // without touching the UI.
                return;
            }

            // A null result, success not true, or null data all count as failure and show the
            // empty view.
            if (result == null || result.success != true || result.data == null) {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // A toast appears only for a non-empty message; a null result shows the empty view
                // silently.
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                }
            } else {
                // Uses default-locale grouping, so in an English locale 1234567 becomes
                // "1,234,567".
                DecimalFormat formatter = new DecimalFormat();

                List<StatisticsItem> items = new ArrayList<StatisticsItem>();
                // Each non-null count adds one row, in the fixed order threads, posts, members,
                // active members, online and guests. Null counts are skipped, so a forum that
                // reports only posts and members gets two rows.
                if (result.data.totalThreads != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.name = getString(R.string.total_threads);
                    item.value = formatter.format(result.data.totalThreads);
                    items.add(item);
                }

                if (result.data.totalPosts != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.name = getString(R.string.total_posts);
                    item.value = formatter.format(result.data.totalPosts);
                    items.add(item);
                }

                if (result.data.totalMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.name = getString(R.string.total_members);
                    item.value = formatter.format(result.data.totalMembers);
                    items.add(item);
                }

                if (result.data.activeMembers != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.name = getString(R.string.active_members);
                    item.value = formatter.format(result.data.activeMembers);
                    items.add(item);
                }

                if (result.data.totalOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.name = getString(R.string.total_online);
                    item.value = formatter.format(result.data.totalOnline);
                    items.add(item);
                }

                if (result.data.guestOnline != null) {
                    StatisticsItem item = new StatisticsItem();
                    item.name = getString(R.string.guest_online);
                    item.value = formatter.format(result.data.guestOnline);
                    items.add(item);
                }

                // A successful result with all six counts null still ends at the empty view.
                if (items.size() > 0) {
                    StatisticsCard card = new StatisticsCard(appContext);
                    card.setStatItems(items);

                    // The first load attaches the card with setCard. Later loads, while a card is
                    // already present, pass the new card to replaceCard.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(card);
                    } else {
                        statsCard.replaceCard(card);
                    }

                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            // Runs on every path past the isAdded check, so the progress bar fades after both
            // success and failure.
            fadeOutProgress();
        }

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    private class ProgressHideListener implements Animation.AnimationListener {
        ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Built fresh on each successful load. setStatItems must be called before the card is shown,
     * because initChildren iterates statItems.
     */
    class StatisticsCard extends CardWithList
    {
        List<ListObject> rows;
        List<StatisticsItem> statItems;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            // Picks the row layout for the current theme; both layouts must provide row_label,
            // row_value and icon.
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            StatisticsCardHeader wHeader = new StatisticsCardHeader(getContext());
            // The title is set here; StatisticsCardHeader writes it into the header view when that
            // view is bound.
            wHeader.setTitle(getString(R.string.statistics));
            return wHeader;
        }

        @Override
        public void initCard() {
        }

        @Override
        public List<ListObject> initChildren() {
            // Rebuilt on each call, with one row per item in list order and the same icon for
            // every row.
            rows = new ArrayList<ListObject>();
            for (StatisticsItem item : statItems) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = item.name;
                row.value = item.value;
                row.iconRes = R.drawable.label_variant_outline;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public View setupChildView(int i, ListObject cardListItem, View view, ViewGroup viewGroup) {
            TextView labelTextView = (TextView) view.findViewById(R.id.row_label);
            TextView valueTextView = (TextView) view.findViewById(R.id.row_value);
            ImageView icoImageView = (ImageView) view.findViewById(R.id.icon);

            StatisticsRow myCardObject = (StatisticsRow) cardListItem;
            labelTextView.setText(myCardObject.label);
            // Values longer than 20 characters are cut to their first 19 plus "...". A
            // 25-character value shows as 22 characters, and a value of exactly 20 shows in full.
            if (myCardObject.value.length() > 20) {
                valueTextView.setText(myCardObject.value.substring(0, 19) + "...");
            } else {
                valueTextView.setText(myCardObject.value);
            }

            icoImageView.setImageResource(myCardObject.iconRes);
            // Tints the icon with the value text colour, so it follows the light or dark row
            // layout.
            icoImageView.setColorFilter(valueTextView.getCurrentTextColor());

            return view;
        }

        public void setStatItems(List<StatisticsItem> items) {
            statItems = items;
            // Stores the items before init(), since initChildren reads statItems when the card
            // builds its rows.
            init();
        }

        class StatisticsRow extends DefaultListObject {
            String label;
            String value;
            int iconRes;

            public StatisticsRow(Card parent) {
                super(parent);
                // A tap shows the row's full value in a toast, which also reveals values cut short
                // in setupChildView.
                initClickListener();
            }

            private void initClickListener() {
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, ListObject cardListItem) {
                        StatisticsRow myCardObject = (StatisticsRow) cardListItem;
                        Toast.makeText(appContext, myCardObject.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        class StatisticsCardHeader extends CardHeader {
            /**
             * Read when the header view is bound; an empty or null value hides the icon.
             */
            String iconUrl;

            public StatisticsCardHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {
                    // Each view lookup is null-checked, so a header layout without an icon or
                    // title view still binds.
                    SimpleDraweeView icoImageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (icoImageView != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            icoImageView.setVisibility(View.GONE);
                        } else {
                            try {
                                ImageRequest imageRequest = ImageRequestBuilder
                                        .newBuilderWithSource(Uri.parse(iconUrl))
                                        .build();

                                // Passing the old controller lets Fresco reuse it when the header
                                // is bound again, and tap-to-retry is off.
                                DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(imageRequest)
                                .setTapToRetryEnabled(false)
                                .setOldController(icoImageView.getController())
                                .build();

                                icoImageView.setController(controller);
                            } catch (Exception ex) {
                                // A bad URL or a failed request setup is only logged; the title
                                // below is still set.
                                ErrorLogger.logException(ex);
                            }
                        }
                    }

                    TextView titleTextView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleTextView != null) {
                        // title is the inherited CardHeader field, filled by setTitle in
                        // initCardHeader.
                        titleTextView.setText(title);
                        // The title colour follows the theme, matching the choice of row layout in
                        // getChildLayoutId().
                        if (appContext.themeManager.isDarkTheme()) {
                            titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleTextView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }
}
