/*
 * Lists the VOD programmes of a genre whose id arrives in the "genre_id" argument.
 * prepareSubCatData reads the genre's child categories from the VOD singleton and keeps only those
 * with something left to show after classification filtering. A button opens a single-choice
 * dialog that switches the sub-category, and initListView then rebuilds the list. Rows are either
 * category nodes or VOD items, and tapping one pushes an episode fragment or a movie fragment
 * through MainActivity. mGenreId must be set before initSubCatView, and initSubCatView must run
 * before initListView because it chooses the initial subCatID.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.VOD;
import com.obmemex.nmal.model.VOD.VODCategoryNodeData;
import com.obmemex.nmal.model.VOD.VODData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProgramCatagoryFragment extends BaseFragment {
    /**
     * Stays "0" when the genre has no usable sub-categories, so the first list load then asks for
     * category "0".
     */
    private String subCatID = "0";
    /**
     * Parallel to subCatNameList, so index i in both lists refers to the same kept sub-category;
     * both are filled only by prepareSubCatData.
     */
    private ArrayList<String> subCatIDList;
    private ArrayList<String> subCatNameList;
    private String mGenreId;
    private static final String TAG = ProgramCatagoryFragment.class.getSimpleName();
    private Button subGenreButton;
    private ListView programListView;
    /**
     * Rebuilt on every onActivityCreated, and shared by all rows of the adapter.
     */
    private RemoteSingleImageLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return createOrRetrieveFragmentView(inflater, container, R.layout.vod_program_main);
    }

    /**
     * Cached in each row's tag so recycled rows skip findViewById; genre actually holds the
     * seriesTitle text view, which shows a category name or an episode title.
     */
    private static class ViewHolder {
        ImageView seriesImg;
        ImageView channelLogo;
        TextView genre;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageCacheParams cacheParams = new ImageCacheParams(getActivity(), ImageCachePath.PROGRAM_HIGHTLIGHT);
        TradImageCacheHelper imageCacheHelper = new TradImageCacheHelper(cacheParams);
        loader = new RemoteSingleImageLoader(getActivity(), imageCacheHelper);

        mGenreId = getArguments().getString("genre_id");
        // When the held view is being reused, the sub-category and list setup are skipped, but the
        // loader and mGenreId above are still refreshed.
        if (isFragmentRecreatedWithHoldView()) return;
        initSubCatView();
        initListView(subCatID);
        Log.d(TAG, "genreId:-----------" + mGenreId);
    }

    public class VODProgramFramentAdapter extends BaseAdapter {

        /**
         * Mixed list of VODCategoryNodeData and VODData as returned by
         * prepareProductDataAndSubCatData; null yields an empty list view.
         */
        private List<Object> vodCategoryNodeData;

        private LayoutInflater aLayoutInflater;

        VODProgramFramentAdapter(List<Object> vodCategoryNodeData) {
            this.vodCategoryNodeData = vodCategoryNodeData;
            aLayoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            if (vodCategoryNodeData != null) {
                return vodCategoryNodeData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (vodCategoryNodeData != null) {
                return vodCategoryNodeData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder listViewComponent = null;
            if (convertView == null) {
                listViewComponent = new ViewHolder();
                convertView = aLayoutInflater.inflate(R.layout.vod_program_fragment, parent, false);
                listViewComponent.seriesImg = (ImageView) convertView.findViewById(R.id.seriesImg);
                listViewComponent.channelLogo = (ImageView) convertView.findViewById(R.id.channelLogo);
                listViewComponent.genre = (TextView) convertView.findViewById(R.id.seriesTitle);
                convertView.setTag(listViewComponent);
            } else {
                listViewComponent = (ViewHolder) convertView.getTag();
            }

            Object item = getItem(position);
            // The placeholder is decoded again for each getView call and shown until the remote
            // image loads.
            Bitmap thumbnailBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.empty_program_thumbnail);
            // Category rows use the HD image path, and any other item is cast to VODData and uses
            // the web image path; both kinds use the category image over a watermark placeholder
            // for the logo.
            if (item instanceof VODCategoryNodeData) {
                final VODCategoryNodeData dataitem = (VODCategoryNodeData) item;
                listViewComponent.genre.setText(dataitem.getName());
                loader.setRemoteImage(listViewComponent.seriesImg, dataitem.getHdImg1Path(), thumbnailBitmap, 0, null);
                Bitmap waterMark = BitmapFactory.decodeResource(getResources(), R.drawable.channel_watermark);
                loader.setRemoteImage(listViewComponent.channelLogo, dataitem.getCategoryImagePath(), waterMark, 0, null);
            }else{
                final VODData dataitem = (VODData) item;
                listViewComponent.genre.setText(dataitem.getEpisodeTitle());
                loader.setRemoteImage(listViewComponent.seriesImg, dataitem.getWebImg1Path(), thumbnailBitmap, 0, null);
                Bitmap waterMark = BitmapFactory.decodeResource(getResources(), R.drawable.channel_watermark);
                loader.setRemoteImage(listViewComponent.channelLogo, dataitem.getCategoryImagePath(), waterMark, 0, null);
            }

            return convertView;
        }
    }

    private void initSubCatView() {
        subGenreButton = (Button) getView().findViewById(R.id.genre_sub_cat_bt);

        // prepareSubCatData can return true with empty lists when every child category was
        // dropped, so the size check sends that case to the hidden-button branch.
        if (prepareSubCatData() && subCatIDList.size() > 0) {
            subCatID = subCatIDList.get(0);
            // With a single sub-category there is nothing to choose, so the button is hidden,
            // although its text is still set below.
            if (subCatNameList.size() <= 1) {
                subGenreButton.setVisibility(View.GONE);
            }
            subGenreButton.setText(subCatNameList.get(subCatIDList.indexOf(subCatID)));
            subGenreButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Log.d(TAG, "movie_sub_cat_bt onclick()");
                    CharSequence[] name = subCatNameList.toArray(new CharSequence[subCatNameList
                            .size()]);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getLocalizedString(R.string.movie_subcat_spinner_title));
                    // The currently selected sub-category is the checked entry, found by its index
                    // in subCatIDList.
                    builder.setSingleChoiceItems(name, subCatIDList.indexOf(subCatID), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's index maps straight into subCatIDList because the names
                            // array was built from the parallel subCatNameList.
                            subCatID = subCatIDList.get(which);
                            initListView(subCatID);
                            dialog.dismiss();
                            // The button is looked up again from the fragment view, which holds
                            // the same view id as subGenreButton.
                            Button srtButton = (Button) getView().findViewById(R.id.genre_sub_cat_bt);
                            srtButton.setText(subCatNameList.get(subCatIDList.indexOf(subCatID)));
                        }
                    });

                    builder.setNegativeButton(getLocalizedString(R.string.alert_button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.show();

                }
            });
        } else {
            subGenreButton.setVisibility(View.GONE);
        }
    }

    private void initListView(String catId) {
        List<Object> program = prepareProductDataAndSubCatData(catId);
        // A null result leaves the current list and adapter untouched; otherwise a fresh adapter
        // and click listener replace the old ones.
        if (program != null) {
            programListView = (ListView) getView().findViewById(R.id.vod_program_list);
            programListView.setAdapter(new VODProgramFramentAdapter(program));
            programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Object item = parent.getItemAtPosition(position);
                    Bundle bundle = new Bundle();
                    // Category rows open ProgramEpisodeFragment with "category_id" and "type";
                    // every other row is treated as VODData and opens MovieProgramFragment with
                    // "nodeId" and "episodeId".
                    if (item instanceof VODCategoryNodeData) {
                        final VODCategoryNodeData dataitem = (VODCategoryNodeData) item;
                        bundle.putString("category_id", dataitem.getNodeId());
                        bundle.putString("type", dataitem.getType());
                        ProgramEpisodeFragment peFragment = new ProgramEpisodeFragment();
                        peFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).pushFragment(peFragment);
                    } else {
                        final VODData dataitem = (VODData) item;
                        bundle.putString("nodeId", dataitem.getNodeId());
                        bundle.putString("episodeId", dataitem.getEpisodeId());

                        MovieProgramFragment  programFragment = new MovieProgramFragment();
                        programFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).pushFragment(programFragment);

                    }
                }
            });
        }

    }

    /**
     * Returns false when the genre node is missing or has no children; otherwise it fills both
     * lists and returns true, even if no child survived.
     */
    private boolean prepareSubCatData() {
        VODCategoryNodeData vodCategoryNodeData = VOD.getInstance().getVODCategoryByNodeId(mGenreId);
        if (vodCategoryNodeData != null) {
            List<VOD.VODCategoryNodeData> vodSubCatList = new ArrayList<VOD.VODCategoryNodeData>(
                    vodCategoryNodeData.childNodes.values());
            int count = vodSubCatList.size();
            Log.d(TAG, "ondemandSubCategoryList:" + vodSubCatList.size());
            if (count == 0) {
                Log.d(TAG, "prepareSubCatData false()");
                return false;
            }
            subCatIDList = new ArrayList<String>(count);
            subCatNameList = new ArrayList<String>(count);
            for (int i = 0; i < count; i++) {
                String subCatID = vodSubCatList.get(i).getNodeId();
                Log.d(TAG, "------subCatID------------------------" + subCatID);
                // A child is kept only if it has something to show; for example, 3 children with
                // one that has nothing left after filtering give lists of 2, and the first kept
                // child becomes the initial selection.
                List<Object> subCatProduct = prepareProductDataAndSubCatData(subCatID);
                if(subCatProduct !=null){
                    subCatIDList.add(subCatID);
                    subCatNameList.add(vodSubCatList.get(i).getName());
                }else{
                    Log.d(TAG, "no product and childNodes, Remove category : ID and name" + subCatID + ":" + vodSubCatList.get(i).getName());
                }

            }
            Log.d(TAG, "prepareSubCatData ok()");
            return true;
        } else {
            Log.d(TAG, "prepareSubCatData false()");
            return false;
        }
    }

    /**
     * Returns null when the node is missing, when it has no children or products, or when
     * filtering removes everything, so callers can treat null as "nothing to show".
     */
    public List<Object> prepareProductDataAndSubCatData(String catId) {
        VODCategoryNodeData vodCategoryNodeData = VOD.getInstance().getVODCategoryByNodeId(catId);
        if (vodCategoryNodeData != null) {
            //get product or child node/category list
            List<Object> resultList = vodCategoryNodeData.getChildNodesAndProductList();
            if (resultList != null && resultList.size() > 0) {

                List<Object> filterList = new ArrayList<Object>();

                for (int i = 0; i < resultList.size(); i++) {
                    Object result = resultList.get(i);
                    // A child category survives only if it has products and is not entirely made
                    // of filtered classifications; a child with an empty product list is dropped.
                    if (result instanceof VODCategoryNodeData) {
                        final VODCategoryNodeData dataTemp = (VODCategoryNodeData) result;
                        List<VODData> vodData = dataTemp.getProductList();
                        if (vodData != null && vodData.size() > 0) {
                            String categoryName = dataTemp.getName();
                            if (!vodIsFilterByClassification(categoryName, vodData)) {
                                filterList.add(result);
                            }
                        }
                    } else {
                        // Direct products are kept without any classification check.
                        filterList.add(result);
                    }

                }
                if (filterList.size() > 0) {
                    return filterList;
                }

            }
        } else {
            Log.d(TAG, "vodCategoryNodeData  is null");
            return null;
        }
        return null;
    }

    /**
     * Return false if not need to filter
     */
    private boolean vodIsFilterByClassification(String categoryName,
                                                List<VODData> vodData) {
        // a category is filtered only if every product in it has one of the filtered classifications
        boolean flag = false;
        // The '|'-separated setting is split again on every call; the backslashes are needed
        // because split takes a regular expression.
        List<String> filterArray = new ArrayList<String>(Arrays.asList(AppInfo.getFilteredClassifications().split("\\|")));
        for (VODData vod : vodData) {
            // The flag is reset for each product, so one product that matches no filter entry ends
            // the loop with false. With filters "A|B" and products classified "a" and "C", the
            // first matches case-insensitively and the second does not, so the category is kept.
            flag = false;
            for (String category : filterArray) {
                if (category.equalsIgnoreCase(vod.getClassification())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                Log.d(TAG, categoryName + " should not be filtered");
                return false;
            }
        }
        // Also reached for an empty product list, but callers only pass non-empty lists.
        return true;
    }
}
