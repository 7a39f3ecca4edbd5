package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorio.hsp.ui.view.GlobalViewInitializer;
import com.ixrorio.hsp.ui.view.jp.JpViewInitializer;
import com.ixrorio.hsp.util.HSPLocaleUtil;
import com.ixrorio.hsp.util.Log;

import java.util.LinkedList;

/**
 * Opens the module's screens in the activity. It keeps the stack of screens and shows the top one
 * between a top bar (when its uri has _title) and the navigation bar (unless _gnbShow=false). The
 * activity's own content view comes back when the last screen closes.
 */
public class HSPUiLauncher {
	private static final String TAG = "HSPUiLauncher";
	private static final HSPUiLauncher sInstance = new HSPUiLauncher();

	private final LinkedList<ContentViewContainer> mStack = new LinkedList<ContentViewContainer>();
	private Activity mActivity;
	private LinearLayout mRootView;
	private View mGameView;
	private GnbViewContainer mGnbView;
	/** Previous view of the screen under construction. */
	private HSPUiUri mBuildingPrevious;
	private boolean mBuildingClosed;

	private HSPUiLauncher() {
	}

	public static HSPUiLauncher getInstance() {
		return sInstance;
	}

	/**
	 * Initializes the module for activity and registers its screens.
	 */
	public void initialize(Activity activity) {
		mActivity = activity;
		ResourceUtil.setActivity(activity);
		DialogManager.clear();
		HSPUiFactory.clear();
		mStack.clear();
		mRootView = null;
		mGameView = null;
		mGnbView = null;
		GlobalViewInitializer.initialize(activity);
		if (HSPLocaleUtil.isJapan()) {
			JpViewInitializer.initialize(activity);
		}
	}

	/**
	 * Builds the screen registered for uri's action and shows it on top.
	 */
	public void launch(HSPUiUri uri) {
		Log.v(TAG, "launch(): " + uri);
		DialogManager.endProgressDialog();
		ContentViewContainer top = mStack.peekLast();
		ContentViewContainer view = build(uri);
		if (view == null) {
			return;
		}
		if (top != null) {
			if ("false".equals(top.getUiUri().getParameter("_history"))) {
				mStack.removeLast();
				top.onClose();
			} else {
				top.onPause();
			}
		}
		push(view);
	}

	/**
	 * Builds the screen of uri over the current top; null when it can't be built or closed itself.
	 */
	private ContentViewContainer build(HSPUiUri uri) {
		ContentViewContainer top = mStack.peekLast();
		mBuildingPrevious = top != null ? top.getUiUri() : new HSPUiUri("");
		mBuildingClosed = false;
		ContentViewContainer view = newInstance(uri.getAction(), ContentViewContainer.class, uri);
		mBuildingPrevious = null;
		if (view == null || mBuildingClosed) {
			if (mStack.isEmpty()) {
				restoreGameView();
			}
			return null;
		}
		return view;
	}

	private void push(ContentViewContainer view) {
		mStack.add(view);
		show(view);
		view.onCreate();
		if (mStack.peekLast() == view) {
			view.onResume();
		}
	}

	/**
	 * @return uri of the top screen, null if none is open
	 */
	public HSPUiUri getCurrentView() {
		return mStack.isEmpty() ? null : mStack.getLast().getUiUri();
	}

	public void closeAllView() {
		closeStack();
		restoreGameView();
	}

	/**
	 * Closes the top screen.
	 * 
	 * @return false when no screen is open
	 */
	public boolean onBackPressed() {
		if (mStack.isEmpty()) {
			return false;
		}
		closeView(mStack.getLast());
		return true;
	}

	/**
	 * Hands a configuration change to the screens and the navigation bar.
	 */
	public void onRotate(int orientation) {
		for (ContentViewContainer view : mStack) {
			view.onRotate(orientation);
		}
		if (mGnbView != null) {
			mGnbView.onRotate(orientation);
		}
	}

