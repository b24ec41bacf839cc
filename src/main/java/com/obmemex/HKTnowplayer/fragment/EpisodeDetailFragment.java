/*
 * Shows one program-highlight episode (thumbnail, title, synopsis and classification badge),
 * looked up in the ProgramHighlight singleton by the "episode_id" fragment argument. onAttach
 * builds the remote image loader first. onActivityCreated then runs loadData, initViews and
 * refreshUI. The play button, and a host intent that arrives with "episode_id", both open
 * ProgramHighlightPlayerActivity with that id. Pressing play on mobile data with 3G streaming
 * turned off shows a prompt instead. While resumed, the host MainActivity hides its menu button
 * and its share button shares this episode until onStop hides it.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.Constants;
import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.ProgramHighlightPlayerActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.DisplayUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.widget.FlexibleImageView;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.share.DefaultShare;
import com.obmemex.nmal.util.PreferenceHelper;

public class EpisodeDetailFragment extends BaseFragment{

	/**
	 * Set in initViews and used as the decode width for the thumbnail; refreshUI also reads a
	 * local of the same name for the layout size.
	 */
	private int screenWidth;
	private RemoteSingleImageLoader loader;
	private FlexibleImageView thumbnail;
	private TextView title;
	private TextView desc;
	private ImageView classification;
	private TextView classificationDesc;
	private ImageView playBtn;

	private ProgramHighlight.EpisodeObject mEpisode;
	
	/**
	 * Kept as received so the player intents carry exactly the argument id.
	 */
	private String mEpisodeId;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return createOrRetrieveFragmentView(inflater, container,R.layout.episode_detail_fragment);
	}
	
	@Override
	public void onAttach(Activity activity) {
		//init remote image loader
		super.onAttach(activity);
		ImageCacheParams cacheParams = new ImageCacheParams(activity, ImageCachePath.EPISODE_DETAIL);
		TradImageCacheHelper cache = new TradImageCacheHelper(cacheParams);
		loader = new RemoteSingleImageLoader(activity, cache);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the base class reports that the earlier view was held across recreation, the data
		// and views are already set up, so setup is skipped.
		if (super.isFragmentRecreatedWithHoldView()) {
			return;
		}
		// Order matters: refreshUI dereferences mEpisode from loadData and the views bound in
		// initViews.
		loadData();
		this.initViews();
		this.refreshUI();
		
	}
	
	@Override
	public void onLocaleChanged() {
		super.onLocaleChanged();
	}
	
	private void loadData(){
		Bundle b = this.getArguments();
		// The fragment must be created with an arguments bundle holding "episode_id", and that id
		// must match a loaded episode, because refreshUI uses mEpisode without a null check.
		mEpisodeId = b.getString("episode_id");
		mEpisode = ProgramHighlight.getInstance().getEpisodeByEpisodeId(mEpisodeId);
	}
	
	private void initViews(){
		screenWidth = DisplayUtils.getScreenWidth(getActivity());
		thumbnail = (FlexibleImageView)this.findActivityViewById(R.id.episode_detail_program_thumbnail);
		title = (TextView)this.findActivityViewById(R.id.episode_detail_episode_name);
		desc = (TextView)this.findActivityViewById(R.id.episode_detail_episode_desc);
		classification = (ImageView)this.findActivityViewById(R.id.episode_detail_class);
		classificationDesc = (TextView) this.findActivityViewById(R.id.episode_detail_class_desc);
		playBtn = (ImageView)this.findViewById(R.id.episode_detail_play);
		playBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isMobileConnect = NetUtils.isMobileNetworkConnected(getActivity());
				boolean isAllow3G = PreferenceHelper.getPreferenceBoolean(SettingPreference.ALLOW_STREAM_IN_3G);
				// Only mobile data with the 3G setting off is blocked; Wi-Fi, or mobile data with
				// the setting on, goes straight to the player.
				if(isMobileConnect && !isAllow3G){
					DialogUtils.createMessageAlertDialog(getActivity(), 
							null, 
							getLocalizedString(R.string.setting_enable_3g_checkout_prompt_title), 
							getLocalizedString(R.string.setting_enable_3g_checkou_prompt_message), 
							getLocalizedString(R.string.setting_enable_3g_checkout_prompt_goto_setting), 
							null, 
							getLocalizedString(R.string.setting_enable_3g_checkout_prompt_confirm), 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the positive button switches the host, which must be a
									// MainActivity, to the settings tab; any other button does
									// nothing here.
									if (which == DialogInterface.BUTTON_POSITIVE) {
										// go to setting tab
										MainActivity activity = (MainActivity) getActivity();
										activity.selectTab(Constants.SETTING_CATEGORY_INDEX);
									}
								}
							}, 
							false)
					.show();
							
				}else{
					Intent in = new Intent();
					in.setClass(getActivity(), ProgramHighlightPlayerActivity.class);
					in.putExtra("episode_id", mEpisodeId);
					startActivity(in);
				}
			}
		});
	}
	
	private void refreshUI(){
		int fitHeight = 0;
		int screenWidth = DisplayUtils.getScreenWidth(getActivity());
		fitHeight = FlexibleImageView.getFitHeight(screenWidth, mEpisode.getWebImg1PathWidth(), mEpisode.getWebImg1PathHeight());
		thumbnail.setLayout(false, screenWidth, fitHeight);
		// The full URL is the image domain joined with the episode's relative path, decoded at
		// screen width as ARGB_8888.
		loader.setRemoteImage(thumbnail, AppInfo.getImageDomain() + mEpisode.getWebImg1Path(), this.screenWidth, Bitmap.Config.ARGB_8888);
		
		title.setText(mEpisode.getEpisodeTitle());
		desc.setText(mEpisode.getWebSynopsis());
		classification.setImageResource(this.getClassificationIconResId(mEpisode.getClassification()));
		
		//start playback right away when the host activity was launched with an episode id
		Intent in = getIntent();
		// If the host was launched with an "episode_id" extra, playback starts at once using this
		// fragment's own id, not the extra's value. The extra is then removed so that a later
		// refreshUI does not launch the player again.
		if(in.getExtras() != null){
			if(in.getExtras().getString("episode_id") != null){
				Intent intent = new Intent();
				intent.setClass(getActivity(), ProgramHighlightPlayerActivity.class);
				intent.putExtra("episode_id", mEpisodeId);
				startActivity(intent);
				this.getIntent().removeExtra("episode_id");
			}
			
		}
	}
	
	/**
	 * Matches the code case-insensitively; for example "IIA" selects class_iia_small and the iia
	 * text. As a side effect it also sets classificationDesc. An unknown code returns 0 and leaves
	 * the description unchanged. A null code would throw.
	 */
	private int getClassificationIconResId(String classificationCode){
		int resId = 0;
		
		if(classificationCode.equalsIgnoreCase("i")){
			classificationDesc.setText(R.string.classification_i);
			resId = R.drawable.class_i_small;
		}else if(classificationCode.equalsIgnoreCase("iia")){
			classificationDesc.setText(R.string.classification_iia);
			resId = R.drawable.class_iia_small;
		}else if(classificationCode.equalsIgnoreCase("iib")){
			classificationDesc.setText(R.string.classification_iib);
			resId = R.drawable.class_iib_small;
		}else if(classificationCode.equalsIgnoreCase("iii")){
			classificationDesc.setText(R.string.classification_iii);
			resId = R.drawable.class_iii_small;
		}
		return resId;
	}
	
	@Override
	public void onResume() {
		// The host buttons are set on every resume because onStop hides the share button again.
		super.onResume();
		((MainActivity)this.getActivity()).getMenuButton().setVisibility(View.GONE);
		((MainActivity)this.getActivity()).getProgramDetailShareButton().setVisibility(View.VISIBLE);
		((MainActivity)this.getActivity()).getProgramDetailShareButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private void share(){
		Intent sendIntent = DefaultShare.getInstance().getShareIntent(mEpisode);
		// The chooser title is a fixed English string, not a localized resource.
		startActivity(Intent.createChooser(sendIntent, "Share this link"));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		((MainActivity)this.getActivity()).getProgramDetailShareButton().setVisibility(View.GONE);
	}
}
