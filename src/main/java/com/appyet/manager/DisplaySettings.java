package com.appyet.manager;

import android.content.Context;

import com.english.conference.R;

public class DisplaySettings {
    public static final String PREFERENCES = "settings";
    public static final String SEARCH_BAR_MODE = "search_bar_mode";

    final Context context;

    public DisplaySettings(Context context) {
        this.context = context;
    }

    /** 1: search in the action bar's menu; 2: the search box under the action bar. */
    public int getSearchBarMode() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getInt(SEARCH_BAR_MODE, context.getResources().getInteger(R.integer.search_bar_mode));
    }
}
