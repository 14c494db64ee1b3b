package com.appyet.context;

import android.app.Application;
import android.content.Intent;

import com.appyet.manager.Analytics;
import com.appyet.manager.BarController;
import com.appyet.manager.DisplaySettings;
import com.appyet.manager.ForumManager;
import com.appyet.manager.ForumState;
import com.appyet.manager.ModuleManager;
import com.appyet.manager.ThemeManager;
import com.appyet.manager.UrlHelper;

public class ApplicationContext extends Application {
    public ForumManager forumManager;
    public ForumState forumState;
    public ModuleManager moduleManager;
    public UrlHelper urlHelper;
    public ThemeManager themeManager;
    public DisplaySettings displaySettings;
    public Analytics analytics;
    public BarController barController;

    @Override
    public void onCreate() {
        super.onCreate();
        moduleManager = new ModuleManager(this);
        urlHelper = new UrlHelper();
        forumManager = new ForumManager(moduleManager, urlHelper);
        forumState = new ForumState();
        themeManager = new ThemeManager(this);
        displaySettings = new DisplaySettings(this);
        analytics = new Analytics();
        barController = new BarController();
    }

    /** Activities started from the application context need a task of their own. */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }
}
