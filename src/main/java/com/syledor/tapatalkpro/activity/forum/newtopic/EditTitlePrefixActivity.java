/*
 * Lets the user rename a topic and pick one of its subforum's title prefixes. Setup runs in
 * styleToolbar, and only once a forum status exists; without one, the forum is reloaded first, or
 * the screen closes if there is no forum to reload. The prefix list is first filled from the
 * launching intent. When both thread and forum ids are present, a reactive chain then asks the
 * server for the subforum's prefixes. prefixNames and prefixIds are parallel lists indexed by
 * adapter position. The send menu item hands the title and the id of the ticked row to a rename
 * call run on the io scheduler.
 */
package com.syledor.tapatalkpro.activity.forum.newtopic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ForumToolbarActivity;

import com.syledor.tapatalkpro.action.forum.PrefixAction;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkRxException;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.json.ValueConverter;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditTitlePrefixActivity extends ForumToolbarActivity {

    /* prefix choose adapter */
    private static class PrefixAdapter extends RecyclerView.Adapter {

        private List<String> items;
        private LayoutInflater inflater;
        /**
         * Index into items of the ticked row; -1 means none.
         */
        private int selectedPosition;
        /**
         * When true, unticking the ticked box leaves selectedPosition as it was, so the redraw
         * ticks it again and the user can move the selection but not clear it.
         */
        private boolean keepSelection;

        public PrefixAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
            selectedPosition = -1;
        }

        /**
         * A null list is ignored, keeping the old rows and selection. Items are copied into the
         * adapter's own list, so a later clear of the caller's list leaves the shown rows alone
         * until the next setItems.
         */
        public void setItems(List<String> items, int selectedIndex) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                this.selectedPosition = selectedIndex;
                notifyDataSetChanged();
            }
        }

        public void setKeepSelection(boolean keepSelection) {
            this.keepSelection = keepSelection;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PrefixViewHolder) {
                ((PrefixViewHolder)holder).bind(items.get(position), position == selectedPosition);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = inflater.inflate(R.layout.layout_prefix_choose, parent, false);
            final PrefixViewHolder holder = new PrefixViewHolder(view);
            // One listener per holder, reading getAdapterPosition at click time because a recycled
            // holder is bound to different positions over its life.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        selectedPosition = holder.getAdapterPosition();
                    } else {
                        if (!keepSelection)
                            selectedPosition = -1;
                    }
                    // A full redraw is needed to untick the previously ticked row; for example,
                    // with row 1 ticked, tapping row 2 sets selectedPosition to 2 and the rebind
                    // unticks row 1.
                    notifyDataSetChanged();
                }
            });
            return holder;
        }
    }

    private static class PrefixViewHolder extends RecyclerView.ViewHolder {

        private TextView contentView;
        private CheckBox checkBox;

        public PrefixViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.prefix_content);
            checkBox = (CheckBox) itemView.findViewById(R.id.prefix_checkbox);
            checkBox.setEnabled(true);
        }

        public void bind(String content, boolean selected) {
            contentView.setText(content);
            checkBox.setChecked(selected);
        }
    }

    private ActionBar actionBar;
    private EditText titleEditText;
    private TextView prefixTipView;
    ProgressDialog progressDialog;
    EditTitlePrefixActivity activity;
    private ViewGroup rootLayout;
    private RecyclerView prefixList;
    private PrefixAdapter adapter;

    /**
     * prefixNames.get(i) is the text shown in row i and prefixIds.get(i) is the id sent for that
     * row on rename.
     */
    private ArrayList<String> prefixNames;
    private ArrayList<Object> prefixIds;
    private ArrayList<HashMap<String, Object>> prefixArray;

    private String threadId;
    private String subforumId;
    private String originTitle;
    String prefix;

    boolean keepSelection;
    /**
     * Index into prefixNames of the chosen prefix, -1 for none; it keeps its last value when
     * selectPrefix is given a prefix that is not in the list.
     */
    private int selectedIndex;
    /** The subforum requires a prefix, as its get_topic answer says. */
    boolean loaded;

    /**
     * These extra keys must match the ones styleToolbar reads; the caller gets the result under
     * request code 2007.
     */
    public static void start(Activity activity, Integer tapatalkForumId, Topic topic) {
        Intent intent = new Intent(activity, EditTitlePrefixActivity.class);
        intent.putExtra("tapatalk_forum_id", tapatalkForumId);
        intent.putExtra("thread_id", topic.getId());
        intent.putExtra("subforum_id", topic.getForumId());
        intent.putExtra("origin_title", topic.getTitle());
        intent.putExtra("prefix", topic.getPrefix());
        intent.putExtra("prefix_array", topic.getPrefixes());
        activity.startActivityForResult(intent, 2007);
    }

    /**
     * Needs progressDialog to exist, so it must not run before styleToolbar; both checks keep the
     * dialog from being dismissed on a finishing activity or dismissed twice.
     */
    static void dismissProgress(EditTitlePrefixActivity activity) {
        if (!activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }

    static void showProgress(EditTitlePrefixActivity activity) {
        if (!activity.isFinishing() && !activity.progressDialog.isShowing()) {
            activity.progressDialog.show();
        }
    }

    /**
     * Static entry point that takes the activity explicitly and passes the raw list on unchecked.
     */
    static boolean updatePrefixes(EditTitlePrefixActivity activity, ArrayList list) {
        return activity.loadPrefixes(list);
    }

    /**
     * Null maps are skipped in both lists at once so indexes stay aligned, and a missing display
     * name becomes "". For example, [{prefix_id 5, name A}, null, {prefix_id 7}] gives names [A,
     * ""], ids [5, 7] and true. Null input returns false and leaves both lists untouched.
     */
    private boolean loadPrefixes(ArrayList<HashMap<String, Object>> prefixes) {
        if (prefixes == null)
            return false;
        prefixNames.clear();
        prefixIds.clear();
        for (HashMap<String, Object> map : prefixes) {
            if (map != null) {
                String name = ValueConverter.toText(map.get("prefix_display_name"),
                        "");
                prefixNames.add(name);
                prefixIds.add(map.get("prefix_id"));
            }
        }
        return prefixNames.size() > 0;
    }

    /**
     * indexOf finds the first match, so with duplicate names the earliest row is ticked. A null or
     * unknown prefix keeps the previous selectedIndex, which starts at -1.
     */
    final void selectPrefix(String selectedPrefix) {
        if (prefixNames.contains(selectedPrefix)) {
            selectedIndex = prefixNames.indexOf(selectedPrefix);
        }
        adapter.setItems(prefixNames, selectedIndex);
        adapter.setKeepSelection(keepSelection);
    }

    /**
     * Takes the subforum's prefixes from the server answer; a required prefix can't be unticked.
     * True when the subforum has no prefixes, so there is nothing to choose.
     */
    final boolean shouldDisablePrefix(ArrayList<HashMap<String, Object>> prefixes) {
        // Only stores the flag; the adapter picks it up in the next selectPrefix call.
        keepSelection = loaded;
        return !updatePrefixes(this, prefixes);
    }

    /**
     * Shows the prefixes loaded from the server with the topic's current prefix ticked.
     */
    final void updateTitle(String currentPrefix) {
        // Same rule as in styleToolbar: the tip and the longer title appear only when at least one
        // prefix is known.
        prefixTipView.setVisibility(prefixNames.size() == 0 ? View.GONE : View.VISIBLE);
        setActionBarTitle(prefixNames.size() == 0 ? getString(R.string.rename_topic)
                : getString(R.string.rename_topic) + "/" + getString(R.string.prefixs_word));
        selectPrefix(currentPrefix);
    }

    private void setActionBarTitle(String title) {
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    /**
     * Does the whole screen setup: reads the intent, builds the dialog and list, shows the
     * intent's prefixes, then starts the server refresh. It depends on the activity field being
     * set and on forumStatus being available.
     */
    private void styleToolbar() {
        titleEditText = findViewById(R.id.title_edit);
        prefixTipView = findViewById(R.id.prefix_tip);
        rootLayout = findViewById(R.id.edit_title_prefix_root);
        prefixList = findViewById(R.id.prefix_list);

        Intent intent = getIntent();
        threadId = intent.getStringExtra("thread_id");
        subforumId = intent.getStringExtra("subforum_id");
        originTitle = intent.getStringExtra("origin_title");
        prefix = intent.getStringExtra("prefix");
        // Null when the extra is absent; loadPrefixes then returns false and the list stays empty.
        prefixArray = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("prefix_array");

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.rename_topic));
        }

        // Built here, before any request starts, because showProgress and dismissProgress
        // dereference it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(activity.getString(R.string.connecting_to_server));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        selectedIndex = -1;
        prefixNames = new ArrayList<>();
        prefixIds = new ArrayList<>();
        new ArrayList<>();
        adapter = new PrefixAdapter(this);

        // Filling from the intent first shows the prefixes at once, without waiting for the server
        // answer.
        loadPrefixes(prefixArray);
        if (!StringUtils.isEmpty((CharSequence) originTitle)) {
            titleEditText.setText(originTitle);
            // Puts the cursor after the existing title so typing appends to it.
            titleEditText.setSelection(titleEditText.getText().length());
        }

        CustomizeLinearLayoutManager layoutManager = new CustomizeLinearLayoutManager(this);
        prefixList.setLayoutManager(layoutManager);
        prefixList.setAdapter(adapter);

        String title;
        if (prefixNames.size() == 0) {
            prefixTipView.setVisibility(View.GONE);
            title = getString(R.string.rename_topic);
        } else {
            prefixTipView.setVisibility(View.VISIBLE);
            title = getString(R.string.rename_topic) + "/" + getString(R.string.prefixs_word);
        }
        setActionBarTitle(title);
        selectPrefix(prefix);

        String threadId = this.threadId;
        String forumId = this.subforumId;

        // The server refresh runs only when both ids are non-empty; otherwise the intent's
        // prefixes are all the user sees.
        if (!StringUtils.isEmpty((CharSequence) threadId) && !(StringUtils.isEmpty((CharSequence) forumId))) {
            new PrefixAction(activity, forumStatus)
                    .getPrefixes(forumId)
                    .map(new PrefixPermissionFunc(this))
                    .flatMap(new PrefixFetchFactory(this, threadId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new EditTitleStopLoadingAction(this))
                    .compose(bindToLifecycle())
                    .subscribe(new EditTitleSubscriber(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_title_prefix);
        View toolbar = this.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // Must be set before styleToolbar, which reads this field for the dialog message and the
        // PrefixAction.
        activity = this;

        // Without a status, setup waits for the asynchronous reload and runs in onNext; any error
        // closes the screen.
        if (getStatus() == null) {
            if(getForum() != null){
                reloadForum(getForum())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(activity.bindToLifecycle())
                        .subscribe(new Subscriber<ForumStatus>() {
                            @Override
                            public void onCompleted() {

                            }
                            @Override
                            public void onError(Throwable e) {
                                try {
                                    // Only a TkRxException shows a message; any error closes the screen.
                                    if (e instanceof TkRxException) {
                                        TkRxException ex = (TkRxException) e;
                                        Toast.makeText(activity, ex.getMsg(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        String msg = e.getMessage();
                                    }
                                    finish();
                                }catch (Exception e1){}
                            }
                            @Override
                            public void onNext(ForumStatus status) {
                                styleToolbar();
                            }
                        });
            }else {
                finish();
            }
        } else {
            setForum(getStatus().tapatalkForum);
            styleToolbar();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // rootLayout is null until styleToolbar has run, for example while the forum is still
        // reloading.
        if (this.rootLayout != null) {
            int w = (int) this.getResources().getDimension(
                    R.dimen.activity_lone_horizontal_margin);
            this.rootLayout.setPadding(w, 0, w, 0);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is what onOptionsItemSelected treats as send.
        MenuItem menuItem_send = menu.add(0, 0, 0, "");
        menuItem_send.setIcon(ThemeManager.getInstance().getThemedDrawable(activity,R.drawable.menu_send_title_dark));
        menuItem_send.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                TkUtils.hideKeyboard(activity, getCurrentFocus());
                finish();
                break;
            case 0:
                TkUtils.hideKeyboard(activity, getCurrentFocus());
                String title = titleEditText.getText().toString();
                if (StringUtils.isEmpty((CharSequence) title)) {
                    StringUtils.showToast(activity, getString(R.string.createtopicactivity_subject_not_be_empty));
                    titleEditText.requestFocus();
                } else {
                    String tid = threadId;
                    // Read from the adapter because taps change only the adapter's selection, not
                    // this field.
                    selectedIndex = adapter.getSelectedPosition();
                    Object prefix_id = "";
                    // No selection, an out-of-range index or a null stored id all send "" as the
                    // prefix id. For example, with ids [5, 7], position 1 sends 7 and -1 sends "".
                    if (selectedIndex >= 0 && selectedIndex < prefixIds.size())
                        prefix_id = prefixIds.get(selectedIndex);
                    if (prefix_id == null)
                        prefix_id = "";

                    // BUFFER mode queues emissions instead of dropping them if the subscriber is
                    // slower.
                    Observable.create(new RenameTopicCall(this, tid, title, prefix_id), Emitter.BackpressureMode.BUFFER)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new EditTitleFinishLoadingAction(this))
                            .compose(bindToLifecycle())
                            .subscribe(new RenameTopicSubscriber(this, tid, title));
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