	HSPUiUri getPreviousView(ContentViewContainer view) {
		int index = mStack.indexOf(view);
		if (index < 0 && mBuildingPrevious != null) {
			return mBuildingPrevious;
		}
		return index > 0 ? mStack.get(index - 1).getUiUri() : new HSPUiUri("");
	}

	/**
	 * Closes view, then the screens below it while their uri has _history=false; the new top is
	 * built again from its uri, with view's action as its return view action.
	 */
	void closeView(ContentViewContainer view) {
		if (!mStack.contains(view)) {
			mBuildingClosed = true;
			return;
		}
		boolean wasTop = mStack.getLast() == view;
		mStack.remove(view);
		view.onClose();
		if (!wasTop) {
			return;
		}
		while (!mStack.isEmpty() && "false".equals(mStack.getLast().getUiUri().getParameter("_history"))) {
			mStack.removeLast().onClose();
		}
		if (mStack.isEmpty()) {
			restoreGameView();
			return;
		}
		// The screen returned to is built anew from its uri, so it shows what changed meanwhile.
		ContentViewContainer below = mStack.removeLast();
		below.onClose();
		ContentViewContainer top = build(below.getUiUri());
		if (top != null) {
			top.mReturnViewAction = view.getUiUri().getAction();
			push(top);
		}
	}

	void changeGnb(HSPUiUri uri) {
		if (HSPUiFactory.getClassName(uri.getAction()) == null) {
			Log.e(TAG, "Not registered: " + uri.getAction());
			return;
		}
		closeStack();
		launch(uri);
	}

	private void closeStack() {
		while (!mStack.isEmpty()) {
			mStack.removeLast().onClose();
		}
	}

	private void show(final ContentViewContainer view) {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		if (mRootView == null) {
			mRootView = new LinearLayout(mActivity);
			mRootView.setOrientation(LinearLayout.VERTICAL);
		}
		if (mRootView.getParent() == null) {
			mGameView = content.getChildAt(0);
			content.removeAllViews();
			content.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mRootView.removeAllViews();
		String title = view.getUiUri().getParameter("_title");
		if (title != null) {
			TextView topBar = new TextView(mActivity);
			topBar.setTag("hsp.ui.topbar");
			topBar.setText(title);
			topBar.setPadding(10, 10, 10, 10);
			topBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.onTopBarPressed();
				}
			});
			mRootView.addView(topBar);
		}
		mRootView.addView(view.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		if (!"false".equals(view.getUiUri().getParameter("_gnbShow"))) {
			if (mGnbView == null) {
				mGnbView = newInstance("gnb", GnbViewContainer.class, null);
				if (mGnbView != null) {
					mGnbView.onCreate();
				}
			}
			if (mGnbView != null) {
				mRootView.addView(mGnbView.getView(), new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				mGnbView.onResume();
			}
		}
	}

	private void restoreGameView() {
		if (mRootView == null || mRootView.getParent() == null) {
			return;
		}
		mRootView.removeAllViews();
		// The bar is built again on the next launch, so that its onCreate marks that screen's tab.
		if (mGnbView != null) {
			mGnbView.onClose();
			mGnbView = null;
		}
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		content.removeAllViews();
		if (mGameView != null) {
			content.addView(mGameView);
		}
		mGameView = null;
	}

	/**
	 * Builds the class registered for action, with uri as the constructor's argument (none when null).
	 */
	private <T> T newInstance(String action, Class<T> type, HSPUiUri uri) {
		String className = HSPUiFactory.getClassName(action);
		if (className == null) {
			Log.e(TAG, "Not registered: " + action);
			return null;
		}
		try {
			Class<?> cls = Class.forName(className);
			return type.cast(uri == null ? cls.getConstructor().newInstance() : cls.getConstructor(HSPUiUri.class)
					.newInstance(uri));
		} catch (Exception e) {
			Log.e(TAG, "Cannot open " + action, e);
			return null;
		}
	}
}
