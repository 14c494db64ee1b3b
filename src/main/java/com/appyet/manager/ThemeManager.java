/*
 * Reads the theme settings through the given Context. For dark mode, a saved preference overrides
 * the resource default; the colours come straight from string resources.
 */
package com.appyet.manager;

import android.content.Context;

import com.english.conference.R;

/** The dark or light theme (a setting) and the theme's colours. */
public class ThemeManager {
    public static final String DARK_THEME = "dark_theme";

    public static class ThemeConfig {
        public String ActionBarBgColor;
        public String FloatActionButtonBgColor;
    }

    final Context context;

    public ThemeManager(Context context) {
        this.context = context;
    }

    public boolean isDarkTheme() {
        // The DARK_THEME flag stored in the DisplaySettings preferences wins, and the
        // R.bool.dark_theme resource is the default when none was saved.
        return context.getSharedPreferences(DisplaySettings.PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(DARK_THEME, context.getResources().getBoolean(R.bool.dark_theme));
    }

    public ThemeConfig getTheme() {
        // A new ThemeConfig is made on each call, so one caller's changes never reach another's.
        ThemeConfig theme = new ThemeConfig();
        theme.ActionBarBgColor = context.getString(R.string.action_bar_bg_color);
        theme.FloatActionButtonBgColor = context.getString(R.string.fab_bg_color);
        return theme;
    }
}
