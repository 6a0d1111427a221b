/*
 * Base activity for forum screens. It resolves the current forum and its cached status from the
 * launching intent, colors the toolbar, status bar and app bar from the forum color, and keeps
 * that coloring and the forum fields in sync with update events. onCreate must run first, because
 * every styling call reads the activity field it sets. Subclasses call setupToolbar with their
 * toolbar view and subscribe to bindForum, reloadForum or bindStatus. Each of these routes the
 * manager's result through emitForumStatus, which stores it in forumStatus on delivery, and onStop
 * persists whatever status is held then.
 */
package app.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public abstract class ForumToolbarActivity extends BaseActivity {

    /**
     * Resolved in onCreate from the intent extra, then the repository, then the cached status, in
     * that order; stays null if none of them yields a forum.
     */
    public TapatalkForum forum;
    /**
     * Zero when the intent carries neither a forum nor an id; otherwise it matches the forum's id,
     * and it is what onEvent compares event ids against.
     */
    private int forumId;

    private ForumStatusManager forumStatusManager;
    /**
     * Taken from the manager's cache in onCreate and replaced each time one of the bind or reload
     * observables delivers; saved in onStop when non-null.
     */
    public ForumStatus forumStatus;
    /**
     * Self reference set in onCreate; the theme lookups pass it, so they need onCreate to have
     * run.
     */
    public  ForumToolbarActivity activity;

    /**
     * Hook called after an update_color event has recolored the toolbar and status bar; the
     * default does nothing.
     */
    protected void onThemeChanged() {
        // to be overridden by children
        // to retheme where need to
    }

    /**
     * Black title, back and overflow icons only when the forum color is light and the light theme
     * setting is on; every other combination gets white. Does nothing before a toolbar is set.
     */
    private void styleToolbar() {
        if (toolbar != null) {
            if (ThemeManager.getInstance().isLightForumColor(activity)) {
                if (ThemeSettings.isLightThemeEnabled(this)) {
                    toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.all_black));
                    toolbar.setNavigationIcon(TkUtils.tintDrawableBlack(this, R.drawable.ic_ab_back_dark));
                    toolbar.setOverflowIcon(TkUtils.tintDrawableBlack(this, R.drawable.more));
                    return;
                }
            }
            toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.all_white));
            toolbar.setNavigationIcon(TkUtils.tintDrawableWhite(this, R.drawable.ic_ab_back_dark));
            toolbar.setOverflowIcon(TkUtils.tintDrawableWhite(this, R.drawable.more));
        }
    }

    /**
     * The color comes from this.activity's forum color, while the window changed is the
     * parameter's. Below API 21 nothing happens, since setStatusBarColor needs Lollipop. A
     * non-transparent bar is the forum color mixed with 0 at weight .8 through
     * StringUtils.mixColors.
     */
    public void applyStatusBarColor(Activity activity, boolean isTransparentStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(isTransparentStatusBar ? Color.TRANSPARENT : StringUtils.mixColors(0, ThemeManager.getInstance().getForumColor(this.activity), .8f));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before any view is inflated.
        ThemeUtil.applyTheme(this);
        super.onCreate(savedInstanceState);

        this.activity = this;
        forum = (TapatalkForum) getIntent().getSerializableExtra("tapatalkforum");
        forumId = getIntent().getIntExtra("tapatalk_forum_id", 0);
        // With neither extra present, forum, forumStatus and the manager all stay null.
        if (forum != null || forumId != 0) {
            if (forum == null) {
                // Lookup by id alone; a failure is swallowed and leaves forum null, so the cached
                // status below may still fill it.
                try {
                    forum = ForumRepository.loadForum(forumId);
                } catch (Exception e) {

                }
            } else {
                forumId = forum.getId();
            }
            forumStatusManager = ForumStatusManager.getInstance();
            // Uses the intent id when the repository gave nothing. Example: only id 42 is passed,
            // the load throws, and the cache holds a status for 42, so forum becomes that status's
            // forum.
            forumStatus = forumStatusManager.getCachedStatus((forum == null) ? forumId : forum.getId());
            if (forumStatus != null && forum == null) {
                forum = forumStatus.tapatalkForum;
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Persists the status held at stop time, including any that the bind observables stored.
        if (forumStatus != null) androidx.core.app.AppHelpers.saveForumStatus(this, forumStatus);
    }

    /**
     * Cold observable: the field write happens only on subscription, followed by one value and
     * completion. It is bound to the lifecycle so it stops with the activity.
     */
    private Observable<ForumStatus> emitForumStatus(final ForumStatus forumStatus) {
        return Observable.create(new Observable.OnSubscribe<ForumStatus>() {
            @Override
            public void call(Subscriber<? super ForumStatus> subscriber) {
                subscriber.onNext(ForumToolbarActivity.this.forumStatus = forumStatus);
                subscriber.onCompleted();
            }
        }).compose(this.<ForumStatus>bindToLifecycle());
    }

    public TapatalkForum getForum() {
        return forum;
    }

    public int getForumId() {
        return forumId;
    }

    public ForumStatus getStatus() {
        return forumStatus;
    }

    public void setForum(TapatalkForum mForum) {
        this.forum = mForum;
    }

    /**
     * Nothing loads until a caller subscribes. The manager's status then passes through
     * emitForumStatus, so forumStatus is updated before the subscriber sees it.
     */
    public Observable<ForumStatus> bindForum(TapatalkForum forum) {
        return ForumStatusManager.getInstance().loadForum(this, forum).flatMap(new Func1<ForumStatus, Observable<ForumStatus>>() {
            @Override
            public Observable<ForumStatus> call(final ForumStatus forumStatus) {
                return emitForumStatus(forumStatus);
            }
        }).compose(this.<ForumStatus>bindToLifecycle());
    }


    /**
     * Same chain as bindForum, but it starts from the manager's reloadForum.
     */
    public Observable<ForumStatus> reloadForum(TapatalkForum forum) {
        return ForumStatusManager.getInstance().reloadForum(this, forum).flatMap(new Func1<ForumStatus, Observable<ForumStatus>>() {
            @Override
            public Observable<ForumStatus> call(final ForumStatus forumStatus) {
                return emitForumStatus(forumStatus);
            }
        }).compose(this.<ForumStatus>bindToLifecycle());
    }

    /**
     * Same chain, starting from an existing status handed to the manager's loadStatus.
     */
    public Observable<ForumStatus> bindStatus(ForumStatus status) {
        return ForumStatusManager.getInstance().loadStatus(this, status).flatMap(new Func1<ForumStatus, Observable<ForumStatus>>() {
            @Override
            public Observable<ForumStatus> call(final ForumStatus forumStatus) {
                return emitForumStatus(forumStatus);
            }
        }).compose(this.<ForumStatus>bindToLifecycle());
    }

    /**
     * A null layout is ignored.
     */
    public void applyAppBarColor(AppBarLayout appBarLayout) {
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(ThemeManager.getInstance().getForumColor(activity));
        }
    }

    @Override
    public Toolbar setupToolbar(View view) {
        // Any view other than a Toolbar returns null with no styling applied.
        if (view instanceof Toolbar) {
            toolbar = (Toolbar) view;
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // The toolbar, status bar and icons all take the forum color now; the navigation icon
            // is then replaced asynchronously below.
            getToolbar().setBackgroundColor(ThemeManager.getInstance().getForumColor(activity));
            styleToolbar();
            applyStatusBarColor(this, false);
            // Builds the navigation icon on the io scheduler and sets it on the main thread. It
            // uses the same light/white test as styleToolbar, and a SlidingMenuActivity gets the
            // drawer icon instead of the back arrow. Errors are ignored, which leaves the icon
            // that styleToolbar set.
            rx.Observable.create(new rx.functions.Action1<rx.Emitter<Drawable>>() {
                @Override
                public void call(rx.Emitter<Drawable> drawableEmitter) {
                    Drawable drawable;
                    if (ThemeManager.getInstance().isLightForumColor(activity) && ThemeSettings.isLightThemeEnabled(ForumToolbarActivity.this)) {
                        if (activity instanceof SlidingMenuActivity) {
                            StringUtils.isDrawerMenuEnabled();
                            drawable = TkUtils.tintDrawableBlack(ForumToolbarActivity.this, R.drawable.byo_drawer_menu);
                        } else {
                            drawable = TkUtils.tintDrawableBlack(ForumToolbarActivity.this, R.drawable.ic_ab_back_dark);
                        }
                    } else {
                        if (activity instanceof SlidingMenuActivity) {
                            StringUtils.isDrawerMenuEnabled();
                            drawable = TkUtils.tintDrawableWhite(ForumToolbarActivity.this, R.drawable.byo_drawer_menu);
                        } else
                            drawable = TkUtils.tintDrawableWhite(ForumToolbarActivity.this, R.drawable.ic_ab_back_dark);
                    }
                    drawableEmitter.onNext(drawable);
                    drawableEmitter.onCompleted();
                }
            }, rx.Emitter.BackpressureMode.BUFFER).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<Drawable>bindToLifecycle()).subscribe(new Subscriber<Drawable>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Drawable drawable) {
                    // A null drawable keeps the current icon.
                    if (drawable != null)
                        toolbar.setNavigationIcon(drawable);
                }
            });
            return toolbar;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts every permission result this instance receives; the field is protected so
        // subclasses can read it.
        permissionResultCount++;
    }

    protected int permissionResultCount = 0;




    @Override
    public void onEvent(EventMessage event) {
        // Each branch acts only when the event's forumid equals forumId, so events for other
        // forums are ignored.
        if ("update_color".equals(event.getEventName())) {
            if (event.getParams().get("forumid").equals(forumId)) {
                // A color change reruns all the toolbar and status bar styling, then calls the
                // onThemeChanged hook so subclasses can retint their own views.
                forum.setColor((String) event.getParams().get("param_forum_color"));
                ViewGroup mToolbar = getToolbar();
                if (mToolbar != null) {
                    mToolbar.setBackgroundColor(ThemeManager.getInstance().getForumColor(activity));
                    styleToolbar();
                }
                applyStatusBarColor(this, false);
                onThemeChanged();
            }
        } else if ("update_forum_name".equals(event.getEventName())) {
            // Name, description, icon and header-image events each copy param_forum_update_content
            // into the matching forum field, without restyling.
            if (event.getParams().get("forumid").equals(forumId)) forum.setName((String) event.getParams().get("param_forum_update_content"));
        } else if ("update_forum_decp".equals(event.getEventName())) {
            if (event.getParams().get("forumid").equals(forumId))
                forum.setDescription((String) event.getParams().get("param_forum_update_content"));
        } else if ("update_forum_icon".equals(event.getEventName())) {
            if (event.getParams().get("forumid").equals(forumId))
                forum.setIconUrl((String) event.getParams().get("param_forum_update_content"));
        } else if ("update_forum_background".equals(event.getEventName())) {
            if (event.getParams().get("forumid").equals(forumId))
                forum.setHeaderImgUrl((String) event.getParams().get("param_forum_update_content"));
        }
    }


}
