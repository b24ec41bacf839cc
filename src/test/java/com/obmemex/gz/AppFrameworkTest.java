/*
 * Drives the fragment shell under Robolectric. Host builds a FragmentTabSwitcher over one
 * FrameLayout, and its feed makes a fresh Screen for every tab tag. Each test then switches,
 * pushes and pops through that switcher and checks the result. Screen records two things the tests
 * read back: every onActivityCreated appends whether the base class reports a held view being
 * reused, and every onLocaleChanged bumps a counter. setUp builds and resumes a new host in
 * English. tearDown restores English and the JVM default locale, so a locale change cannot leak
 * into later tests.
 */
package com.obmemex.gz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmemex.gz.app.AppLocaleAide;
import com.obmemex.gz.app.AppProgressDialogAide;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.app.BaseFragmentActivity;
import com.obmemex.gz.app.FragmentUtils;
import com.obmemex.gz.app.SingletonAlertDialog;
import com.obmemex.nmal.util.LanguageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs A4 and A15 as the shell runs them: tab stacks, held views, locale change, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AppFrameworkTest {

	/**
	 * The switcher is built in onCreate after setContentView, so the container id it is given
	 * already belongs to a view in the hierarchy; the two tag names are the only tabs it is told
	 * about.
	 */
	public static class Host extends BaseFragmentActivity {
		FragmentUtils.FragmentTabSwitcher switcher;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			// The switcher places fragments by container id, so the layout needs one; the value
			// only has to match what the switcher is handed below, which reads it back through
			// getId.
			content.setId(0x7f0a0001);
			setContentView(content);
			switcher = new FragmentUtils.FragmentTabSwitcher(this, content.getId(), new FragmentUtils.FragmentFeed() {
				@Override
				public Fragment newFragment(String tag) {
					// Every tag gets a new Screen, so each tab's root is a distinct instance that
					// the tests can tell apart by identity.
					return new Screen();
				}
			}, Arrays.asList("LiveFragment", "SettingFragment"));
		}
	}

	public static class Screen extends BaseFragment {
		int localeChanges;
		/**
		 * One entry per onActivityCreated: false when a view was newly inflated, true when a held
		 * one came back, so leaving a tab and returning yields [false, true].
		 */
		List<Boolean> heldViewSeen = new ArrayList<Boolean>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Goes through the base-class helper rather than inflating directly, which is what
			// lets a view outlive a detach; the layout is a stock platform one, so no app
			// resources are needed.
			return createOrRetrieveFragmentView(inflater, container, android.R.layout.simple_list_item_1);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			heldViewSeen.add(isFragmentRecreatedWithHoldView());
		}

		@Override
		public void onLocaleChanged() {
			// super runs first, then the counter the locale test reads rises by one per change.
			super.onLocaleChanged();
			localeChanges++;
		}
	}

	private Host host;
	/**
	 * Captured when the test instance is built, before any test has touched the default, so
	 * tearDown can put it back.
	 */
	private final Locale defaultLocale = Locale.getDefault();

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so the switcher exists before a test uses it.
		host = Robolectric.buildActivity(Host.class).setup().get();
		// Every test starts from English, so the locale test's one change counts as exactly one.
		LanguageHelper.setCurrentLanguage("en");
	}

	@After
	public void tearDown() {
		LanguageHelper.setCurrentLanguage("en");
		Locale.setDefault(defaultLocale);
	}

	@Test
	public void tabSwitchKeepsEachStackAndItsHeldView() {
		FragmentUtils.FragmentTabSwitcher switcher = host.switcher;
		// The tab has no stack yet, so its root comes from the feed.
		switcher.switchTab("LiveFragment");
		Screen liveRoot = (Screen) switcher.getCurrentFragment();
		Screen detail = new Screen();
		// The assertions below require the pushed fragment's tag to carry its tab's name and the
		// tab to have left its root.
		switcher.pushFragment(detail);
		assertFalse(switcher.isRootFragment());
		assertTrue(detail.getTag().contains("LiveFragment"));
		// Kept to prove later that the very same View object returns, not a re-inflated one.
		View detailView = detail.getView();

		// Leaving the tab detaches its top fragment rather than removing it, so both the stack and
		// the view survive.
		switcher.switchTab("SettingFragment");
		assertTrue(switcher.isRootFragment());
		assertTrue(switcher.getCurrentFragment().getTag().contains("SettingFragment"));
		assertTrue(detail.isDetached());

		switcher.switchTab("LiveFragment");
		assertSame(detail, switcher.getCurrentFragment());
		assertSame(detailView, detail.getView());
		// false from the first attach, true after the held view is reattached.
		assertEquals(Arrays.asList(false, true), detail.heldViewSeen);

		// Pushing detached the root and popping reattaches it with its held view, which is why it
		// also shows [false, true].
		switcher.popFragment();
		assertSame(liveRoot, switcher.getCurrentFragment());
		assertTrue(switcher.isRootFragment());
		assertEquals(Arrays.asList(false, true), liveRoot.heldViewSeen);
		// Either state passes, as the removal may still be under way when the check runs.
		assertTrue(detail.isRemoving() || !detail.isAdded());
	}

	@Test
	public void localeChangeReachesFragmentsAndReinflatesHeldViews() {
		FragmentUtils.FragmentTabSwitcher switcher = host.switcher;
		switcher.switchTab("LiveFragment");
		Screen live = (Screen) switcher.getCurrentFragment();
		View oldView = live.getView();
		switcher.switchTab("SettingFragment");
		Screen setting = (Screen) switcher.getCurrentFragment();

		// Called on the visible fragment only, yet the counts below show that the live fragment,
		// detached in the other tab, is told as well.
		setting.setAppLocale(host, AppLocaleAide.TRADITIONAL_CHINESE_HK);
		assertTrue(AppLocaleAide.isAppLocaleZh(host));
		// The activity's resource configuration changes too, not only an app-level setting.
		assertEquals("zh", host.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals(1, setting.localeChanges);
		assertEquals(1, live.localeChanges);

		// Back in the tab, a new view is built: a held view is not reused after a locale change,
		// and the held-view flag reads false for this pass.
		switcher.switchTab("LiveFragment");
		assertNotSame(oldView, live.getView());
		assertFalse(live.isFragmentRecreatedWithHoldView());
	}

	@Test
	public void progressDialogTellsOnlyAUserCancel() {
		Screen screen = new Screen();
		// commitNow attaches the fragment at once and with no container, so it has a host for
		// dialogs without needing a view.
		host.getSupportFragmentManager().beginTransaction().add(screen, "s").commitNow();
		final List<DialogInterface> cancels = new ArrayList<DialogInterface>();
		Object tag = new Object();
		// The same tag object is later passed to progressDialogHasCanceled to ask about this
		// request.
		screen.setProgressDialogCancelTag(tag);
		screen.setProgressDialogDismissListener(new AppProgressDialogAide.ProgressDialogDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancels.add(dialog);
			}
		});

		screen.showProgressDialog(true);
		// Dismissing from code, and a second dismiss with nothing shown, must not reach the
		// listener or mark the tag canceled.
		screen.dismissProgressDialog();
		screen.dismissProgressDialog();
		assertTrue(cancels.isEmpty());
		assertFalse(screen.progressDialogHasCanceled(tag));

		screen.showProgressDialog(true);
		ProgressDialog shown = (ProgressDialog) ShadowDialog.getLatestDialog();
		// cancel() is the path a user's back press takes, unlike the dismiss calls above.
		shown.cancel();
		// Idling the main looper lets any queued callbacks run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one call, carrying the dialog that was canceled.
		assertEquals(Arrays.asList((DialogInterface) shown), cancels);
		assertTrue(screen.progressDialogHasCanceled(tag));
	}

	@Test
	public void singletonAlertReplacesTheShownOneAndReportsItsType() {
		final List<String> clicks = new ArrayList<String>();
		SingletonAlertDialog.DialogCallback callback = new SingletonAlertDialog.DialogCallback() {
			@Override
			public void onOKButtonClicked(int type) {
				clicks.add("ok" + type);
			}

			@Override
			public void onCancelButtonClicked(int type) {
				clicks.add("cancel" + type);
			}
		};
		// A separate instance with no callback; the second instance must still close its dialog,
		// so one shown dialog is shared across instances.
		new SingletonAlertDialog(host, null).showDialog(0, -1, null, "first", "OK", null, true);
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		SingletonAlertDialog alert = new SingletonAlertDialog(host, null);
		alert.showDialog(3, -1, "Title", "second", "OK", "Cancel", true);
		// The callback is set after showDialog, and the test expects it to still receive the
		// click.
		alert.setDialogCallback(callback);
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		// Cancel on the dialog shown with type 3 gives cancel3; the type is showDialog's first
		// argument.
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Shown again from the same instance with no cancel text; its OK reports type 4.
		alert.showDialog(4, -1, null, "third", "OK", null, false);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("cancel3", "ok4"), clicks);
	}
}
