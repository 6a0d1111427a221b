/*
 * Base activity for the app's screens. It installs and themes a toolbar and pushes every lifecycle
 * callback into a BehaviorSubject, so RxJava streams can be tied to the activity through
 * bindToLifecycle or bindUntilEvent. It registers with the default EventBus from onCreate until
 * onDestroy. It also holds a progress dialog, an optional navigation spinner placed inside the
 * toolbar, and a list of views whose side padding is reset on configuration changes. Activity
 * results go to billingHelper when one is set, and on destroy the input method manager is made to
 * drop any views of this activity.
 */
package app.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.common.util.thread.MainThreadRunner;

import com.android.vending.billing.util.IabHelper;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.activity.directory.ics.IcsEntryActivity;
import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalkpro.chat.plugin.FirebasePaths;
import com.syledor.tapatalkpro.directory.onboarding.ObEntryActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.legal.PolicyDialogController;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.DebugLog;
import com.tapatalk.kontrolkalemicomforum.R;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Implementing LifecycleProvider lets the RxLifecycle transformers read lifecycleSubject, which
 * the lifecycle overrides below keep up to date.
 */
public class BaseActivity extends SwipeBackActivity implements LifecycleProvider<ActivityEvent> {

    public Toolbar toolbar;
    protected Spinner navSpinner;
    /**
     * Set by setNavigationIconRes. Once true, setupToolbar skips loading the default back icon,
     * and a load already running won't replace the custom icon.
     */
    private boolean navIconSet = false;
    /**
     * Updated on every setTheme call and read through isGreyTheme.
     */
    private boolean greyTheme = false;
    /**
     * Created on first use by addPaddedView and holds no nulls or duplicates;
     * onConfigurationChanged walks it.
     */
    private List<View> paddedViews;
    private ProgressDialog progressDialog;
    /**
     * When non-null it receives every onActivityResult, and releaseBilling disposes it once the
     * activity is finishing.
     */
    public IabHelper billingHelper;
    public boolean forcedFlag = false;

    public void showVipPrompt(final boolean forced, String fromWhere) {
        new VipPurchaseManager(this);
        StringUtils.refreshState();
    }

