/*
 * Plays one VOD episode as an ordered list of stream paths through NXPPlayerWrapper, with a popup
 * toolbar, rotating watermarks, downloadable subtitles, audio-track choice and an overlay for
 * target-video items. onActivityCreated builds the player, looks up the episode from the fragment
 * arguments and starts checkout. The playlist callbacks fill m3u8paths and either post
 * HANDLER_CHECK_OUT_SUCCESS at once or first acquire a proxy token, whose tokenIsValid posts the
 * same message. The handler then plays the item at currentPlayingM3u8index. The completion, error
 * and skip-button paths advance that shared index, and reaching the last item switches on
 * real-live mode, watermarks, subtitle loading and the play-time check. onPause/onResume pause and
 * restore playback and the HDMI receiver, and onDestroy terminates the proxy token before
 * releasing the player.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.PixelLog;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.nxpplayer.NXPPlayerWrapper;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.HKTnowplayer.service.ProxyServerControl;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.androidos.HandlerTimer;
import com.obmemex.gz.app.AppLocaleAide;
import com.obmemex.gz.app.AppProgressDialogAide;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.gz.utils.DatetimeUtils;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.nmal.appdata.PlayerConfig;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.util.LanguageHelper;
import com.obmemex.nmal.util.PreferenceHelper;
import com.obmemex.nowid.NowIDLoginStatus;
import com.viaccessorca.voplayer.VOAudioTrack;
import com.viaccessorca.voplayer.VOPlayer;
import com.viaccessorca.voplayer.VOSubtitle;
import com.viaccessorca.voplayer.VOSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for clicks on the toolbar buttons and receives ProxyServerControl token results, so
 * checkout can start playback either directly or after a token is granted.
 */
public class PlayerFragment extends PlayerBaseFragmennt implements View.OnClickListener,ProxyServerControl.Callback{

	private String TAG = PlayerFragment.class.getCanonicalName();

	private ProgressBar mLoadingIcon;

	private NXPPlayerWrapper player = null ; 
	private int currentPausePos = 0 ;  

	private VOSurfaceView videoDisplaySurface = null;
	
	/**
	 * Video size comes from onVideoSizeChanged and screen size from initView. A null value means
	 * not yet known, and changeDisplayMode checks for it before picking a mode.
	 */
	private Integer videoWidth= null;
	private Integer videoHeight= null;
	private Integer screenWidth = null;
	private Integer screenHeight = null;

	/**
	 * Last mode applied by changeDisplayMode. A null argument to that method toggles away from
	 * this value.
	 */
	private videoDisplay displayMode = null;
	private TextView subtitleText;

	/**
	 * Paths in playlist order, index-aligned with playInfolist. Both lists are rebuilt on every
	 * playlist callback and read at currentPlayingM3u8index by the handler, onPrepared and the
	 * target-video UI.
	 */
	private ArrayList<String> m3u8paths;
	private int currentPlayingM3u8index = 0 ;
	private List<NXPPlayerWrapper.PlaylistItem> playInfolist;
	private TextView watermark1,watermark2,watermark3,watermark4;

	/**
	 * Drives the watermark cycle on the handler side. It is created in onAttach and its pending
	 * runnables are cancelled in onDestroyView.
	 */
	private HandlerTimer timer;
	private Runnable showWatermarkTask;
	private Runnable dissmissWatermarkTask;
	private PowerManager.WakeLock mWakeLock;

	private TradImageCacheHelper imageHelper;
	private RemoteSingleImageLoader imageLoaderSingle;
	private ImageCacheParams params;
	private VOD.VODData vodDataObj;
	private VOD.VODCategoryNodeData vodCatagoryObj;
	private String pin;

	/**
	 * All delays are in milliseconds: the toolbar hides after 5 s, and a watermark stays up for 5
	 * s and reappears 600000 ms (10 minutes) after it was hidden.
	 */
	private static final int POPUP_TOOL_AUTO_DISMISS_TIME = 5000;
	private static final int WATERMARK_AUTO_SHOW_TIME = 600000;
	private static final int WATERMARK_AUTO_DISMISS_TIME = 5000;

	
	/**
	 * Message codes for the handler below, posted from timer threads and playlist callbacks so the
	 * view work runs on the handler's thread.
	 */
	private static final int HANDLER_ANIMATION_TIMEOUT = 4;
	private static final int HANDLER_CHECK_OUT_SUCCESS = 0;
	private static final int HANDLER_COUNT_PLAY_TIME = 3;

	private Animation slidedown,slideup;
	private ImageButton popupToolMultiAudio;

	/**
	 * A cancelled java.util.Timer cannot schedule again, so delayToHideToolbar and countPlayTime
	 * replace these with new Timer instances each time they re-arm.
	 */
	private Timer toolBarTimer = new Timer();
	private Timer endOfProgramTimer = new Timer(); 
	private TimerTask hideToolbarTimerTask;
	private TimerTask endOfProgramTimerTask;


	public static final String SRT_FOLDER = File.separator
			+ "SRT"; 

	/**
	 * Set by onPause and read by onResume, so playback resumes only when the fragment was playing
	 * at the moment it was paused.
	 */
	private boolean wasClickHomeButton = false;
	private boolean wasPlayingBeforeClickHomeButton = false;

	/**
	 * The current ids are what the player uses, and the new ids are what the dialog's radio
	 * buttons pick. The dialog's dismiss listener copies new into current only after Done and only
	 * when they differ.
	 */
	private int currentAudioTrackId = 0;
	private int newAudioTrackId = 0;
	private int currentSubtitleId = 0;
	private int newSubtitleId = 0;

	/**
	 * Index 0 holds display names and index 1 holds file paths, aligned by position. Once any
	 * subtitle file is found, position 0 is the "Off" entry with an empty path.
	 */
	private ArrayList<String> [] subtitlesList = null;

	/**
	 * Guards getSubtitleFiles against starting a second download while one is running.
	 * DownloadSubtitle clears it when it finishes or is cancelled.
	 */
	private boolean mIsDownloadingSubtitle = false;
	private boolean hasSubtitleFile = false;
	private boolean doneButtonPressed = false;
	private LinearLayout subtitleLayout;

