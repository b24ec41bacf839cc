/*
 * Lists the child categories of a video-on-demand genre that lead to at least one viewable
 * product, and opens MovieSubCatFragment for the tapped one. The genre id comes from the fragment
 * arguments. loadData either reparses the VOD data through AppDataHelper or goes straight to
 * initListView. initListView walks the VOD singleton's category tree two levels down, drops
 * products whose classification is in the app's filter list, and binds the remaining categories to
 * MovieRootCatAdapter. The adapter loads images through the cache helper built in onAttach, so
 * attachment must come before any list is shown.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.gz.utils.DisplayUtils;
import com.obmemex.nmal.appdata.AppDataHelper;
import com.obmemex.nmal.appdata.AppDataHelper.ParseCallback;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.appdata.JsonZip;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.model.VOD.VODCategoryNodeData;
import com.obmemex.nmal.model.VOD.VODData;
import com.obmemex.nmal.util.LanguageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description 
 * 点播分类列表的fragment，
 * 显示genreId下含有产品的子分类，
 * 当点击某个分类的时候，把分类id通过bundle传递给MovieSubCatFragment
 */
public class MovieRootCatFragment extends BaseFragment {
	
	private static final String TAG = MovieRootCatFragment.class.getSimpleName();
	
	/**
	 * Root view kept across onCreateView calls, so a fragment returning from the back stack shows
	 * the same view instead of inflating again.
	 */
	private View view;
	private ListView listView;
	private String genreId;
	private ImageCacheParams params;
	
