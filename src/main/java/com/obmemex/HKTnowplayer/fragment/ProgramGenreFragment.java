/*
 * Lists top-level VOD genres and opens the next screen for a tapped genre. On each resume it
 * downloads app info, then the JSON data package, and builds the list only after both succeed. A
 * genre is kept only if it has children and some series beneath it has at least one product whose
 * classification is not filtered out. Tapping a genre tagged as movie leads to the movie screens,
 * any other genre to ProgramCatagoryFragment. isDestroyed, set in onDestroyView and cleared in
 * onCreateView, keeps late download callbacks from touching a torn-down view.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.AppDataLoader;
import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.model.VOD.VODCategoryNodeData;
import com.obmemex.nmal.model.VOD.VODData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ProgramGenreFragment extends BaseFragment
{

	private static final String TAG = ProgramGenreFragment.class.getSimpleName();
	private List<VODCategoryNodeData> vodGenreList;

	private boolean isDestroyed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		isDestroyed = false;

		return createOrRetrieveFragmentView(inflater, container, R.layout.vod_genre_main);
	}

	@Override
	public void onResume()
	{
		// Starts a fresh config download on every resume. The list is built only inside the nested
		// success callbacks.
		super.onResume();

		AppInfo info = new AppInfo(getActivity(), "https://mobile-api.example/", "p3");
		info.setDownloadConfigCallback(new AppInfo.DownloadInfoCallback()
		{

			@Override
			public void onRegionChanged(String srcRegion, String curRegion)
			{

			}

			@Override
			public void onDownloadInfoSuccess()
			{
				Log.d(TAG, "AppInfo onDownloadInfoSuccess");

				//handle activity just exit.
				if (getApplicationContext() == null)
				{
					return;
				}

				AppDataLoader loader = new AppDataLoader(getApplicationContext());
				loader.downloadJsonZip(new AppDataLoader.AppDataListener()
				{
					// When the data package fails, the list is left as it was.
					@Override
					public void onJsonZipFailed()
					{

					}

					@Override
					public void onDataLoaded()
					{
						Log.d(TAG, "AppData onDataLoaded");
						loadData();
					}
				});
			}

			@Override
			public void onDownloadInfoFailed(String errMsg)
			{
				Log.d(TAG, "AppInfo onDownloadInfoFailed : " + errMsg);
			}
		});

		info.downloadInfo();
	}

	private void loadData()
	{
		// Skips building when the view was destroyed while the downloads were running.
		if (!isDestroyed)
		{
			vodGenreList = filterData();
			refreshUI();
		}
	}

	/**
	 * Keeps the direct children of the VOD root that have children and pass
	 * validateVODCategoryNodeData, in the order childNodes yields them. A root without children
	 * gives an empty list.
	 */
	private List<VODCategoryNodeData> filterData()
	{
		String vodRootNodeId = VOD.getInstance().getVODRootNodeID();
		final VODCategoryNodeData root = VOD.getInstance().getVODCategoryByNodeId(vodRootNodeId);

		List<VODCategoryNodeData> genreListTmp = new ArrayList<VODCategoryNodeData>(root.childNodes.values());

		List<VODCategoryNodeData> genreList = new ArrayList<VODCategoryNodeData>();

		if (genreListTmp.size() > 0)
		{
			// keep only genres that have children and at least one displayable series
			for (int i = 0; i < genreListTmp.size(); i++)
			{
				VODCategoryNodeData genre = genreListTmp.get(i);
				if (!genre.childNodes.isEmpty() && validateVODCategoryNodeData(genre))
				{
					genreList.add(genre);
				}
			}
		}

		return genreList;
	}

	/**
	 * Returns true as soon as any branch under genre holds a displayable series. Nested "genre"
	 * nodes are checked recursively. Other named nodes are treated as sub-genres whose children
	 * are series, each looked up by node id. A series counts if it has products and not all of
	 * them are filtered by classification.
	 */
	private boolean validateVODCategoryNodeData(VODCategoryNodeData genre)
	{
		boolean valid = false;

		Collection<VODCategoryNodeData> subGenres = genre.childNodes.values();
		Iterator<VODCategoryNodeData> iter = subGenres.iterator();
		while (iter.hasNext())
		{
			VODCategoryNodeData subGenre = iter.next();
			if ("genre".equalsIgnoreCase(subGenre.getType()))
			{
				// The recursive result replaces valid; a false result just lets the loop go on to
				// the next child.
				valid = validateVODCategoryNodeData(subGenre);
			}
			else
			{
				// Sub-genres with no name, an empty name or the literal "null" are skipped.
				if (subGenre.getName() != null && !"".equals(subGenre.getName()) && !"null".equals(subGenre.getName()))
				{
					Log.d(TAG, "classification subgenre: " + subGenre.getName());
					ArrayList<VODCategoryNodeData> seriesList = new ArrayList<VOD.VODCategoryNodeData>(subGenre.childNodes.values());

					for (VODCategoryNodeData categoryNode : seriesList)
					{
						String nodeId = categoryNode.getNodeId();
						Log.d(TAG, "classification series: " + categoryNode.getName());
						// Fetches the series again from the VOD store by id to get its product
						// list; ids the store returns null for are skipped.
						VOD.VODCategoryNodeData vodCategoryNodeData = VOD.getInstance().getVODCategoryByNodeId(nodeId);
						if (vodCategoryNodeData != null)
						{
							List<VODData> vodDataList = vodCategoryNodeData.getProductList();

							if (null != vodDataList && vodDataList.size() > 0)
							{
								if (!vodIsFilterByClassification(vodCategoryNodeData.getName(), vodDataList))
								{
									valid = true;
									break;
								}
							}
						}
					}
				}
			}
			if (valid)
			{
				break;
			}
		}

		return valid;
	}

	/**
	 * Returns true only when every product's classification matches, ignoring case, an entry of
	 * the "|"-separated filtered list, meaning the whole series is hidden. Example: with filter
	 * "III|R18", products III and PG return false at PG, while products III and r18 return true.
	 * An empty list returns true, but the caller passes only non-empty ones.
	 */
	private boolean vodIsFilterByClassification(String name, List<VODData> vodDataList)
	{
		String filteredClassifications = AppInfo.getFilteredClassifications();

		String[] classifications = filteredClassifications.split("\\|");

		ArrayList<String> classificationsList = new ArrayList<String>(Arrays.asList(classifications));

		for (VODData vodData : vodDataList)
		{
			boolean result = false;
			for (String filteredClassification : classificationsList)
			{
				if (filteredClassification.equalsIgnoreCase(vodData.getClassification()))
				{
					result = true;
					break;
				}
			}
			if (result)
			{
				Log.d(TAG, "classification " + name + " should be filtered");
			}
			else
			{
				Log.d(TAG, "classification " + name + " should not be filtered");
				return false;
			}
		}
		return true;
	}

	private void refreshUI()
	{
		ListView genreList = (ListView) findActivityViewById(R.id.vod_genre_list);

		GenreListAdapter adapter = new GenreListAdapter(getApplicationContext(), R.layout.vod_genre_fragment, vodGenreList);

		genreList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A genre counts as a movie genre when any tag equals the localized movie label; a
				// null tag list means it is not a movie.
				List<String> tags = vodGenreList.get(position).getTags();
				boolean isMovie = false;
				if (null == tags)
				{
					Log.d(TAG, "enhancement no tag: " + vodGenreList.get(position).getName());
				}
				for (int i = 0; null != tags && i < tags.size(); i++)
				{
					if (tags.get(i).equals(getLocalizedString(R.string.program_highlight_movie)))
					{
						isMovie = true;
					}
				}
				if (isMovie)
				{
					Log.d(TAG, "is Movie");
					intentToMovieTemplate(position);
				}
				else
				{
					Log.d(TAG, "! is Movie");
					// Non-movie genres open the category screen, passing the genre's node id under
					// "genre_id".
					ProgramCatagoryFragment nextFragment = new ProgramCatagoryFragment();
					Bundle bundle = new Bundle();
					bundle.putString("genre_id", vodGenreList.get(position).getNodeId());
					nextFragment.setArguments(bundle);
					((MainActivity) getActivity()).pushFragment(nextFragment);
				}
			}
		});

		genreList.setAdapter(adapter);
	}

	/**
	 * With exactly one child sub-category, goes straight to that sub-category's screen. With zero
	 * or several, it opens the root movie screen and passes the genre id under "generId".
	 */
	private void intentToMovieTemplate(int pos)
	{
		int catagoryListCount = 0;

		List<VODCategoryNodeData> subCatagories = prepareMovieProductDataAndSubCatData(vodGenreList.get(pos).getNodeId());

		if (subCatagories != null)
		{
			catagoryListCount = subCatagories.size();
		}

		if (catagoryListCount == 1)
		{
			String currentCatageoryNodeId = subCatagories.get(0).getNodeId();
			MovieSubCatFragment fragment = new MovieSubCatFragment();
			Bundle bundle = new Bundle();
			bundle.putString("nodeId", currentCatageoryNodeId);
			fragment.setArguments(bundle);
			((MainActivity) getActivity()).pushFragment(fragment);
		}
		else
		{
			MovieRootCatFragment fragment = new MovieRootCatFragment();
			Bundle bundle = new Bundle();
			bundle.putString("generId", vodGenreList.get(pos).getNodeId());
			fragment.setArguments(bundle);
			((MainActivity) getActivity()).pushFragment(fragment);
		}
	}

	/**
	 * Expects nodeId to be in the VOD store and returns that node's children as a new list.
	 */
	private List<VODCategoryNodeData> prepareMovieProductDataAndSubCatData(String nodeId)
	{
		VODCategoryNodeData root = VOD.getInstance().getVODCategoryByNodeId(nodeId);
		return new ArrayList<VOD.VODCategoryNodeData>(root.childNodes.values());
	}

	public class GenreListAdapter extends ArrayAdapter<VODCategoryNodeData>
	{
		int mResource;
		LayoutInflater mInflater;
		List<VODCategoryNodeData> mList;

		public GenreListAdapter(Context context, int resource, List<VODCategoryNodeData> list)
		{
			super(context, resource, list);
			mResource = resource;
			mInflater = getActivity().getLayoutInflater();
			mList = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			if (convertView == null)
			{
				row = mInflater.inflate(mResource, null);

			}
			else
			{
				row = convertView;
			}

			TextView genre = (TextView) row.findViewById(R.id.genre);
			// Reads from vodGenreList, the same list refreshUI passes in as mList.
			genre.setText(vodGenreList.get(position).getName());

			Log.d("testing", "my testing " + vodGenreList.get(position).getName());
			return row;
		}
	}

	@Override
	public void onDestroyView()
	{
		Log.d(TAG, "my testing onDestroyView");
		isDestroyed = true;
		super.onDestroyView();
	}
}
