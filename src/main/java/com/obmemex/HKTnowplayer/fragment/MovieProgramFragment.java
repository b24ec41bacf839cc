/*
 * Shows one movie's detail page and starts playback through the base class's checkout flow.
 * onActivityCreated reads nodeId and episodeId from the arguments. loadData then either parses the
 * VOD tab data first behind a progress dialog, when the package JSON zip needs updating or the VOD
 * list is incomplete, or binds the view at once. initView finds the movie, fills in the poster,
 * classification, text fields and play button, and a tap on a playable movie calls checkout. The
 * playlist callbacks, onSuccess and a matching parental-lock result each end in play, which opens
 * ProgramHighlightPlayerActivity with the category id, episode id and PIN.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.ProgramHighlightPlayerActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.parentalLock.ParentalLockConstants;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.nmal.appdata.AppDataHelper;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.appdata.JsonZip;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.util.LanguageHelper;

import java.util.List;

public class MovieProgramFragment extends CheckoutSupportBaseFragment {

	private final static String TAG = "MovieProgramFragment";
			
	private ImageCacheParams params;
	private TradImageCacheHelper imageHelper;
	private RemoteSingleImageLoader imageLoader;
	/**
	 * Decoded once in onActivityCreated and used as the poster placeholder while the remote image
	 * loads.
	 */
	private Bitmap posterDeafultBitmap;

	private String nodeID;
	private String episodeID;
	private VOD.VODData movieProgram;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The poster cache uses the CHANNEL_LOGO cache path.
		params = new ImageCacheParams(activity, ImageCachePath.CHANNEL_LOGO);
		imageHelper = new TradImageCacheHelper(params);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.movie_program, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = new RemoteSingleImageLoader(getActivity(), imageHelper);
		posterDeafultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.empty_program_thumbnail_portrait_l);

		// Without arguments, nodeID and episodeID stay null.
		Bundle argument = getArguments();
		if (argument != null) {
			nodeID = argument.getString("nodeId");
			episodeID = argument.getString("episodeId");
		}
		
		loadData();
	}
	
	private void loadData() {
		
		// Built for the current language only to ask whether the PKG zip version needs updating.
		JsonZip jsonZip = new JsonZip(getActivity(),
				AppInfo.getJsonVersionPath(), "/%1$s",
				LanguageHelper.getCurrentLanguage());

		boolean isVODDataReadyForUI = VOD.getInstance().isVODDataListCompleted();

		if (jsonZip.shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG) ||
				!isVODDataReadyForUI) {
			// The dialog stays up until onFinishedParse dismisses it, on success or failure.
			showProgressDialog(false);
			Log.d(TAG,"loadData");
			
			// AppData need to load Movie Data first
			AppDataHelper helper = new AppDataHelper(getActivity());
			helper.parseDataForTab("VIDEO_ON_DEMOND", "/%1$s",
					new AppDataHelper.ParseCallback() {

						@Override
						public void onFinishedParse(boolean result, String error) {
							Log.d(getTag(),"AppDataHelper.ParseCallback.onFinishedParse() isParseSucceed:"+result);
							dismissProgressDialog();
							// On failure the view is left unbound and the error is only logged.
							if (result) {
								initView(getView());
							} else {
								Log.d(TAG,"parse data error!!!!!!!!!!!!");
							}
						}

						@Override
						public void onupdateProgress(int progress) {
						}
					});

		} else {
			Log.w(TAG,"no need to loadData");
			initView(getView());
		}

	}
	
	private void initView(View view) {
		
		Log.d(TAG, "programID=" + episodeID);
		// The movie's key is nodeID followed directly by episodeID, so node "N1" and episode "E5"
		// give "N1E5"; a missing movie leaves the page unbound.
		movieProgram = VOD.getInstance().getVODDataByNodeId(nodeID).get(nodeID + episodeID);
		if (movieProgram == null) {
			Log.d(TAG, "Can NOT find movie detail : "+ episodeID);
			return;
		}

		
		ImageView posterImage = (ImageView) view.findViewById(R.id.posterImage);
		imageLoader.setRemoteImage(posterImage,
				movieProgram.getWebImg1Path(),
				posterDeafultBitmap, 0, null);
				
		ImageView classImage = (ImageView) view.findViewById(R.id.classImage);
		TextView classText = (TextView) view.findViewById(R.id.classText);
		classText = (TextView) view.findViewById(R.id.classText);
		// Classification is matched case-insensitively against I, IIA, IIB and III, so "iib" shows
		// class_iib; any other value clears both the image and the text.
		if (movieProgram.getClassification().equalsIgnoreCase("I")) {
			classImage.setImageResource(R.drawable.class_i);
			classText.setText(R.string.classification_i);
		} else if (movieProgram.getClassification().equalsIgnoreCase("IIA")) {
			classImage.setImageResource(R.drawable.class_iia);
			classText.setText(R.string.classification_iia);
		} else if (movieProgram.getClassification().equalsIgnoreCase("IIB")) {
			classImage.setImageResource(R.drawable.class_iib);
			classText.setText(R.string.classification_iib);
		} else if (movieProgram.getClassification().equalsIgnoreCase("III")) {
			classImage.setImageResource(R.drawable.class_iii);
			classText.setText(R.string.classification_iii);
		} else {
			classImage.setImageDrawable(null);
			classText.setText(null);
		}

		TextView titleText = (TextView) view.findViewById(R.id.titleText);
		titleText.setText(movieProgram.getEpisodeTitle());

		TextView actorTitle = (TextView) view.findViewById(R.id.textView3);
		TextView actorText = (TextView) view.findViewById(R.id.actorText);
		// The actor label and text are hidden when there are no actors; the text is still set, so
		// it is empty.
		if (movieProgram.getWebActors() == null || movieProgram.getWebActors().length() == 0) {
			actorTitle.setVisibility(View.GONE);
			actorText.setVisibility(View.GONE);
		}
		actorText.setText(movieProgram.getWebActors());

		TextView durationText = (TextView) view.findViewById(R.id.durationText);
		// Duration is shown as minutes followed by the localized minute word, so 95 becomes "95 "
		// plus that text; a negative value leaves the layout's text.
		if (movieProgram.getDuration() >= 0) {
			durationText.setText(movieProgram.getDuration() + " " + getLocalizedString(R.string.movie_program_minute_text));
		}

		TextView languagesTitle = (TextView) view.findViewById(R.id.textView7);
		TextView languagesText = (TextView) view.findViewById(R.id.languageText);
		if (movieProgram.getLanguages() == null || movieProgram.getLanguages().length() == 0) {
			languagesTitle.setVisibility(View.GONE);
			languagesText.setVisibility(View.GONE);
		}
		languagesText.setText(movieProgram.getLanguages());
	
		TextView synopsisText = (TextView) view.findViewById(R.id.synopsisText);
		synopsisText.setText(movieProgram.getWebSynopsis());
		
		// play button
		ImageButton playButton = (ImageButton) view.findViewById(R.id.playButton);
		// A movie is playable if its display-when-ready flag is set, or if both the web and HLS
		// asset statuses are true; web true with HLS false and the flag false gives a disabled
		// button.
		final boolean isPlayable = movieProgram.isDisplayWhenAssetReady() ||
				(movieProgram.isWebAssetStatus() && movieProgram.isHlsAssetStatus());
		if (isPlayable) {
			playButton.setImageResource(R.drawable.botton_play_rect);
		} else {
			playButton.setImageResource(R.drawable.botton_play_rect_disable);
		}
		playButton.setEnabled(isPlayable);

		// play button event
		playButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The movie goes into the inherited vodData field before checkout, and playability
				// is checked again at the moment of the tap.
				vodData = movieProgram;
				boolean isPlayable = vodData.isDisplayWhenAssetReady() ||
						(vodData.isWebAssetStatus() && vodData.isHlsAssetStatus());

				if (isPlayable) {
					checkout(vodData);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Playback starts only for the parental-lock request with its success result code, using
		// the PIN returned in the extras.
		if (requestCode == ParentalLockConstants.PARENTALLOCK_REQUEST_CODE
				&& resultCode == ParentalLockConstants.PARENTALLOCK_RESULT_CODE) {
			final Bundle extras = data.getExtras();
			play(extras.getString("pin"));
		}
	}

	@Override
	public void onReceivedPlaylist(List<List<StreamInfo>> streamInfoLists,
			String contentId, int idType, String price) {
		// Clears the dialog and the checking-out flag, then plays with the stored parental-control
		// PIN; play passes on only the ids and the PIN.
		dismissProgressDialog();
		setIsCheckingout(false);
		play(this.parentalControlPin);
	}

	@Override
	public void onReceivedPlaylistWithConcurrent(
			List<List<StreamInfo>> streamInfoLists, String contentId,
			int idType, String price, String categoryId, String concurrentSessionId,
			String allocationHash) {
		dismissProgressDialog();
		setIsCheckingout(false);
		play(this.parentalControlPin);
	}

	@Override
	public void onSuccess() {
		// After the base class handles success, playback starts with the stored PIN.
		super.onSuccess();
		play(this.parentalControlPin);
	}

	public void play(String pin) {
		// The player gets nodeID as category_id, so the same value serves as category and as part
		// of the movie's lookup key.
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProgramHighlightPlayerActivity.class);
		intent.putExtra("category_id", nodeID);
		intent.putExtra("episode_id", episodeID);
		intent.putExtra("pin", pin);
		startActivity(intent);
	}
}