	private TradImageCacheHelper imageHelper;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		params = new ImageCacheParams(activity, ImageCachePath.CHANNEL_LOGO);
		imageHelper = new TradImageCacheHelper(params);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 判断语言环境是否改变
		if (isLocaleChanged()) {
			// A locale change forces a fresh inflate so the layout's resources are resolved in the
			// new language, and the old view is dropped.
			view = inflater.inflate(R.layout.movie_root_category, container, false);
		} else {
			if (view != null) {
				// 复用已生成的View，先从原来的父容器中移除
				ViewParent parent = view.getParent();
				// A view can have only one parent, so the cached view is detached from its old
				// container before it is returned.
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view);
				}
			} else {
				view = inflater.inflate(R.layout.movie_root_category, container, false);
			}
		}
		return view;
	}
	
	/**
	 * This is called when all view components are created and ready for display.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 接收上一级传递的参数
		genreId = getArguments().getString("generId");
		Log.d(TAG, "genreId:----------------------------------------------"+genreId);
		// genreId must be read before loadData, because initListView builds the list from it; a
		// Bundle without the "generId" key leaves it null.
		loadData();
	}
	@Override
	public void onLocaleChanged() {
		super.onLocaleChanged();
		// Rebuilds the list from data in the new language.
		loadData();
	}
	/**
	 * @Description 数据已是最新时直接显示列表，否则先解析点播数据再显示
	 */
	private void loadData() {
		JsonZip jsonZip = new JsonZip(getActivity(), AppInfo.getJsonVersionPath(), "/%1$s", LanguageHelper.getCurrentLanguage()); 
		boolean dataHasInit = VOD.getInstance().isVODDataListCompleted();
		// Reparses when the package zip for the current language is out of date or the VOD
		// singleton has not finished its list; otherwise the data already in VOD is used.
		if (jsonZip.shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG) || !dataHasInit) {
			Log.d(TAG, "loadData");
			showProgressDialog(false);

			// 新建一个AppDataHelper，然后解析点播的数据
			AppDataHelper ah = new AppDataHelper(getActivity());
			ah.parseDataForTab("VIDEO_ON_DEMOND", "/%1$s",
					new ParseCallback() {

				@Override
				public void onupdateProgress(int percentage) {
				}

				@Override
				// isParseSucceed 为true，说明解析数据成功
				public void onFinishedParse(boolean isParseSucceed, String message) {
					Log.d(getTag(), "AppDataHelper.ParseCallback.onFinishedParse() isParseSucceed:" + isParseSucceed);
					dismissProgressDialog();
					// 如果成功解析数据则执行下面的函数
					if(isParseSucceed){
						// On failure nothing is bound, so the list keeps whatever it showed
						// before.
						initListView();
					}
				}

			});
		} else {
			Log.w(TAG, "no need to loadData");
			initListView();
		}
	}
	

	/**
	 * @Description 
	 * 通过节点id获得该节点下面的子节点，
	 * 然后判断每个子节点的子节点下面是否存在产品，
	 * 如果存在则把该子节点加入到返回的列表中
	 * @param nodeId
	 * @return List<VODCategoryNodeData>
	 */
	public List<VODCategoryNodeData> prepareMovieProductDataAndSubCatData(String nodeId) {
		// 通过nodeid获得分类，根据genreId。
		VODCategoryNodeData currentCategory = VOD.getInstance()
				.getVODCategoryByNodeId(nodeId);
		// 获得该结点下面的子结点
		List<VODCategoryNodeData> subCatList = new ArrayList<VODCategoryNodeData>(currentCategory.childNodes.values());
		List<VODCategoryNodeData> prgList = new ArrayList<VODCategoryNodeData>();
		
		// A direct child is kept only if one of its own children still has a product after
		// filtering. For example, child A has A1 with no products and A2 with two products, one of
		// them filtered: A1 is passed over, A2 still has one, so A is added. A child with no
		// children of its own is dropped whatever it holds itself.
		for (VODCategoryNodeData vodCategoryNodeData : subCatList) {
			// 通过子结点，获得节点的id
			String subCatId = vodCategoryNodeData.getNodeId();
			// 通过子结点的id来获得该结点的信息
			VODCategoryNodeData subCatNodeData = VOD.getInstance()
					.getVODCategoryByNodeId(subCatId);
			if (subCatNodeData == null) {
				continue;
			}
			List<VODCategoryNodeData> subSubCatList = new ArrayList<VODCategoryNodeData>(subCatNodeData.childNodes.values());
			int subSubCount = subSubCatList.size();
			if (subSubCount == 0) {
				Log.d(TAG, "prepareSubCatData false()");
				continue;
			}
			for (int i = 0; i < subSubCount; i++) {
				String id = subSubCatList.get(i).getNodeId();
				List<VODData> movieDataList = prepareProductData(id);
				if (movieDataList.size()>0) {
					// The child from the parent's map is added, not the looked-up copy, and break
					// keeps each child in the result once.
					prgList.add(vodCategoryNodeData);
					break;
				} else {
					Log.d(TAG, "no product and childNodes, Remove category : ID and name"
									+ id + ":" + subSubCatList.get(i).getName());
					continue;
				}
			}
		}
		return prgList;
	}
	
	/**
	 * Products are copied before filtering, so the removals never touch the list VOD returned.
	 */
	private List<VODData> prepareProductData(String nodeId) {
		// 通过nodeid获得分类
		VODCategoryNodeData currentCategory = VOD.getInstance().getVODCategoryByNodeId(nodeId);
		// 获得该结点下的产品
		List<VODData> movieDataList = VOD.getInstance().getVODProductFromNodes(currentCategory);
		List<VODData> productDataList = new ArrayList<VODData>();
		productDataList.addAll(filterVODByClassification(new ArrayList<>(movieDataList)));
		return productDataList;
	}
	
	// 移除分级在过滤列表中的产品
	private ArrayList<VODData> filterVODByClassification(ArrayList<VODData> movie) {
		// The filter setting is one string split on '|' and compared ignoring case; for example
		// "III|R" gives ["III", "R"], so a product classified "r" is removed.
		ArrayList<String> forbiddenCls
        = new ArrayList<String>(Arrays.asList(AppInfo.getFilteredClassifications().split("\\|")));
		
		for (int i=0;i<movie.size();i++) {
			for (String filteredCls:forbiddenCls) {
				if (filteredCls.equalsIgnoreCase(
						movie.get(i).getClassification())) {
					Log.d(TAG,movie.get(i).getEpisodeTitle()+" "+
							movie.get(i).getClassification()+" is removed");
					// The list is changed in place. Stepping i back lets the element that shifted
					// into slot i be tested on the next pass; without it, the item after each
					// removed one would be skipped. With [PG, III, III] and filter "III", index 1
					// is removed, i returns to 1, the second III now at index 1 is removed too,
					// and [PG] is left.
					movie.remove(movie.get(i));
					i = i-1;
					break;
					
				} else {
					Log.d(TAG,movie.get(i).getEpisodeTitle()+" "+
							movie.get(i).getClassification()+" is not filtered");
				}
			}
		}
		
		return movie;
	}
	
	/**
	 * @Description 
	 * 把含有产品的分类加入到ListView中显示标题和图片，
	 * 设置监听，当item被点击的时候，传递分类id到MovieSubCatFragment中。
	 */
	private void initListView() {
		// The ListView is found through the activity, so the fragment's view must already be
		// attached; loadData runs from onActivityCreated and onLocaleChanged, which both come
		// after that.
		listView = (ListView) getActivity().findViewById(R.id.movie_root_cat_listview);
		List<VODCategoryNodeData> prgList = prepareMovieProductDataAndSubCatData(genreId);
		// With no qualifying category, no adapter is set and any earlier one stays.
		if (prgList == null || prgList.size() == 0) return;
		// 使用自定义的adapter
		MovieRootCatAdapter listViewAdapter = 
				new MovieRootCatAdapter(getActivity(), R.layout.movie_root_cat_list_item, prgList);
		listView.setAdapter(listViewAdapter);
		
		// 给ListView设置点击监听事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item at the tapped position is a category, and its id is passed under
				// "nodeId".
				VODCategoryNodeData prgData = (VODCategoryNodeData) listView.getItemAtPosition(position);
				Bundle bun = new Bundle();
				bun.putString("nodeId", prgData.getNodeId());

				MovieSubCatFragment story = new MovieSubCatFragment();
				story.setArguments(bun);
				((MainActivity) getActivity()).pushFragment(story);
			}
		});
	}
	
	// 自定义的adapter
	private class MovieRootCatAdapter extends ArrayAdapter<VODCategoryNodeData> {
		// 默认的占位图片
		private Bitmap defaultLoadingBM;
		private RemoteSingleImageLoader imageLoader;
		private int itemView;
		private List<VODCategoryNodeData> dataList;
		private Context con;

		public MovieRootCatAdapter(Context context, int textViewResourceId,
				List<VODCategoryNodeData> objects) {
			super(context, textViewResourceId, objects);
			con = context;
			itemView = textViewResourceId;
			dataList = objects;
			// 解析默认图片，获得bitmap
			defaultLoadingBM = BitmapFactory.decodeResource(getResources(), R.drawable.empty_program_thumbnail);
			// The placeholder is decoded once per adapter and shown in each row until its remote
			// image arrives.
			imageLoader = new RemoteSingleImageLoader(con, imageHelper);
		}


		public View getView(int position, View convertView, ViewGroup parent){
			View dataItem = convertView;
			// A recycled row is reused; only a new row is inflated, with attachToRoot false
			// because the ListView attaches it.
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(con);
				dataItem = mInflater.inflate(itemView, parent, false);
			}
			// main view display item
			ImageView logoImage = (ImageView)dataItem.findViewById(R.id.logoImage);
			TextView titleText = (TextView)dataItem.findViewById(R.id.titleText);

			// fill in the view item with the data at this position
			VODCategoryNodeData prgObj = (VODCategoryNodeData) getItem(position);
			titleText.setText(prgObj.getName());

			String imageUrl = prgObj.getCategoryImagePath();
			Log.d(TAG, "root movie channel imageUrl:"+imageUrl);
			// The image size is 85 dp converted to pixels for the screen density.
			imageLoader.setRemoteImage(logoImage, imageUrl, defaultLoadingBM, DisplayUtils.dip2px(con, 85), null);

			return dataItem;
		}
	}
}
