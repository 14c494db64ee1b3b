/*
 * Shows a paged list of one forum module's conversations, fetched in pages by
 * ConversationLoadTask. The first load starts when the activity is created, each further page
 * starts when the list is scrolled to its last row, and both Refresh and a result from the
 * new-conversation screen reset paging and reload from page 0. The fields page, hasMore, loadTask,
 * adapter and footerView are shared between the lifecycle methods, the scroll listener and the
 * task, and at most one task runs at a time because a new one starts only when loadTask is null or
 * FINISHED. Tapping a row passes the conversation to the host activity through
 * OnConversationSelectedListener. onAttach and onCreate must run first, because they set the
 * listener and applicationContext that later steps use.
 */
package app.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.english.conference.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import forumapi.ForumUtils;
import helper.BackgroundTask;
import helper.MenuIconTinter;
import forummodel.ConversationPage;
import forummodel.ForumConversation;
import forummodel.ForumData;
import util.ColorUtils;
import util.DateUtils;
import util.DimensionUtils;
import util.ErrorLogger;

public class ForumConversationBoxFragment extends Fragment {
	public long moduleId;
	public ApplicationContext applicationContext;
	public ForumData forumModule;
	public ListView listView;
	public ConversationAdapter adapter;
	public ConversationLoadTask loadTask;
	public TextView emptyView;

	/**
	 * Index of the last page loaded, where -1 means none; the next request asks for page + 1, so
	 * -1 asks for page 0.
	 */
	public int page = -1;
	/**
	 * A page that returns fewer rows than this ends paging.
	 */
	public int pageSize = 20;
	/**
	 * Cleared once a short page arrives, which also drops the loading footer; a reload from page
	 * -1 sets it again.
	 */
	public boolean hasMore = true;
	public boolean isLoading = false;
	public View footerView;

	/**
	 * Set in onAttach from the host activity and told about each tapped conversation.
	 */
	public OnConversationSelectedListener listener;

	/**
	 * Get ActionBar height
	 */
	public int getActionBarHeight()
	{
		TypedValue tv = new TypedValue();
		int[] actionBarSizeAttr = new int[] { R.attr.actionBarSize };
		TypedArray typedArray = getActivity().obtainStyledAttributes(tv.data, actionBarSizeAttr);
		int actionBarHeight = typedArray.getDimensionPixelSize(0, -1);
		typedArray.recycle();
		return actionBarHeight;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View rootView = getView();

		try
		{
			// This fails unless the host is an AppCompatActivity with a support action bar, and
			// any exception in this block skips the rest of the setup and is only logged.
			ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			this.moduleId = getArguments().getLong("ARG_MODULE_ID");
			// forumModule is later used by the options menu to check sign-in.
			forumModule = applicationContext.forumManager.getForum(moduleId);

			// Set empty View
			emptyView = (TextView) rootView.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (applicationContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			// Set listview
			listView = (ListView) rootView.findViewById(R.id.list);
			listView.setVisibility(View.GONE);

			// The spacer at the top of the list is the action bar height plus 2 dp tall. As a
			// header view it shifts every adapter position by one, which openConversation undoes.
			View paddingView = new View(getActivity());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimensionUtils.dpToPx(applicationContext, 2.0f));
			paddingView.setLayoutParams(lp);
			paddingView.setMinimumHeight(getActionBarHeight());
			paddingView.setClickable(true);

			listView.addHeaderView(paddingView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					openConversation(position);
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// This fires when the last row is on screen, and the counts include the header
					// and footer rows. For example, with 1 header, 20 conversations and 1 footer
					// the total is 22, so a first visible index of 15 with 7 visible rows triggers
					// a load.
					if (hasMore && (visibleItemCount > 0) && (totalItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount))
					{
						// A next page starts only after the previous task has finished, and a null
						// loadTask means no first load exists yet, so scrolling never starts one.
						if (!isLoading && loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
							loadTask = new ConversationLoadTask();
							loadTask.execute();
						}
					}
				}
			});

