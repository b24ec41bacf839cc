/*
 * Runs a live-channel screen. It reads the channel and its current programme from the shared
 * catalog and guide singletons. It fills an info tab, an EPG list grouped under today and tomorrow
 * header rows, and a share tab, and plays the channel through a player wrapper. Playback starts
 * when a playlist callback fills m3u8paths and posts HANDLER_CHECK_OUT_SUCCESS, either directly or
 * through tokenIsValid once a concurrency token is granted; the handler plays the entry at
 * currentPlayingM3u8index, and completion or the skip button moves to the next entry. Rotation
 * events toggle full screen, timers cycle the watermark, hide the popup toolbar and refresh the
 * guide every five minutes, and onPause and onResume save and restore whether playback was
 * running.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.commonsware.cwac.layouts.AspectLockedFrameLayout;
import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.PixelLog;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.model.LiveDetailEPGRow;
import com.obmemex.HKTnowplayer.nxpplayer.NXPPlayerWrapper;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.HKTnowplayer.service.ProxyServerControl;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.androidos.HandlerTimer;
import com.obmemex.gz.app.AppLocaleAide;
import com.obmemex.gz.app.OrientationUtils;
import com.obmemex.gz.app.WeakHandler;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.DisplayUtils;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveDetail;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.service.LongPlayPromptService;
import com.obmemex.nmal.share.DefaultShare;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nowid.NowIDLoginStatus;
import com.viaccessorca.voplayer.VOAudioTrack;
import com.viaccessorca.voplayer.VOPlayer;
import com.viaccessorca.voplayer.VOSurfaceView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live channel detail fragment with player, program info and EPG list.
 */
