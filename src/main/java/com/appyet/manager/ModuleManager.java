/*
 * Builds the app's module list once, at construction, from resource values, and finds a module by
 * id.
 */
package com.appyet.manager;

import android.content.Context;

import com.appyet.data.Module;
import com.english.conference.R;

import java.util.ArrayList;
import java.util.List;

/** The modules the app ships: one forum, whose address is a setting in the resources. */
public class ModuleManager {
    public final List<Module> modules = new ArrayList<Module>();

    public ModuleManager(Context context) {
        Module forum = new Module();
        // The id comes from an integer resource, so getModule finds this forum only when a caller
        // passes that same value.
        forum.id = context.getResources().getInteger(R.integer.forum_module_id);
        forum.url = context.getString(R.string.forum_url);
        forum.apiPath = context.getString(R.string.forum_api_path);
        modules.add(forum);
    }

    public Module getModule(long id) {
        for (Module module : modules) {
            if (module.id == id) {
                return module;
            }
        }
        // An unknown id gives null rather than an exception, so callers must check.
        return null;
    }
}
