package com.obmemex.gz.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentUtils {

	/**
	 * Makes the root fragment of a tab; null for an unknown tag.
	 */
	public interface FragmentFeed {
		Fragment newFragment(String tag);
	}

	/**
	 * Tabs in one container, each with its own stack of fragments. A fragment that leaves the
	 * screen (tab switch or push) is detached, not removed, so it keeps its instance and its held
	 * view; only a pop removes it. Every fragment's tag starts with its tab's tag.
	 */
	public static class FragmentTabSwitcher {

		private final FragmentManager mManager;
		private final int mContainerViewId;
		private final FragmentFeed mFeed;
		private final Map<String, List<Fragment>> mStacks = new HashMap<String, List<Fragment>>();
		private String mCurrentTab;
		private int mNextId;

		public FragmentTabSwitcher(FragmentActivity activity, int containerViewId, FragmentFeed feed, List<String> tabTags) {
			mManager = activity.getSupportFragmentManager();
			mContainerViewId = containerViewId;
			mFeed = feed;
			for (String tag : tabTags) {
				mStacks.put(tag, new ArrayList<Fragment>());
			}
		}

		/**
		 * The top of the current tab's stack, or null before any tab.
		 */
		public Fragment getCurrentFragment() {
			List<Fragment> stack = currentStack();
			return stack == null || stack.isEmpty() ? null : stack.get(stack.size() - 1);
		}

		public boolean isRootFragment() {
			List<Fragment> stack = currentStack();
			return stack != null && stack.size() == 1;
		}

		public boolean isCurrentTabStackEmpty() {
			List<Fragment> stack = currentStack();
			return stack == null || stack.isEmpty();
		}

		/**
		 * Shows the top of the tab's stack, making its root through the feed the first time.
		 */
		public void switchTab(String tag) {
			if (tag.equals(mCurrentTab)) {
				return;
			}
			FragmentTransaction ft = mManager.beginTransaction();
			Fragment current = getCurrentFragment();
			if (current != null) {
				ft.detach(current);
			}
			List<Fragment> stack = mStacks.get(tag);
			if (stack == null) {
				stack = new ArrayList<Fragment>();
				mStacks.put(tag, stack);
			}
			mCurrentTab = tag;
			if (stack.isEmpty()) {
				add(ft, mFeed.newFragment(tag));
			} else {
				ft.attach(stack.get(stack.size() - 1));
			}
			commit(ft);
		}

		public void pushFragment(Fragment fragment) {
			if (mCurrentTab == null) {
				return;
			}
			FragmentTransaction ft = mManager.beginTransaction();
			ft.detach(getCurrentFragment());
			add(ft, fragment);
			commit(ft);
		}

		public void popFragment() {
			List<Fragment> stack = currentStack();
			if (stack == null || stack.size() < 2) {
				return;
			}
			FragmentTransaction ft = mManager.beginTransaction();
			ft.remove(stack.remove(stack.size() - 1));
			ft.attach(stack.get(stack.size() - 1));
			commit(ft);
		}

		public void popToRootFragment() {
			List<Fragment> stack = currentStack();
			if (stack == null || stack.size() < 2) {
				return;
			}
			FragmentTransaction ft = mManager.beginTransaction();
			while (stack.size() > 1) {
				ft.remove(stack.remove(stack.size() - 1));
			}
			ft.attach(stack.get(0));
			commit(ft);
		}

		private List<Fragment> currentStack() {
			return mCurrentTab == null ? null : mStacks.get(mCurrentTab);
		}

		private void add(FragmentTransaction ft, Fragment fragment) {
			currentStack().add(fragment);
			ft.add(mContainerViewId, fragment, mCurrentTab + ":" + mNextId++);
		}

		/**
		 * The stacks live only here, not in the saved state, so a commit after the state was
		 * saved loses nothing more; it is run at once so callers see the new top.
		 */
		private void commit(FragmentTransaction ft) {
			ft.commitAllowingStateLoss();
			mManager.executePendingTransactions();
		}
	}
}