			// The footer is only added while more pages are expected. A view rebuilt after the
			// last page has none. It has no conversation, so it takes no taps.
			if (hasMore) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// Process loading or loaded
			if (loadTask == null) {
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
			else {
				if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
					// A finished task with no adapter means the first page failed, so only the
					// empty view is shown.
					if (adapter == null) {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					else {
						if (adapter.getCount() > 0)	{
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						}
						else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.logException(ex);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement the listener, or attaching fails with a
			// ClassCastException that names the activity.
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnConversationSelectedListener");
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// onActivityCreated, the menu and the load task all read applicationContext, so it must be
		// set here first.
		applicationContext = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			MenuItem newConversation = menu.findItem(R.id.menu_new_conversation);
			// Both icons are tinted white when white is the contrast colour for the action bar
			// background, and grey600 otherwise.
			if (ColorUtils.getContrastColor(applicationContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
				refresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(applicationContext, refresh, R.color.white);

				newConversation.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(applicationContext, newConversation, R.color.white);
			} else {
				refresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(applicationContext, refresh, R.color.grey600);

				newConversation.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(applicationContext, newConversation, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

			// Create New Conversation
			case R.id.menu_new_conversation:
				// A signed-out user is sent to the sign-in screen instead of the new-conversation
				// screen.
				if (!forumModule.isLoggedIn()) {
					Intent i = new Intent(applicationContext, ForumSignInActivity.class);
					i.putExtra("ARG_MODULE_ID", moduleId);
					applicationContext.startActivity(i);
				} else {					
					Intent i = new Intent(applicationContext, ForumNewConversationActivity.class);
					i.putExtra("ARG_MODULE_ID", moduleId);
					// Request code 8 is started through the activity, so its result reaches this
					// fragment's onActivityResult only if the activity passes it on.
					getActivity().startActivityForResult(i, 8);
				}
				break;

			// Refresh
			case R.id.menu_refresh:

				// Refresh is ignored while a load is running. Otherwise the rows are cleared, both
				// views are hidden until the reload finishes, and page is reset to -1 so the next
				// request asks for page 0.
				if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {					
					if (adapter != null)
					{
						adapter.clear();
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					}
					
					page = -1;					
					loadTask = new ConversationLoadTask();
					loadTask.execute();
				}
				
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		// Refresh stays enabled even while a load is running, and a tap during a load is ignored
		// by onOptionsItemSelected.
		refreshItem.setEnabled(true);
		
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();		
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onResume()
	{
		super.onResume();

		// The fragment's own menu items are shown while it is resumed.
		setMenuVisibility(true);
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 8 is the new-conversation screen, and result 1 reloads the list from the
		// first page unless a load is still running.
		if (requestCode == 8 && resultCode == 1 && (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED)) {
			if (adapter != null)
			{
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			page = -1;
			loadTask = new ConversationLoadTask();
			loadTask.execute();
		}		
	}

	/**
	 * items is the same list that ArrayAdapter stores, so addAll and clear on the adapter are seen
	 * through items, which getView indexes by position.
	 */
	public class ConversationAdapter extends ArrayAdapter<ForumConversation> {

		public List<ForumConversation> items;
		public ApplicationContext applicationContext;
		public LayoutInflater inflater;
		public int layoutRes;

		public ConversationAdapter(Context context, int textViewResourceId, List<ForumConversation> objects, int layoutRes) {
			super(context, textViewResourceId, objects);
			this.applicationContext = (ApplicationContext) context.getApplicationContext();
			this.items = objects;
			this.layoutRes = layoutRes;
			this.inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			try {		
				// A recycled row keeps its ViewHolder in the tag, so its views are looked up only
				// once.
				if (convertView == null) {
					convertView = inflater.inflate(layoutRes, null, false);

					holder = new ViewHolder();
					holder.authorView = (TextView) convertView.findViewById(R.id.conversationauthor);
					holder.timeView = (TextView) convertView.findViewById(R.id.conversationtime);							
					holder.titleView = (TextView) convertView.findViewById(R.id.conversationtitle);							
					holder.contentView = (TextView) convertView.findViewById(R.id.shortcontent);							
					holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				ForumConversation conversation = items.get(position);
				String iconUrl = null;
				String name = null;

				// Get author
				if (conversation.participants != null) {
					if (conversation.participants.containsKey(conversation.author)) {
						HashMap userInfo = (HashMap) conversation.participants.get(conversation.author);
						if (userInfo.containsKey("icon_url")) {
							iconUrl = (String) userInfo.get("icon_url");
						}
						if (userInfo.containsKey("username")) {
							name = new String((byte[]) userInfo.get("username"));
						}
					}

					// Display Icon
					if (iconUrl != null && iconUrl.length() > 0) {					
						Uri uri = Uri.parse(iconUrl);
						DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
								.setTapToRetryEnabled(true)
								.setOldController(holder.avatarView.getController())                 // reuse the old controller.
								.build();
						holder.avatarView.setController(controller);
					} else {
						if(applicationContext.themeManager.isDarkTheme()) {
							holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
						} else {
							holder.avatarView.setImageResource(R.drawable.default_avatar_light);
						}
					}
				}

				// Display Author
				if (name == null) {
					name = conversation.author;
				}
				holder.authorView.setText(name);

				// Display Time
				if (conversation.time != null )
				{
					holder.timeView.setVisibility(View.VISIBLE);
					Date now = new Date();
					// A conversation from today shows only its time, and an older one shows its
					// date, both in the device's default time zone.
					if (DateUtils.isSameDay(conversation.time, now))
					{
						holder.timeView.setText(DateUtils.formatTime(applicationContext, conversation.time, TimeZone.getDefault()));
					}
					else
					{
						holder.timeView.setText(DateUtils.formatDate(applicationContext, conversation.time, TimeZone.getDefault()));
					}
				}
				else
				{
					// A null time leaves the time view visible but empty.
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}


				// Color				
				if (applicationContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
					holder.contentView.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
					holder.contentView.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_footer));
				}

				// Display title
				if (conversation.title != null && conversation.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(conversation.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
			}

			return convertView;
		}

		public class ViewHolder {

			public TextView authorView;
			public TextView timeView;
			public TextView titleView;
			public TextView contentView;
			public SimpleDraweeView avatarView;

		}
	}

	public interface OnConversationSelectedListener
	{
		/**
		 * The host receives the module id and the id of the tapped conversation.
		 */
		public void onConversationSelected(Long moduleId, String conversationId);
	}

	/**
	 * Loads page + 1 and reports the outcome back into the fragment's shared fields and views.
	 */
	public class ConversationLoadTask extends BackgroundTask<Void, Void, ForumUtils.PagedResult<ConversationPage>>
	{
		@Override
		public void onPreExecute()
		{
			emptyView.setVisibility(View.GONE);
			// A reload from page 0 pages again, so the footer removed at the last page comes back.
			if (page == -1 && !hasMore) {
				hasMore = true;
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}
			// The progress bar is shown before every request, including a next-page load.
			showProgress();
		}

		@Override
		public ForumUtils.PagedResult<ConversationPage> doInBackground(Void... params) {
			try
			{
				// Any exception is logged and null is returned, which onPostExecute treats as a
				// failure.
				return applicationContext.forumManager.getConversations(moduleId, page + 1, pageSize);	
			}
			catch (Exception ex)
			{
				ErrorLogger.logException(ex);
			}

			return null;
		}

		@Override
		public void onPostExecute(ForumUtils.PagedResult<ConversationPage> result)
		{

			// Check fragment status
			if (!isAdded())
				return;

			if (result != null && result.success && result.data != null && result.data.conversations != null && result.data.conversations.size() >= 0) {
				// After this step page is the index just loaded, so -1 becomes 0 on a first or
				// reloaded load.
				page++;
				// The first successful result becomes the adapter's backing list, with the row
				// layout chosen by theme, and later pages are appended to it. A rebuilt list view
				// without an adapter gets this one reattached.
				if (adapter == null) {
					if(applicationContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(applicationContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(applicationContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(result.data.conversations);
					if (listView.getAdapter() == null){
						listView.setAdapter(adapter);
					}
				}

				// A short page ends paging, so 13 rows against a pageSize of 20 clears hasMore and
				// removes the footer. A full page of exactly 20 keeps the footer, and the next
				// scroll asks again, which may return no rows.
				if (result.data.conversations.size() < pageSize) {
					hasMore = false;
				}

				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (adapter == null || adapter.getCount() == 0)	{
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// After a first or reloaded page the list jumps to the first conversation below
				// the spacer.
				if (page == 0) {
					listView.setSelectionAfterHeaderView();
				}

				isLoading = false;

				hideProgress();
			}
			else
			{
				// Conversations already loaded stay shown.
				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// The server message is shown when it is not empty, and the standard error text
				// otherwise, such as when the task returned null.
				String msg;
				if (result != null && result.message != null && result.message.length() > 0) {
					msg = result.message;
				} else {
					msg = getString(R.string.standard_error_message);
				}

				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}

			hideProgress();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Throws and logs when the fragment has no view, because getView() is then null.
	 */
	public final void showProgress() {
		try {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex)	{
			ErrorLogger.logException(ex);
		}
	}

	/**
	 * Fades the bar out and hides it only when the animation ends, through FadeOutListener, and
	 * does nothing without a view.
	 */
	public final void hideProgress() {
		try {
			if (getView() != null) {
				final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				// Fade out progress
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				anim.setAnimationListener(new FadeOutListener(progressBar));
				progressBar.startAnimation(anim);
			}
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
	}

	public class FadeOutListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation)	{
			// Hiding the bar after the fade keeps it from reappearing once the animation ends.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	public final void openConversation(int position) {
		// Position 0 is the padding header view
		ForumConversation conversation = adapter.getItem(position - 1);
		// The tapped conversation is stored in the shared forum state before the listener is told,
		// so the receiving side can read it from there. For example, the first conversation
		// arrives as position 1 and maps to adapter item 0.
		applicationContext.forumState.currentConversation = conversation;
		listener.onConversationSelected(moduleId, conversation.id);
	}	

}
