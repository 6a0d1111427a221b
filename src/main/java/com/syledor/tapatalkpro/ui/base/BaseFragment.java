/*
 * A base Fragment that paints its view with a theme-dependent background and receives EventBus
 * messages on the main thread while it is created. It runs a shared post-launch hook after each
 * activity start and lets a ForumMenuHost activity fill the options menu. It also acts as an
 * RxLifecycle provider: each lifecycle callback pushes the matching FragmentEvent into a
 * BehaviorSubject. bindToLifecycle, bindUntilEvent and lifecycle expose that subject, so
 * subscriptions can end with the fragment.
 */
package com.syledor.tapatalkpro.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.syledor.tapatalkpro.activity.forum.ForumMenuHost;
import com.syledor.tapatalkpro.bean.EventMessage;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;
import com.trello.rxlifecycle.android.FragmentEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.subjects.BehaviorSubject;

public class BaseFragment extends Fragment
							implements com.trello.rxlifecycle.LifecycleProvider<FragmentEvent>
{
	public void applyThemeBackground(Context context) {
		// Runs from onActivityCreated; a fragment that created no view has nothing to paint and
		// stops here.
		if(getView() == null){
			return;
		}
		if (ThemeSettings.isLightTheme(getActivity()))
			getView().setBackgroundResource(R.color.background_gray_l);
       else
    	   getView().setBackgroundResource(R.color.dark_bg_color);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyThemeBackground(getActivity());
	}
	
	/**
	 * Left empty so that registering in onCreate finds a subscriber method even in subclasses that
	 * declare none. Subclasses override it to react to events.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(EventMessage eventMessage) {

	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		StringUtils.afterStartActivity(getActivity(), intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		StringUtils.afterStartActivity(getActivity(), intent);
	}


	@Override public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The host activity fills the menu only when it opts in through shouldPrepareMenu.
		if (getActivity() instanceof ForumMenuHost && ((ForumMenuHost) getActivity()).shouldPrepareMenu())
			((ForumMenuHost) getActivity()).prepareMenu(menu);
	}


	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		lifecycleSubject.onNext(FragmentEvent.ATTACH);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Registered here and unregistered in onDestroy, so events arrive only between those two
		// callbacks.
		EventBus.getDefault().register(this);
		lifecycleSubject.onNext(FragmentEvent.CREATE);
	}

	@Override public void onDestroy() {
		// Teardown events are emitted before the super call and setup events after it. Bound
		// subscriptions therefore end while the fragment is still intact and start only once it is
		// ready.
		lifecycleSubject.onNext(FragmentEvent.DESTROY);
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override public void onDestroyView() {
		lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
		super.onDestroyView();
	}

	@Override public void onDetach() {
		lifecycleSubject.onNext(FragmentEvent.DETACH);
		super.onDetach();
	}

	@Override public void onPause() {
		lifecycleSubject.onNext(FragmentEvent.PAUSE);
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
		lifecycleSubject.onNext(FragmentEvent.RESUME);
	}

	@Override public void onStart() {
		super.onStart();
		lifecycleSubject.onNext(FragmentEvent.START);
	}

	@Override public void onStop() {
		lifecycleSubject.onNext(FragmentEvent.STOP);
		super.onStop();
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
	}

	/**
	 * A BehaviorSubject replays the latest event to new subscribers, which lets bindToLifecycle
	 * pick the matching end event. For example, binding after RESUME ends the stream at PAUSE.
	 */
	private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

	public final <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLifecycle() {
		return com.trello.rxlifecycle.android.RxLifecycleAndroid.bindFragment(lifecycleSubject);
	}

	public final rx.Observable<FragmentEvent> lifecycle() {
		return lifecycleSubject.asObservable();
	}

	/**
	 * Ends the stream at the given event, for example DESTROY_VIEW for work tied to the view.
	 */
	public final <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
		return com.trello.rxlifecycle.RxLifecycle.bindUntilEvent(lifecycleSubject, event);
	}
}
