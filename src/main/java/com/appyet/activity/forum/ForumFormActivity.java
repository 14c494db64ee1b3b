package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.english.conference.R;

import forumapi.ForumUtils.ActionResult;
import helper.BackgroundTask;
import util.ErrorLogger;

/**
 * A form that sends itself to the ARG_MODULE_ID forum when its button is pressed: success finishes
 * with result 1, a refusal toasts the server's message and stays.
 */
public abstract class ForumFormActivity extends AppCompatActivity {
    public ApplicationContext applicationContext;
    public long moduleId;

    /** Sends the form, on a worker thread. */
    public abstract ActionResult send() throws Exception;

    public void create(int layout) {
        setContentView(layout);
        applicationContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendTask().execute();
            }
        });
    }

    public String field(int id) {
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    public class SendTask extends BackgroundTask<Void, Void, ActionResult> {
        @Override
        public void onPreExecute() {
            findViewById(R.id.send).setEnabled(false);
        }

        @Override
        public ActionResult doInBackground(Void... params) {
            try {
                return send();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ActionResult result) {
            findViewById(R.id.send).setEnabled(true);
            if (result != null && result.success) {
                setResult(1);
                finish();
            } else {
                Toast.makeText(ForumFormActivity.this, result != null && !TextUtils.isEmpty(result.message)
                        ? result.message : getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
            }
        }
    }
}
