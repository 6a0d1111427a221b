/*
 * Opens a subforum from whichever screen hosts it. openSubforum checks whether a protected
 * subforum is listed in the protected cache for this forum and user. If it is not, a password
 * dialog appears whose submit button goes to ProtectedLoginClickListener, and onLoginResponse
 * handles a "login_forum" reply by recording the unlock and calling startSubforum. Other subforums
 * either go through openSubforumByLink, which resolves their url in the background, or go to
 * startSubforum, which picks a launch path by the host activity's type. On failure, the optional
 * callback closes or reshows the hosting subforum screen.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.base.BaseActivity;
import com.syledor.tapatalkpro.activity.forum.ForumMenuActivity;
import com.syledor.tapatalkpro.api.RedirectBean;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.cache.ProtectedForumCache;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.link.DeepLinkHandler;
import com.syledor.tapatalkpro.link.LinkNavigator;
import com.syledor.tapatalkpro.link.ShareHelper;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.syledor.tools.json.MapConfigReader;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.Collection;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubforumOpener {
	public BaseActivity activity;
	public ForumStatus forumStatus;
	public ForumLoginHelper loginHelper;

	/**
	 * Every use casts this to SubForumActivityLoginCallback, so any other implementation throws
	 * ClassCastException.
	 */
	public interface LoginCallback {
	}

	public LoginCallback callback;

	public SubforumOpener(BaseActivity activity, ForumStatus forumStatus) {
		this.activity = activity;
		this.forumStatus = forumStatus;
		this.loginHelper = new ForumLoginHelper(forumStatus, this.activity);
	}

	public void onLoginResponse(EngineResponse engineResponse, final Subforum subforum) {
		// Only a response whose method is "login_forum" is handled; any other response is ignored.
		String method_name = engineResponse.getMethod();
		HashMap map = (HashMap) engineResponse.getResponse();
		MapConfigReader result = new MapConfigReader(map);
		if (method_name.equals("login_forum")) {
			if (engineResponse.isSuccess()) {
				// Success needs both a successful request and a true "result" field in the
				// response map.
				if (result.getBoolean("result", MapConfigReader.defaultBoolean)) {
                    //Login successfully!
                    try {
                        // The unlock is stored under a key made from the forum url and the user
                        // name. An existing readable cache gains the subforum id only if it is
                        // absent. A missing or unreadable cache is replaced by a new one with a
                        // 30-minute lifetime (30 * 60 * 1000 = 1,800,000 ms) holding just this id.
                        String cacheKey = CacheManager.getCacheKey(this.activity, forumStatus.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
                        ProtectedForumCache protectedForumCache;
                        if (CacheManager.exists(cacheKey)) {
                            protectedForumCache = CacheManager.readProtectedForumCache(cacheKey);
                            if (protectedForumCache != null) {
                                if (!protectedForumCache.protects.containsKey(subforum.getSubforumId())) {
                                    protectedForumCache.protects.put(subforum.getSubforumId(), true);
                                }
                            } else {
                                protectedForumCache = new ProtectedForumCache();
                                protectedForumCache.saveForTime = 30 * 60 * 1000;
                                protectedForumCache.protects = new HashMap<String, Boolean>();
                                protectedForumCache.protects.put(subforum.getSubforumId(), true);
                            }
                        } else {
                            protectedForumCache = new ProtectedForumCache();
                            protectedForumCache.saveForTime = 30 * 60 * 1000;
                            protectedForumCache.protects = new HashMap<String, Boolean>();
                            protectedForumCache.protects.put(subforum.getSubforumId(), true);
                        }
                        // Each save refreshes the write time. Any cache error is swallowed, so the
                        // subforum still opens below.
                        protectedForumCache.writeTime = System.currentTimeMillis();
                        CacheManager.save(cacheKey, protectedForumCache);
                    } catch (Exception ignored) {
                    }
                    startSubforum(subforum);
				} else {
                    // On a wrong password, the hosting subforum screen clears hasOpenedSubforum
                    // and calls showSubforum again for its subforum; then a failure toast appears.
                    if (callback != null) {
						SubForumActivityLoginCallback subForumActivityLoginCallback = (SubForumActivityLoginCallback)callback;
						subForumActivityLoginCallback.subForumActivity.hasOpenedSubforum = false;
						subForumActivityLoginCallback.subForumActivity.showSubforum(subForumActivityLoginCallback.subforum);
					}
					Toast.makeText(activity,
							activity.getString(R.string.login_forum_fail),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// When the request itself fails, the hosting screen is finished and the server's
				// error message is shown.
				if (callback != null) {
					SubForumActivityLoginCallback subForumActivityLoginCallback = (SubForumActivityLoginCallback)callback;
					subForumActivityLoginCallback.subForumActivity.finish();
				}
				Toast.makeText(activity, engineResponse.getErrorMessage(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void openSubforum(final Subforum subforum) {
		// A null subforum opens nothing.
		if (subforum == null) return;
		boolean useProtected = false;
		// A protected subforum counts as unlocked when the cache for this forum and user lists it
		if (subforum.isProtected()) {
			String forumId = subforum.getSubforumId();
			String cacheKey = null;
			boolean cached = false;
			try {
				// If building or checking the key throws, cached stays false and the subforum is
				// treated as locked.
				cacheKey = CacheManager.getCacheKey(activity, forumStatus.getUrl(), forumStatus.tapatalkForum.getUserNameOrDisplayName());
				cached = CacheManager.exists(cacheKey);
			} catch (Exception ignore) {
			}
			if (cached) {
                ProtectedForumCache protectedForumCache = null;
                try {
                    protectedForumCache = CacheManager.readProtectedForumCache(cacheKey);
                    if (protectedForumCache != null && protectedForumCache.protects != null && protectedForumCache.protects.containsKey(forumId)) {
                        useProtected = true;
                    }
                } catch (Exception ignore) {
                }
                // Saves the cache again with a fresh write time whenever it exists. If reading
                // failed, protectedForumCache is null and the exception is caught, so nothing is
                // saved.
                try {
                    protectedForumCache.writeTime = System.currentTimeMillis();
                    CacheManager.save(cacheKey, protectedForumCache);
                } catch (Exception ignore) {
                }
			}
		}
		if (subforum.isProtected() && !useProtected) {
			// While the activity is finishing, no dialog appears and the subforum is not opened.
			if (activity.isFinishing()) return;
			LayoutInflater factory = LayoutInflater.from(activity);
			LinearLayout linearlayout = (LinearLayout) factory.inflate(R.layout.loginforum, null);
			// The password field must be the first child of the loginforum layout.
			final EditText passwordText = (EditText) linearlayout.getChildAt(0);
			// setCancelable(false) means only submit or cancel can close the dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.login_forum_title))
					.setView(linearlayout)
					.setCancelable(false)
					.setPositiveButton(activity.getString(R.string.submit),
							new ProtectedLoginClickListener(this, passwordText, subforum))
					.setNegativeButton(activity.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel finishes the hosting subforum screen when a callback
									// is set, and hides the keyboard.
									if (callback != null) {
										SubForumActivityLoginCallback subForumActivityLoginCallback = (SubForumActivityLoginCallback) callback;
										subForumActivityLoginCallback.subForumActivity.finish();
									}
									TkUtils.hideKeyboard(activity, passwordText);
								}
							})
					.create();
			alertDialog.show();
			// The keyboard is requested 200 ms after the dialog shows, through a Handler on the
			// calling thread's looper.
			Handler login_handler = new Handler();
			login_handler.postDelayed(new Runnable() {
				public void run() {
			        TkUtils.showKeyboard(activity, passwordText);
				}
			}, 200);
		} else {
			// Subforums missing from the local database but carrying a url are opened through that link
			if (StringUtils.isEmpty((Collection) DaoManager.getInstance().querySubforums(forumStatus.getForumId(), subforum.getSubforumId()))
					&& !StringUtils.isEmpty(subforum.getUrl())) {
				HashMap<String, String> map = ShareHelper.parseUrlParams(subforum.getUrl());
				String url = forumStatus.getUrl();
				url = url.replace("www.", "");
				url = url.replace("http://", "");
				if (!subforum.getUrl().contains(url) || !map.containsKey("fid") || map.containsKey("fid")) {
					openSubforumByLink(subforum);
					return;
				}
			}
			// A subforum found in the local database, or one without a url, is started directly.
			startSubforum(subforum);
		}
	}

	public void startSubforum(Subforum subforum) {
		// On a SlidingMenuActivity, lite mode only shows a tip; otherwise SubForumActivity starts
		// with the forum id and subforum as extras. SubForumActivity and ForumMenuActivity swap in
		// a new SubforumFragment instead, and ForumSearchActivity uses startWithSubforum. Any
		// other activity type opens nothing.
		if (activity instanceof SlidingMenuActivity) {
			if (forumStatus.isLiteMode()) {
				((SlidingMenuActivity) activity).showLiteModeTip();
			} else {
				Intent intent = new Intent(activity, SubForumActivity.class);
				intent.putExtra("tapatalk_forum_id", forumStatus.getId());
				intent.putExtra("subforum", subforum);
				activity.startActivity(intent);
				StringUtils.applyOpenTransition(activity);
			}
		} else if (activity instanceof SubForumActivity) {
			SubForumActivity subforumActivity = (SubForumActivity)activity;
			subforumActivity.showFragment(SubforumFragment.newInstance(subforum, forumStatus.tapatalkForum));
		} else if(activity instanceof ForumMenuActivity) {
			ForumMenuActivity menuActivity = (ForumMenuActivity)activity;
			menuActivity.showFragment(SubforumFragment.newInstance(subforum, forumStatus.tapatalkForum));
		} else if(activity instanceof ForumSearchActivity) {
			ForumSearchActivity searchActivity = (ForumSearchActivity)activity;
			SubForumActivity.startWithSubforum(searchActivity, searchActivity.getForum(), subforum);
		}
	}

	public void openSubforumByLink(final Subforum subforum) {
		try {
			final String url = subforum.getUrl();
			// The link is resolved on the io scheduler, results arrive on the main thread, and
			// bindToLifecycle ties the subscription to the activity's lifecycle.
			DeepLinkHandler.resolveLinkWithFlag(activity, url, true).subscribeOn(Schedulers.io()).
					observeOn(AndroidSchedulers.mainThread()).compose(activity.bindToLifecycle()).subscribe(new Subscriber() {
				@Override
				public void onError(Throwable e) {
					// If resolving fails, the raw url is opened and the hosting screen is
					// finished; any exception here is swallowed.
					try {
						LinkNavigator.openUrl(activity, url);
						if (callback != null) {
							((SubForumActivityLoginCallback) callback).subForumActivity.finish();
						}
					} catch (Exception ignored) {
					}
				}

				@Override
				public void onCompleted() {
				}

				@Override
				public void onNext(Object e) {
					// onNext assumes each emitted item is a RedirectBean. It opens that link and
					// then finishes the hosting screen when a callback is set.
					RedirectBean linkWrapper = (RedirectBean) e;
					new StringBuilder("linkWrapper ").append(linkWrapper.toString()).toString();
					DeepLinkHandler.openLink(activity, linkWrapper);
					if (callback != null) {
						((SubForumActivityLoginCallback) callback).subForumActivity.finish();
					}
				}
			});
		} catch (Exception e) {
			// If setting up the subscription throws, the subforum is started the normal way
			// instead.
			startSubforum(subforum);
		}
    }
}