public class LiveDetailFragment extends PlayerBaseFragmennt implements
		View.OnClickListener, ProxyServerControl.Callback {

	/*
	 * ############ Static Constant Definitions ###################
	 */
	private static final String TAG = "LiveDetailFragment";

	/**
	 * Message codes for InnerStaticHandler: checkout success plays the current playlist entry, EPG
	 * upgrade refreshes the info views and list, and animation timeout hides the popup toolbar;
	 * the values only need to be distinct.
	 */
	private static final int HANDLER_CHECK_OUT_SUCCESS = 0;
	private final static int HANDLER_UPGRADE_EPG_INFO = 1;
	private final static int HANDLER_ANIMATION_TIMEOUT = 4;

	/**
	 * Scaling modes that changeDisplayMode hands to the player as 0, 1 and 2; when passed null it
	 * steps FIT to STRETCHED to CROPPED and back to FIT.
	 */
	private enum videoDisplay {
		FULLSCREEN_FIT, FULLSCREEN_STRETCHED, FULLSCREEN_CROPPED
	};

	/**
	 * Milliseconds after the popup toolbar appears before delayToHideToolbar posts
	 * HANDLER_ANIMATION_TIMEOUT to hide it again.
	 */
	private static final int POPUP_TOOL_AUTO_DISMISS_TIME = 5000;
	/**
	 * About 16/9 (16 divided by 9 is 1.777...), the ratio the video frame is locked to in
	 * portrait; enterFullScreenMode resets it and exitFullScreenMode puts it back.
	 */
	private static final double DEFAULT_ASPECT_RADIO = 1.7777777910232544;

	/** Watermark auto show time, unit in milliseconds */
	private static final int WATERMARK_AUTO_SHOW_TIME = 1000 * 60 * 10;
	/** Watermark auto dismiss time, unit in milliseconds */
	private static final int WATERMARK_AUTO_DISMISS_TIME = 1000 * 5;
	/*
	 * ################## Member Variables #####################
	 */

	private ImageCacheParams params;
	/**
	 * Built in onAttach from params, which runs before onActivityCreated hands it to the remote
	 * image loader, so the loader never receives a null helper.
	 */
	private TradImageCacheHelper imageHelper;
	private String logoLink;
	private String channelName;
	private String channelTitle;
	private String channelTimeline;
	private String channelId;
	/**
	 * Catalog entry for channelId, refreshed by getData; its audio list decides whether opening
	 * the screen or the play button starts a checkout.
	 */
	private LiveCatalog.LiveCatalogChannelData liveChannelData;
	private LiveDetail epgData;
	/**
	 * Programme list for this channel as returned by the guide singleton; when EPGTimeFilter is
	 * set, ended entries are removed from this same list object.
	 */
	private ArrayList<LiveDetail.LiveDetailData> epgProgramData;
	/**
	 * True while the EPG tab is the selected tab; only the tab clicks change it.
	 */
	private boolean isEPGTab = false;
	/**
	 * When true, getEPGProgramListData drops programmes that have already ended; it stays false
	 * here, so ended programmes remain in the list.
	 */
	private boolean EPGTimeFilter = false;
	/**
	 * Controls whether a localized "today" header row is put first in epgRows; that header also
	 * shifts EPGIndex by one.
	 */
	private boolean shouldAddEPGSession = true;
	/**
	 * Position in epgRows of the first programme that has not ended. With a today header and three
	 * ended programmes the rows are header, three ended, current, so EPGIndex is 4.
	 */
	private int EPGIndex = 0;
	/**
	 * EPGIndex as of the last time the EPG tab scrolled the list; upgradeEPGInfo rebuilds the
	 * adapter only when the two differ.
	 */
	private int currentEPGIndex = 0;
	private ArrayList<LiveDetailEPGRow> epgRows;
	private EPGListAdapter EPGAdapter;
	/**
	 * Index into m3u8paths and playInfolist of the entry being played; completion and the skip
	 * button advance it, and it goes back to 0 after the last entry ends.
	 */
	private int currentPlayingM3u8index = 0;

	/**
	 * Runs the watermark show and dismiss runnables; created in onAttach and cancelled in
	 * onDestroyView.
	 */
	private HandlerTimer timer;
	private Runnable showWatermarkTask;
	private Runnable dissmissWatermarkTask;
	private ProgressBar mLoadingIcon;
	private ImageButton popupToolMultiAudio;
	/**
	 * Pending toolbar hide task; cancelled and replaced each time the toolbar is shown, so only
	 * the newest five-second countdown fires.
	 */
	private TimerTask hideToolbarTimerTask;

	/**
	 * Stays null if construction fails in initPlayer and is set back to null in onDestroy; the
	 * playlist callbacks return early while it is null.
	 */
	private NXPPlayerWrapper player = null;
	/**
	 * Resume position used only in the onPrepared log; the audio dialog saves its pause position
	 * on the player instead.
	 */
	private int currentPausePos = 0;
	private VOSurfaceView videoDisplaySurface = null;
	/**
	 * Stream size from onVideoSizeChanged; while unknown or zero, changeDisplayMode falls back to
	 * the stretched mode.
	 */
	private Integer videoWidth = null;
	private Integer videoHeight = null;
	private videoDisplay displayMode = null;
	/**
	 * Read in onActivityCreated; changeDisplayMode refuses to run and returns false while either
	 * value is still null.
	 */
	private Integer screenWidth = null;
	private Integer screenHeight = null;
	/**
	 * Set by enterFullScreenMode and cleared by exitFullScreenMode; it hides the centre play
	 * button and decides whether a tap on the video shows the toolbar or pauses.
	 */
	private boolean isFullScreen = false;

	private Animation slideup;
	private Animation slidedown;
	/**
	 * Replaced rather than reused in delayToHideToolbar, because a java.util.Timer that has been
	 * cancelled rejects any further schedule call.
	 */
	private Timer toolBarTimer = new Timer();
	/**
	 * Runs the five-minute guide refresh; it is also replaced on every reschedule, because cancel
	 * makes a Timer unusable.
	 */
	private Timer upgradeEPGInfoTimer = new Timer();
	private TimerTask upgradeEPGInfoTimerTask;
	/**
	 * onPause sets the first flag whenever a player exists and records in the second whether it
	 * was playing; onResume restarts playback only when both are true.
	 */
	private boolean wasClickHomeButton = false;
	private boolean wasPlayingBeforeClickHomeButton = false;

	private int checkout_bookmark;

	/*
	 * Watermark TextViews
	 */
	private TextView watermark1;
	private TextView watermark2;
	private TextView watermark3;
	private TextView watermark4;

	/*
	 * Listener to Remote Images
	 */
	private RemoteSingleImageLoader imageLoaderSingle;
	/**
	 * Progress bar in the popup toolbar; its touch listener consumes every event, so the user
	 * cannot drag it.
	 */
	private SeekBar popupToolSeekbar;

	/* checkout values */
	private String checkout_ccCustId;
	private String checkout_ccDomain;
	private String checkout_ccPollType;
	private String checkout_serviceId;
	/**
	 * Checkout result fields; the playlist callbacks rebuild m3u8paths and playInfolist from the
	 * playlist argument.
	 */
	private List<List<StreamInfo>> checkout_playlist;
	/**
	 * Stream paths in playback order, one per playlist item, indexed by currentPlayingM3u8index.
	 */
	private ArrayList<String> m3u8paths;

	/**
	 * Items matching m3u8paths index for index; the target-video overlay reads the entry at
	 * currentPlayingM3u8index for its type, link, product names and skip time.
	 */
	private List<NXPPlayerWrapper.PlaylistItem> playInfolist;

	/**
	 * Track chosen when the audio dialog opened and track picked in it; they are equal on open,
	 * and a difference when Done is pressed triggers a player reset.
	 */
	private int currentAudioTrackId = 0;
	private int newAudioTrackId = 0;
	/**
	 * Set by the dialog's Done button, read and cleared by its dismiss listener, so cancelling
	 * with back counts as no change.
	 */
	private boolean doneButtonPressed = false;

	// orientation change listener
	private OrientationUtils.FourOrientationEventListener listener;

	/**
	 * Created in the constructor; Timer tasks post message codes here rather than touching views
	 * from their own threads.
	 */
	final Handler handler;

	/*
	 * ############### Fragmaent LifeCycle ##################
	 */

	/**
	 * Default constructor
	 */
	public LiveDetailFragment() {
		handler = new InnerStaticHandler(this);
	}

	/**
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		return (createOrRetrieveFragmentView(inflater, container,
				R.layout.live_deatil_layout));
	}

	/**
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// Returns early when the base class reports the view was held from an earlier creation, so
		// the loader, listeners and player below are set up only once per held view.
		if (isFragmentRecreatedWithHoldView())
			return;

		// The image loader depends on imageHelper from onAttach and must exist before
		// upgradeEPGInfo, which loads the channel logos through it.
		imageLoaderSingle = new RemoteSingleImageLoader(getActivity(),
				imageHelper);
		imageLoaderSingle.setLoadingImage(this.getResources(),
				R.drawable.thumbnail_bg);

		// set data
		getData();

		// read up channel information and EPG
		upgradeEPGInfo();

		((AspectLockedFrameLayout) findViewById(R.id.live_video_layout))
				.setAspectRatio(DEFAULT_ASPECT_RADIO);
		// setup button bar
		findViewById(R.id.live_info_btn).setOnClickListener(this);
		findViewById(R.id.live_epg_btn).setOnClickListener(this);

		findViewById(R.id.live_share_btn).setOnClickListener(this);

		// Both tab backgrounds are cleared here; setInfoSelected then highlights the info tab as
		// the starting tab.
		findViewById(R.id.live_info_btn).setBackgroundResource(0);
		findViewById(R.id.live_epg_btn).setBackgroundResource(0);

		// setup video player bar
		watermark1 = (TextView) findViewById(R.id.watermark_1);
		watermark2 = (TextView) findViewById(R.id.watermark_2);
		watermark3 = (TextView) findViewById(R.id.watermark_3);
		watermark4 = (TextView) findViewById(R.id.watermark_4);
		mLoadingIcon = (ProgressBar) findViewById(R.id.playerLoadingIcon);
		popupToolMultiAudio = (ImageButton) findViewById(R.id.multiaudio);
		popupToolSeekbar = (SeekBar) findViewById(R.id.popupTool_seekbar);

		// Stays disabled until onPrepared finds several audio streams on the player.
		popupToolMultiAudio.setEnabled(false);
		popupToolMultiAudio.setOnClickListener(this);

		// Watermark text falls back to an empty string when the login status or its id is
		// unavailable or throws.
		String nowId = "";
		try {
			if (NowIDLoginStatus.getInstance() != null
					&& NowIDLoginStatus.getInstance().getNowID() != null)
				nowId = NowIDLoginStatus.getInstance().getNowID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sets the text only; the watermark first appears when onPrepared calls showWatermark.
		setWatermark(nowId, false);

		// Consuming every touch makes the seek bar display-only.
		popupToolSeekbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Selecting the info tab changes visibility of views owned by the host activity, which
		// must already contain the three tab views.
		setInfoSelected();

		findViewById(R.id.live_play_btn).setOnClickListener(this);
		findViewById(R.id.live_player_fullscreen).setOnClickListener(this);
		// Needs the surface view from the layout and runs before the screen size is read; if the
		// player cannot be built, an error is shown and player stays null.
		initPlayer();
		// Screen size is required by changeDisplayMode, which onPrepared calls with FIT.
		screenWidth = DisplayUtils.getScreenWidth(this.getActivity());
		screenHeight = DisplayUtils.getScreenHeight(this.getActivity());

		findViewById(R.id.live_detail_share_fb).setOnClickListener(this);
		findViewById(R.id.live_detail_share_twitter).setOnClickListener(this);
		findViewById(R.id.live_detail_share_email).setOnClickListener(this);

		findViewById(R.id.popupTool_exit_fullscreen).setOnClickListener(this);
		findViewById(R.id.popupTool_play).setOnClickListener(this);
		// Starts in portrait layout: requests portrait orientation, restores the 16:9 frame and
		// shows the bottom bars.
		exitFullScreenMode();

		// Starts a checkout only when the channel's audio list is null or has at most one entry.
		if (liveChannelData.getAudioList() == null
				|| liveChannelData.getAudioList().size() <= 1)
			checkout(liveChannelData);
	}

	/**
	 * Copies channel name, programme title, timeline and logo into the info tab and the popup
	 * toolbar, then rebuilds epgRows. Runs on the UI thread from onActivityCreated and from
	 * HANDLER_UPGRADE_EPG_INFO after the timer refreshed the data with getData.
	 */
	private void upgradeEPGInfo() {

		// Each view is looked up and null-checked before use, so a layout without one of these
		// views is skipped rather than crashing.
		if (findViewById(R.id.live_info_channel_name) != null)
			((TextView) findViewById(R.id.live_info_channel_name))
					.setText(channelName);
		if (findViewById(R.id.live_info_channel_title) != null)
			((TextView) findViewById(R.id.live_info_channel_title))
					.setText(channelTitle);
		if (findViewById(R.id.live_info_channel_timeline) != null)
			((TextView) findViewById(R.id.live_info_channel_timeline))
					.setText(channelTimeline);
		// The logo is loaded into both the info tab and the popup toolbar from the same link.
		imageLoaderSingle
				.setRemoteImage(
						(ImageView) findViewById(R.id.live_info_channel_logo),
						logoLink, 0, null);
		if (findViewById(R.id.popupTool_title) != null)
			((TextView) findViewById(R.id.popupTool_title))
					.setText(channelTitle);
		if (findViewById(R.id.popupTool_time) != null)
			((TextView) findViewById(R.id.popupTool_time))
					.setText(channelTimeline);
		imageLoaderSingle.setRemoteImage(
				(ImageView) findViewById(R.id.popupTool_logo), logoLink, 0,
				null);

		// Recomputes epgRows and EPGIndex from the guide for the current time; an ended programme
		// moves EPGIndex forward.
		getEPGProgramListData();
		// The list gets a new adapter and scroll position only when EPGIndex differs from the
		// index last scrolled to. currentEPGIndex changes only when the EPG tab is clicked, so
		// until then each refresh with a nonzero EPGIndex rebuilds the list.
		if (shouldEPGInfoScroll()) {
			EPGAdapter = new EPGListAdapter(epgRows, this.getActivity());
			((ListView) findViewById(R.id.live_epg_listview))
					.setAdapter(EPGAdapter);
			((ListView) findViewById(R.id.live_epg_listview))
					.setSelection(EPGIndex);
		}

	}

	/**
	 * True when the first unfinished programme has moved since the EPG tab last scrolled, for
	 * example EPGIndex 5 against a stored 4.
	 */
	private boolean shouldEPGInfoScroll() {
		return (currentEPGIndex != EPGIndex);
	}

	/**
	 * Reloads channel data from the fragment's "channel_id" argument and the guide's programme at
	 * the current time. Called on the UI thread at start and on the refresh Timer's thread every
	 * five minutes.
	 */
	private void getData() {

		// The id comes from the fragment arguments; a null Bundle here throws before anything else
		// is read.
		channelId = getArguments().getString("channel_id");

		liveChannelData = LiveCatalog.getInstance()
				.getLiveChannelDataById(channelId);

		logoLink = liveChannelData.getChannelLogoLink();
		channelName = liveChannelData.getName();
		LiveDetail.LiveDetailData temp_epgProgramData = LiveDetail.getInstance()
				.getProgramByChannelAndTime(liveChannelData.getId(),
						System.currentTimeMillis());
		// With no programme airing now, title and timeline keep their previous values, or stay
		// null on the first call and become empty strings below. Otherwise the timeline reads as
		// start time, " - ", end time.
		if (temp_epgProgramData != null) {
			channelTitle = temp_epgProgramData.getName();
			channelTimeline = temp_epgProgramData.getStartTime() + " - "
					+ temp_epgProgramData.getEndTime();

		}

		// Null values become empty strings so the TextViews show blank text.
		if (null == channelName)
			channelName = "";
		if (null == channelTitle)
			channelTitle = "";
		if (null == channelTimeline)
			channelTimeline = "";

	}

	/**
	 * Builds the image cache helper, the watermark timer and the orientation listener; the
	 * listener is only switched on in onResume and off in onPause.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cache uses the channel-logo cache path.
		params = new ImageCacheParams(activity, ImageCachePath.CHANNEL_LOGO);
		imageHelper = new TradImageCacheHelper(params);

		timer = new HandlerTimer(true);

		// Portrait leaves full screen; landscape and reverse landscape enter it and request the
		// matching orientation.
		listener = new OrientationUtils.FourOrientationEventListener(activity) {
			@Override
			public void onOrientationChanged(OrientationUtils.ScreenOrientation orientation) {
				switch (orientation) {
				case PORTRAIT:
					// port mode
					exitFullScreenMode();
					break;
				case LANDSCAPE:
					// land mode
					enterFullScreenMode(true);
					break;
				case REVERSE_LANDSCAPE:
					// reverse land mode
					enterFullScreenMode(false);
					break;
				default:
					break;
				}
			}
		};

	}

	/*
	 * ######################## Overriden Listeners ############################
	 */

	/**
	 */
	@Override
	public void onClick(View v) {
		// Dispatches taps on the tab buttons, the share button, the play controls and the
		// multi-audio button, all registered with this fragment as listener.
		switch (v.getId()) {
		// Opening the EPG tab always rebuilds the rows and a fresh adapter, whatever
		// shouldEPGInfoScroll says.
		case R.id.live_epg_btn:
			isEPGTab = true;
			setEPGSelected();
			getEPGProgramListData();
			EPGAdapter = new EPGListAdapter(epgRows, LiveDetailFragment.this
					.getActivity());
			((ListView) findViewById(R.id.live_epg_listview))
					.setAdapter(EPGAdapter);

			// Selection is posted 20 ms after the adapter is set, and the scrolled-to index is
			// stored so that later refreshes skip rebuilding while EPGIndex is unchanged.
			handler.postDelayed(new Runnable() {

				@SuppressLint("NewApi")
				@Override
				public void run() {
					((ListView) findViewById(R.id.live_epg_listview))
							.setSelection(EPGIndex);
					currentEPGIndex = EPGIndex;
				}
			}, 20);

			break;
		case R.id.live_info_btn:
			isEPGTab = false;
			setInfoSelected();
			break;
		case R.id.live_share_btn:
			setShareSelected();
			isEPGTab = false;
			break;
		case R.id.live_play_btn:
			// A positive video height means a stream has already been prepared, so it resumes;
			// otherwise it tries the checkout again under the same audio-list rule as at start.
			if (player.getVideoHeight() > 0) {
				updatePlayingUI();
				Log.d("HIHI", "play button onclick");
				startPlayback();
			} else {
				if (liveChannelData.getAudioList() == null
						|| liveChannelData.getAudioList().size() <= 1)
					checkout(liveChannelData);

			}
			break;
		case R.id.live_detail_share_email:
			// Sharing needs a channel id; share then looks up the programme airing now.
			if (channelId != null) {
				share(channelId);
			}
			break;
		// The same button toggles between full screen and portrait.
		case R.id.live_player_fullscreen:
			if (isFullScreen) {
				exitFullScreenMode();
			} else
				enterFullScreenMode(true);

			break;

		case R.id.popupTool_exit_fullscreen:
			exitFullScreenMode();
			break;

		case R.id.popupTool_play:
			// The toolbar play button toggles pause and resume on the player's current state.
			if (player.isPlaying()) {
				pausePlayback();
			} else {
				updatePlayingUI();
				startPlayback();
			}
			break;
		case R.id.multiaudio:
			showAudioAndSubtitleDialog();
			break;

		}

	}

	/**
	 * In full screen, back returns to portrait and consumes the event; otherwise the base class
	 * decides.
	 */
	@Override
	public boolean onHostActivityBackPressed() {

		if (isFullScreen) {
			exitFullScreenMode();
			return true;
		}
		return super.onHostActivityBackPressed();
	}

	@Override
	public void onLocaleChanged() {
		super.onLocaleChanged();
		if (this.getActivity() instanceof MainActivity) {
		}
	}

	/**
	 * Shows only the EPG content view, found through the host activity, and highlights only the
	 * EPG button; setInfoSelected and setShareSelected do the same for their tabs.
	 */
	private void setEPGSelected() {
		findActivityViewById(R.id.live_epg_tab).setVisibility(View.VISIBLE);
		findActivityViewById(R.id.live_info_tab).setVisibility(View.GONE);
		findActivityViewById(R.id.live_share_tab).setVisibility(View.GONE);

		((ImageView) findViewById(R.id.live_info_btn)).setBackgroundResource(0);
		((ImageView) findViewById(R.id.live_epg_btn))
				.setBackgroundResource(R.drawable.live_rtrs_tab_active);
		((ImageView) findViewById(R.id.live_share_btn)).setBackgroundResource(0);

		((ImageView) findViewById(R.id.live_info_btn)).setSelected(false);
		((ImageView) findViewById(R.id.live_epg_btn)).setSelected(true);
		((ImageView) findViewById(R.id.live_share_btn)).setSelected(false);
	}

	private void setInfoSelected() {
		findActivityViewById(R.id.live_epg_tab).setVisibility(View.GONE);
		findActivityViewById(R.id.live_info_tab).setVisibility(View.VISIBLE);
		findActivityViewById(R.id.live_share_tab).setVisibility(View.GONE);

		((ImageButton) findViewById(R.id.live_info_btn))
				.setBackgroundResource(R.drawable.live_rtrs_tab_active);
		((ImageButton) findViewById(R.id.live_epg_btn)).setBackgroundResource(0);
		((ImageButton) findViewById(R.id.live_share_btn))
				.setBackgroundResource(0);

		((ImageView) findViewById(R.id.live_info_btn)).setSelected(true);
		((ImageView) findViewById(R.id.live_epg_btn)).setSelected(false);
		((ImageView) findViewById(R.id.live_share_btn)).setSelected(false);
	}

	private void setShareSelected() {
		findActivityViewById(R.id.live_epg_tab).setVisibility(View.GONE);
		findActivityViewById(R.id.live_info_tab).setVisibility(View.GONE);
		findActivityViewById(R.id.live_share_tab).setVisibility(View.VISIBLE);

		((ImageButton) findViewById(R.id.live_info_btn)).setBackgroundResource(0);
		((ImageButton) findViewById(R.id.live_epg_btn)).setBackgroundResource(0);
		((ImageButton) findViewById(R.id.live_share_btn))
				.setBackgroundResource(R.drawable.live_rtrs_tab_active);

		((ImageView) findViewById(R.id.live_info_btn)).setSelected(false);
		((ImageView) findViewById(R.id.live_epg_btn)).setSelected(false);
		((ImageView) findViewById(R.id.live_share_btn)).setSelected(true);
	}

	/**
	 * Builds epgRows: an optional today header, then each programme in guide order, with a single
	 * tomorrow header inserted before the first programme that starts after 23:59:59 today.
	 * EPGIndex counts leading programmes that have ended, plus one for the today header.
	 */
	private void getEPGProgramListData() {
		epgData = LiveDetail.getInstance();
		epgProgramData = epgData.getProgramsListByChannelId(channelId);

		// End of today in local time; milliseconds are left as they were, so the boundary falls
		// within the last second of the day.
		Calendar endofday = Calendar.getInstance();
		endofday.set(Calendar.HOUR_OF_DAY, 23);
		endofday.set(Calendar.MINUTE, 59);
		endofday.set(Calendar.SECOND, 59);

		epgRows = new ArrayList<LiveDetailEPGRow>();
		// No programmes for the channel leaves epgRows empty, with no header, and EPGIndex
		// unchanged.
		if (epgProgramData == null) {
			return;
		}
		boolean shouldShowTomorrow = true;

		// count the programs that have already ended
		int count = 0;
		// Counting stops at the first programme still running, so only a leading run of ended
		// programmes counts, which relies on the list being in start order.
		for (LiveDetail.LiveDetailData data : epgProgramData) {
			if (data.getEnd() < System.currentTimeMillis()) {
				count++;
			} else {
				break;
			}
		}
		// Example: programmes ending at 10:00, 11:00 and 13:00 checked at 12:00 give a count of 2,
		// and the header below makes EPGIndex 3, the 13:00 row.
		EPGIndex = count;
		// Runs only when EPGTimeFilter is set; it removes ended entries from the list held by the
		// guide singleton, while EPGIndex still includes them.
		for (int i = 0; i < count && EPGTimeFilter; i++) {
			epgProgramData.remove(0);
		}

		// The today header goes first, so every programme row moves down one position and EPGIndex
		// is adjusted to match.
		if (this.shouldAddEPGSession) {
			LiveDetailEPGRow todaySession = new LiveDetailEPGRow();
			todaySession.setEpgSectionName(getLocalizedString(R.string.live_epg_session_today));
			epgRows.add(todaySession);
			EPGIndex += 1;
		}

		for (LiveDetail.LiveDetailData data : epgProgramData) {
			// shouldShowTomorrow drops to false after the first match, so at most one tomorrow
			// header is added.
			if ((new Date(data.getStart())).after(endofday.getTime())
					&& shouldShowTomorrow) {

				LiveDetailEPGRow session = new LiveDetailEPGRow();

				session.setEpgSectionName(getLocalizedString(R.string.live_epg_session_tomorrow));
				epgRows.add(session);

				shouldShowTomorrow = false;
			}

			LiveDetailEPGRow row = new LiveDetailEPGRow();

			row.setData(data);
			epgRows.add(row);
		}

	}

	/**
	 * Feeds the EPG ListView two row kinds: header rows showing a section name and programme rows
	 * showing title and start time. Row kind comes from LiveDetailEPGRow.isEPGSection.
	 */
	private class EPGListAdapter extends BaseAdapter {

		private LayoutInflater inflater; // use inflater in
		// getView
		// for item view
		// creating
		private ArrayList<LiveDetailEPGRow> mData;

		// section type view and epg type view
		public static final int VIEW_TYPE_SECTION = 0;
		public static final int VIEW_TYPE_EPG = 1;

		// the count of view type
		public static final int VIEW_TYPE_COUNT = 2;

		public EPGListAdapter(ArrayList<LiveDetailEPGRow> data,
				Context mContext) {
			this.mData = data;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null row list shows an empty list instead of throwing.
			if (mData == null)
				return 0;
			return mData.size();
		}

		@Override
		public LiveDetailEPGRow getItem(int position) {
			if (mData == null)
				return null;
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * specify type of view
		 * 
		 * @param position
		 *            The position of item
		 * @return the type of view
		 * */
		@Override
		public int getItemViewType(int position) {
			// For a null row it falls back to BaseAdapter's default type, which is 0.
			if (getItem(position) == null) {
				return super.getItemViewType(position);
			}
			if (getItem(position).isEPGSection()) {
				return VIEW_TYPE_SECTION;
			} else {
				return VIEW_TYPE_EPG;
			}
		}

		/**
		 * The ListView keeps one recycle pool per type, so convertView passed to getView always
		 * comes from a row of the same type.
		 */
		@Override
		public int getViewTypeCount() {
			// return the count of the view type
			return VIEW_TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// get the item view type

			int type = getItemViewType(position);

			View rowView = convertView;
			// convertView is reused when present, because the list only passes in a view of this
			// row's type.
			switch (type) {
			case VIEW_TYPE_SECTION:
				// Header rows are inflated against the parent without attaching; their text is
				// reset on every call.
				if (rowView == null) {
					rowView = inflater.inflate(
							R.layout.live_channel_epg_section, parent, false);
				}
				TextView textSection = ((TextView) rowView
						.findViewById(R.id.live_channel_epg_section_text));
				textSection
						.setText(getItem(position).getEpgSectionName());
				break;
			case VIEW_TYPE_EPG:
				if (rowView == null) {

					ViewHolder viewHolder = new ViewHolder();
					// Programme rows cache their two TextViews in a ViewHolder tag so reused rows
					// skip findViewById.
					rowView = inflater.inflate(R.layout.live_epg_listitem,
							null);
					viewHolder.programTitle = (TextView) rowView
							.findViewById(R.id.live_epg_listitem_program_title);

					viewHolder.programTime = (TextView) rowView
							.findViewById(R.id.live_epg_listitem_program_time);
					rowView.setTag(viewHolder);
				} else {
					rowView = convertView;
				}

				// The tag is present on every programme row because the view was inflated in this
				// branch or recycled from it.
				ViewHolder holder = (ViewHolder) rowView.getTag();

				LiveDetailEPGRow rowEPG = getItem(position);
				holder.programTitle.setText(rowEPG.getData().getName());
				// Only the start time is shown for each programme.
				holder.programTime.setText(rowEPG.getData().getStartTime());
				break;
			default:
				break;
			}

			return rowView;
		}

		class ViewHolder {
			TextView programTitle;
			TextView programTime;
		}

	}

	/**
	 * Creates the player wrapper on the layout's surface view and attaches the info, prepared,
	 * error, size, buffering and completion listeners, then the touch handlers. If construction
	 * throws, a general error is shown and the method returns with player null.
	 */
	private void initPlayer() {
		// init video (VOPlayer)
		videoDisplaySurface = (VOSurfaceView) findViewById(R.id.live_video_surface);
		// Subtitle styling: white, extra-large text with a dark shadow, no background, and bottom
		// padding.
		videoDisplaySurface
				.setSubtitleCustomCSSStyling(".text-sub { color: white !important; font-size: xlarge; text-shadow: 2px 1px 1px #000000; background: none !important; padding-bottom: 35px !important }");

		videoDisplaySurface.setSecure(false);
		// Construction failure is reported to the user instead of propagating out of
		// onActivityCreated.
		try {
			player = new NXPPlayerWrapper(getActivity());
		} catch (Exception e2) {
			dismissProgressDialog();
			displayAlertMessage(getLocalizedString(R.string.error_general_error));
			Log.e(TAG, "ERR" + e2);
			return;
		}
		player.setPlayerWrapperSurfaceView(videoDisplaySurface);

		// Every info event refreshes the target-video overlay and skip countdown, so the countdown
		// follows the player's event rate.
		player.setOnInfoListener(new VOPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(VOPlayer player, int what, int extra) {

				// Reads playInfolist at the current index, so info events are only handled once a
				// playlist has been received.
				updateTargetVideoADUI();
				Log.v(TAG, "onInfo - start: " + what + ", " + extra);
				if (what == 2000) {
					Log.v(TAG, "onInfo - subtitle");
				}
				return true;
			}
		});

		// On prepare: hide the spinner, fit the picture, restart the long-play prompt unless this
		// prepare came from an audio switch, show a watermark, start or wait according to the
		// saved playing state, then enable multi-audio and the target overlay.
		player.setOnPreparedListener(new VOPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(VOPlayer mp) {
				Log.v(TAG, "onPrepared");
				mLoadingIcon.setVisibility(View.INVISIBLE);
				player.getDuration();
				changeDisplayMode(videoDisplay.FULLSCREEN_FIT);
				Log.i(TAG, "----start at " + currentPausePos);
				// isSelectedAudio is true only after a track change in the audio dialog; the
				// long-play timer keeps running across that reprepare instead of restarting.
				if (!player.isSelectedAudio) {
					startLongPlayPrompt();
				}

				int videoWidth = player.getVideoWidth();
				int videoHeight = player.getVideoHeight();
				Log.i(TAG, "onPrepared - Video Width: " + videoWidth
						+ "; Video Height: " + videoHeight);

				// Audio goes to the music stream, so the media volume keys control it.
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				Log.i(TAG, "onPrepared - setAudioStreamType: STREAM_MUSIC");

				player.setLooping(false);

				showWatermark();

				// Auto-starts unless the audio dialog recorded that playback was paused when it
				// opened; the flag is set back to true right after, so later prepares start on
				// their own.
				if (player.getWasPlayingBeforeShowDialog()) {
					showBarBtnPause();
					player.start();
				} else {
					setPlayBtnVisiblity(View.VISIBLE);
					showBarBtnPlay();
				}
				// Clears the audio-switch flag after one prepare, so the next startPlayback
				// resumes with start() again.
				player.isSelectedAudio = false;
				player.setWasPlayingBeforeShowDialog(true);

				// The multi-audio button is enabled here and nowhere disabled again, except the
				// initial disable in onActivityCreated.
				if (player.isMultipAudios()) {
					popupToolMultiAudio.setEnabled(true);
				}
				// Shows or hides the target-video overlay for the entry just prepared.
				setTargetVideoUI();

				// When HDMI is plugged this pauses without a dialog; the dialog is left to
				// startPlayback and the broadcast receiver.
				LiveDetailFragment.this.hdmiHandler(false);
			}
		});

		// Any player error shows the general error with code 10007 appended, dismisses the
		// progress dialog and returns to the paused look. Returning true marks the error as
		// handled.
		player.setOnErrorListener(new VOPlayer.OnErrorListener() {
			@Override
			public boolean onError(VOPlayer player, int what, int extra) {
				// The extra code is logged in hexadecimal.
				String exception_hex = Integer.toHexString(extra);
				Log.w(TAG, "onError: " + what + ", " + exception_hex);

				displayAlertMessage(getLocalizedString(R.string.error_general_error)
						+ "(10007)");

				dismissProgressDialog();
				updatePauseUI();
				mLoadingIcon.setVisibility(View.INVISIBLE);
				return true;

			}
		});

		// Stores the stream size for changeDisplayMode; it does not re-apply the display mode.
		player.setOnVideoSizeChangedListener(new VOPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(VOPlayer player, int width,
					int height) {
				Log.v(TAG, "onVideoSizeChanged: " + width + "x" + height);
				dismissProgressDialog();
				videoWidth = width;
				videoHeight = height;

			}
		});

		player.setOnBufferingUpdateListener(new VOPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(VOPlayer player, int percent) {
				// percent == 100 means buffering has finished
				Log.i(TAG, "onBufferingUpdate - buffer %: " + percent);
				// The spinner shows while buffering is below 100 percent and hides at 100.
				mLoadingIcon.setVisibility(percent == 100 ? View.INVISIBLE
						: View.VISIBLE);
			}
		});

		// Moves to the next playlist entry. With three paths, finishing entry 0 plays entry 1 (2
		// of 3, not real live); finishing entry 1 plays entry 2 (3 of 3, real live); finishing
		// entry 2 resets the index to 0 and shows the play button.
		player.setOnCompletionListener(new VOPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(VOPlayer mp) {
				currentPlayingM3u8index++;
				mLoadingIcon.setVisibility(View.VISIBLE);
				if (m3u8paths != null
						&& currentPlayingM3u8index < m3u8paths.size()) {
					try {
						player.play(LiveDetailFragment.this.getActivity(),
								m3u8paths.get(currentPlayingM3u8index));
					} catch (Exception e) {
						e.printStackTrace();
						dismissProgressDialog();
					}
					// lastPlayingIndex is the 1-based position of the entry just started; it
					// equals the size only for the last entry.
					int lastPlayingIndex = currentPlayingM3u8index + 1;

					if (lastPlayingIndex == m3u8paths.size()) {
						setRealLive(true);
					} else {
						setRealLive(false);
					}
				} else {
					// Past the end the index wraps to 0; the spinner set visible above stays
					// visible in this branch.
					currentPlayingM3u8index = 0;
					
					setPlayBtnVisiblity(View.VISIBLE);
				}

			}
		});

		// Touch handlers are attached last, after the player exists.
		addAnimationToSurfaceView();

	}

	/**
	 * Set the content of watermark dynamically.
	 * 
	 * @param text
	 *            The text to be displayed on watermark.
	 * @param showNow
	 *            Whether to display the watermark immediately.
	 */
	public void setWatermark(String text, boolean showNow) {
		// Puts the same text on all four watermark views; showNow also starts the show and dismiss
		// cycle.
		Log.d(TAG, "setWatermark called text: " + text);
		watermark1.setText(text);
		watermark2.setText(text);
		watermark3.setText(text);
		watermark4.setText(text);

		if (showNow) {
			showWatermark();
		}
	}

	/*
	 * Show one of the watermarks at random; it is shown every 10 min for 5 sec
	 */
	private void showWatermark() {

		Log.d(TAG, "showWatermark called");

		// Hides all four first, so at most one watermark is visible, then picks one at random.
		// After 5 seconds it is hidden, and 10 minutes later the next one appears, and so on.
		dismissWatermark();
		Random random = new Random();
		// nextInt(4) yields 0 to 3, one case per watermark view.
		switch (random.nextInt(4)) {

		case 0:
			watermark1.setVisibility(View.VISIBLE);
			break;

		case 1:
			watermark2.setVisibility(View.VISIBLE);
			break;

		case 2:
			watermark3.setVisibility(View.VISIBLE);
			break;

		case 3:
			watermark4.setVisibility(View.VISIBLE);
			break;
		}
		delayToDismissWatermark();
	}

	/** Delay task to dismiss watermark */
	private void delayToDismissWatermark() {

		// The runnable is created once and reused; a pending run is cancelled before rescheduling,
		// so only one dismiss is ever queued.
		if (null == dissmissWatermarkTask) {
			dissmissWatermarkTask = new Runnable() {

				@Override
				public void run() {
					dismissWatermark();
					delayToShowWatermark();
				}
			};
		} else
			timer.cancelSingleExecution(dissmissWatermarkTask);

		timer.scheduleSingleExecution(dissmissWatermarkTask,
				WATERMARK_AUTO_DISMISS_TIME);
	}

	/** Delay task to show watermark */
	private void delayToShowWatermark() {

		// Same single-pending rule as the dismiss task, for the ten-minute show delay.
		if (null == showWatermarkTask) {
			showWatermarkTask = new Runnable() {

				@Override
				public void run() {
					showWatermark();
				}
			};
		} else
			timer.cancelSingleExecution(showWatermarkTask);

		timer.scheduleSingleExecution(showWatermarkTask,
				WATERMARK_AUTO_SHOW_TIME);
	}

	/** Dismiss the watermark */
	private void dismissWatermark() {

		// GONE rather than INVISIBLE, so hidden watermarks take no layout space.
		watermark1.setVisibility(View.GONE);
		watermark2.setVisibility(View.GONE);
		watermark3.setVisibility(View.GONE);
		watermark4.setVisibility(View.GONE);

	}

	/**
	 * Asks to confirm playback: Yes starts playback, No cancels the dialog and closes the screen
	 * through finish(); back cannot dismiss it.
	 */
	private void displayDrmPlaybackConfirmation() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setMessage(R.string.drm_play_title);
		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startPlayback();
					}
				});

		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						LiveDetailFragment.this.finish();
					}
				});

		AlertDialog drmDialog = alertDialogBuilder.create();
		drmDialog.show();
	}

	/*
	 * ################ PLAYER ACTIONS ###################
	 */
	private void startPlayback() {

		// Takes the screen wake lock, then resumes with start() in the normal case, or reloads
		// with play() after an audio switch or after the target-ad link was opened. Then updates
		// the toolbar icon and pauses again with a dialog if HDMI is plugged.
		keepAwake();
		// Only the target-video flag is cleared here; isSelectedAudio is cleared in onPrepared
		// once the reloaded stream is ready.
		if (!player.isSelectedAudio && !isAfterTargetVideo) {
			player.start();
		} else {
			isAfterTargetVideo = false;
			try {
				player.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The HDMI check comes after starting, so a plugged HDMI output pauses right away and
		// shows the alert.
		showBarBtnPause();
		hdmiHandler();

	}

	/**
	 * Pausing also releases the wake lock and shows the centre play button in portrait.
	 */
	private void pausePlayback() {
		player.pause();
		releaseAwake();
		setPlayBtnVisiblity(View.VISIBLE);

		showBarBtnPlay();
	}

	/**
	 * In full screen the centre play button is always GONE, whatever value is passed; the toolbar
	 * button is used there instead.
	 */
	private void setPlayBtnVisiblity(int v) {
		if (isFullScreen) {
			findViewById(R.id.live_play_btn).setVisibility(View.GONE);
		} else {
			Log.d("HIHI", "setPlayBtnVisiblity " + v);
			findViewById(R.id.live_play_btn).setVisibility(v);
		}
	}

	/**
	 * Applies a scaling mode and remembers it. Example: onPrepared asks for FIT, but if no size
	 * event has arrived videoWidth is null, so STRETCHED is sent as 1. Returns false without
	 * changing anything while the screen size is unknown.
	 */
	private boolean changeDisplayMode(videoDisplay newDisplayMode) {
		int voDisplayMode = 0;

		Log.d(TAG, "changeDisplayMode - new mode: " + newDisplayMode);

		if (screenWidth == null || screenHeight == null) {
			Log.e(TAG, "!!! changeDisplayMode ERROR : invalid screen size "
					+ screenWidth + "*" + screenHeight);
			return false;
		}

		// Unknown or zero video size overrides any requested mode with STRETCHED.
		if (null == videoWidth || null == videoHeight) {
			Log.w(TAG, "!!! changeDisplayMode WARNING : video size unknown");
			newDisplayMode = videoDisplay.FULLSCREEN_STRETCHED;
		} else if (0 == videoWidth || 0 == videoHeight) {
			Log.w(TAG, "!!! changeDisplayMode WARNING : video size null");
			newDisplayMode = videoDisplay.FULLSCREEN_STRETCHED;
		}

		// A null request means step to the next mode after displayMode, so displayMode must
		// already have been set by an earlier successful call.
		if (newDisplayMode == null) {
			switch (displayMode) {
			case FULLSCREEN_FIT:
				newDisplayMode = videoDisplay.FULLSCREEN_STRETCHED;
				break;

			case FULLSCREEN_STRETCHED:
				newDisplayMode = videoDisplay.FULLSCREEN_CROPPED;
				break;

			case FULLSCREEN_CROPPED:
				newDisplayMode = videoDisplay.FULLSCREEN_FIT;
				break;

			default:
				Log.e(TAG,
						"!!! changeDisplayMode ERROR : unexpected video display mode : "
								+ displayMode);
				return false;
			}
		}

		// Maps each mode to the integer the player wrapper expects: FIT 0, STRETCHED 1, CROPPED 2.
		switch (newDisplayMode) {
		case FULLSCREEN_FIT:
			voDisplayMode = 0;
			break;

		case FULLSCREEN_STRETCHED:
			voDisplayMode = 1;
			break;

		case FULLSCREEN_CROPPED:
			voDisplayMode = 2;
			break;

		default:
			Log.e(TAG,
					"!!! changeDisplayMode ERROR : unexpected video display mode : "
							+ displayMode);
			return false;
		}

		// displayMode is stored only after the player accepted the call without throwing.
		player.changeDisplayMode(voDisplayMode);

		displayMode = newDisplayMode;
		return true;
	}

	/**
	 * Switches to full screen: requests landscape or reverse landscape, lets the video frame fill
	 * the screen, and hides the bottom bars and the host's tab strip and title bar.
	 */
	private void enterFullScreenMode(boolean isLandscape) {
		// hide top and bottom tab
		if (isLandscape)
			OrientationUtils.setRequestedOrientation(this.getActivity(),
					OrientationUtils.RequestedOrientation.LANDSCAPE);
		else
			OrientationUtils.setRequestedOrientation(this.getActivity(),
					OrientationUtils.RequestedOrientation.REVERSE_LANDSCAPE);

		// Resetting the aspect lock together with MATCH_PARENT height lets the video take the
		// whole screen.
		AspectLockedFrameLayout videoLayout = (AspectLockedFrameLayout) findViewById(R.id.live_video_layout);
		if (videoLayout != null) {
			videoLayout.resetAspectRatio();
		}

		// The bottom layouts belong to this fragment; the tab strip and title bar are looked up on
		// the host activity and may be absent.
		findViewById(R.id.live_detail_bottom_layout).setVisibility(View.GONE);
		findViewById(R.id.live_detail_bottom_layout2).setVisibility(View.GONE);
		if (findActivityViewById(R.id.tab_scrooll_view) != null)
			findActivityViewById(R.id.tab_scrooll_view).setVisibility(View.GONE);
		if (findActivityViewById(R.id.title_bar) != null)
			findActivityViewById(R.id.title_bar).setVisibility(View.GONE);

		// Height is changed on the existing LayoutParams; exitFullScreenMode relies on the aspect
		// lock alone to size the frame again.
		findViewById(R.id.live_video_layout).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

		isFullScreen = true;

		findViewById(R.id.live_player_fullscreen).setVisibility(View.GONE);

		// isFullScreen is already true here, so setPlayBtnVisiblity always hides the centre
		// button.
		if (player == null || !player.isPlaying())
			setPlayBtnVisiblity(View.VISIBLE);
		else {
			setPlayBtnVisiblity(View.GONE);
		}
	}

	/**
	 * Returns to portrait: restores the 16:9 lock, shows the bars again and hides the popup
	 * toolbar, which is only opened by taps in full screen.
	 */
	private void exitFullScreenMode() {
		AspectLockedFrameLayout videoLayout = (AspectLockedFrameLayout) findViewById(R.id.live_video_layout);
		if (videoLayout != null) {
			videoLayout.setAspectRatio(DEFAULT_ASPECT_RADIO);
		}

		OrientationUtils.setRequestedOrientation(this.getActivity(),
				OrientationUtils.RequestedOrientation.PORTRAIT);
		findViewById(R.id.live_detail_bottom_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.live_detail_bottom_layout2)
				.setVisibility(View.VISIBLE);
		if (findActivityViewById(R.id.tab_scrooll_view) != null)
			findActivityViewById(R.id.tab_scrooll_view)
					.setVisibility(View.VISIBLE);
		if (findActivityViewById(R.id.title_bar) != null)
			findActivityViewById(R.id.title_bar).setVisibility(View.VISIBLE);

		isFullScreen = false;

		findViewById(R.id.live_player_fullscreen).setVisibility(View.VISIBLE);
		// Hidden directly, without the slide-down animation.
		findViewById(R.id.popupTool).setVisibility(View.GONE);
		if (player == null || !player.isPlaying())
			setPlayBtnVisiblity(View.VISIBLE);
		else
			setPlayBtnVisiblity(View.GONE);
	}

	/*
	 * ################# LIFECIRCE ################
	 */

	@Override
	public void onResume() {
		// Resumes the player container, registers the HDMI receiver once, starts orientation
		// tracking and the guide timer, and restarts playback only if it was playing when the
		// fragment last paused.
		super.onResume();
		if (null != player) {
			player.onContainerResume();
		}

		// hdmi intent register
		if (!receiverRegistred) {

			this.getApplicationContext().registerReceiver(this.myHdmiListener,
					new IntentFilter(HDMI_INTENT));

			receiverRegistred = true;
		}

		// start listening to orientation changes
		listener.enable();

		// start epg timer;
		upgradeEPGTask();

		// Restarts only when the last pause came from onPause while playing; a manual pause leaves
		// the second flag false.
		if (player != null && wasClickHomeButton
				&& wasPlayingBeforeClickHomeButton) {
			wasClickHomeButton = false;
			updatePlayingUI();

			startPlayback();

		}

	}

	/**
	 * Records whether playback was running, pauses it, and stops orientation tracking, the HDMI
	 * receiver and the guide timer.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (null != player) {
			wasClickHomeButton = true;
			// Read before pausing, since pausePlayback changes isPlaying.
			wasPlayingBeforeClickHomeButton = player.isPlaying();
			if (player.isPlaying()) {
				pausePlayback();
			}
		}

		// stop listening to orientation changes
		listener.disable();

		// hdmi intent unregister
		if (receiverRegistred) {

			this.getApplicationContext().unregisterReceiver(this.myHdmiListener);

			receiverRegistred = false;
		}

		// stop
		stopUpgradeEPG();
	}

	@Override
	public void onDestroyView() {
		// Stops the long-play timer and releases the wake lock before the view goes, then drops
		// any queued watermark runs.
		stopLongPlayPrompt();
		super.onDestroyView();

		// Both tasks are cancelled by name before cancelAll, and either may still be null if it
		// was never scheduled.
		if (null != timer) {
			timer.cancelSingleExecution(showWatermarkTask);
			timer.cancelSingleExecution(dissmissWatermarkTask);
			timer.cancelAll();
		}

	}

	@Override
	public void onDestroy() {
		// Ends the concurrency token before releasing the player; the null player then makes late
		// playlist callbacks return at once.
		if (player != null) {
			ProxyServerControl.getInstance().terminateToken();
			player.release();
			player = null;
		}
		super.onDestroy();

	}

	/*
	 * ############################# Handler Class Definition #
	 */

	private static class InnerStaticHandler extends
			WeakHandler<LiveDetailFragment> {

		public InnerStaticHandler(LiveDetailFragment activity) {

			super(activity);
		}

		/**
		 * Runs the fragment's UI work for each message code; origin is the fragment that
		 * WeakHandler passes in.
		 */
		@Override
		public void handleWeakHandlerMessage(LiveDetailFragment origin,
				Message msg) {

			LiveDetailFragment host = origin;

			switch (msg.what) {

			// Plays the path at currentPlayingM3u8index and logs the stream start. An empty
			// playlist makes m3u8paths.get throw inside the try, which shows the paused look and a
			// general error.
			case HANDLER_CHECK_OUT_SUCCESS:

				host.updatePlayingUI();

				try {
					Log.d(TAG, "playing url:"
							+ host.m3u8paths.get(host.currentPlayingM3u8index));
					host.player.play(host.getActivity(),
							host.m3u8paths.get(host.currentPlayingM3u8index));
					PixelLog.logStartStreaming(host.getActivity());
				} catch (Exception e) {
					e.printStackTrace();
					host.updatePauseUI();
					host.displayAlertMessage(host.getLocalizedString(R.string.error_general_error));
				}
				// Real live only when the playlist has exactly one entry; with more, the
				// completion listener and skip button set it when the last entry starts.
				int lastPlayingIndex = 1;
				if (host.m3u8paths.size() == lastPlayingIndex) {
					host.setRealLive(true);
				} else {
					host.setRealLive(false);
				}

				break;
			case HANDLER_UPGRADE_EPG_INFO:
				// Exceptions are caught, so a refresh arriving while views are gone does not
				// crash.
				try {
					host.upgradeEPGInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Hides the toolbar only if still visible, since a tap may already have hidden it.
			case HANDLER_ANIMATION_TIMEOUT: {
				View t = host.findViewById(R.id.popupTool);
				if (t != null && t.getVisibility() == View.VISIBLE)
					host.dismissToolBar();
				break;
			}
			}
		}

	}

	/*
	 * ############## Private Helpers ###################
	 */

	/**
	 * Share the current program of the given channel
	 * 
	 * @param shareChannelId
	 */
	private void share(String shareChannelId) {
		// Looks up the programme airing now on the given channel; with none, nothing is shared.
		LiveDetail.LiveDetailData ldd = LiveDetail.getInstance()
				.getProgramByChannelAndTime(shareChannelId,
						System.currentTimeMillis());

		if (ldd == null) {
			return;
		}

		// The share intent is built from that programme and the channel id and offered through the
		// system chooser.
		Intent i = DefaultShare.getInstance().getShareIntent(ldd, shareChannelId);
		startActivity(Intent.createChooser(i, "Share this link"));
	}

	/**
	 * get the live channel data by id
	 * 
	 * @param id
	 * @return A living channel data
	 */
	private LiveCatalog.LiveCatalogChannelData getLiveChannelDataById(String id) {
		// Same lookup as in getData, through the catalog singleton; may return null for an unknown
		// id.
		return LiveCatalog.getInstance().getLiveChannelDataById(id);
	}

	// just update ui for play/puse drawble and drawble center icon
	private void updatePlayingUI() {
		// Hides the poster background and the centre play button; updatePauseUI does the reverse.
		findViewById(R.id.live_video_background).setVisibility(View.GONE);
		setPlayBtnVisiblity(View.GONE);

	}

	// just update ui for play/puse drawble and drawble center icon
	private void updatePauseUI() {
		findViewById(R.id.live_video_background).setVisibility(View.VISIBLE);
		setPlayBtnVisiblity(View.VISIBLE);
	}

	/*
	 * ############## LongPlayPrompt ###############
	 */

	@SuppressLint("InvalidWakeLockTag")
	private void keepAwake() {
		// keep a single wake lock; a new one would leak the held one
		if (mWakeLock != null && mWakeLock.isHeld()) {
			return;
		}

		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness until releaseAwake;
		// acquire has no timeout.
		PowerManager pm = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"My Tag");
		mWakeLock.acquire();

	}

	/**
	 * release throws if the lock is not held, so the catch lets pausePlayback and
	 * stopLongPlayPrompt call this any number of times.
	 */
	private void releaseAwake() {

		try {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Long-play timer, created on first prepare; its callback shows the prompt dialog or stops
	 * playback.
	 */
	private LongPlayPromptService lppService;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Non-null only while the prompt dialog is showing and not yet confirmed; the stop callback
	 * uses this to decide whether to pause.
	 */
	private Dialog longPlayPromptDialog = null;

	/**
	 * Restarts the long-play timer on each prepare that is not an audio switch and holds the wake
	 * lock. The service gets the prompt length from AppInfo and an interval of 60 000 ms.
	 */
	private void startLongPlayPrompt() {

		if (lppService == null) {
			lppService = new LongPlayPromptService(
					AppInfo.getLongPlayPromptLong(), 60 * 1000);
			lppService.setCallback(new LongPlayPromptService.Callback() {
				@Override
				public void onShowLongPlayPrompt() {
					// Whole hours by integer division: 7 200 000 ms gives 2, and 5 400 000 ms
					// gives 1.
					int hour = (int) (AppInfo.getLongPlayPromptLong() / (1000 * 3600));
					String longPlayMsg = String.format(
							getLocalizedString(R.string.long_play_warning_alert_long_play_text),
							hour);

					longPlayPromptDialog = DialogUtils
							.createMessageAlertDialog(
									getActivity(),
									null, // dialog id
									getLocalizedString(R.string.long_play_warning_alert_long_play_title), // title
									longPlayMsg, // msg
									getLocalizedString(R.string.long_play_warning_alert_continue), // ok
									null,
									null, // cancel
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.dismiss();
											longPlayPromptDialog = null;

											// Continuing restarts the timer from zero, so the next
											// prompt comes a full period later.
											lppService.stop();
											lppService.start();
										}
									},
									false); // cancelable

					longPlayPromptDialog.show();
				}

				@Override
				public void onLongPlayStopPlayback() {
					// Pauses only while the prompt is still open; after Continue the field is null
					// and nothing happens.
					if (null != longPlayPromptDialog) {
						longPlayPromptDialog.dismiss();
						if (player.isPlaying()) {
							pausePlayback();
						}
					}
				}
			});
		}

		// stop before start resets any running countdown, so each prepare starts a fresh period.
		lppService.stop();
		lppService.start();
		keepAwake();

	}

	/**
	 * Stops the long-play timer if one exists and always releases the wake lock.
	 */
	private void stopLongPlayPrompt() {
		if (lppService != null) {
			lppService.stop();
		}

		releaseAwake();
	}

	/**
	 * Plain checkout result: stores the stream paths, passes the DRM token to the player and posts
	 * HANDLER_CHECK_OUT_SUCCESS so playback starts on the handler.
	 */
	@Override
	public void onReceivedPlaylist(List<List<StreamInfo>> playlist,
			String _serviceId, int _bookmark, String drmToken) {
		// Returns before touching state when the player was released in onDestroy before the
		// result arrived.
		if (player == null) {
			return; // the screen was left while the checkout was out
		}
		super.onReceivedPlaylist(playlist, _serviceId, _bookmark, drmToken);
		m3u8paths = new ArrayList<String>();
		playInfolist = new ArrayList<NXPPlayerWrapper.PlaylistItem>();
		// The list assigned just before is replaced here; a null result leaves m3u8paths empty
		// through the loop's null check.
		playInfolist = NXPPlayerWrapper.convertPlayList(playlist);

		for (int i = 0; playInfolist != null && i < playInfolist.size(); i++) {
			m3u8paths.add(playInfolist.get(i).getPath());
			Log.d(TAG, "m3u8paths: " + playInfolist.get(i).getPath());
		}
		// The token is set before the play message is posted, so the player has it when play runs.
		player.setDrmToken(drmToken);
		handler.obtainMessage(HANDLER_CHECK_OUT_SUCCESS).sendToTarget();

	}

	/**
	 * Checkout result that needs a concurrency token: configures the proxy control, asks for a
	 * token, and stores the paths and DRM token. Playback starts only when tokenIsValid posts
	 * HANDLER_CHECK_OUT_SUCCESS; failures arrive in proxyServerControlError.
	 */
	@Override
	public void onReceivedPlaylistWithConcurrent(List<List<StreamInfo>> playlist,
			String _serviceId, int _bookmark, String ccCustId, String ccDomain,
			String ccPollType, String drmToken) {
		if (player == null) {
			return; // the screen was left while the checkout was out
		}
		super.onReceivedPlaylistWithConcurrent(playlist, _serviceId, _bookmark,
				ccCustId, ccDomain, ccPollType, drmToken);
		// This fragment becomes the singleton's callback, replacing any earlier one.
		ProxyServerControl psc = ProxyServerControl.getInstance();
		psc.setCallback(this);
		// The customer id comes from the stored activated MSISDN preference rather than the
		// ccCustId argument.
		psc.setCcCustId(PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN));
		psc.setCcDomain(ccDomain);
		psc.setCcpoolType(ccPollType);
		// The token is requested before m3u8paths is filled; the play message comes later through
		// tokenIsValid and reads the filled list.
		psc.acquireToken(true);

		m3u8paths = new ArrayList<String>();
		playInfolist = new ArrayList<NXPPlayerWrapper.PlaylistItem>();
		playInfolist = NXPPlayerWrapper.convertPlayList(playlist);

		for (int i = 0; playInfolist != null && i < playInfolist.size(); i++) {
			m3u8paths.add(playInfolist.get(i).getPath());
			Log.d(TAG, "m3u8paths: " + playInfolist.get(i).getPath());
		}

		player.setDrmToken(drmToken);

	}

	/**
	 * Taps on the video act only once real live is reached: a visible toolbar is hidden, otherwise
	 * full screen shows the toolbar and portrait pauses. Returning false lets the surface keep
	 * handling the touch.
	 */
	private void addAnimationToSurfaceView() {
		findViewById(R.id.live_video_surface).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Before real live, for example during earlier playlist entries, taps on
						// the video do nothing here.
						if (isRealLive()) {

							// Every touch event, not only taps, goes through this logic.
							if(findViewById(R.id.popupTool).getVisibility() == View.VISIBLE){
								dismissToolBar();
								return false;
							}
							if (isFullScreen) {
								addToolbarAnim();
							} else {
								pausePlayback();
							}
						}

						return false;
					}
				});

		// Returning false leaves toolbar touches to normal handling.
		findViewById(R.id.popupTool).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Returning true consumes touches that reach the control bar's own listener.
		findViewById(R.id.popupControlBar).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Uses slidedown, which addToolbarAnim loads before showing the toolbar.
	 */
	private void dismissToolBar() {
		if (findViewById(R.id.popupTool).getVisibility() == View.VISIBLE) {
			findViewById(R.id.popupTool).setAnimation(slidedown);
			findViewById(R.id.popupTool).setVisibility(View.GONE);

		}
	}

	/**
	 * Shows the toolbar with a slide-up animation and starts the five-second auto-hide; a call
	 * while it is visible does nothing beyond reloading slidedown.
	 */
	private void addToolbarAnim() {
		// slidedown is loaded on every call, so it is ready whichever path later hides the
		// toolbar.
		slidedown = AnimationUtils.loadAnimation(this.getActivity(),
				R.anim.slide_down);
		if (findViewById(R.id.popupTool).getVisibility() != View.VISIBLE) {
			slideup = AnimationUtils.loadAnimation(this.getActivity(),
					R.anim.slide_up);
			findViewById(R.id.popupTool).setAnimation(slideup);
			findViewById(R.id.popupTool).setVisibility(View.VISIBLE);

			delayToHideToolbar();

		}
	}

	/**
	 * Restarts the auto-hide countdown: the old timer and task are cancelled, and a new Timer is
	 * made because a cancelled one rejects new tasks.
	 */
	private void delayToHideToolbar() {

		toolBarTimer.cancel();
		if (hideToolbarTimerTask != null) hideToolbarTimerTask.cancel();
		toolBarTimer = new Timer();

		hideToolbarTimerTask = new TimerTask() {
			public void run() {

				// The Timer thread only posts a message; the handler hides the view on its own
				// thread.
				handler.sendEmptyMessage(HANDLER_ANIMATION_TIMEOUT);
			}
		};
		toolBarTimer.schedule(hideToolbarTimerTask,POPUP_TOOL_AUTO_DISMISS_TIME);

	}

	private void showBarBtnPlay() {
		((ImageButton) findViewById(R.id.popupTool_play))
				.setImageResource(R.drawable.selector_playerbar_play);

	}

	private void showBarBtnPause() {
		((ImageButton) findViewById(R.id.popupTool_play))
				.setImageResource(R.drawable.selector_playerbar_pause);
	}

	/**
	 * Schedules a one-shot refresh in five minutes that reloads the data with getData on the Timer
	 * thread, posts the view update to the handler, and then calls this method again for the next
	 * cycle, cancelling its own timer, which Timer allows from inside a task.
	 */
	private void upgradeEPGTask() {

		upgradeEPGInfoTimer.cancel();
		if (upgradeEPGInfoTimerTask != null)
			upgradeEPGInfoTimerTask.cancel();
		upgradeEPGInfoTimer = new Timer();
		final int FIVE_MIN = 1000 * 60 * 5;
		upgradeEPGInfoTimerTask = new TimerTask() {
			public void run() {
				// getData runs off the UI thread and only writes fields; views are touched later
				// by the posted message.
				getData();
				handler.sendEmptyMessage(HANDLER_UPGRADE_EPG_INFO);
				upgradeEPGTask();
			}
		};
		upgradeEPGInfoTimer.schedule(upgradeEPGInfoTimerTask, FIVE_MIN);

	}

	/**
	 * Cancelling the task as well stops a cycle whose run has already fired but not yet
	 * rescheduled.
	 */
	private void stopUpgradeEPG() {
		upgradeEPGInfoTimer.cancel();

		upgradeEPGInfoTimerTask.cancel();
	}

	// HDMI***********
	private final String HDMI_INTENT = "android.intent.action.HDMI_PLUGGED";
	/**
	 * Boolean extra of the HDMI plug broadcast; true means connected.
	 */
	private final String EXTRA_HDMI_PLUGGED_STATE = "state";
	/**
	 * Tracks registration so register and unregister are never called twice in a row.
	 */
	private boolean receiverRegistred = false;
	/**
	 * Set and cleared by the HDMI receiver; while true, each start or prepare pauses again.
	 */
	private boolean hdmipluged = false;
	/**
	 * Set when the target-ad link opens; the next startPlayback reloads with play() and clears it.
	 */
	private boolean isAfterTargetVideo = false;

	/**
	 * On plug it sets the flag and pauses with an alert; on unplug it only clears the flag and
	 * does not resume.
	 */
	private BroadcastReceiver myHdmiListener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent hdmiReceivedIntent) {
			String action = hdmiReceivedIntent.getAction();
			if (action.equals(HDMI_INTENT)) {
				boolean state = hdmiReceivedIntent.getBooleanExtra(
						EXTRA_HDMI_PLUGGED_STATE, false);
				// A missing extra counts as unplugged.
				if (state) {
					hdmipluged = true;

					hdmiHandler();

				} else {
					hdmipluged = false;
				}
			}
		}
	};

	/**
	 * Pauses when HDMI is plugged; show picks whether the explanation dialog appears. Nothing
	 * happens when it is unplugged.
	 */
	private void hdmiHandler(boolean show) {
		if (hdmipluged) {
			pausePlayback();
			if (show) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());

				alertDialogBuilder.setMessage(R.string.error_alert_hdmi_message);
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton(R.string.alert_button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				alertDialogBuilder.create();
				alertDialogBuilder.show();
			}

		}
	}

	/**
	 * Default form shows the dialog; onPrepared uses the silent form.
	 */
	private void hdmiHandler() {

		hdmiHandler(true);
	}

	// ****************

	@Override
	public void proxyServerControlError(String errorCode) {
		// Clears the progress dialog and shows a non-cancelable alert: the connection-timeout text
		// for a ProxyServerRequestTimeout code in any letter case, the concurrent-play text for
		// every other code.
		this.dismissProgressDialog();
		if ("ProxyServerRequestTimeout".equalsIgnoreCase(errorCode)) {
			DialogUtils
					.createMessageAlertDialog(
							getActivity(),
							null, // dialog id
							getLocalizedString(R.string.error_title), // title
							getLocalizedString(R.string.error_alert_connection_timeout_message), // msg
							getLocalizedString(R.string.alert_button_ok), // ok
							null,
							null, // cancel
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}, // OnClickListener
							false) // cancelable
					.show();

		} else {
			DialogUtils
					.createMessageAlertDialog(
							getActivity(),
							null, // dialog id
							getLocalizedString(R.string.error_title), // title
							getLocalizedString(R.string.error_concurrent_play), // msg
							getLocalizedString(R.string.alert_button_ok), // ok
							null,
							null, // cancel
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}, // OnClickListener
							false) // cancelable
					.show();

		}

	}

	/**
	 * The result of ending a token is ignored.
	 */
	@Override
	public void didProxyTermToken(boolean isSuccess, String proxyServerResponse) {

	}

	/**
	 * A granted token starts playback through the same message as a plain checkout.
	 */
	@Override
	public void tokenIsValid() {
		handler.obtainMessage(HANDLER_CHECK_OUT_SUCCESS).sendToTarget();
	}

	/**
	 * Pauses playback, saves the position and lists audio tracks as radio buttons whose ids are
	 * track indexes. On dismiss, Done with a different track resets the player for the new track;
	 * otherwise playback resumes if it was playing when the dialog opened.
	 */
	@SuppressLint("NewApi")
	public void showAudioAndSubtitleDialog() {
		Log.d(TAG, "showAudioAndSubtitleDialog()");
		if (player.getMediaPlayer() != null) {
			if (player.getMediaPlayer().isPlaying()) {

				player.setWasPlayingBeforeShowDialog(true);
				this.pausePlayback();

			} else {

				player.setWasPlayingBeforeShowDialog(false);
			}
			// The saved position lets the player reset for a new track from where it was.
			player.setCurrentPausePos(player.getMediaPlayer()
					.getCurrentPosition());

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());

			View dialogView = getActivity().getLayoutInflater().inflate(
					R.layout.audio_and_subtitle_dialog, null);

			alertDialogBuilder.setView(dialogView);

			TextView audioTextView = (TextView) dialogView
					.findViewById(R.id.audioTextView);

			audioTextView.setText(LanguageHelper
					.getLocalizedString(R.string.dialog_audio));

			// audioRadioGroup
			RadioGroup audioRadioGroup = (RadioGroup) dialogView
					.findViewById(R.id.audioRadioGroup);

			// Without a track array the dialog shows only the Done button and the title text.
			if (player.getMediaPlayer().getAudioTracks() != null) {
				ArrayList<String> tempArray = new ArrayList<String>();

				VOAudioTrack[] audioTracks = player.getMediaPlayer()
						.getAudioTracks();

				for (VOAudioTrack track : audioTracks) {
					tempArray.add(track.getName());
				}

				// The audio header and divider show only with more than one track; a single track
				// still gets a radio button.
				if (tempArray.size() > 1)

				{
					// show the audio section
					dialogView.findViewById(R.id.audioTextView)
							.setVisibility(View.VISIBLE);

					dialogView.findViewById(R.id.audioDivider).setVisibility(
							View.VISIBLE);
				} else {
					dialogView.findViewById(R.id.audioTextView).setVisibility(
							View.GONE);

					dialogView.findViewById(R.id.audioDivider).setVisibility(
							View.GONE);
				}
				int audioIndex = 0;
				for (String audioName : tempArray) {
					RadioButton audioRadioButton = new RadioButton(
							getActivity());
					audioRadioButton.setText(audioName);
					// Radio ids equal track indexes. With tracks A and B, picking B gives id 1 and
					// getAudioTracks()[1].
					audioRadioButton.setId(audioIndex);

					// The track the player reports as selected starts checked, and both ids are
					// set to it so an unchanged Done counts as no change.
					if (player.getMediaPlayer().getAudioTracks()[audioIndex]
							.IsSelected()) {
						audioRadioButton.setChecked(true);
						currentAudioTrackId = audioIndex;
						newAudioTrackId = audioIndex;
					}

					audioRadioGroup.addView(audioRadioButton);
					audioIndex++;
				}

				audioRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								int selectedId = group
										.getCheckedRadioButtonId();
								Log.d(TAG, "OnCheckedChangeListener selectedId: "
												+ selectedId);

								// The chosen name is stored on the player at each change, even if
								// the dialog is later cancelled.
								newAudioTrackId = selectedId;
								player.setAudioName(player.getMediaPlayer()
										.getAudioTracks()[selectedId].getName());
							}
						});

			}

			alertDialogBuilder.setPositiveButton(
					LanguageHelper.getLocalizedString(R.string.dialog_done),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// The button click runs before the dialog dismisses, so the dismiss
							// listener sees this flag set.
							doneButtonPressed = true;
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							// The flag is reset at the end, so each dialog starts as not
							// confirmed.
							if (doneButtonPressed) {
								// User pressed done, check if currentTrackId
								// equals newTrackId
								if (currentAudioTrackId != newAudioTrackId) {

									// Set current to new Ids.
									currentAudioTrackId = newAudioTrackId;

									// A new track sets isSelectedAudio; the reset prepares again,
									// and onPrepared auto-starts or waits according to the saved
									// playing state.
									player.isSelectedAudio = true;
									player.resetPlayerWhenSelectAudio();

									if (player
											.getWasPlayingBeforeShowDialog()) {
										showBarBtnPause();
									}

								} else {

									if (player
											.getWasPlayingBeforeShowDialog()) {

										updatePlayingUI();
										startPlayback();
									}
								}

							} else {

								if (player.getWasPlayingBeforeShowDialog()) {
									updatePlayingUI();

									startPlayback();
								}
							}

							doneButtonPressed = false;

						}

					});

			// Back cancels the dialog, counted as no change; taps outside do not close it.
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	/**
	 * Runs after each prepare. For a target-video entry it shows the overlay with the localized
	 * product name and link, keeps the skip button hidden until updateTargetVideoADUI, and makes
	 * the text open the link in a WebView dialog after pausing playback.
	 */
	private void setTargetVideoUI() {
		// Needs playInfolist filled and currentPlayingM3u8index inside it, which holds once a
		// playlist has been played.
		final NXPPlayerWrapper.PlaylistItem item = playInfolist.get(currentPlayingM3u8index);
		// The item stores its type as an int, compared with the enum ordinal.
		boolean isTargetVideo = (NXPPlayerWrapper.PlaylistItem.StreamVideoType.TARGET_VIDEO.ordinal() == item
				.getStreamVideoType());

		View targetVideoOverlay = findViewById(R.id.targetVideoOverlay);

		if (!isTargetVideo) {
			targetVideoOverlay.setVisibility(View.GONE);
			return;
		}

		View skipLayout = findViewById(R.id.target_skipbutton);
		skipLayout.setVisibility(View.GONE);

		targetVideoOverlay.setVisibility(View.VISIBLE);

		// A missing link becomes an empty string, which the URL check below then rejects.
		final String linkURL = (item.getLinkUrl() == null) ? "" : item
				.getLinkUrl();

		TextView tvTargetAdUrl = (TextView) targetVideoOverlay
				.findViewById(R.id.target_adurl);

		// Chinese app locale shows the Chinese product name, any other locale the English one;
		// null shows nothing.
		String productName = AppLocaleAide.isAppLocaleZh(getActivity()) ? item
				.getProductNameZh() : item.getProductNameEn();

		if (null == productName)
			productName = "";

		tvTargetAdUrl
				.setText(Html.fromHtml("<font color='white'>" + productName
						+ "</font> <font color='grey'>" + linkURL.toString()
						+ "</font>"));
		tvTargetAdUrl.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
			public void onClick(View v) {

				// Parses the link only as a check; text without a valid protocol is logged and no
				// dialog opens.
				try {
					new URL(linkURL);
				} catch (MalformedURLException e) {
					Log.d(TAG, "Target video URL malformed: " + linkURL);
					return;
				}
				
				// Makes the next startPlayback reload the stream with play() rather than resume
				// it.
				isAfterTargetVideo = true;

				updatePlayingUI();
				if (player != null && player.canPause()) {
					pausePlayback();
				}
				
				// Orientation tracking is off while the ad dialog is open, so turning the device
				// does not toggle full screen; both close paths turn it back on.
				listener.disable();

				LayoutInflater factory = LayoutInflater.from(v.getContext());
				final View view = factory.inflate(R.layout.target_ad_layout,
						null);

				Display display = ((WindowManager) getActivity()
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();

				int screenWidth;
				int screenHeight;
				// API 13 and later use getSize; older versions use the deprecated width and height
				// getters.
				if (Build.VERSION.SDK_INT >= 13) {

					Point size = new Point();
					display.getSize(size);
					screenWidth = size.x;
					screenHeight = size.y;
				} else {
					screenWidth = display.getWidth();
					screenHeight = display.getHeight();
				}
				LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.linearlayout);
				// The dialog body takes 90 percent of the width and 80 percent of the height, for
				// example 972 by 1536 on a 1080 by 1920 screen.
				linearLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								(int) (screenWidth * 0.9),
								(int) (screenHeight * 0.8),
								1.0f));
				WebView wvTargetAd = (WebView) view
						.findViewById(R.id.target_adwebview);
				// Links followed inside the page load in the same WebView, so browsing stays in
				// the dialog.
				wvTargetAd.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}

				});
				// Fits the page to the width and allows pinch zoom without the on-screen zoom
				// buttons.
				wvTargetAd.getSettings().setLoadWithOverviewMode(true);
				wvTargetAd.getSettings().setUseWideViewPort(true);
				wvTargetAd.getSettings().setSupportZoom(true);
				wvTargetAd.getSettings().setBuiltInZoomControls(true);
				wvTargetAd.getSettings().setDisplayZoomControls(false);

				wvTargetAd.loadUrl(linkURL);

				Context context = v.getContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setView(view);

				// Back resumes with start() without clearing isAfterTargetVideo, so the next
				// startPlayback still reloads with play().
				builder.setPositiveButton(
						getLocalizedString(R.string.show_dialog_back_tx),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
								updatePlayingUI();
								if (player != null && !player.isPlaying()) {
									try {
										player.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								listener.enable();
							}

						});

				// Cancelling with the back key does the same resume and listener re-enable as the
				// button.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						updatePlayingUI();
						if (player != null && !player.isPlaying()) {
							try {
								player.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						listener.enable();
					}
				});

				builder.show();
			}
		});
	}

	/**
	 * Runs on every player info event. For a target-video entry it shows the skip button with a
	 * countdown, enables it once the skip time has passed, and wires it to jump to the next entry.
	 * Other entries just hide the overlay.
	 */
	private void updateTargetVideoADUI() {

		final NXPPlayerWrapper.PlaylistItem item = playInfolist.get(currentPlayingM3u8index);

		boolean isTargetVideo = (NXPPlayerWrapper.PlaylistItem.StreamVideoType.TARGET_VIDEO.ordinal() == item
				.getStreamVideoType());

		View targetVideoOverlay = findViewById(R.id.targetVideoOverlay);

		if (!isTargetVideo) {
			targetVideoOverlay.setVisibility(View.GONE);
			return;
		}

		Log.d(TAG, "updateTargetVideoADUI() for target video");

		targetVideoOverlay.setVisibility(View.VISIBLE);

		// Skip time is in seconds, compared with position and duration divided by 1000.
		int SKIP_TIME = item.getSkipTime();

		String skipString = getLocalizedString(R.string.target_skip_wording);

		Button skipLayout = (Button) targetVideoOverlay
				.findViewById(R.id.target_skipbutton);
		skipLayout.setVisibility(View.VISIBLE);
		skipLayout.setEnabled(false);

		int duration = player.getDuration();
		// No skip offered when the skip time is zero or less, or when the clip is shorter: a
		// duration of 8000 ms against a skip time of 10 hides the button.
		if (SKIP_TIME <= 0 || ((duration / 1000) < SKIP_TIME)) {
			skipLayout.setVisibility(View.GONE);
		}
		// Same step as the completion listener: advance the index, play the next path, mark real
		// live on the last, wrap to 0 past the end. The listener is set again on every info event.
		skipLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentPlayingM3u8index++;
				mLoadingIcon.setVisibility(View.VISIBLE);
				if (m3u8paths != null
						&& currentPlayingM3u8index < m3u8paths.size()) {
					try {
						player.play(LiveDetailFragment.this.getActivity(),
								m3u8paths.get(currentPlayingM3u8index));
					} catch (Exception e) {
						e.printStackTrace();
						dismissProgressDialog();
					}
					int lastPlayingIndex = currentPlayingM3u8index + 1;

					if (lastPlayingIndex == m3u8paths.size()) {
						setRealLive(true);
					} else {
						setRealLive(false);
					}
				} else {
					currentPlayingM3u8index = 0;
					setPlayBtnVisiblity(View.VISIBLE);
					
				}

			}
		});

		// seek pos is in milliseconds
		int watchSec = player.getCurrentPosition() / 1000;
		// The localized wording carries an XX placeholder for the seconds left: a skip time of 10
		// at 4000 ms shows 6.
		skipLayout.setText(skipString.replace("XX",
				String.valueOf(SKIP_TIME - watchSec)));

		// Once the time is reached the countdown text is replaced by the skip label and the button
		// becomes clickable.
		if (SKIP_TIME <= watchSec) {
			skipLayout.setText(getLocalizedString(R.string.ad_skip));
			skipLayout.setEnabled(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Calling onResume again is safe for the receiver, thanks to its flag, and restarts the
		// guide timer, but it also resumes playback if the last pause came from onPause while
		// playing.
		super.onConfigurationChanged(newConfig);

		// On navigating back to the device from system settings app (because of
		// rotation of device and adjust font size, device need restart) and
		// changed back again, sometimes onResume() is not called and results in
		// nactivated title bar bottom bar. Hence call onResume manually here.
		onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

	}
}