    /**
     * Returns null and changes nothing when the view is not a Toolbar. Otherwise the toolbar
     * becomes the support action bar, joins the padded views, and gets a theme-dependent
     * background and an empty title.
     */
    public Toolbar setupToolbar(View toolbarView) {
        if (!(toolbarView instanceof Toolbar))
            return null;
        this.toolbar = (Toolbar) toolbarView;
        setSupportActionBar(this.toolbar);
        addPaddedView(this.toolbar);
        Drawable actionBackground;
        if (ThemeSettings.isOrangeTheme(this)) {
            //orange theme
            actionBackground = new ColorDrawable(getResources().getColor(R.color.orange_e064));
        } else {
            actionBackground = new ColorDrawable(getResources().getColor(R.color.text_black));
        }
        Toolbar toolbar = this.getToolbar();
        if (toolbar != null) {
            StringUtils.setToolbarBackground(toolbar, actionBackground);
        }

        this.toolbar.setTitle("");

        // The default back icon is loaded on an io thread and applied on the main thread.
        // bindToLifecycle drops the result if the activity reaches the matching end event first.
        if (!this.navIconSet) {
            Observable.create(new Action1<Emitter<Drawable>>() {
                @Override
                public void call(Emitter<Drawable> emitter) {
                    emitter.onNext(TkUtils.loadDrawable(BaseActivity.this, R.drawable.ic_ab_back_dark));
                    emitter.onCompleted();
                }
            }, Emitter.BackpressureMode.BUFFER)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Drawable>bindToLifecycle())
                    .subscribe(new Subscriber<Drawable>() {
                        @Override
                        public void onCompleted() {
                        }
                        // Load errors are swallowed, so the toolbar is simply left without a
                        // navigation icon.
                        @Override
                        public void onError(Throwable e) {
                        }
                        @Override
                        public void onNext(Drawable drawable) {
                            // Checked again because setNavigationIconRes may have run while the
                            // drawable was loading; a custom icon set in the meantime is kept.
                            if (!navIconSet) {
                                BaseActivity.this.toolbar.setTitleTextColor(ContextCompat.getColor(BaseActivity.this, R.color.all_white));
                                BaseActivity.this.toolbar.setNavigationIcon(drawable);
                            }
                        }
                    });
        }
        return this.toolbar;
    }

    /**
     * Replays the latest event to new subscribers. CREATE, START and RESUME are emitted after the
     * super call, and PAUSE, STOP and DESTROY before it, so bound streams end while the activity
     * is still intact.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    @Override
    @CheckResult
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    @CheckResult
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        // The stream completes when the given event arrives. For example, bindUntilEvent(PAUSE) on
        // a stream subscribed in onResume stops it at the next onPause.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    /**
     * Reads three private InputMethodManager fields by reflection and nulls each one holding a
     * View whose context is destContext. That way the manager no longer keeps the destroyed
     * activity reachable. A null or non-View field is skipped, and the first View from another
     * context stops the loop. A field missing on the running platform throws; the error is printed
     * and the next field is tried.
     */
    public void fixInputMethodLeak(Context destContext) {
        if (destContext == null) return;
        InputMethodManager imm = (InputMethodManager) destContext
                .getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null) return;
        String[] arr = new String[]{"mCurRootView",
                "mServedView",
                "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，不要处理，也就不用继续for循环了
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Null views and views already registered are ignored.
     */
    protected void addPaddedView(View v) {
        if (paddedViews == null)
            paddedViews = new ArrayList<>();

        if (v != null && !paddedViews.contains(v))
            paddedViews.add(v);
    }

    /**
     * Needs setupToolbar to have run first, since toolbar is used directly. The flag also stops
     * the pending default icon from overriding this one.
     */
    public void setNavigationIconRes(int res) {
        toolbar.setNavigationIcon(res);
        navIconSet = true;
    }

    /**
     * The dialog is built only once, so the message is applied on the first call only; later calls
     * show the earlier text. show is posted through MainThreadRunner only when the dialog is not
     * already showing.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            MainThreadRunner handler = new MainThreadRunner();
            handler.post(new Runnable() {

                public void run() {
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Both entry activities return right after super.finish, with no state refresh and no custom
     * animation. Sliding-menu and onboarding screens refresh state but keep the default
     * transition. Every other screen slides out to the right.
     */
    @Override
    public void finish() {
        super.finish();
        if (this instanceof IcsEntryActivity || this instanceof AccountEntryActivity) {
            return;
        }
        StringUtils.refreshState();
        if (!(this instanceof SlidingMenuActivity) && !(this instanceof ObEntryActivity)) {
            overridePendingTransition(R.anim.activity_not_move, R.anim.activity_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null) {
            billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reapplies the lone horizontal margin dimension as left and right padding, with top and
     * bottom set to 0, on every registered view. An exception from any view silently ends the
     * loop.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!StringUtils.isEmpty(paddedViews)) {
            float horizontalPadding = getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            try {
                for (View paddedView : paddedViews) {
                    if (paddedView != null)
                        paddedView.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
                }
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    /**
     * For screens that bring their own toolbar, called before super.onCreate: the window is asked
     * for no title bar, so setupToolbar can install the toolbar whatever theme is applied next.
     */
    protected void beforeCreate() {
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        lifecycleSubject.onNext(ActivityEvent.CREATE);

        if (this instanceof AccountEntryActivity) {
            PolicyDialogController policyDialogController = new PolicyDialogController(this);
            policyDialogController.showPolicyDialogs();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu,v,menuInfo);
    }

    @Override
    protected void onDestroy() {
        // Emitted first, so streams bound to DESTROY end before the leak cleanup and before
        // EventBus unregisters, which pairs with the register in onCreate.
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        fixInputMethodLeak(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Empty main-thread handler; subclasses override it to react to posted EventMessage objects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
    }

    /**
     * The home (up) item finishes the activity only when a toolbar is installed as the action bar
     * and the activity is not already finishing. Otherwise default handling applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toolbar != null && getSupportActionBar() != null) {
            if (item.getItemId() == android.R.id.home && !isFinishing()) {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
        // The application object is told about every pause, and onResume mirrors this with
        // onActivityResumed.
        TapatalkApp app = (TapatalkApp) this.getApplication();
        app.onActivityPaused();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TapatalkApp app = (TapatalkApp) this.getApplication();
        // When the application has flagged the database as offline, Firebase is asked to go online
        // again. Any failure is ignored so resuming still completes.
        if (app.firebaseOffline) {
            try {
                FirebasePaths.getRootRef().getDatabase().goOnline();
                DebugLog.debug("firebase", "firebase goOnline()");
            } catch (Exception ignored) {
            }
        }
        app.onActivityResumed();
        StringUtils.refreshState();
        ByoManager.trackSessionStart(false);
        // RESUME is emitted only after the application and session bookkeeping, then resumed is
        // set.
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        resumed = true;
    }

    /**
     * True from onResume until onStop. It is not cleared in onPause, so isActivityResumed stays
     * true while the activity is paused but still visible.
     */
    private boolean resumed;

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
        resumed = false;
    }

    @Override
    @CheckResult
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    /**
     * Exceptions are swallowed, including the NullPointerException raised when showProgress was
     * never called.
     */
    public void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
        // True only for the grey onboarding style; any other theme resets it to false.
        greyTheme = (resid == R.style.TkOnboardingGreyStyle);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Both start overloads run afterStartActivity after the launch.
        StringUtils.afterStartActivity(this, intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        StringUtils.afterStartActivity(this, intent);
    }

    public void hideNavSpinner() {
        if (this.navSpinner != null) {
            this.navSpinner.setVisibility(View.GONE);
            if (this.getSupportActionBar() != null)
                this.getSupportActionBar().setNavigationMode(0);
        }
    }

    /**
     * The spinner is created once and tagged. It is added to the toolbar only when no view with
     * that tag is already there, so repeated calls don't add it twice. The toolbar must already be
     * set.
     */
    public Spinner getNavSpinner() {
        if (navSpinner == null) {
            navSpinner = new Spinner(this);
            navSpinner.setTag("spinner_nav");
        }
        if (toolbar.findViewWithTag("spinner_nav") == null)
            toolbar.addView(navSpinner);

        return navSpinner;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isGreyTheme() {
        return greyTheme;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public void releaseBilling() {
        try {
            // Disposes only while finishing, so a helper used by a still-running activity is kept;
            // errors are ignored.
            if (this.isFinishing() && billingHelper != null) {
                billingHelper.dispose();
            }
        } catch (Exception e) {
        }
    }

    public void removeNavSpinner() {
        try {
            // When the field is unset, the spinner is looked up by its tag. Errors, such as a
            // missing toolbar, are ignored.
            if (navSpinner == null) {
                navSpinner = (Spinner) this.toolbar.findViewWithTag("spinner_nav");
            }
            this.toolbar.removeView(navSpinner);
        } catch (Exception ignored) {
        }
    }
}
