/*
 * Lets the user edit a forum's description. The Done menu item is rebuilt in onPrepareOptionsMenu
 * with id 77777, and onOptionsItemSelected matches that id. When Done is tapped, the text is
 * length-checked and sent through ForumSettingsUpdater on an IO thread. The reply is handled on
 * the main thread: success closes the screen, and failure shows the server's error text or a
 * network error toast.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.base.ForumToolbarActivity;

import app.common.util.text.StringHelper;

import com.syledor.tapatalkpro.action.directory.ForumSettingsUpdater;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.json.JsonConfigReader;
import com.tapatalk.kontrolkalemicomforum.R;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddDescriptionActivity extends ForumToolbarActivity {

    /**
     * Holds this activity so the anonymous Subscriber below can reach it, since inside that class
     * `this` means the subscriber.
     */
    private Activity activity;
    private EditText descriptionEdit;
    private ForumSettingsUpdater forumEditApi;
    private View contentView;
    private Toolbar toolbar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != contentView) {
            // The margin is read again on each configuration change because the dimension resource
            // can differ by configuration.
            int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            contentView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_forum_description_lay);

        contentView = findViewById(R.id.create_content);
        descriptionEdit = (EditText) findViewById(R.id.description_txt);

        // Must be set before the ForumSettingsUpdater is built below, because it is passed to that
        // constructor.
        activity = this;
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        setupToolbar(toolbar);
        getSupportActionBar().setTitle(R.string.forum_description);

        forumEditApi = new ForumSettingsUpdater(activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 77777 is the id given to the Done item in onPrepareOptionsMenu; the two must stay equal.
        if (item.getItemId() == 77777) {
            // Empty text consumes the tap without a toast or a request.
            if (StringUtils.isEmpty(descriptionEdit.getEditableText().toString())) {
                return true;
            } else if (descriptionEdit.getEditableText().toString().length() > 150 || descriptionEdit.getEditableText().toString().length() < 4) {
                StringHelper.showToast(activity, R.string.edit_description_tips, activity, Toast.LENGTH_LONG);
                return true;
            }
            TkUtils.hideKeyboard(activity);
            // The forum id of the inherited forumStatus is turned into a string by concatenation,
            // and bindToLifecycle ties the subscription to this activity's lifecycle.
            forumEditApi.setDescription(forumStatus.getId()+"", descriptionEdit.getEditableText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ApiResponse>bindToLifecycle())
                    .subscribe(new Subscriber<ApiResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Any thrown error, including a failed parse inside onNext, ends up in
                            // this generic network-error toast.
                            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(ApiResponse apiResponse) {
                            if (apiResponse != null) {
                                // The outcome comes from the "result" flag inside the nested
                                // "data" object, not from the top-level "status".
                                JsonConfigReader result = new JsonConfigReader(apiResponse.getDataObject());
                                boolean reust = result.getBoolean("status", JsonConfigReader.defaultBoolean);
                                JSONObject o = result.getJSONObject("data");
                                JsonConfigReader data = new JsonConfigReader(o);
                                boolean dataResult = data.getBoolean("result", JsonConfigReader.defaultBoolean);
                                String description = "";
                                // Success reads "info" and failure reads "error", both from the
                                // same data object.
                                if(dataResult){
                                    description = data.getString("info" , "");
                                }else{
                                    result.getJSONObject("description");
                                    description = new JsonConfigReader(o).getString("error", "");
                                }

                                // Only success finishes the activity; on failure the toast shows
                                // the error text, which is empty if the server sent none.
                                if(dataResult){
                                    activity.finish();
                                }else{
                                    Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A failed request arrives as a null response.
                                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
        // Reached for every item, including Done, so the base class still handles home and other
        // items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the Done item from being added again each time the menu is
        // prepared.
        menu.clear();
        // The label is upper-cased, and SHOW_AS_ACTION_ALWAYS keeps it in the toolbar instead of
        // the overflow menu.
        menu.add(Menu.FIRST, 77777, 0, activity.getString(R.string.done).toUpperCase())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onPrepareOptionsMenu(menu);
    }
}
