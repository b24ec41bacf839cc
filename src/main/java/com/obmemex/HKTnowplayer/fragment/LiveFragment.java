/*
 * Shows live TV channels as a list grouped by genre, where each channel row shows its logo and the
 * programme airing now. loadData reads the LiveDetail and LiveCatalog singletons into a flat list
 * in which a genre section row comes before that genre's channel rows, and ChannelListAdapter
 * draws that list with two view types. On every resume an AppInfo download runs, and when it
 * succeeds an AppDataLoader fetches the JSON zip; its onDataLoaded callback rebuilds the rows and
 * hands them to the adapter. Tapping a channel row pushes a LiveDetailFragment with that channel's
 * id onto MainActivity.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.AppDataLoader;
import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.model.LiveChannelRow;
import com.obmemex.HKTnowplayer.model.LiveFullEPGData;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteGroupImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.gz.utils.DisplayUtils;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.LiveCatalog;
import com.obmemex.nmal.model.LiveDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveFragment extends BaseFragment {
	private String TAG = LiveFragment.class.getSimpleName();

	/**
	 * Flat row list built by loadData; it stays null until the data is ready, and the adapter
	 * counts a null list as zero rows.
	 */
	private List<LiveChannelRow> mChannelData;
	/**
	 * Kept index for index with mChannelData: each section row gets an empty LiveFullEPGData, so
	 * position i means the same row in both lists.
	 */
	private List<LiveFullEPGData> mFullEPGData;

	private ListView listview;
	private ChannelListAdapter channelListAdapter;
	private ImageCacheParams params;
	private TradImageCacheHelper imageHelper;
	private RemoteGroupImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = createOrRetrieveFragmentView(inflater, container,
				R.layout.live_layout);
		// Kept in a field because onActivityCreated and the click listener both use it.
		listview = (ListView) view.findViewById(R.id.channel_listview);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The image cache is set up here so that imageHelper already exists when onActivityCreated
		// builds the loader from it.
		params = new ImageCacheParams(activity, ImageCachePath.CHANNEL_LOGO);
		imageHelper = new TradImageCacheHelper(params);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the fragment comes back with its held view, the list still has its adapter and
		// listener, so loading and wiring are skipped.
		if (!isFragmentRecreatedWithHoldView()) {
			loadData();
			channelListAdapter = new ChannelListAdapter(mChannelData);
		}

		if (isFragmentRecreatedWithHoldView()) {
			return;
		}

		imageLoader = new RemoteGroupImageLoader(imageHelper, listview);
		imageLoader.setLoadingImage(getResources(), R.drawable.thumbnail_bg);

		// Converts 124 dp to pixels for the screen density, so a density of 2.0 gives 248 px; the
		// loader is asked for logos at least that wide.
		int dipWidth = DisplayUtils.dip2px(getActivity(), 124.0F);
		imageLoader.setRequestMinWidth(dipWidth);

		listview.setAdapter(channelListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				LiveDetailFragment frag = new LiveDetailFragment();

				// getItemAtPosition reads the row through the adapter's getItem.
				LiveChannelRow channelRow = (LiveChannelRow) listview.getItemAtPosition(position);
				// section headers are not clickable
				if (channelRow.isChannelSection()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("channel_id", channelRow.getData().getId());
				// The arguments must be set before the push, so the detail fragment has the
				// channel id when it is created.
				frag.setArguments(bundle);
				((MainActivity) getActivity()).pushFragment(frag);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new AppInfo is made on every resume, so the config download and the data reload repeat
		// each time the fragment returns to the foreground.
		AppInfo appInfo = new AppInfo(getActivity(),
				"https://player-service.example/", "p3");
		appInfo.setDownloadConfigCallback(new AppInfo.DownloadInfoCallback() {

			@Override
			public void onDownloadInfoSuccess() {
				Log.d(TAG, "AppInfo onDownloadInfoSuccess");
				// The callback can arrive after the fragment has lost its context; in that case
				// nothing is reloaded.
				if (getApplicationContext() == null) {
					return;
				}
				AppDataLoader loader = new AppDataLoader(
						getApplicationContext());
				loader.downloadJsonZip(new AppDataLoader.AppDataListener() {

					@Override
					public void onJsonZipFailed() {
					}

					@Override
					public void onDataLoaded() {
						Log.d(TAG, "AppData onDataLoaded");
						refreshUI();
					}
				});
			}

			@Override
			public void onDownloadInfoFailed(String errorMsg) {
				Log.d(TAG, "AppInfo onDownloadInfoFailed : " + errorMsg);
			}

			@Override
			public void onRegionChanged(String from, String to) {
			}
		});
		appInfo.downloadInfo();
	}

	/**
	 * Re-reads the singletons, then swaps the adapter's list; setData calls notifyDataSetChanged
	 * so the visible rows redraw.
	 */
	private void refreshUI() {
		loadData();
		channelListAdapter.setData(mChannelData);
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		Log.w(TAG, "loadData()");
		LiveDetail liveDetail = LiveDetail.getInstance();
		LiveCatalog liveCatalog = LiveCatalog.getInstance();
		Map<String, LiveCatalog.LiveCatalogChannelData> genreMap = liveCatalog
				.getLiveChannelGenreList();
		// If either source is missing, or the channel list is not yet parsed, the method returns
		// without touching the fields, so the lists built earlier stay in use.
		if (liveDetail == null || genreMap == null) {
			Log.w(TAG, "loadData() epgMap = " + liveDetail + ", genreMap = "
					+ genreMap);
			return;
		}
		if (!liveCatalog.isLiveChannelListLoaded()) {
			Log.w(TAG, "You should parse Live Channel List first");
			return;
		}
		// The rows are built in local lists and assigned only at the end, so the fields never hold
		// a half-built list.
		final List<LiveChannelRow> tList = new ArrayList<LiveChannelRow>();
		List<LiveFullEPGData> fullEPGDataList = new ArrayList<LiveFullEPGData>();

		// each genre becomes a section row followed by its channel rows
		for (LiveCatalog.LiveCatalogChannelData channelGenre : genreMap.values()) {
			LiveChannelRow title = new LiveChannelRow();
			title.setChannelSectionName(channelGenre.getName());
			tList.add(title);
			fullEPGDataList.add(new LiveFullEPGData());
			for (LiveCatalog.LiveCatalogChannelData channelData : channelGenre
					.getChannelList()) {
				LiveChannelRow row = new LiveChannelRow();
				row.setData(channelData);
				tList.add(row);

				LiveFullEPGData fullEPGData = new LiveFullEPGData();
				// Each channel's programme list is looked up by its channel id.
				fullEPGData.setFullEPG(liveDetail.getProgramsListByChannelId(channelData.getId()));
				fullEPGData.setChannel(row.getData());
				fullEPGDataList.add(fullEPGData);
			}
		}

		mChannelData = tList;
		mFullEPGData = fullEPGDataList;
	}

	/**
	 * The two view types make ListView recycle section views only into section rows and channel
	 * views only into channel rows.
	 */
	private class ChannelListAdapter extends BaseAdapter {
		public static final int VIEW_TYPE_SECTION = 0;
		public static final int VIEW_TYPE_CHANNEL = 1;
		public static final int VIEW_TYPE_COUNT = 2;
		private List<LiveChannelRow> mData;

		private LayoutInflater mLayoutInflater;

		ChannelListAdapter(List<LiveChannelRow> epgList) {
			mData = epgList;
			mLayoutInflater = LayoutInflater.from(getActivity());
		}

		public void setData(List<LiveChannelRow> epgList) {
			mData = epgList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list draws before any data has loaded.
			if (mData != null) {
				return mData.size();
			} else {
				return 0;
			}
		}

		@Override
		public LiveChannelRow getItem(int position) {
			if (mData != null) {
				return mData.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// A null item falls back to BaseAdapter's default view type.
			if (getItem(position) == null) {
				return super.getItemViewType(position);
			}
			if (getItem(position).isChannelSection()) {
				return VIEW_TYPE_SECTION;
			} else {
				return VIEW_TYPE_CHANNEL;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must match the number of distinct types returned by getItemViewType, which are 0 and
			// 1, or ListView's recycling breaks.
			return VIEW_TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			LiveChannelRow curEntry = getItem(position);

			int viewType = getItemViewType(position);
			switch (viewType) {
			case VIEW_TYPE_SECTION:
				// A recycled section view is reused as is; only its text is set again.
				view = convertView;
				TextView text;
				if (view == null) {
					view = mLayoutInflater.inflate(
							R.layout.live_channel_list_section, parent, false);
				}
				text = (TextView) view
						.findViewById(R.id.live_channel_list_section_text);
				text.setText(curEntry.getChannelSectionName());
				break;
			case VIEW_TYPE_CHANNEL:
				view = convertView;
				ImageView channelPic = null;

				if (view == null) {
					view = mLayoutInflater.inflate(
							R.layout.live_channel_list_item, parent, false);

				} else {
					// A recycled channel view has its background reset to transparent, while a
					// freshly inflated one keeps the layout's background.
					view.setBackgroundColor(getResources().getColor(
							android.R.color.transparent));
				}
				channelPic = (ImageView) view
						.findViewById(R.id.live_channel_list_image);
				
				final String url = curEntry.getData().getChannelLogoLink();
				Log.w(TAG, "Channel Logo URL = " + url);
				// The row position is passed along with the logo URL to the list-bound loader.
				imageLoader.setRemoteImage(channelPic, url, position);
				// The current programme is looked up by the clock at bind time. When no programme
				// is found, the title and timeline are emptied, so a recycled row keeps no text of
				// another channel.
				final LiveDetail.LiveDetailData programData = LiveDetail.getInstance()
						.getProgramByChannelAndTime(
								curEntry.getData().getId(),
								System.currentTimeMillis());
				if (programData != null) {
					TextView titleTextView = (TextView) view
							.findViewById(R.id.live_list_item_title);
					titleTextView.setText(programData.getName());
					TextView timeLineTextView = (TextView) view
							.findViewById(R.id.live_list_item_timeline);
					// The timeline is shown as the start value, " - ", then the end value, exactly
					// as LiveDetail gives them.
					timeLineTextView.setText(programData.getStartTime() + " - "
							+ programData.getEndTime());
				} else {
					((TextView) view.findViewById(R.id.live_list_item_title)).setText("");
					((TextView) view.findViewById(R.id.live_list_item_timeline)).setText("");
				}
				break;
			default:
				// Any other view type returns convertView unchanged.
				view = convertView;
			}
			return view;
		}

	}
}
