package app.forum;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appyet.context.ApplicationContext;
import com.appyet.context.Constants.ForumDisplayMode;
import com.english.conference.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import forummodel.ForumData;
import forummodel.ForumEntry;
import helper.BackgroundTask;
import util.DimensionUtils;
import util.ErrorLogger;

/**
 * Lists the forums under the "ForumId" argument (the root forums without one). A forum with
 * sub-forums, or a subOnly one, opens the next level; any other opens its topics. Both open in the
 * parent fragment's forum_browse_root_frame, on its back stack.
 */
public class ForumBrowseFragment extends Fragment {
    public ApplicationContext applicationContext;
    public long moduleId;
    public String forumId;
    public ForumData forum;
    public ListView listView;
    public TextView emptyView;
    public LoadForumsTask task;
    public List<ForumEntry> children;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_browse, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        moduleId = getArguments().getLong("ModuleId");
        forumId = getArguments().getString("ForumId");
        forum = applicationContext.forumManager.getForum(moduleId);

        View view = getView();
        boolean dark = applicationContext.themeManager.isDarkTheme();
        view.setBackgroundColor(getResources().getColor(dark ? R.color.main_background_dark : R.color.main_background_light));
        emptyView = (TextView) view.findViewById(R.id.empty);
        emptyView.setTextColor(getResources().getColor(dark ? R.color.main_text_dark : R.color.main_text_light));
        listView = (ListView) view.findViewById(R.id.list);
        // The action bar overlays the content, and so does MainActivity's 50 dp bar under it.
        TypedArray a = getActivity().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
        listView.setPadding(0, a.getDimensionPixelSize(0, 0) + DimensionUtils.dpToPx(applicationContext, 54), 0, 0);
        a.recycle();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                open((ForumEntry) parent.getItemAtPosition(position));
            }
        });
        // A view made again after Back shows the forums loaded before.
        if (task == null) {
            task = new LoadForumsTask();
            task.execute();
        } else if (task.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
            showChildren();
        }
    }

    public void showChildren() {
        boolean none = children == null || children.isEmpty();
        listView.setVisibility(none ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(none ? View.VISIBLE : View.GONE);
        if (!none) {
            listView.setAdapter(new ForumAdapter(getActivity(), children));
        }
    }

    /** Whether the forum opens another level of forums rather than its topics. */
    public boolean opensForums(ForumEntry entry) {
        if (entry.subOnly) {
            return true;
        }
        for (ForumEntry other : forum.forums) {
            if (entry.forumId.equals(other.parentId)) {
                return true;
            }
        }
        return false;
    }

    public void open(ForumEntry entry) {
        Fragment fragment;
        Bundle args = new Bundle();
        if (opensForums(entry)) {
            fragment = new ForumBrowseFragment();
            args.putLong("ModuleId", moduleId);
            args.putString("ForumId", entry.forumId);
        } else {
            fragment = new ForumTopicFragment();
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putString("ARG_FORUM_ID", entry.forumId);
            args.putSerializable("ARG_DISPLAY_MODE", ForumDisplayMode.Browse);
        }
        fragment.setArguments(args);
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
        ft.replace(R.id.forum_browse_root_frame, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(fragment.getClass().getSimpleName());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    public class LoadForumsTask extends BackgroundTask<Void, Void, List<ForumEntry>> {
        @Override
        public void onPreExecute() {
            ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        }

        @Override
        public List<ForumEntry> doInBackground(Void... params) {
            try {
                if (forum.forums == null) {
                    applicationContext.forumManager.loadForumInfo(moduleId);
                }
                Set<String> ids = new HashSet<String>();
                for (ForumEntry entry : forum.forums) {
                    ids.add(entry.forumId);
                }
                List<ForumEntry> children = new ArrayList<ForumEntry>();
                for (ForumEntry entry : forum.forums) {
                    if (forumId == null ? !ids.contains(entry.parentId) : forumId.equals(entry.parentId)) {
                        children.add(entry);
                    }
                }
                return children;
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(List<ForumEntry> result) {
            children = result;
            if (isAdded() && getView() != null) {
                getView().findViewById(R.id.progress).setVisibility(View.GONE);
                showChildren();
            }
        }
    }

    public class ForumAdapter extends ArrayAdapter<ForumEntry> {
        public ForumAdapter(Context context, List<ForumEntry> forums) {
            super(context, 0, forums);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean dark = applicationContext.themeManager.isDarkTheme();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        dark ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light, parent, false);
            }
            ForumEntry entry = getItem(position);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            title.setText(entry.forumName);
            // Dimmed like ForumTopicFragment's forum rows: nothing new for a signed-in user.
            boolean dim = forum.isUnreadSupported() && forum.isLoggedIn() && !entry.hasNewPost;
            int color = getResources().getColor(dark ? (dim ? R.color.theme_dark_footer : R.color.theme_dark_title)
                    : (dim ? R.color.theme_light_footer : R.color.theme_light_title));
            title.setTextColor(color);
            icon.setColorFilter(color);
            return convertView;
        }
    }
}
