/*
 * Shows the products of one video-on-demand category, with a button for choosing which child
 * category is listed. Tapping a product opens MovieProgramFragment. The category id arrives as
 * "nodeId". loadData reparses the VOD data when needed, then initSubCatView fills parallel id and
 * name lists and picks the first child as subCatID, and initListView binds that child's filtered
 * products. subCatID is the state shared by the button, its chooser dialog and the list.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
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

public class MovieSubCatFragment extends BaseFragment {
	
	private static final String TAG = MovieSubCatFragment.class.getSimpleName();
	
	private View view;
	private String nodeId;
	/**
	 * subCatIDList and subCatNameList are parallel: index i in both refers to the same child, and
	 * only children with products are in them.
	 */
	private ArrayList<String> subCatIDList;
	private ArrayList<String> subCatNameList;  //dialog
	private ListAdapter adapter;
	private ListView lv;
	/**
	 * Child whose products are listed; "0" until initSubCatView picks a child, and still "0" when
	 * none qualifies, in which case initListView is called with it anyway.
	 */
	private String subCatID = "0";
	private TradImageCacheHelper imageHelper;
	private ImageCacheParams params;
	private Bundle bun;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        params = new ImageCacheParams(activity, ImageCachePath.CHANNEL_LOGO);
        imageHelper = new TradImageCacheHelper(params);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is made once; a returning fragment only detaches it from its former parent.
		if (view != null) {
           // 复用已生成的View，先从原来的父容器中移除
           ViewParent parent = view.getParent();
           if (parent instanceof ViewGroup) {
               ((ViewGroup) parent).removeView(view);
           }
       } else {
           view = createOrRetrieveFragmentView(inflater, container, R.layout.movie_sub_category);
       }


        return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bun = getArguments();
        if (bun != null) {
            // 接收上一级传递的参数
        	nodeId = bun.getString("nodeId");
        }
        // When isFragmentRecreatedWithHoldView returns true, loadData is skipped, so the button
        // and list keep what they showed before.
        if (isFragmentRecreatedWithHoldView()) {
            return;
        }
        Log.d(TAG, "nodeId:"+nodeId);
        loadData();
    }

	private void loadData() {
		JsonZip jsonZip = new JsonZip(getActivity(), AppInfo.getJsonVersionPath(), "/%1$s", LanguageHelper.getCurrentLanguage());
		boolean dataHasInit = VOD.getInstance().isVODDataListCompleted();
		if (jsonZip.shouldUpdateJSONZipVersion(JsonZip.ZipType.PKG) || !dataHasInit){
			Log.d(TAG, "loadData");
			showProgressDialog(false);
			// parseData
			AppDataHelper ah = new AppDataHelper(getActivity());
			ah.parseDataForTab("VIDEO_ON_DEMOND", "/%1$s", new ParseCallback() {
				@Override
				public void onupdateProgress(int percentage) {
				}

				@Override
				public void onFinishedParse(boolean isParseSucceed, String message) {
					Log.d(getTag(), "AppDataHelper.ParseCallback.onFinishedParse() isParseSucceed:" + isParseSucceed);
					dismissProgressDialog();
					if (isParseSucceed) {
						// initSubCatView must come first, because it sets the subCatID that
						// initListView lists.
						initSubCatView();
						initListView(subCatID);
					} else {
						// On failure neither the button nor the list is touched.
						Log.d(TAG, "parse data error!!!!!!!!!!!!");
					}

				}

			});
		} else {
			Log.w(TAG, "no need to loadData");
			initSubCatView();
			initListView(subCatID);
		}
	}


	/**
	 * @Description 
	 * 准备含有产品的子分类的id和名称列表
	 * @return 当前分类不存在、没有子分类或没有含产品的子分类时返回false
	 */
	private boolean  prepareSubCatData(){
		VODCategoryNodeData currentCategory = VOD.getInstance().getVODCategoryByNodeId(nodeId);
		if(currentCategory != null){
			List<VODCategoryNodeData> subCatList = new ArrayList<VODCategoryNodeData>(currentCategory.childNodes.values());
			int count = subCatList.size();
			if(count == 0){
				Log.d(TAG, "prepareSubCatData false()");
				return false;
			}
			else{
				// Both lists are replaced on every call, so a reload drops children that have lost
				// their products.
				subCatIDList = new ArrayList<String>(count);
				subCatNameList = new ArrayList<String>(count);
				for(int i=0; i< count; i++){
					String IdString = subCatList.get(i).getNodeId();
					List<VODData> movieDataList = prepareProductData(IdString);
					// For example, children X with three products and Y whose products are all
					// filtered give ids [X] and one matching name.
					if(movieDataList.size()>0) {
						subCatIDList.add(IdString);
						subCatNameList.add(subCatList.get(i).getName());
					} else {
						Log.d(TAG, "no product and childNodes, Remove category : ID and name"
								+IdString+":"+subCatList.get(i).getName());
						continue;
					}
				}
			}
		}
		else{
			Log.d(TAG, "prepareSubCatData false()");
			return false;
		}

		Log.d(TAG, "prepareSubCatData ok()");
		// Reached only when children exist; still false if the filter emptied every child.
		return !subCatIDList.isEmpty();
	}
	
	
	private List<VODData> prepareProductData(String nodeId) {
		// 通过nodeid获得分类
		VODCategoryNodeData currentCategory = VOD.getInstance().getVODCategoryByNodeId(nodeId);
		// 获得该结点下的产品
		List<VODData> movieDataList = VOD.getInstance().getVODProductFromNodes(currentCategory);
		List<VODData> productDataList = new ArrayList<VODData>();
		productDataList.addAll(filterVODByClassification(new ArrayList<>(movieDataList)));
		return productDataList;
	}
	
	private ArrayList<VODData> filterVODByClassification(ArrayList<VODData> movie) {
		ArrayList<String> forbiddenCls
        = new ArrayList<String>(Arrays.asList(AppInfo.getFilteredClassifications().split("\\|")));
		
		
		// Items are removed in place, and i is stepped back so the element shifted into slot i is
		// not skipped; break ends the scan of a removed item. With [R, PG] and filter "R", R is
		// removed, i goes back to 0, and PG is then tested at index 0.
		for (int i=0;i<movie.size();i++) {
			for (String filteredCls:forbiddenCls) {
				if (filteredCls.equalsIgnoreCase(
						movie.get(i).getClassification())) {
					Log.d(TAG,movie.get(i).getEpisodeTitle()+" "+
							movie.get(i).getClassification()+" is removed");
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
	
	private void initSubCatView(){
		// The button is found through the activity, so the fragment's view must already be
		// attached.
		Button mSubCatBtn = (Button) getActivity().findViewById(R.id.movie_sub_cat_bt);
				if(prepareSubCatData()){
					// The first qualifying child is selected by default, so indexOf gives 0 and
					// the button shows that child's name.
					subCatID = subCatIDList.get(0);
					int currentIndex = subCatIDList.indexOf(subCatID);
					String currentTitle = subCatNameList.get(currentIndex);
					mSubCatBtn.setText(currentTitle);

					mSubCatBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.d(TAG, "movie_sub_cat_bt onclick()");
							// The names are read at tap time, so the dialog shows the lists from
							// the latest prepareSubCatData call.
							CharSequence charSequence[] = subCatNameList.toArray(new CharSequence[subCatNameList.size()]);

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(getLocalizedString(R.string.movie_subcat_spinner_title));
							// The current subCatID's position is pre-checked in the dialog.
							int index = subCatIDList.indexOf(subCatID);
							builder.setSingleChoiceItems(charSequence, index, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which is a position in subCatNameList, and the parallel id
									// list turns it into the child id.
									subCatID = subCatIDList.get(which);
									initListView(subCatID);
									dialog.dismiss();
									Button mClickSubCatBtn = (Button) getView().findViewById(R.id.movie_sub_cat_bt);
									// The label comes from the same index in the name list, so it
									// matches the chosen row.
									mClickSubCatBtn.setText(subCatNameList.get(subCatIDList.indexOf(subCatID)));
								}
							});
							// Cancel does nothing beyond closing the dialog, so subCatID keeps its
							// value.
							builder.setNegativeButton(getLocalizedString(R.string.alert_button_cancel), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
							builder.show();
						}
					});
				}
				else{
					// The button is hidden when the node is missing or no child has products.
					mSubCatBtn.setVisibility(View.GONE);
				}
	}
	
	/**
	 * @Description 
	 * inflate listview under subcategory button
	 * @param subCategory 
	 */
	private void initListView(String subCategory) {
		lv = (ListView) getActivity().findViewById(R.id.movie_sub_cat_lv);
		// Each call sets a new adapter and listener, replacing the previous ones; a child without
		// remaining products gives an empty list.
		List<VODData> movieDataList = prepareProductData(subCategory);
		Log.d(TAG, "movieDataList.size:"+movieDataList.size());
		adapter = new MovieProductAdapter(getActivity(), R.layout.movie_sub_cat_list_item,movieDataList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				VODData prgData = (VODData) lv.getItemAtPosition(position);
				Bundle bun = new Bundle();
				// MovieProgramFragment receives the product's own node id and episode id, not this
				// screen's category id.
				bun.putString("nodeId", prgData.getNodeId());
				bun.putString("episodeId", prgData.getEpisodeId());
				Fragment story = new MovieProgramFragment();
				story.setArguments(bun);
				((MainActivity) getActivity()).pushFragment(story);
			}});
	}
	
	private class MovieProductAdapter extends ArrayAdapter<VODData> {

		private Bitmap loadingBitmap;
		private Bitmap loadingPosterBitmap;
		private RemoteSingleImageLoader imageLoader;
		private List<VODData> dataList;
		private int mResource;
		private Context con;

		public MovieProductAdapter(Context context, int resource, List<VODData> objects) {
			super(context, resource, objects);
			con = context;
			mResource = resource;
			dataList = objects;
			loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_program_thumbnail);
			// The logo gets a landscape placeholder and the poster gets a portrait one.
			loadingPosterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.empty_program_thumbnail_portrait_s);

			imageLoader = new RemoteSingleImageLoader(con, imageHelper);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated without a parent and gets a ViewHolder as its tag; a recycled
			// row reuses its holder, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(con).inflate(mResource, null);

				holder = new ViewHolder();
				holder.logoImageView = (ImageView)convertView.findViewById(R.id.logoImage);
				holder.titleTextView = (TextView)convertView.findViewById(R.id.titleText);
				holder.posterImageView = (ImageView)convertView.findViewById(R.id.posterImage);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			VODData prgObj = (VODData) getItem(position);
			String logoImageUrl = prgObj.getCategoryImagePath();
			String posterImageUrl = prgObj.getWebImg1Path();
			Log.d(TAG, "logoImageUrl:"+logoImageUrl+"posterImageUrl:"+posterImageUrl);
			holder.titleTextView.setText(prgObj.getEpisodeTitle());
			
			// The logo uses the product's category image path and the poster its web image path,
			// each with a size argument of 0.
			imageLoader.setRemoteImage(holder.logoImageView, logoImageUrl, loadingBitmap, 0, null);
			imageLoader.setRemoteImage(holder.posterImageView, posterImageUrl, loadingPosterBitmap, 0, null);

			return convertView;
		}

		/**
		 * Holds a row's three child views, so a recycled row need not search its layout again.
		 */
		private class ViewHolder {
			ImageView logoImageView;
			TextView titleTextView;
			ImageView posterImageView;
		}
		
		/**
		 * Keeps the poster's aspect ratio at the current layout width: height = width * intrinsic
		 * height / intrinsic width, in integer math. For example, width 200 with a 100 x 150
		 * bitmap gives 300. A null bitmap uses the portrait placeholder's size, and the cast
		 * requires LinearLayout.LayoutParams.
		 */
		protected void setPosterImage(Bitmap bitmap, ImageView imageView) {
			Drawable mPoster;

			if (bitmap != null) {
				mPoster = new BitmapDrawable(getResources(), bitmap);
			} else {
				mPoster = new BitmapDrawable(getResources(), loadingPosterBitmap);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
			params.height = params.width * mPoster.getIntrinsicHeight() / mPoster.getIntrinsicWidth();
			imageView.setLayoutParams(params); 
		}

	}

}