	public static final String TEST_URL = "https://media.example/SRT/BOM/Fake.m3u8";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		return createOrRetrieveFragmentView ( inflater,
				container,
				R.layout.video_layout);
	}

	/**
	 * Prepares the image cache used for the category logo and the timer for the watermark cycle
	 * before any view work begins.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		params= new ImageCacheParams(activity, ImageCachePath.CHANNEL_LOGO);
		imageHelper= new TradImageCacheHelper(params);
		timer = new HandlerTimer(true);
	}

	/**
	 * Order matters here: initPlayer needs the inflated layout, checkout starts the request whose
	 * callbacks fill the playlist, and initView needs vodDataObj and the image loader set up
	 * above.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initPlayer();
		imageLoaderSingle= new RemoteSingleImageLoader(getActivity(),imageHelper);
		imageLoaderSingle.setLoadingImage(getResources(), R.drawable.thumbnail_bg);



		Bundle bundle = this.getArguments();
		String episodeId = bundle.getString("episode_id");
		String categoryId = bundle.getString("category_id");

		// Episode entries are keyed by the category id followed by the episode id, so category
		// "12" and episode "34" give the key "1234".
		vodDataObj = VOD.getInstance().getVODDataByNodeId(categoryId).get(categoryId+episodeId);
		vodCatagoryObj = VOD.getInstance().getVODCategoryByNodeId(categoryId);

		pin = bundle.getString("pin");

		checkout(vodDataObj, pin);
		initView();
		this.setPlayFailListener(new PlayFailListener() {

			@Override
			public void onPlayFail() {
				finish();
			}
		});

		// Dismissing the progress dialog while checkout is still running closes the player instead
		// of leaving an empty screen.
		setProgressDialogCancelTag( videoDisplaySurface );
		setProgressDialogDismissListener( new AppProgressDialogAide.ProgressDialogDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if ( isCheckingout() ) finish();
			}
		});

	}

	/**
	 * Wires the toolbar buttons, finds the watermark and subtitle views, fills the title and logo
	 * from the episode data, and records the screen size that changeDisplayMode needs.
	 */
	private void initView() {

		findViewById(R.id.live_player_fullscreen).setVisibility(View.GONE);


		findViewById(R.id.popupTool_exit_fullscreen).setOnClickListener(this);
		findViewById(R.id.live_play_btn).setOnClickListener(this);
		findViewById(R.id.popupTool_play).setOnClickListener(this);
		watermark1= (TextView)findViewById(R.id.watermark_1);
		watermark2= (TextView)findViewById(R.id.watermark_2);
		watermark3= (TextView)findViewById(R.id.watermark_3);
		watermark4= (TextView)findViewById(R.id.watermark_4);
		mLoadingIcon = (ProgressBar) findViewById(R.id.playerLoadingIcon);

		subtitleLayout = (LinearLayout) findViewById(R.id.LV_SA_SubtitleLayout);
		subtitleText= (TextView) findViewById(R.id.LV_SA_SubtitleTxt);
		subtitleLayout.setVisibility(View.GONE);
		popupToolMultiAudio= (ImageButton) findViewById(R.id.multiaudio);
		// Stays disabled until onPrepared sees several audio tracks or subtitle files, or until
		// retrieveSubtitlesList finds a subtitle file.
		popupToolMultiAudio.setEnabled(false);
		popupToolMultiAudio.setOnClickListener(this);

		// Defaults to an empty string so the watermarks still get text when the login lookup
		// returns null or throws.
		String nowId="";
		//set watermark
		try{

			if(NowIDLoginStatus.getInstance()!=null&&NowIDLoginStatus.getInstance().getNowID()!=null){
				nowId=NowIDLoginStatus.getInstance().getNowID();

			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// isLive is false, so only the text is set here. The watermark is first shown by
		// onPrepared when the last playlist item is ready.
		setWatermark(nowId,false);
		if(vodDataObj!=null){

			if(vodDataObj.getEpisodeTitle()!=null)
			{
				((TextView)findViewById(R.id.popupTool_title)).setText(vodDataObj.getEpisodeTitle());
			}

			String  logoUrl = null ;
			// The remote logo is loaded only for a non-empty path that is not the literal text
			// "null" in any case. Every other value shows the placeholder drawable.
			if(vodCatagoryObj.getCategoryImagePath()!=null&&! "".equalsIgnoreCase(vodCatagoryObj.getCategoryImagePath())&&!"null".equalsIgnoreCase(vodCatagoryObj.getCategoryImagePath()))
			{
				logoUrl = vodCatagoryObj.getCategoryImagePath();
				imageLoaderSingle.setRemoteImage((ImageView)findViewById(R.id.popupTool_logo), logoUrl, 0, null);
			}else{
				((ImageView)findViewById(R.id.popupTool_logo)).setImageResource(R.drawable.thumbnail_bg);
			}

		}


		// These deprecated Display getters give the size that changeDisplayMode requires to be
		// non-null.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();


		findViewById(R.id.popup_tv_currentprogress).setVisibility(View.VISIBLE);
		findViewById(R.id.popup_tv_totalprogress).setVisibility(View.VISIBLE);
		findViewById(R.id.popup_tv_live).setVisibility(View.GONE);

	}

	/**
	 * Tracks the HDMI receiver registration so it is registered once per resume and unregistered
	 * only when registered. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean receiverRegistred = false;
	/**
	 * Resumes the player container and listens for HDMI plug events. Playback restarts only when
	 * onPause had found the player playing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(player!=null) {
			player.onContainerResume();
		}
		if (!receiverRegistred) {
			getApplicationContext().registerReceiver(myHdmiListener,
					new IntentFilter(HDMI_INTENT));
			receiverRegistred = true;
		}		
		if( player != null && wasClickHomeButton && wasPlayingBeforeClickHomeButton ){
			wasClickHomeButton = false ;
			updatePlayingUI();
			startPlayback();
		}

	}

	/**
	 * Saves whether the player was playing, pauses it and drops the HDMI receiver, so no HDMI
	 * alert appears while the fragment is not visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(player!=null){
			wasClickHomeButton = true ;
			wasPlayingBeforeClickHomeButton = player.isPlaying();
			if(player.isPlaying()){
				pausePlayback();
			}
		}
		if (receiverRegistred) {
			getApplicationContext().unregisterReceiver(myHdmiListener);
			receiverRegistred = false;
		}
	}

	/**
	 * Cancels the pending watermark show and dismiss runnables so they cannot touch watermark
	 * views after the view hierarchy is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if ( timer != null ) {
			timer.cancelSingleExecution(showWatermarkTask);
			timer.cancelSingleExecution(dissmissWatermarkTask);
			timer.cancelAll();
		}

	}

	/**
	 * The proxy token is terminated while the player still exists, then the player is released and
	 * nulled. The play-time timer is cancelled so its task stops re-arming.
	 */
	@Override
	public void onDestroy() {
		if (player != null ) {
			ProxyServerControl pc = ProxyServerControl.getInstance();
			pc.terminateToken();
			player.release();
			player = null ;
		}

		if (endOfProgramTimer != null) {
			endOfProgramTimer.cancel();
		}
		super.onDestroy();

	} 

	/**
	 * Hides the background image and the large play button while video is showing. updatePauseUI
	 * brings the background back.
	 */
	private void updatePlayingUI() {
		findViewById(R.id.live_video_background).setVisibility(View.GONE);
		setPlayBtnVisiblity(View.GONE);
	}

	/**
	 * The play button toggles pause and resume, and the fullscreen button passes null so
	 * changeDisplayMode cycles the mode. The large play button reruns checkout when no video
	 * height is known yet, and otherwise resumes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popupTool_play:
			if ( player.isPlaying() ) {
				pausePlayback();
			}else{
				updatePlayingUI();
				startPlayback();
			}
			break;

		case R.id.popupTool_exit_fullscreen:
			changeDisplayMode( null );
			break;

		case R.id.live_play_btn:
			if ( player.getVideoHeight()<=0 ) {
				checkout(vodDataObj, pin);
			} else {
				updatePlayingUI();
				startPlayback();
			}
			break;
		case R.id.multiaudio:
			showAudioAndSubtitleDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * After an audio-track change or after opening a target-video link, the stream is loaded again
	 * with play(). Otherwise start() resumes from the paused position. The pause icon is then
	 * shown and HDMI is checked with an alert.
	 */
	private void startPlayback() {
		if( player.isSelectedAudio||isAfterTargetVideo){
			isAfterTargetVideo = false ;
			try {
				player.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			player.start();
		}
		showBarBtnPause();
		hdmiHandler();
	}

	private void pausePlayback() {
		player.pause();
		showBarBtnPlay();
	}

	private void setPlayBtnVisiblity( int visibility ) {
		findViewById(R.id.live_play_btn).setVisibility(visibility);
	}



	/**
	 * Builds the player on the layout's surface, attaches the seek bar and registers every player
	 * listener. Most listeners read or advance currentPlayingM3u8index and m3u8paths.
	 */
	private void initPlayer(){

		videoDisplaySurface = (VOSurfaceView)findViewById(R.id.live_video_surface);
		videoDisplaySurface.setSubtitleCustomCSSStyling(".text-sub { color: white !important; font-size: xlarge; text-shadow: 2px 1px 1px #000000; background: none !important; padding-bottom: 35px !important }");
		videoDisplaySurface.setSecure(false);

		player = new NXPPlayerWrapper ( this.getActivity() );
		player.setSeekBar((SeekBar) findViewById(R.id.popupTool_seekbar));
		findViewById(R.id.popupTool_seekbar).setVisibility(View.VISIBLE);
		player.setPlayerWrapperSurfaceView ( videoDisplaySurface );

		// Runs each time a playlist item is ready: it applies FULLSCREEN_FIT, shows watermarks on
		// the last item, then loads subtitles or restores the pre-dialog play state, and finally
		// refreshes the multi-audio button, the target-video overlay and the HDMI check.
		player.setOnPreparedListener(new VOPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(VOPlayer mp) {
				Log.v(TAG, "onPrepared");
				mLoadingIcon.setVisibility(View.INVISIBLE); 
				changeDisplayMode ( videoDisplay.FULLSCREEN_FIT );

				Log.i(TAG, "----start at " + currentPausePos);
				int videoWidth = player.getVideoWidth();
				int videoHeight = player.getVideoHeight();
				Log.i(TAG, "onPrepared - Video Width: " + videoWidth +
						"; Video Height: " + videoHeight);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				Log.i(TAG, "onPrepared - setAudioStreamType: STREAM_MUSIC");
				player.setLooping(false);
				if(isTheLastFilm()){
					showWatermark();
				}
				//when Target Video ends, check PlayerConfig list, if it's not empty, get subtitle files, otherwise, don't show subtitle popup menu

				if (isTheLastFilm() && PlayerConfig.getPlayerConfigList() != null) {

					if(player.isSelectedAudio){
						initSubtitle();//when player reload the same url, auto open the subtitle file
					}else{
						getSubtitleFiles();
					}
				}
				else {
					// When no subtitle work runs, the play state saved by
					// showAudioAndSubtitleDialog is applied here. The flags are then reset so the
					// next prepare starts playback by default.
					if(player.getWasPlayingBeforeShowDialog()){
						showBarBtnPause();
						player.start();
					}else{
						showBarBtnPlay();
					}
					player.isSelectedAudio = false;
					player.setWasPlayingBeforeShowDialog(true);
				}
				if(player.isMultipAudios()||hasSubtitleFile){
					popupToolMultiAudio.setEnabled(true);
				}
				setTargetVideoUI();

				// Passes false so a connected HDMI output pauses playback without a second alert.
				hdmiHandler(false);
			}
		});

		player.setOnErrorListener(new VOPlayer.OnErrorListener() {
			@Override
			public boolean onError(VOPlayer mp, int what, int extra) {

				// Errors are acted on only when playIndex matches the current playlist index.
				// onCompletion, this handler and the skip button set playIndex after advancing to
				// the next item.
				if(playIndex!=currentPlayingM3u8index) return true;

				// An error on an earlier item moves on to the next item. An error on the last item
				// resets the player and the index to 0, shows a general error with code 10007, and
				// shows the background again.
				if(!isTheLastFilm()){
					playNextM3u8();
					playIndex = currentPlayingM3u8index;
				}
				else{
					if ( player!=null ) player.reset();
					currentPlayingM3u8index = 0 ;
					playIndex = 0;
					String errorCode = Integer.toHexString(extra);
					Log.w(TAG, "onError: " + what + ", " + errorCode);

					String errorMessage = getLocalizedString(R.string.error_general_error )+"("+10007+")";
					displayAlertMessage(errorMessage);
					dismissProgressDialog();
					updatePauseUI();
				}
				mLoadingIcon.setVisibility(View.INVISIBLE);
				return true;
			}
		});

		// Stores the size for changeDisplayMode and dismisses the checkout progress dialog once
		// video dimensions arrive.
		player.setOnVideoSizeChangedListener(new VOPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(VOPlayer mp, int width, int height) {
				Log.v(TAG, "onVideoSizeChanged: " + width + "x" + height);
				dismissProgressDialog();
				PlayerFragment.this.videoWidth = width;
				PlayerFragment.this.videoHeight = height;
			}
		});

		// The loading icon is hidden only when buffering reports exactly 100 percent, and it is
		// shown for any lower value.
		player.setOnBufferingUpdateListener(new VOPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(VOPlayer mp, int percent) {
				Log.i(TAG, "onBufferingUpdate - buffer %: " + percent );
				mLoadingIcon.setVisibility(100==percent?View.INVISIBLE:View.VISIBLE);			
			}
		});

		// A finished earlier item starts the next one and makes that index the one the error
		// handler accepts. A finished last item resets the index to 0 and shows the end-of-program
		// dialog.
		player.setOnCompletionListener(new VOPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(VOPlayer mp) {
				Log.d("OnCompletionListener","OnCompletionListener");
				if(!isTheLastFilm()){
					mLoadingIcon.setVisibility(View.VISIBLE);
					playNextM3u8();
					playIndex = currentPlayingM3u8index;
				}
				else{
					currentPlayingM3u8index = 0;
					showEndOfProgramPrompt();
				}
			}
		});
		// Both values are passed to transMillisToTime, so the labels show the elapsed time and the
		// total time.
		player.setOnSeekBarProgressUpdatedListener(new NXPPlayerWrapper.OnSeekBarProgressUpdatedListener() {

			@Override
			public void onProgressUpdated(int currentProgress, int totalProgress) {

				((TextView)findViewById(R.id.popup_tv_currentprogress)).setText(DatetimeUtils.transMillisToTime(currentProgress));
				((TextView)findViewById(R.id.popup_tv_totalprogress)).setText(" / "+DatetimeUtils.transMillisToTime(totalProgress));
			}
		});

		// Every info event refreshes the target-video overlay, which is what advances the
		// skip-button countdown. For what equal to 2000, extra 2100 calls updateSubtitleTxt(true)
		// and extra 2200 calls updateSubtitleTxt(false).
		player.setOnInfoListener(new VOPlayer.OnInfoListener(){

			@Override
			public boolean onInfo(VOPlayer mp, int what, int extra) {
				 

				updateTargetVideoADUI();
				
				// check subtitle info
				if(2000 == what) {
					Log.v(TAG, "onInfo - subtitle");
					if( 2100 == extra ) {
						updateSubtitleTxt( true );		
					} else if( 2200 == extra ) {
						updateSubtitleTxt( false );
					} else {
						Log.e(TAG, "onInfo - Unexpected extra parameter along LVMediaPlayer.MEDIA_INFO_SUBTITLE: " + extra);
					}
				} 
				
				return false;
			}
		});

		addAnimationToSurfaceView();

	}
	
	/**
	 * Reads the cue for currentSubtitleId from the media player and strips tags with a non-greedy
	 * pattern, so "<i>Hi</i>" becomes "Hi". The result is written to the log.
	 */
	private void updateSubtitleTxt( boolean fromLVMPInfo )
	{
		String newSubtitleTxt = "" ;
		if( fromLVMPInfo && null != player.getMediaPlayer() ) {			
			try {
				VOSubtitle subtitle = player.getMediaPlayer().getSubtitle(currentSubtitleId);
				if ( null != subtitle ) {
					newSubtitleTxt = subtitle.getText().replaceAll("<.*?>","");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
				
			Log.v(TAG, "onInfo - new subtitle = " + newSubtitleTxt );
		}
	}
	
	/**
	 * True when the index is at or past the final position. With 3 paths, index 2 is last; with 1
	 * path, index 0 is last; with an empty list, size-1 is -1, so any index counts as last.
	 */
	private boolean isTheLastFilm(){
		return currentPlayingM3u8index>=m3u8paths.size()-1;
	}
	

	/**
	 * Advances the shared index before loading it, so callers must first check isTheLastFilm. With
	 * 3 paths, moving from 1 to 2 gives 2+1==3, which turns on real-live mode and starts the
	 * play-time check.
	 */
	private void playNextM3u8() {
		Log.d("playNextM3u8","playNextM3u8");
		currentPlayingM3u8index++;
		try {
			player.play( this.getActivity(), m3u8paths.get(currentPlayingM3u8index)); 
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgressDialog();
		}
		if(currentPlayingM3u8index+1==m3u8paths.size()){
			setRealLive(true);
			countPlayTime();
		}else{
			setRealLive(false);
		}
	}
	

	/**
	 * Acquires a screen-bright wake lock and keeps it in mWakeLock. releaseAwake catches
	 * exceptions because releasing a lock that is not held throws.
	 */
	@SuppressLint("InvalidWakeLockTag")
	private void keepAwake() {
		mWakeLock = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
	}

	private void releaseAwake(){
		try {
			mWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Puts the same text on all four watermark views. Passing true starts the show and hide cycle
	 * at once.
	 */
	public void setWatermark(String watermark,boolean isLive){
		Log.d(TAG,"setWatermark called"+" text: "+watermark);

		watermark1.setText(watermark);
		watermark2.setText(watermark);
		watermark3.setText(watermark);
		watermark4.setText(watermark);
		if(isLive)
			showWatermark();
	}

	/**
	 * Hides every watermark, then makes one of the four visible, picked uniformly by nextInt(4),
	 * and schedules it to hide again.
	 */
	private void showWatermark() {
		Log.d(TAG,"showWatermark called");
		dismissWatermark();
		Random rand = new Random();
		int num = rand.nextInt(4);
		switch(num){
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

	/**
	 * The runnable is created once and reused, and any pending run is cancelled before
	 * rescheduling. When it fires it hides the watermark and arms the show task, so a watermark is
	 * visible for 5 s and then hidden for 10 minutes.
	 */
	private void delayToDismissWatermark() {
		if (dissmissWatermarkTask == null) {
			dissmissWatermarkTask = new Runnable() {
				@Override
				public void run() {
					dismissWatermark();
					//restart count down to show watermark
					delayToShowWatermark();
				}
			};
		} else {
			timer.cancelSingleExecution(dissmissWatermarkTask);
		}
		timer.scheduleSingleExecution(dissmissWatermarkTask, WATERMARK_AUTO_DISMISS_TIME);
	}

	/**
	 * Same reuse-and-reschedule pattern as the dismiss task. Running it calls showWatermark, which
	 * closes the cycle.
	 */
	private void delayToShowWatermark() {
		if (showWatermarkTask == null) {
			showWatermarkTask = new Runnable() {
				@Override
				public void run() {
					showWatermark();
				}
			};
		} else {
			timer.cancelSingleExecution(showWatermarkTask);
		}
		timer.scheduleSingleExecution(showWatermarkTask, WATERMARK_AUTO_SHOW_TIME);
	}

	private void dismissWatermark() {
		watermark1.setVisibility(View.GONE);
		watermark2.setVisibility(View.GONE);
		watermark3.setVisibility(View.GONE);
		watermark4.setVisibility(View.GONE);
	}
	//Token related

	int playIndex =0;
	/**
	 * Ignores the result if the user already cancelled the progress dialog. Otherwise it rebuilds
	 * the path list, leaving it empty when conversion returns null, stores the DRM token and posts
	 * the message that starts playback.
	 */
	@Override
	public void onReceivedPlaylist(List<List<StreamInfo>> streamInfoListList,String rawPlaylist, int ttl, String drmToken){
		super.onReceivedPlaylist(streamInfoListList, rawPlaylist, ttl, drmToken);
		if ( progressDialogHasCanceled( videoDisplaySurface ) ) return;

		m3u8paths = new ArrayList<String>();
		playInfolist = new ArrayList<NXPPlayerWrapper.PlaylistItem>();
		playInfolist = NXPPlayerWrapper.convertPlayList(streamInfoListList);
		for(int i=0;playInfolist!=null&&i<playInfolist.size();i++){
			m3u8paths.add(playInfolist.get(i).getPath());
			Log.d(TAG,"m3u8paths: "+playInfolist.get(i).getPath());
		}
		player.setDrmToken(drmToken); 
		handler.obtainMessage(HANDLER_CHECK_OUT_SUCCESS).sendToTarget();


	}
	/**
	 * Unlike onReceivedPlaylist, this path does not post the start message. Playback starts when
	 * ProxyServerControl calls tokenIsValid, and a failure arrives in proxyServerControlError.
	 */
	@Override
	public void onReceivedPlaylistWithConcurrent(List<List<StreamInfo>> streamInfoListList,
			String rawPlaylist, int ttl, String nS,String ccDomain,String ccpoolType,String drmToken) {
		super.onReceivedPlaylistWithConcurrent(streamInfoListList,
				rawPlaylist, ttl, nS, ccDomain, ccpoolType, drmToken) ; 
		if ( progressDialogHasCanceled( videoDisplaySurface ) ) return;
		 
//		播放前调用该接口。
		ProxyServerControl pc = ProxyServerControl.getInstance();
		pc.setCallback(this);
		pc.setCcCustId(PreferenceHelper.getPreferenceString(SettingPreference.ACTIVATED_MSISDN));
		pc.setCcDomain(ccDomain);		
		pc.setCcpoolType(ccpoolType);
		pc.acquireToken(true); 
		
		m3u8paths = new ArrayList<String>();
		playInfolist = new ArrayList<NXPPlayerWrapper.PlaylistItem>();
		playInfolist = NXPPlayerWrapper.convertPlayList(streamInfoListList);
		for(int i=0;playInfolist!=null&&i<playInfolist.size();i++){
			m3u8paths.add(playInfolist.get(i).getPath());
			Log.d(TAG,"m3u8paths: "+playInfolist.get(i).getPath());
		}
		player.setDrmToken(drmToken);
	}

	/**
	 * A failure that arrives after the user cancelled the progress dialog is dropped instead of
	 * being reported.
	 */
	@Override
	public void onCheckoutFailed(String returnMessage )  {
		if ( progressDialogHasCanceled( videoDisplaySurface ) ) return;
		super.onCheckoutFailed( returnMessage );
	}


	/**
	 * A tap on the video toggles the toolbar only in real-live mode, that is, while the last item
	 * plays. Returning false lets the event go on. The control bar returns true so taps on it are
	 * consumed there.
	 */
	private void addAnimationToSurfaceView() {

		findViewById(R.id.live_video_surface).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(isRealLive()){
					if (findViewById(R.id.popupTool).getVisibility()==View.VISIBLE) {
						dismissToolBar();
					}
					else {
						addToolbarAnim();
					}
				}

				return false;
			}
		});


		findViewById(R.id.popupTool).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG,"popupTool ontouch");

				return false;
			}
		});

		findViewById(R.id.popupControlBar).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//consume touches on the control bar
				return true;
			}
		});
	}
	/**
	 * Slides the toolbar down using the animation that addToolbarAnim last loaded.
	 */
	private void dismissToolBar() {

		if (findViewById(R.id.popupTool).getVisibility()==View.VISIBLE) {
			findViewById(R.id.popupTool).setAnimation(slidedown);
			findViewById(R.id.popupTool).setVisibility(View.GONE);

		}
	}

	/**
	 * slidedown is loaded on every call so dismissToolBar has an animation ready. The toolbar is
	 * shown only when hidden, which also starts the 5-second hide timer.
	 */
	private void addToolbarAnim() {
		slidedown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
		if(findViewById(R.id.popupTool).getVisibility()!=View.VISIBLE){
			//Load toolbar
			slideup = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

			findViewById(R.id.popupTool).setAnimation(slideup);

			findViewById(R.id.popupTool).setVisibility(View.VISIBLE);
			delayToHideToolbar();
		}
	}

	/**
	 * Cancels any pending hide and arms a new one. The TimerTask runs on the Timer's own thread,
	 * so it posts HANDLER_ANIMATION_TIMEOUT and lets the handler change the views.
	 */
	private void delayToHideToolbar(){
		toolBarTimer.cancel();
		if(hideToolbarTimerTask!=null){
			hideToolbarTimerTask.cancel();
		}
		toolBarTimer = new Timer();
		hideToolbarTimerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(HANDLER_ANIMATION_TIMEOUT);
			}
		};
		toolBarTimer.schedule(hideToolbarTimerTask,POPUP_TOOL_AUTO_DISMISS_TIME);
	}

	private void updatePauseUI() {
		findViewById(R.id.live_video_background).setVisibility(View.VISIBLE);
	}

	private void showBarBtnPlay(){
		((ImageButton)findViewById(R.id.popupTool_play)).setImageResource(R.drawable.selector_playerbar_play);
	}
	private void showBarBtnPause(){
		((ImageButton)findViewById(R.id.popupTool_play)).setImageResource(R.drawable.selector_playerbar_pause);
	}

	/**
	 * Pauses first so playback does not continue behind the dialog. The single exit button closes
	 * the player.
	 */
	private void showEndOfProgramPrompt(){
		pausePlayback();
		DialogUtils.createMessageAlertDialog( getActivity(),
				null,
				getLocalizedString(R.string.end_of_program_title),
				getLocalizedString(R.string.end_of_program_text),
				getLocalizedString(R.string.alert_button_exit),
				null,
				null,
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();

			}
		} , false ).show();
	}

	/**
	 * Re-arms itself every 30 s: each run posts HANDLER_COUNT_PLAY_TIME and then calls
	 * countPlayTime again, which replaces the cancelled Timer. With no episode data it stops, and
	 * with a duration of 0 or less a task is built but nothing is scheduled.
	 */
	private void countPlayTime() {
		if ( vodDataObj == null ) return;
		endOfProgramTimer.cancel();
		if(endOfProgramTimerTask!=null){
			endOfProgramTimerTask.cancel();
		}
		endOfProgramTimer = new Timer();
		endOfProgramTimerTask = new TimerTask() {

			@Override
			public void run() {

				handler.sendEmptyMessage(HANDLER_COUNT_PLAY_TIME);
				countPlayTime();
			}

		};
		if ( vodDataObj.getDuration() <= 0 ) return;

		endOfProgramTimer.schedule(endOfProgramTimerTask, 30 * 1000);//30 sec

	}

	/**
	 * Handles the three message codes on the thread whose looper the handler was created on, so
	 * view updates from Timer threads and playlist callbacks happen there.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Plays the item at the current index. Real-live mode is turned on here only when the
			// playlist has a single path, because otherwise the first item is not the last.
			case HANDLER_CHECK_OUT_SUCCESS:
				updatePlayingUI();
				try {
					Log.d(TAG, "playing size:" + m3u8paths.size());
					Log.d(TAG, "playing url:"
							+ m3u8paths.get(currentPlayingM3u8index));
					player.play(getActivity(),
							m3u8paths.get(currentPlayingM3u8index));
					PixelLog.logStartStreaming(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgressDialog();
					displayAlertMessage(getLocalizedString(R.string.error_general_error));
				}
				if(m3u8paths.size()==1){
					setRealLive(true);
				}else{
					setRealLive(false);
				}
				break;
			case HANDLER_COUNT_PLAY_TIME:
				if ( player == null || vodDataObj == null ) break;//SKIP
				// The episode duration is multiplied by 1.5 and by 1000 before it is compared with
				// the position. A duration of 1200 gives a threshold of 1800000, and the end
				// prompt also needs the position to exceed the player's own duration.
				if ( player.getCurrentPosition() > 0 && vodDataObj.getDuration() > 0 ) {
					double halfDuration = 1.5 * vodDataObj.getDuration();
					if ( player.getCurrentPosition() > halfDuration * 1000 ) {//playtime passed 1.5 times the duration
						if ( player.getCurrentPosition() > player.getDuration() ) {
							pausePlayback();
							showEndOfProgramPrompt();
						}
					} 
				}
				break;
			case HANDLER_ANIMATION_TIMEOUT:
				View popupToolbar = findViewById(R.id.popupTool);
				if(popupToolbar != null && popupToolbar.getVisibility() == View.VISIBLE)
				{
					dismissToolBar();
				}
				break;
			}
		}

	};

	/**
	 * FULLSCREEN_FIT, FULLSCREEN_STRETCHED and FULLSCREEN_CROPPED are passed to the player as 0, 1
	 * and 2 by changeDisplayMode.
	 */
	private enum videoDisplay {
		FULLSCREEN_FIT,
		FULLSCREEN_STRETCHED,
		FULLSCREEN_CROPPED
	}

	/**
	 * A null mode toggles: FIT goes to STRETCHED, and both STRETCHED and CROPPED go to FIT. An
	 * unknown or zero video size forces STRETCHED, and an unknown screen size makes the method
	 * return false without changing anything. displayMode is updated only after the player accepts
	 * the new value.
	 */
	private boolean changeDisplayMode( videoDisplay newDisplayMode ) {

		Log.d(TAG, "changeDisplayMode - new mode: " + newDisplayMode );
		int videoDisplayMode = 0 ;
		if( null == screenWidth || null == screenHeight ) { 
			Log.e(TAG, "!!! changeDisplayMode ERROR : invalid screen size " + screenWidth + "*" + screenHeight);
			return false;
		}else if ( null == videoWidth || null == videoHeight ) {
			Log.w(TAG, "!!! changeDisplayMode WARNING : video size unknown" );
			newDisplayMode=videoDisplay.FULLSCREEN_STRETCHED;
		} else if (0 == videoWidth || 0 == videoHeight ) {
			Log.w(TAG, "!!! changeDisplayMode WARNING : video size null");
			newDisplayMode=videoDisplay.FULLSCREEN_STRETCHED;
		}

		if (newDisplayMode == null) {
			switch( displayMode ) {
			case FULLSCREEN_FIT:
				newDisplayMode = videoDisplay.FULLSCREEN_STRETCHED;
				break;
			case FULLSCREEN_STRETCHED:
				newDisplayMode = videoDisplay.FULLSCREEN_FIT;
				break;
			case FULLSCREEN_CROPPED:
				newDisplayMode = videoDisplay.FULLSCREEN_FIT;
				break;
			default:
				Log.e(TAG, "!!! changeDisplayMode ERROR : unexpected video display mode : " + displayMode );
				return false;
			}
		}

		switch(newDisplayMode){
		case FULLSCREEN_FIT:
			((ImageButton)findViewById(R.id.popupTool_exit_fullscreen)).setImageResource(R.drawable.selector_playerbar_resize_video);
			videoDisplayMode = 0;
			break;
		case FULLSCREEN_STRETCHED:
			((ImageButton)findViewById(R.id.popupTool_exit_fullscreen)).setImageResource(R.drawable.selector_playerbar_resize_video);
			videoDisplayMode = 1;
			break;
		case FULLSCREEN_CROPPED:
			videoDisplayMode = 2;
			break;
		default:
			Log.e(TAG, "!!! changeDisplayMode ERROR : unexpected video display mode : " + displayMode );
			return false;
		}
		player.changeDisplayMode(videoDisplayMode);
		displayMode = newDisplayMode;
		return true;
	}
	private static final String HDMI_INTENT ="android.intent.action.HDMI_PLUGGED";
	private static final String EXTRA_HDMI_PLUGGED_STATE = "state";
	/**
	 * Set and cleared only by myHdmiListener. While true, starting playback or preparing an item
	 * pauses it again.
	 */
	private boolean hdmipluged = false;

	/**
	 * Does nothing unless HDMI is plugged in. The alert's OK button only closes it, and playback
	 * stays paused until the user starts it.
	 */
	private void hdmiHandler(boolean isAlert) {
		if ( hdmipluged ) {
			pausePlayback();
			if ( isAlert ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
				builder.setMessage ( getLocalizedString(R.string.error_alert_hdmi_message)); 
				builder.setCancelable(false); 
				builder.setPositiveButton(
						getLocalizedString(R.string.alert_button_ok),
						new DialogInterface.OnClickListener () {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	private void hdmiHandler() {
		hdmiHandler( true ); 
	}
	/**
	 * A plug event pauses playback with an alert. An unplug event only clears the flag and does
	 * not resume playback.
	 */
	private BroadcastReceiver myHdmiListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( action.equals(HDMI_INTENT) ) {
				if ( intent.getBooleanExtra(EXTRA_HDMI_PLUGGED_STATE, false) ) { 
					hdmipluged = true;
					hdmiHandler();
				} else {
					hdmipluged = false;
				}
			}
		} 
	};

	/**
	 * The exact text "ProxyServerRequestTimeout", in any case, shows the connection-timeout
	 * message. Every other error shows the concurrent-play message. Both dialogs only close when
	 * OK is pressed.
	 */
	@Override
	public void proxyServerControlError(String errorMessage) {
		dismissProgressDialog();
		if("ProxyServerRequestTimeout".equalsIgnoreCase(errorMessage)){
			DialogUtils.createMessageAlertDialog( getActivity(),
					null,
					getLocalizedString(R.string.error_title),
					getLocalizedString(R.string.error_alert_connection_timeout_message),
					getLocalizedString(R.string.alert_button_ok),
					null,
					null,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}, false ).show();
		}else{
			DialogUtils.createMessageAlertDialog( getActivity(),
					null,
					getLocalizedString(R.string.error_title),
					getLocalizedString(R.string.error_concurrent_play),
					getLocalizedString(R.string.alert_button_ok),
					null,
					null,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}, false ).show();
		}
		
	}

	/**
	 * A granted token starts playback through the same handler message that onReceivedPlaylist
	 * posts.
	 */
	@Override
	public void tokenIsValid() {
		handler.obtainMessage(HANDLER_CHECK_OUT_SUCCESS).sendToTarget();
	}

	@Override
	public void didProxyTermToken(boolean sueccess, String tokenID) {
	} 

	/**
	 * Starts a download only when a network is active and no download is running. When it
	 * finishes, the callback lists the saved files and opens the selected one. From API 11 it runs
	 * on the thread pool executor.
	 */
	@SuppressLint("NewApi")
	private void getSubtitleFiles() {
		ConnectivityManager connect = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connect.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isAvailable()) {
			if (!mIsDownloadingSubtitle) {
				mIsDownloadingSubtitle = true;
				Log.d(TAG, "playerWrapper.getCurrentPlayUri()"+player.getCurrentPlayUri());
				DownloadSubtitle downLoadSubtitle = new DownloadSubtitle(
						player.getCurrentPlayUri(), new DownloadSubtitleCallback() {
							@Override
							public void onDownloadCompleted(boolean completed) {
								retrieveSubtitlesList();
								initSubtitle();
							}
						});
				if (Build.VERSION.SDK_INT < 11)
					downLoadSubtitle.execute();
				else
					downLoadSubtitle.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		}
	}

	/**
	 * Saves one .srt file per PlayerConfig key into the external cache SRT folder. The folder is
	 * emptied first so only the current episode's files remain for retrieveSubtitlesList.
	 */
	private class DownloadSubtitle extends AsyncTask<String, Integer, String> {

		private boolean mCompleted = false;
		private DownloadSubtitleCallback mCallback;
		private String mUri = "";

		public DownloadSubtitle(String uri, DownloadSubtitleCallback callback) {
			mUri = uri;
			mCallback = callback;
		}

		@Override
		protected String doInBackground(String... params) {

			File cacheDir = new File(getActivity().getExternalCacheDir()
					+ SRT_FOLDER);
			if (cacheDir.exists())
				deleteOldSubtitles(cacheDir);
			cacheDir.mkdirs();

			InputStream inputStream = null;
			String fileName = getFilename(mUri);
			
			String subtitleCode;
			Iterator<String> iterator = PlayerConfig.getPlayerConfigList().keySet().iterator(); 
			while (iterator.hasNext()) {
				subtitleCode = iterator.next();
				Log.d(TAG,"writeFile sequence: "+subtitleCode);
				try{
					// The stream path's extension is replaced with "-code.srt". A path ending
					// "/abc.m3u8" with key "xyz" fetches "/abc-xyz.srt" and saves it as
					// "abc-xyz.srt". A failed key is logged and skipped.
					inputStream =  URI.create(mUri.substring(0, mUri.lastIndexOf("."))
							+"-"+subtitleCode+".srt").toURL().openStream();
					writeToFile(cacheDir.getPath() + File.separator + fileName
							+ "-"+subtitleCode + ".srt", inputStream);
				}catch(Exception e){
					Log.d(TAG,"writeFile sequence exception: "+subtitleCode);
					e.printStackTrace();
				}
			}
			
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}


			return null;
		}

		/**
		 * Runs on the UI thread, so the callback can touch the player and views. The busy flag is
		 * cleared afterwards so a later prepare can download again.
		 */
		@Override
		protected void onPostExecute(String result) {
			mCallback.onDownloadCompleted(mCompleted);
			mIsDownloadingSubtitle = false;
			super.onPostExecute(result);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onCancelled(String result) {
			mIsDownloadingSubtitle = false;
			super.onCancelled(result);
		}
	}

	/**
	 * Depth-first, so the files inside a directory are removed before the directory itself.
	 * File.delete fails on a directory that is not empty.
	 */
	private void deleteOldSubtitles(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteOldSubtitles(child);
			}
		}

		fileOrDirectory.delete();
	}

	/**
	 * Rebuilds the name and path lists from the files in the SRT folder, sorted by the
	 * PlayerConfig "order" value of each file's code. When any file is found, it adds "Off" at
	 * position 0 and selects position 1, the first subtitle in that order.
	 */
	private void retrieveSubtitlesList() {
		if (getActivity() == null)
			return; 

		if (subtitlesList != null) {
			subtitlesList[0].clear();
			subtitlesList[1].clear();
		} else {
			subtitlesList = new ArrayList[2];
			subtitlesList[0] = new ArrayList<String>();
			subtitlesList[1] = new ArrayList<String>();

		}

		File dir = new File(getActivity().getExternalCacheDir()
				+ SRT_FOLDER);
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {

				// The code is the three characters before the last dot, so "abc-xyz.srt" gives
				// "xyz". Names too short for that, or codes with no numeric "order", count as 0,
				// so codes with orders "2" and "1" sort the "1" file first.
				public int compare(File f1, File f2) {
					int i1 = f1.getName().lastIndexOf('.') + 1;
					int i2 = f2.getName().lastIndexOf('.') + 1;
					String subtitleCode;
					String subtitleCode2;
					int o1=0,o2=0;
					if (i1 > 4 && i2 > 4){
						subtitleCode = f1.getName().substring(i1- 4, i1-1);
						subtitleCode2 = f2.getName().substring(i2- 4, i2-1);
						try{
							o1 = Integer.parseInt(PlayerConfig.getPlayerConfigList().get(subtitleCode).get("order"));
							o2 = Integer.parseInt(PlayerConfig.getPlayerConfigList().get(subtitleCode2).get("order"));
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					return o1-o2;
				}
			});
		}
		hasSubtitleFile = false;
		if(files!=null){
			String subtitleCode=null;
			for (File file : files){
				int i1 = file.getName().lastIndexOf('.') + 1;
				// Skips names whose dot sits too early to hold a three-character code. Files with
				// a non-srt extension are skipped, and a failed name lookup leaves that file out
				// of both lists.
				if(i1<=4)
					continue;
				String ext = file.getName().substring(i1, file.getName().length());
				if (ext.equalsIgnoreCase("srt")) {
					subtitleCode = file.getName().substring(i1 - 4, i1-1);
					try{
						String subtitleName = PlayerConfig.getPlayerConfigList().get(subtitleCode).get(LanguageHelper.getCurrentLanguage());
						subtitlesList[0].add(subtitleName);
						String subtitlePath = file.getPath();
						subtitlesList[1].add(subtitlePath);
						Log.d(TAG,"retrieve sequence subtitleCode: "+subtitleCode+" subtitleName: "+subtitleName+" subtitlePath: "+subtitlePath );
						hasSubtitleFile = true;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}else{
			  Log.d(TAG,"retrieve sequence files[] is null");
		}
	
		if (hasSubtitleFile){
			popupToolMultiAudio.setEnabled(true);
			subtitlesList[0].add(0, LanguageHelper.getLocalizedString(R.string.dialog_off));
			subtitlesList[1].add(0, "");// add Off Subtitle, if there is at least one subtitle
			currentSubtitleId = 1;
		}
	}

	/**
	 * Replaces any open subtitle with the entry at currentSubtitleId. Open errors are only logged.
	 * The play state saved before the dialog is then restored and the flags reset, as in
	 * onPrepared's non-subtitle branch.
	 */
	public void initSubtitle(){
		Log.d(TAG,"initSubtitle()");
		if(player!=null&&player.getMediaPlayer()!=null){
			// Close previous subtitle if any
			player.getMediaPlayer().closeSubtitleFile();
			// Open the subtitle file
			player.getMediaPlayer().setSubtitleVisibility(true);
			try {
				player.getMediaPlayer().openSubtitleFile(subtitlesList[1].get(currentSubtitleId));
				player.getMediaPlayer().enableSubtitlesOSD( true );	
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(player.getWasPlayingBeforeShowDialog()){
				showBarBtnPause();
				player.start();
			}else{
				showBarBtnPlay();
			}
			player.isSelectedAudio = false;
			player.setWasPlayingBeforeShowDialog(true);		
		}
	}

	/**
	 * Pauses playback while the dialog is open, remembering whether it was playing and the current
	 * position for a possible reload. It then lists audio tracks and subtitles as radio buttons,
	 * and applies changes when the dialog closes.
	 */
	@SuppressLint({ "NewApi" })
	public void showAudioAndSubtitleDialog() {
		Log.d(TAG, "showAudioAndSubtitleDialog()");

		if (player.getMediaPlayer() != null) {

			if (player.getMediaPlayer().isPlaying()) {
				player.setWasPlayingBeforeShowDialog(true);
				pausePlayback();
			} else {
				player.setWasPlayingBeforeShowDialog(false);
			}

			player.setCurrentPausePos(player.getMediaPlayer().getCurrentPosition());

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View layout = inflater.inflate(
					R.layout.audio_and_subtitle_dialog, null);
			builder.setView(layout);
			
			// Localization
			((TextView) layout.findViewById(R.id.audioTextView))
					.setText(LanguageHelper
							.getLocalizedString(R.string.dialog_audio));
			((TextView) layout.findViewById(R.id.subtitleTextView))
					.setText(LanguageHelper
							.getLocalizedString(R.string.dialog_subtitle));
			final RadioGroup audiosGroup = (RadioGroup) layout
					.findViewById(R.id.audioRadioGroup);
			final RadioGroup subtitlesGroup = (RadioGroup) layout
					.findViewById(R.id.subtitleRadioGroup);
			if (player.getMediaPlayer().getAudioTracks() != null) {

				ArrayList<String> audiosListTmp = new ArrayList<String>();
				VOAudioTrack[] audioTracks = player.getMediaPlayer().getAudioTracks();
				for (VOAudioTrack track : audioTracks) {
					audiosListTmp.add(track.getName());
				}

				// The audio header and divider appear only when there is more than one track. The
				// buttons are still added for a single track.
				if(audiosListTmp.size() > 1)
				{
					layout.findViewById( R.id.audioTextView ).setVisibility( View.VISIBLE );
					layout.findViewById( R.id.audioDivider ).setVisibility( View.VISIBLE );
				}
				else
				{
					layout.findViewById( R.id.audioTextView ).setVisibility( View.GONE );
					layout.findViewById( R.id.audioDivider ).setVisibility( View.GONE );
				}

				int i = 0;
				for (final String name : audiosListTmp) {
					RadioButton radio_button = new RadioButton(getActivity());
					radio_button.setText(name);
					// Button ids equal track positions, so the checked id indexes getAudioTracks()
					// directly in the listener.
					radio_button.setId(i);
					if (player.getMediaPlayer().getAudioTracks()[i]
							.IsSelected()) {
						radio_button.setChecked(true);
						currentAudioTrackId = i;
						newAudioTrackId = i;
					}
					audiosGroup.addView(radio_button);
					i++;
				}
				audiosGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								int selectedId = group
										.getCheckedRadioButtonId();
								Log.d(TAG,
										"OnCheckedChangeListener selectedId: "
												+ selectedId);
								newAudioTrackId = selectedId;
								player.setAudioName(player
										.getMediaPlayer().getAudioTracks()[selectedId]
										.getName());
							}
						});
			} 

			if (subtitlesList != null && subtitlesList[0].size() != 0) {

				ArrayList<String> subtitlesListTmp = new ArrayList<String>();

				for (String name : subtitlesList[0]) {
					subtitlesListTmp.add(name);
				}

				if (subtitlesListTmp.size() == 0) {
					player.getMediaPlayer().setSubtitleVisibility(
							false);
				} else {
					player.getMediaPlayer().setSubtitleVisibility(
							true);
				}

				int i = 0;
				for (String name : subtitlesListTmp) {
					RadioButton radio_button = new RadioButton(getActivity());
					radio_button.setText(name);
					radio_button.setId(i);
					// Subtitle button ids are positions in subtitlesList, so id 0 is "Off" and the
					// checked id can be used as currentSubtitleId.
					if (i == currentSubtitleId) {
						radio_button.setChecked(true);
						newSubtitleId = i;
					}
					subtitlesGroup.addView(radio_button);
					i++;
				}
				subtitlesGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								int selectedId = group
										.getCheckedRadioButtonId();
								Log.d(TAG,
										"OnCheckedChangeListener selectedId: "
												+ selectedId);
								newSubtitleId = selectedId;
							}
						});
			}
			builder.setPositiveButton(LanguageHelper
					.getLocalizedString(R.string.dialog_done),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doneButtonPressed = true;
						}
					});
			AlertDialog alert = builder.create();
			// The dialog can also be closed with back, which does not set doneButtonPressed, so
			// only a Done close changes anything. A subtitle id of 0 hides subtitles instead of
			// opening a file.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (doneButtonPressed
							&& currentSubtitleId != newSubtitleId) {
						// button Done clicked, performs actions only if
						// currentSubtitle has changed
						currentSubtitleId = newSubtitleId;

						// Close previous subtitle if any
						player.getMediaPlayer().closeSubtitleFile();
						if (currentSubtitleId != 0) {
							player.getMediaPlayer().setSubtitleVisibility(
									true);
							// Open the subtitle file
							try {
								player.getMediaPlayer()
										.openSubtitleFile(
												subtitlesList[1]
														.get(currentSubtitleId));
								player.getMediaPlayer().enableSubtitlesOSD(
										true);
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							player.getMediaPlayer().setSubtitleVisibility(
									false);
						}
					}
					// An audio change marks isSelectedAudio and resets the player. The
					// startPlayback below then reloads with play(), and onPrepared reopens the
					// subtitle through initSubtitle.
					if (doneButtonPressed
							&& currentAudioTrackId != newAudioTrackId) {
						// button Done clicked, performs actions only if
						// currentAudioTrack has changed
						currentAudioTrackId = newAudioTrackId;
						player.isSelectedAudio = true;

						player.resetPlayerWhenSelectAudio();
						if (player.getWasPlayingBeforeShowDialog()) {
							showBarBtnPause();
						}
					}
			
					// Playback resumes only if it was running when the dialog opened.
					// doneButtonPressed is cleared so the next dialog starts fresh.
					if(player.getWasPlayingBeforeShowDialog()){
						updatePlayingUI();
						startPlayback();
					}
					doneButtonPressed = false;
				}
			});

			alert.setCancelable(true);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		}
	}

	/**
	 * Returns the text between the last slash and the last dot, so "/p/abc.m3u8" gives "abc". A
	 * null URL, a name without a dot, or a dot before the last slash gives "".
	 */
	public static String getFilename(String url) {
		if (url != null) {
			int lastIndexOfSeparator = url.lastIndexOf("/") + 1;
			int lastIndexOfDot = url.toLowerCase(Locale.CHINA).lastIndexOf(".");
			if (-1 < lastIndexOfSeparator && 0 < lastIndexOfDot
					&& lastIndexOfSeparator < lastIndexOfDot)
				return url.substring(lastIndexOfSeparator, lastIndexOfDot);
		}

		return "";
	}

	/**
	 * Each digest byte is masked to 0-255 and appended in hex. A null input, or MessageDigest
	 * lacking MD5, returns null.
	 */
	public static String md5(String url) {

		if (url != null) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");

				md.update(url.getBytes());

				StringBuilder hexString = new StringBuilder();
				for (byte b : md.digest()) {
					hexString.append(Integer.toHexString(0xFF & b));
				}
				return hexString.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks and returns true only after the whole copy is flushed.
	 * A null or empty path, or a null stream, returns false without writing. The finally block
	 * closes both streams, including the caller's input stream.
	 */
	public static boolean writeToFile(String path, InputStream inputStream) {

		boolean writeFileSucces = false;

		OutputStream out = null;

		try {
			if (path != null && !"".equals(path) && inputStream != null) {
				out = new FileOutputStream(new File(path));

				byte[] bytes = new byte[1024];
				int read = -1;

				while ((read = inputStream.read(bytes)) != -1) {
					out.write(bytes, 0, read);
				}

				out.flush();
				writeFileSucces = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			writeFileSucces = false;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return writeFileSucces;
	}



	public interface DownloadSubtitleCallback {
		 void onDownloadCompleted(boolean completed);
	}
	/**
	 * Set when the target-video link is opened, so the next startPlayback reloads with play()
	 * instead of resuming.
	 */
	private boolean isAfterTargetVideo = false ;
	
	/**
	 * Shows the overlay only for a TARGET_VIDEO item, with the skip button hidden until onInfo
	 * updates it. The overlay text combines the locale's product name and the link URL. Tapping it
	 * pauses playback and opens the link in a WebView dialog.
	 */
	private void setTargetVideoUI(){
		NXPPlayerWrapper.PlaylistItem playlist = playInfolist.get(currentPlayingM3u8index);
		boolean isTargetVideo = NXPPlayerWrapper.PlaylistItem.StreamVideoType.TARGET_VIDEO.ordinal() == playlist.getStreamVideoType();
final View view =  findViewById(R.id.targetVideoOverlay);
		if(! isTargetVideo){
			view.setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.target_skipbutton).setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}
		if(isTargetVideo){
			String adurl;
			if(playlist.getLinkUrl()==null){
				adurl = "";
			}else{
				adurl = playlist.getLinkUrl();
			}
			TextView tv = (TextView) view.findViewById(R.id.target_adurl); 
			String adtitle;
			if(AppLocaleAide.isAppLocaleZh(getActivity())){
				String zh = playlist.getProductNameZh();
				adtitle = zh==null?"":zh;
			}
			else{
				String en = playlist.getProductNameEn();
				adtitle = en==null?"":en;
			}

			final String linkURL=adurl;
			// The title is shown in white and the link in grey. A null name or link becomes "", so
			// the text never contains "null".
			tv.setText(Html.fromHtml("<font color='white'>"+adtitle+"</font>"
					+" <font color='grey'>"+adurl.toString()+"</font>"));
			tv.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
				public void onClick(View arg0) {

					// Constructing a URL is only a format check: a malformed link, including the
					// empty string, logs and returns without pausing.
					try {
						URL url = new URL(linkURL);
					} catch (MalformedURLException e) {
						Log.d(TAG, "Target video URL malformed: "+ linkURL);
						return;
					}

					isAfterTargetVideo = true;
					updatePlayingUI();
					if(player!=null&&player.canPause()){
						pausePlayback();
					}
					LayoutInflater adInflater = LayoutInflater.from(arg0.getContext());
					View Adlayout = adInflater.inflate(R.layout.target_ad_layout, null);
					WindowManager wm = (WindowManager) (getActivity().getSystemService(Context.WINDOW_SERVICE));
					Display display = wm.getDefaultDisplay();  
					int width,height;
					if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
						android.graphics.Point size = new android.graphics.Point(); 
						display.getSize(size);
						width = size.x; 
						height = size.y; 
					}else{
						width =display.getWidth();   
						height =display.getHeight();
					}

					((LinearLayout) Adlayout.findViewById(R.id.linearlayout)).setLayoutParams(new LinearLayout.LayoutParams((int)(width*0.9),(int)(height*0.8), 1));

					WebView wv = (WebView) Adlayout.findViewById(R.id.target_adwebview);
					wv.setWebViewClient(new WebViewClient()
					{

						// Returning true after loading the URL in the same view keeps link
						// navigation inside the dialog.
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							view.loadUrl(url);
							return true;
						}
					});
					wv.getSettings().setLoadWithOverviewMode(true);
					wv.getSettings().setUseWideViewPort(true);
					wv.getSettings().setSupportZoom(true);
					wv.getSettings().setBuiltInZoomControls(true);
					wv.getSettings().setDisplayZoomControls(false);
					wv.loadUrl(linkURL);

					Context context = arg0.getContext();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setView(Adlayout);
					// Back and cancel both restart playback with start() only if the player is not
					// already playing. Any exception from start() is logged.
					builder.setPositiveButton(getLocalizedString(R.string.show_dialog_back_tx), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							updatePlayingUI();
							if( player != null && !player.isPlaying()){
								try {
									player.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							updatePlayingUI();
							if( player != null && !player.isPlaying()){
								try {
									player.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					builder.show();


				}
			});
		}
	}

	/**
	 * Runs on every onInfo event. For a target-video item it counts down to the item's skip time
	 * in seconds. The skip button stays hidden when the skip time is 0 or less or when the video
	 * is shorter than it.
	 */
	private void updateTargetVideoADUI(){
		NXPPlayerWrapper.PlaylistItem playlist = playInfolist.get(currentPlayingM3u8index);
		boolean isTargetVideo = NXPPlayerWrapper.PlaylistItem.StreamVideoType.TARGET_VIDEO.ordinal() == playlist.getStreamVideoType();
		final View view =  findViewById(R.id.targetVideoOverlay);
		if(!isTargetVideo){
			view.setVisibility(View.GONE);
			return;
		}
		Log.d(TAG, "updateTargetVideoADUI() for target video");
		view.setVisibility(View.VISIBLE);

		int maxAdTime = playlist.getSkipTime();
		String skipWording = getLocalizedString(R.string.target_skip_wording);

		final Button skipButton = (Button) view.findViewById(R.id.target_skipbutton);
		skipButton.setVisibility(View.VISIBLE);
		skipButton.setEnabled(false);
		int durationInSeconds = (int) (player.getDuration() / 1000);
		if(maxAdTime<=0||durationInSeconds<maxAdTime){
			skipButton.setVisibility(View.GONE);
		}
		skipButton.setOnClickListener(new View.OnClickListener(){

			// Moves to the next item. Moving past the end resets the index to 0 and shows the
			// large play button. Otherwise the new index becomes the one the error listener
			// accepts, and real-live mode follows whether it is the last item.
			public void onClick(View v) {
				currentPlayingM3u8index++;
				mLoadingIcon.setVisibility(View.VISIBLE);
				if(m3u8paths==null||currentPlayingM3u8index>=m3u8paths.size()){
					currentPlayingM3u8index = 0 ;
					setPlayBtnVisiblity(View.VISIBLE);
					return;
				}
				playIndex = currentPlayingM3u8index;
				try {
					player.play( getActivity(), m3u8paths.get(currentPlayingM3u8index)); 
				} catch (Exception e1) {
					e1.printStackTrace();
					dismissProgressDialog();
				}
				if(currentPlayingM3u8index+1==m3u8paths.size()){
					setRealLive(true);
				}else{
					setRealLive(false);
				}
			}
		});

		int currentTime = (int) (player.getCurrentPosition() / 1000);

		// "XX" in the wording is replaced with the seconds left: a skip time of 10 at position
		// 4000 shows 6. From 10 s on, the button shows the skip label and is enabled.
		skipButton.setText(skipWording.replace("XX", String.valueOf(maxAdTime-currentTime)));
		if(maxAdTime <= currentTime){
			skipButton.setText(getLocalizedString(R.string.ad_skip));
			skipButton.setEnabled(true);
		}
	}
}
