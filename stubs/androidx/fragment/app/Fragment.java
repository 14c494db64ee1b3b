// Stand-in for androidx.fragment.app.Fragment (the androidx fragment library is not served here).
// Each Fragment carries a platform android.app.Fragment (Host) that the platform FragmentManager runs;
// the Host forwards lifecycle, options menu, context menu and activity results to this Fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    public final Host host = new Host();

    public Fragment() {
        host.owner = this;
    }

    /** The platform fragment that runs this one. */
    public static class Host extends android.app.Fragment {
        Fragment owner;

        @Override public void onAttach(Activity activity) { super.onAttach(activity); owner.onAttach(activity); }
        @Override public void onCreate(Bundle b) { super.onCreate(b); owner.onCreate(b); }
        @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return owner.onCreateView(i, c, b); }
        @Override public void onViewCreated(View v, Bundle b) { super.onViewCreated(v, b); owner.onViewCreated(v, b); }
        @Override public void onActivityCreated(Bundle b) { super.onActivityCreated(b); owner.onActivityCreated(b); }
        @Override public void onStart() { super.onStart(); owner.onStart(); }
        @Override public void onResume() { super.onResume(); owner.onResume(); }
        @Override public void onPause() { super.onPause(); owner.onPause(); }
        @Override public void onStop() { super.onStop(); owner.onStop(); }
        @Override public void onDestroy() { super.onDestroy(); owner.onDestroy(); }
        @Override public void onCreateOptionsMenu(Menu m, MenuInflater i) { owner.onCreateOptionsMenu(m, i); }
        @Override public void onPrepareOptionsMenu(Menu m) { owner.onPrepareOptionsMenu(m); }
        @Override public boolean onOptionsItemSelected(MenuItem item) { return owner.onOptionsItemSelected(item); }
        @Override public void onCreateContextMenu(ContextMenu m, View v, ContextMenu.ContextMenuInfo i) { owner.onCreateContextMenu(m, v, i); }
        @Override public boolean onContextItemSelected(MenuItem item) { return owner.onContextItemSelected(item); }
        @Override public void onActivityResult(int req, int res, Intent data) { owner.onActivityResult(req, res, data); }
    }

    public void onAttach(Activity activity) {}
    public void onCreate(Bundle savedInstanceState) {}
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void onViewCreated(View view, Bundle savedInstanceState) {}
    public void onActivityCreated(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}
    public void onPrepareOptionsMenu(Menu menu) {}
    public boolean onOptionsItemSelected(MenuItem item) { return false; }
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {}
    public boolean onContextItemSelected(MenuItem item) { return false; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Gives a plain Activity here, unlike androidx, where getActivity returns a FragmentActivity.
     */
    public Activity getActivity() { return host.getActivity(); }
    public Context getContext() { return host.getContext(); }
    public Resources getResources() { return host.getResources(); }
    public String getString(int resId) { return host.getString(resId); }
    public View getView() { return host.getView(); }
    public boolean isAdded() { return host.isAdded(); }
    public Bundle getArguments() { return host.getArguments(); }
    public void setArguments(Bundle args) { host.setArguments(args); }
    public void setRetainInstance(boolean retain) { host.setRetainInstance(retain); }
    public void setHasOptionsMenu(boolean hasMenu) { host.setHasOptionsMenu(hasMenu); }
    public void setMenuVisibility(boolean visible) { host.setMenuVisibility(visible); }
    public boolean getUserVisibleHint() { return host.getUserVisibleHint(); }
    public void registerForContextMenu(View view) { host.registerForContextMenu(view); }
    public void startActivity(Intent intent) { host.startActivity(intent); }
    public void startActivityForResult(Intent intent, int requestCode) { host.startActivityForResult(intent, requestCode); }
    /**
     * Each call wraps the platform child manager in a new FragmentManager, unlike androidx, where
     * repeated calls return the same child manager.
     */
    public FragmentManager getChildFragmentManager() { return new FragmentManager(host.getChildFragmentManager()); }

    public Fragment getParentFragment() {
        android.app.Fragment parent = host.getParentFragment();
        return parent instanceof Host ? ((Host) parent).owner : null;
    }
}
