/*
 * Shows one VOD category's header (logo, title, synopsis, cast) and its episode list, and starts
 * playback of a chosen episode. Each onStart reloads the category node and its products from the
 * VOD singleton, drops products whose classification appears in AppInfo's filtered list, then
 * rebuilds the views with a fresh adapter. Tapping an episode that is on air stores it in vodData
 * and runs the inherited checkout. The playlist and success callbacks, or a returned parental PIN,
 * then call play, which launches ProgramHighlightPlayerActivity for the stored episode.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.ProgramHighlightPlayerActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.parentalLock.ParentalLockConstants;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.StreamInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.model.VOD.VODCategoryNodeData;
import com.obmemex.nmal.model.VOD.VODData;
import com.obmemex.nmal.util.LanguageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ProgramEpisodeFragment extends CheckoutSupportBaseFragment
{
	private static final String TAG = ProgramEpisodeFragment.class.getSimpleName();
	/**
	 * Built in onActivityCreated, which the fragment lifecycle runs before onStart, so it exists
	 * by the time refreshUI sets the header logo.
	 */
	private RemoteSingleImageLoader loader;

	private String mCategoryId;
	private String mCategoryType;

	private List<List<StreamInfo>> checkout_playlist;
	private int checkout_bookmark;
	private String checkout_serviceId;
	private String checkout_ccDomain;
	private String checkout_ccCustId;
	private String checkout_ccPollType;

	private VOD.VODCategoryNodeData mCategoryNode;
	private String mActorString;
	private ArrayList<VODData> vodProductList;

	private List<VODCategoryNodeData> allCategory;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), ImageCachePath.PROGRAM_HIGHTLIGHT);
		TradImageCacheHelper cacheHelper = new TradImageCacheHelper(cacheParams);
		loader = new RemoteSingleImageLoader(getActivity(), cacheHelper);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		return createOrRetrieveFragmentView(inflater, container, R.layout.vod_episode_fragment);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		this.loadData();
	}

	/**
	 * Requires arguments holding "category_id" and "type"; the type later decides which episode
	 * field each row shows. This runs on every onStart, so coming back to the fragment rebuilds
	 * the list from the current VOD data.
	 */
	private void loadData()
	{
		Bundle b = getArguments();
		mCategoryId = b.getString("category_id");
		mCategoryType = b.getString("type");

		// A null or empty id leaves mCategoryNode as it was, but refreshUI reads it for the
		// header, so callers must pass a non-empty id.
		if (mCategoryId != null && !"".equals(mCategoryId))
		{
			mCategoryNode = VOD.getInstance().getVODCategoryByNodeId(mCategoryId);
		}
		// The map's values are copied into a new list, so the classification filter can remove
		// items without touching the VOD store's map.
		vodProductList = new ArrayList<VOD.VODData>(VOD.getInstance().getVODDataByNodeId(mCategoryId).values());

		filterVODByClassification();

		refreshUI();
	}

	/**
	 * Removes, in place, each product whose classification equals, ignoring case, any entry of the
	 * "|"-separated filtered list. Example: with "III|R18", a product classed "iii" is removed and
	 * one classed "PG" stays.
	 */
	private void filterVODByClassification()
	{
		String filteredClassifications = AppInfo.getFilteredClassifications();

		// split takes a regular expression, so the bar is escaped; unescaped it would mean
		// alternation of empty patterns and split the string into single characters.
		String[] classifications = filteredClassifications.split("\\|");

		ArrayList<String> classificationsList = new ArrayList<String>(Arrays.asList(classifications));

		for (int i = 0; i < vodProductList.size(); i++)
		{
			for (String classification : classificationsList)
			{
				if (!classification.equalsIgnoreCase(vodProductList.get(i).getClassification()))
				{
					Log.d(TAG, vodProductList.get(i).getEpisodeName() + " " + vodProductList.get(i).getClassification() + " is not filtered");
					continue;
				}
				Log.d(TAG, vodProductList.get(i).getEpisodeName() + " " + vodProductList.get(i).getClassification() + " is removed");
				vodProductList.remove(vodProductList.get(i));
				// After a removal the next product shifts down into index i, so stepping i back
				// makes the loop's increment revisit that index instead of skipping it. The break
				// stops checking the removed item against the remaining classifications.
				i--;
				break;
			}
		}
	}

	private void refreshUI()
	{

		// header part
		ImageView channelLogo = (ImageView) findActivityViewById(R.id.channellogo);

		loader.setRemoteImage(channelLogo, mCategoryNode.getHdImg1Path(), channelLogo.getWidth(), null);

		TextView programTitle = (TextView) findActivityViewById(R.id.programTitle);
		programTitle.setText(mCategoryNode.getName());

		TextView content = (TextView) findActivityViewById(R.id.content);
		// A literal "null" string is treated like a missing synopsis, and the text is cleared so
		// no earlier content stays.
		if (mCategoryNode.getSynopsis() != null && !"null".equals(mCategoryNode.getSynopsis()))
		{
			content.setText(mCategoryNode.getSynopsis());
		}
		else
		{
			content.setText("");
		}

		TextView actorTitle = (TextView) findActivityViewById(R.id.actorandhost_title);
		TextView actor = (TextView) findActivityViewById(R.id.actor);

		// Hides both the cast label and its value when there is no usable cast text, including the
		// literal "null".
		if (mActorString != null && !"".equals(mActorString) && !"null".equals(mActorString))
		{
			actor.setText(mActorString);
		}
		else
		{
			actorTitle.setVisibility(View.GONE);
			actor.setVisibility(View.GONE);
		}

		ListView list = (ListView) findActivityViewById(R.id.vod_episode_list);
		VodProductListAdapter adapter = new VodProductListAdapter(getApplicationContext(), R.layout.vod_episode_fragment_row, vodProductList);
		// Taps on episodes that are not on air are ignored. For the others the episode is kept in
		// vodData, so play can read its id after checkout finishes.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				vodData = vodProductList.get(position);
				// On air means the asset is flagged to display when ready, or both its web and HLS
				// assets are ready.
				boolean episode_on_air = (vodData.isDisplayWhenAssetReady() || (vodData.isWebAssetStatus() && vodData.isHlsAssetStatus()));
				if (episode_on_air)
				{
					checkout(vodData);
				}
			}
		});
		list.setAdapter(adapter);
	}

	/**
	 * Renders one row per product: the title, with a "coming soon" suffix and grey colour when not
	 * on air, a normal or dimmed play icon, and a classification badge.
	 */
	public class VodProductListAdapter extends ArrayAdapter<VOD.VODData>
	{
		int mResource;
		LayoutInflater mInflater;
		List<VOD.VODData> mList;

		public VodProductListAdapter(Context context, int resource, List<VOD.VODData> list)
		{
			super(context, resource, list);
			mResource = resource;
			// Uses the activity's inflater rather than the context passed in.
			mInflater = getActivity().getLayoutInflater();
			mList = list;
		}

		@Override
		public VOD.VODData getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			if (convertView == null)
			{
				// A new row is inflated only when no recycled view is offered; recycled rows are
				// fully rebound below.
				row = mInflater.inflate(mResource, null);
			}
			else
			{
				row = convertView;
			}

			TextView episodeTitle = (TextView) row.findViewById(R.id.episodeTitle);
			ImageView classification = (ImageView) row.findViewById(R.id.classification);
			ImageView playButton = (ImageView) row.findViewById(R.id.play_button);

			VOD.VODData vodData = (VOD.VODData) getItem(position);

			boolean episode_on_air = (vodData.isDisplayWhenAssetReady() || (vodData.isWebAssetStatus() && vodData.isHlsAssetStatus()));

			// Rows of "series" categories show the episode name, all others the episode title.
			if ("series".equals(mCategoryType))
			{
				episodeTitle.setText(vodData.getEpisodeName() + (episode_on_air ? "" : " " + LanguageHelper.getLocalizedString("vod.episode.coming.soon")));
			}
			else
			{
				episodeTitle.setText(vodData.getEpisodeTitle() + (episode_on_air ? "" : " " + LanguageHelper.getLocalizedString("vod.episode.coming.soon")));
			}
			// White text for on-air episodes, grey otherwise.
			episodeTitle.setTextColor(Color.parseColor(episode_on_air ? "#ffffff" : "#787878"));

			playButton.setImageResource(episode_on_air ? R.drawable.btn_play_normal : R.drawable.btn_play_dim);

			if (mList.get(position).getClassification().equalsIgnoreCase("G"))
			{
				classification.setImageResource(R.drawable.class_g);
				classification.setVisibility(View.VISIBLE);
			}
			else if (mList.get(position).getClassification().equalsIgnoreCase("PG"))
			{
				classification.setImageResource(R.drawable.class_pg);
				classification.setVisibility(View.VISIBLE);
			}
			else if (mList.get(position).getClassification().equalsIgnoreCase("M"))
			{
				classification.setImageResource(R.drawable.class_m);
				classification.setVisibility(View.VISIBLE);
			}
			else if (mList.get(position).getClassification().equalsIgnoreCase("I"))
			{
				classification.setImageResource(R.drawable.class_i_small);
				classification.setVisibility(View.VISIBLE);
			}
			else if (mList.get(position).getClassification().equalsIgnoreCase("IIA"))
			{
				classification.setImageResource(R.drawable.class_iia_small);
				classification.setVisibility(View.VISIBLE);
			}
			else if (mList.get(position).getClassification().equalsIgnoreCase("IIB"))
			{
				classification.setImageResource(R.drawable.class_iib_small);
				classification.setVisibility(View.VISIBLE);
			}
			else if (mList.get(position).getClassification().equalsIgnoreCase("III") || mList.get(position).getClassification().equalsIgnoreCase("M+")
					|| mList.get(position).getClassification().equalsIgnoreCase("R18") || mList.get(position).getClassification().equalsIgnoreCase("R/18"))
			{
				classification.setImageResource(R.drawable.class_iii_small);
				classification.setVisibility(View.VISIBLE);
			}
			else
			{
				// Unknown classifications hide the badge with INVISIBLE, which keeps its layout
				// space and clears any badge a recycled row still showed.
				classification.setVisibility(View.INVISIBLE);
			}

			return row;
		}
	}

	/**
	 * Flattens the tree under root. Nodes typed "genre" (ignoring case) are descended into and are
	 * not returned themselves, while every other node is collected. Example: root with children
	 * [genre A with children S1 and S2, S3] gives S1, S2, S3 in child iteration order.
	 */
	private List<VODCategoryNodeData> getAllCategoryByGenre(VODCategoryNodeData root)
	{
		List<VOD.VODCategoryNodeData> search = new ArrayList<VODCategoryNodeData>();
		Collection<VODCategoryNodeData> nodes = root.childNodes.values();
		Iterator<VODCategoryNodeData> iter = nodes.iterator();
		while (iter.hasNext())
		{
			VODCategoryNodeData categoryNode = iter.next();
			if ("genre".equalsIgnoreCase(categoryNode.getType()))
			{
				search.addAll(getAllCategoryByGenre(categoryNode));
			}
			else
			{
				search.add(categoryNode);
			}
		}

		return search;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// returning from PIN entry with a PIN to play with
		if (requestCode == ParentalLockConstants.PARENTALLOCK_REQUEST_CODE && resultCode == ParentalLockConstants.PARENTALLOCK_RESULT_CODE)
		{
			Bundle extras = data.getExtras();
			String pin = extras.getString("pin");
			play(pin);
		}
	}

	@Override
	public void onReceivedPlaylist(List<List<StreamInfo>> playlist, String svc_id, int bookmark, String svc_icon) {
		dismissProgressDialog();

		// Ends the checkout state, then plays the stored episode with the PIN held in
		// parentalControlPin.
		this.setIsCheckingout(false);
		play(parentalControlPin);
	}

	@Override
	public void onReceivedPlaylistWithConcurrent(List<List<StreamInfo>> playlist, String svc_id, int bookmark, String svc_icon, String cc_domain, String cc_pollType, String cc_custId) {
		dismissProgressDialog();

		this.setIsCheckingout(false);
		play(parentalControlPin);
	}

	@Override
	public void onSuccess()
	{
		super.onSuccess();

		this.play(parentalControlPin);
	}

	/**
	 * Launches the player with the category id, the id of the episode last stored in vodData, and
	 * the given PIN, so a list tap must have set vodData first.
	 */
	public void play(String parentalControlPin)
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), ProgramHighlightPlayerActivity.class);
		String episodeId = vodData.getEpisodeId();
		intent.putExtra("category_id", mCategoryId);
		intent.putExtra("episode_id", episodeId);
		intent.putExtra("pin", parentalControlPin);
		startActivity(intent);
	}
}
