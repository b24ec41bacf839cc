/*
 * Shows program highlight episodes as a two-column waterfall of cards, filled page by page from
 * the ProgramHighlight model. loadData copies the chosen series' episodes into mCurrentEpisodeList
 * and sets imagecount. addImages then posts message 0 to the handler, which builds one page of
 * cards through addBitMapToImage and, 800 ms later, asks the loader to fill card images. Scrolling
 * to the bottom requests the next page, pull-to-refresh posts message 1 to reload images, and a
 * long press on a card overlays a shared hover view with play and share targets. onActivityCreated
 * must build the views and loader before any page is added.
 */
package com.obmemex.HKTnowplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.Constants;
import com.obmemex.HKTnowplayer.MainActivity;
import com.obmemex.HKTnowplayer.ProgramHighlightPlayerActivity;
import com.obmemex.HKTnowplayer.R;
import com.obmemex.HKTnowplayer.fragment.HoverSupportOnTouchListener.HoverItem;
import com.obmemex.HKTnowplayer.model.ProgramHighlightItem;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.app.SingletonAlertDialog;
import com.obmemex.gz.app.WeakHandler;
import com.obmemex.gz.res.ImageCacheParams;
import com.obmemex.gz.res.RemoteSingleImageLoader;
import com.obmemex.gz.res.TradImageCacheHelper;
import com.obmemex.gz.utils.AnimUtils;
import com.obmemex.gz.utils.BlurUtils;
import com.obmemex.gz.utils.DisplayUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.widget.FlexibleImageView;
import com.obmemex.gz.widget.LazyScrollView;
import com.obmemex.gz.widget.Pinterest;
import com.obmemex.gz.widget.RefreshableLinearLayout;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.share.DefaultShare;
import com.obmemex.nmal.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramHighlightFragment extends BaseFragment implements RefreshableLinearLayout.RefreshListener, LazyScrollView.OnScrollListener,
        SingletonAlertDialog.DialogCallback {

    /**
     * Series id meaning every episode; loadData compares it ignoring case, and refreshUI uses it
     * when given null.
     */
    private final static String ALL_SERIES = "all";
    /**
     * Dialog id passed to showDialog and checked in both button callbacks, so those callbacks only
     * act for the 3G warning.
     */
    private static final int DIALOG_3G_WARNING = 1;

    /**
     * Handles page building (what 0) and the end of a pull-to-refresh (what 1), reaching the
     * fragment through the WeakHandler it was built with.
     */
    private final Handler handler;

    /**
     * Inflater for cards, set in onActivityCreated; addBitMapToImage needs it before the first
     * page is built.
     */
    private LayoutInflater inflater;
    /**
     * True from addImages until message 0 has added the page, and onBottom ignores bottom events
     * while it is set. When addImages is asked for a page past the end it leaves this true, so
     * later bottom events are ignored until another page is built.
     */
    private boolean loading;

    /**
     * Cards per page: page p covers list indexes p*14 up to p*14+13, so page 1 is 14 to 27.
     */
    private final int count = 14;
    /**
     * Number of waterfall columns passed to createPinterest.
     */
    private final int column = 2;

    /**
     * Page most recently requested; reset to 0 by loadData and refreshUI, and raised by onBottom
     * before each request.
     */
    private int current_page = 0;
    /**
     * Size of mCurrentEpisodeList, kept by loadData; it bounds both the page check in addImages
     * and the card loop in the handler.
     */
    private int imagecount;

    /**
     * Loading hint shown by addImages and hidden when message 0 runs.
     */
    private TextView loadtext;

    private Pinterest pinterest;
    /**
     * Screen height in pixels; refreshNearImagesAndReleaseFarImages scales its screen counts by
     * it.
     */
    private int screenHeight;

    /**
     * Fetches and caches card images under the program highlight cache path; each call site sets
     * its fade-in flag first.
     */
    private RemoteSingleImageLoader loader;

    /**
     * Side insets for the share targets' hover areas, computed in onAttach together with the
     * bottom inset and card width.
     */
    private int offsetLeft;
    private int offsetRight;
    private int offsetBottom;
    /**
     * Card width, half the screen minus 8 dp; used for image size, text measuring and image
     * loading.
     */
    private int itemWidth;

    /**
     * Set while an overlay is showing, so a repeated onLongPress does not add the single hover
     * view twice.
     */
    private boolean isLongPressing;

    /**
     * One overlay view shared by every card; it is added to the pressed card and removed again
     * when the press ends.
     */
    private RelativeLayout hover;
    private RefreshableLinearLayout mRefreshableLinearLayout;

    /**
     * Created on first need and reused for every later 3G warning.
     */
    private SingletonAlertDialog mDialog;

    /**
     * Episodes of the current series in display order; index i here becomes card i in the
     * waterfall.
     */
    private List<ProgramHighlightItem> mCurrentEpisodeList;

    /**
     * Series last passed to loadData; onLocaleChanged reloads it.
     */
    private String mCurrentSeriesID;

    /**
     * The handler is created here so messages can be posted as soon as the fragment exists.
     */
    public ProgramHighlightFragment() {
        handler = new InnerStaticHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return createOrRetrieveFragmentView(inflater, container, R.layout.program_highlight_fragment);
    }

    /**
     * Fetches nothing itself: it waits one second, then message 1 closes the bar, stamps the
     * refresh time and reloads images.
     */
    @Override
    public void onRefresh(RefreshableLinearLayout refreshLayout) {
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Clears every card, rebuilds the two columns at the current display width, reloads the list
     * (null means all series) and builds page 0. Needs pinterest and loadtext from
     * onActivityCreated.
     */
    public void refreshUI(String seriesId) {
        pinterest.removeAllItem();
        current_page = 0;
        pinterest.createPinterest(column, getActivity().getWindowManager().getDefaultDisplay().getWidth());

        if (seriesId == null) {
            loadData(ALL_SERIES);
        } else {
            loadData(seriesId);
        }

        addImages(current_page, count);

    }

    /**
     * Rebuilds the cards for the same series so titles follow the new locale, then resets the
     * three pull-to-refresh hints, which are otherwise set only in onActivityCreated.
     */
    @Override
    public void onLocaleChanged() {
        super.onLocaleChanged();

        refreshUI(mCurrentSeriesID);

        mRefreshableLinearLayout.setRefreshHintPullToRefresh(getLocalizedString(R.string.pull_to_refresh_hint));
        mRefreshableLinearLayout.setRefreshHintReleaseToRefresh(getLocalizedString(R.string.pull_to_refresh_release_hint));
        mRefreshableLinearLayout.setRefreshHintLastRefreshTimePrefix(getLocalizedString(R.string.pull_to_refresh_refresh_time_prefix_hint));
    }

    /**
     * Inflates the overlay without a parent and gives it match-parent params; onLongPress later
     * overwrites width and height with the pressed card's size.
     */
    private void initLongPressShareView() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hover = (RelativeLayout) inflater.inflate(R.layout.highlight_hover_layout, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        hover.setLayoutParams(params);
    }

    /**
     * Worked example: a 1080 px screen gives a half width of 540; if 34 dp is 102 px the side
     * offsets are 540/12 - 102/2 = 45 - 51 = -6, and if 8 dp is 24 px the card width is 516. The
     * bottom inset is 60 dp.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        final int deviceHalfWidth = DisplayUtils.getScreenWidth(getActivity()) / 2;
        offsetBottom = DisplayUtils.dip2px(getActivity(), 60);
        offsetLeft = (deviceHalfWidth / 12) - (DisplayUtils.dip2px(getActivity(), 34) / 2);
        offsetRight = (deviceHalfWidth / 12) - (DisplayUtils.dip2px(getActivity(), 34) / 2);

        itemWidth = deviceHalfWidth - DisplayUtils.dip2px(getActivity(), 8);
    }

    /**
     * Builds the hover view and, unless the fragment was recreated with its held view, loads all
     * series; a recreated fragment returns before the rest. Otherwise the refresh layout, loading
     * hint, waterfall, image loader and inflater are set up in that order, and only then is page 0
     * requested, since the handler uses all of them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLongPressShareView();
        if (!isFragmentRecreatedWithHoldView()) {
            loadData(ALL_SERIES);
        }
        if (isFragmentRecreatedWithHoldView())
            return;

        mRefreshableLinearLayout = (RefreshableLinearLayout) findViewById(R.id.refresh_root);
        mRefreshableLinearLayout.setRefreshListener(this);
        mRefreshableLinearLayout.setRefreshHintPullToRefresh(getLocalizedString(R.string.pull_to_refresh_hint));
        mRefreshableLinearLayout.setRefreshHintReleaseToRefresh(getLocalizedString(R.string.pull_to_refresh_release_hint));
        mRefreshableLinearLayout.setRefreshHintLastRefreshTimePrefix(getLocalizedString(R.string.pull_to_refresh_refresh_time_prefix_hint));
        mRefreshableLinearLayout.setRefreshTime(new Date());

        loadtext = (TextView) findViewById(R.id.loadtext);

        pinterest = (Pinterest) findViewById(R.id.waterfall);
        pinterest.setOnScrollListener(this);

        screenHeight = DisplayUtils.getScreenHeight(getActivity());
        pinterest.createPinterest(column, DisplayUtils.getScreenWidth(getActivity()));

        ImageCacheParams params = new ImageCacheParams(getActivity(), ImageCachePath.PROGRAM_HIGHTLIGHT);
        TradImageCacheHelper helper = new TradImageCacheHelper(params);

        loader = new RemoteSingleImageLoader(getActivity(), helper);

        inflater = LayoutInflater.from(getActivity());

        addImages(current_page, count);

    }

    /**
     * Replaces the list contents for seriesId. For the all id it takes every episode from
     * getAllEpisodeList with the episode's own series title; otherwise it takes episodes only from
     * programs in the free category whose series id matches ignoring case, each with the program's
     * series title. An unmatched id leaves the list empty and imagecount 0.
     */
    private void loadData(String seriesId) {
        if (mCurrentEpisodeList == null) {
            mCurrentEpisodeList = new ArrayList<ProgramHighlightItem>(10);
        }

        mCurrentEpisodeList.clear();

        mCurrentSeriesID = seriesId;

        // Naive search. Iterate all programs and collect the episodes of the series with this id.

        if (mCurrentSeriesID.equalsIgnoreCase(ALL_SERIES)) {
            for (ProgramHighlight.EpisodeObject episode : ProgramHighlight.getInstance().getAllEpisodeList()) {
                mCurrentEpisodeList.add(new ProgramHighlightItem(episode.getSeriesTitle(), episode));
            }
        } else {
            final ProgramHighlight model = ProgramHighlight.getInstance();

            for (ProgramHighlight.ProgramObject program : model.getCategoryById("free").getProgramObjectList().values())
                if (program.getSeriesId().equalsIgnoreCase(seriesId)) {
                    for (ProgramHighlight.EpisodeObject episode : program.getEpisodeObject()) {
                        mCurrentEpisodeList.add(new ProgramHighlightItem(program.getSeriesTitle(), episode));
                    }
                }
        }

        // Paging restarts at page 0 and imagecount follows the new list size, so 20 episodes give
        // pages 0 and 1.
        current_page = 0;
        imagecount = mCurrentEpisodeList.size();
    }

    /**
     * Only posts work: the cards are built when the handler runs message 0, which reads
     * current_page rather than page. Example: page 2 with 20 episodes gives 28 >= 20, so nothing
     * is posted.
     */
    private void addImages(int page, int count) {
        loading = true;

        if (page * count >= imagecount) {
            return;
        }

        if (!loadtext.isShown()) {
            loadtext.setVisibility(View.VISIBLE);
        }

        handler.sendEmptyMessage(0);
    }

    /**
     * Builds the card for list position index and adds it to the waterfall. The card is inflated
     * against the shortest column without being attached, gets touch handling for the hover
     * targets, and its image view is tagged with the full image URL so later loads know what to
     * fetch.
     */
    @SuppressWarnings("deprecation")
   private void addBitMapToImage(final int index) {
        
            ProgramHighlightItem programHighlightItem = mCurrentEpisodeList.get(index);
                    
            final ProgramHighlight.EpisodeObject episode = programHighlightItem.getEpisode();
        
            String url = AppInfo.getImageDomain() + episode.getWebImg2Path();
                    
            final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.program_highlight_item, pinterest.getShortestColumnContainer(), false);
           
            // Hover targets by view tag: the play button has no insets, and each share target uses
            // the onAttach offsets.
            List<HoverItem> hoverItem = new ArrayList<HoverItem>(2);
            hoverItem.add(new HoverItem("playbtn", 0, 0, 0, 0));
            hoverItem.add(new HoverItem("share_all", offsetLeft, 0, offsetRight, offsetBottom));
            hoverItem.add(new HoverItem("twitter", offsetLeft, 0, offsetRight, offsetBottom));
            hoverItem.add(new HoverItem("mail", offsetLeft, 0, offsetRight, offsetBottom));
            hoverItem.add(new HoverItem("fb", offsetLeft, 0, offsetRight, offsetBottom));
            
            
            itemView.setOnTouchListener(new HoverSupportOnTouchListener(getActivity(), hoverItem) {

                // A plain tap opens the episode detail screen for this episode; the host must be
                // MainActivity.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    
                    EpisodeDetailFragment fragment = new EpisodeDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("episode_id", episode.getEpisodeId());

                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).pushFragment(fragment);
                    return true;
                }

                // Ignored while an overlay is already up. Otherwise scrolling is locked on both
                // the refresh layout and the waterfall, the overlay is sized to the card, its
                // hover_bg image gets a blurred snapshot of the card, and the overlay is added on
                // top of the card.
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    if (isLongPressing) {
                        return;
                    }
                    isLongPressing = true;
                    mRefreshableLinearLayout.setScrollingEnabled(false);
                    pinterest.setScrollingEnabled(false);
                    hover.getLayoutParams().width = itemView.getWidth();
                    hover.getLayoutParams().height = itemView.getHeight();

                    ImageView bgOverlay = (ImageView) hover.findViewWithTag("hover_bg");
                    if (bgOverlay != null) {
                        bgOverlay.setImageBitmap(BlurUtils.fastBlurFromView(getApplicationContext(), itemView, 12));
                    }
                    hover.setVisibility(View.VISIBLE);
                    itemView.addView(hover);
                }

                // Highlights the target under the finger: play gets its dim image, and each share
                // target gets its active image and an upward animation. Any tag other than the
                // first four falls through to mail.
                @Override
                public void onHover(View view, HoverItem item) {
                    super.onHover(view, item);
                    Log.d("Hover", "Hover is " + item.getTag());

                    if (item.getTag().equals("playbtn")) {
                        ImageView targetImage = (ImageView) view.findViewWithTag("playbtn");
                        targetImage.setImageResource(R.drawable.highlight_play_large_dim);

                    } else if (item.getTag().equals("share_all")) {
                        ImageView targetImage = (ImageView) view.findViewWithTag("share_all");
                        targetImage.setImageResource(R.drawable.highlight_share_share_active);
                        AnimUtils.startTranslateSelfUpAnimation(targetImage, 200, true, false);
                    } else if (item.getTag().equals("fb")) {
                        ImageView targetImage = (ImageView) view.findViewWithTag("fb");
                        targetImage.setImageResource(R.drawable.highlight_share_fb_active);
                        AnimUtils.startTranslateSelfUpAnimation(targetImage, 200, true, false);
                    } else if (item.getTag().equals("twitter")) {
                        ImageView targetImage = (ImageView) view.findViewWithTag("twitter");
                        targetImage.setImageResource(R.drawable.highlight_share_twitter_active);
                        AnimUtils.startTranslateSelfUpAnimation(targetImage, 200, true, false);
                    } else {
                        ImageView targetImage = (ImageView) view.findViewWithTag("mail");
                        targetImage.setImageResource(R.drawable.highlight_share_mail_active);
                        AnimUtils.startTranslateSelfUpAnimation(targetImage, 200, true, false);
                    }

                    view.invalidate();

                }

                // Undoes onHover for the same target: normal images, and the same animation with
                // its last flag true.
                @Override
                public void onHoverOff(View view, HoverItem item) {
                    super.onHoverOff(view, item);
                    Log.d("Hover", "Hover off is " + item.getTag());
                    if (item.getTag().equals("playbtn")) {
                        ImageView targetImage = (ImageView) view.findViewWithTag("playbtn");
                        targetImage.setImageResource(R.drawable.highlight_play_large);

                    } else if (item.getTag().equals("share_all")) {
                        ImageView targetImage = (ImageView) view.findViewWithTag("share_all");
                        targetImage.setImageResource(R.drawable.highlight_share_share);
                        AnimUtils.startTranslateSelfUpAnimation(targetImage, 200, true, true);
                    } else if (item.getTag().equals("fb")) {
                        ImageView targetImage = (ImageView) view.findViewWithTag("fb");
                        targetImage.setImageResource(R.drawable.highlight_share_fb);
                        AnimUtils.startTranslateSelfUpAnimation(targetImage, 200, true, true);
                    } else if (item.getTag().equals("twitter")) {
                        ImageView targetImage = (ImageView) view.findViewWithTag("twitter");
                        targetImage.setImageResource(R.drawable.highlight_share_twitter);
                        AnimUtils.startTranslateSelfUpAnimation(targetImage, 200, true, true);
                    } else {
                        ImageView targetImage = (ImageView) view.findViewWithTag("mail");
                        targetImage.setImageResource(R.drawable.highlight_share_mail);
                        AnimUtils.startTranslateSelfUpAnimation(targetImage, 200, true, true);
                    }

                    view.invalidate();

                }

                // Restores scrolling and all five icons, removes the overlay and clears the flag
                // before acting. A null item means the press ended off every target and does
                // nothing; play either warns about mobile data or opens the player, and any other
                // target opens a share chooser.
                @Override
                public void onLongPressFinished(View view, HoverItem item) {
                    super.onLongPressFinished(view, item);
                    mRefreshableLinearLayout.setScrollingEnabled(true);
                    pinterest.setScrollingEnabled(true);
                    ImageView targetImage = (ImageView) hover.findViewWithTag("playbtn");
                    targetImage.setImageResource(R.drawable.highlight_play_large);

                    targetImage = (ImageView) hover.findViewWithTag("share_all");
                    targetImage.setImageResource(R.drawable.highlight_share_share);

                    targetImage = (ImageView) hover.findViewWithTag("fb");
                    targetImage.setImageResource(R.drawable.highlight_share_fb);

                    targetImage = (ImageView) hover.findViewWithTag("twitter");
                    targetImage.setImageResource(R.drawable.highlight_share_twitter);

                    targetImage = (ImageView) hover.findViewWithTag("mail");
                    targetImage.setImageResource(R.drawable.highlight_share_mail);

                    hover.setVisibility(View.GONE);
                    itemView.removeView(hover);
                    isLongPressing = false;

                    if (item != null) {
                        if (item.getTag().equals("playbtn")) {

                            // only trigger dialog when mobile network is connected and streaming in 3G is not allowed
                            if (NetUtils.isMobileNetworkConnected(getActivity()) && !PreferenceHelper.getPreferenceBoolean(SettingPreference.ALLOW_STREAM_IN_3G)) {
                                if (mDialog == null) {
                                    mDialog = new SingletonAlertDialog(getActivity(), ProgramHighlightFragment.this);
                                }
                                mDialog.showDialog(DIALOG_3G_WARNING, -1, getLocalizedString(R.string.setting_enable_3g_checkout_prompt_title),
                                        getLocalizedString(R.string.setting_enable_3g_checkou_prompt_message), getLocalizedString(R.string.setting_enable_3g_checkout_prompt_goto_setting),
                                        getLocalizedString(R.string.setting_enable_3g_checkout_prompt_confirm), true);
                            } else {

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ProgramHighlightPlayerActivity.class);
                                intent.putExtra("episode_id", episode.getEpisodeId());
                                startActivity(intent);
                            }
                        } else {
                            Intent i = DefaultShare.getInstance().getShareIntent(episode);
                            startActivity(Intent.createChooser(i, "Share this link"));
                        }
                    }

                }

            });

            FlexibleImageView img = (FlexibleImageView) itemView.findViewById(R.id.program_highlight_img);
            img.setTag(url);
           
            // The fitted height is computed first, but when either stored image dimension is 0 the
            // height falls back to 150 dp.
            int imageHeight = FlexibleImageView.getFitHeight(itemWidth, episode.getWebImg2PathWidth(), episode.getWebImg2PathHeight());
            if (episode.getWebImg2PathWidth() == 0 || episode.getWebImg2PathHeight() == 0) {
                imageHeight = DisplayUtils.dip2px(getActivity(), 150);
            }
            img.setLayout(false, itemWidth, imageHeight);
                    
            int titleHeight = 0;
            int seriesTitleHeight = 0;
            TextView title = (TextView) itemView.findViewById(R.id.program_highlight_title);
            title.setText(episode.getEpisodeTitle());
            // Text heights are measured at the card width so the waterfall gets the card's full
            // height before layout.
            titleHeight = DisplayUtils.getTextViewHeight(title, itemWidth);

            TextView type = (TextView) itemView.findViewById(R.id.program_highlight_type);
            type.setText(programHighlightItem.getSeriesTitle());
            seriesTitleHeight = DisplayUtils.getTextViewHeight(type, itemWidth);
            
            // Height reported to the waterfall is image plus both text heights plus 16 dp.
            pinterest.addItem(itemView, imageHeight + titleHeight + seriesTitleHeight + DisplayUtils.dip2px(getActivity(), 16));

            ImageView classImg = (ImageView) itemView.findViewById(R.id.program_highlight_class);
            // An unknown classification gives resource id 0.
            classImg.setImageResource(getClassificationIconResId(episode.getClassification()));            
    }

    /**
     * Maps i, iia, iib and iii, ignoring case, to their small icons; any other value returns 0.
     */
    private static int getClassificationIconResId(String classification) {
        if (classification.equalsIgnoreCase("i")) {
            return R.drawable.class_i_small;
        } else if (classification.equalsIgnoreCase("iia")) {
            return R.drawable.class_iia_small;
        } else if (classification.equalsIgnoreCase("iib")) {
            return R.drawable.class_iib_small;
        } else if (classification.equalsIgnoreCase("iii")) {
            return R.drawable.class_iii_small;
        } else
            return 0;
    }

    // implements LazyScrollView.OnScrollListener
    @Override
    public void onTop() {
    }

    /**
     * Requests the next page unless one is still being built. current_page is raised first, so
     * after the last page it moves one past the end, and addImages then returns early with loading
     * left set.
     */
    @Override
    public void onBottom() {
        if (loading) {
            return;
        }

        addImages(++current_page, count);
    }

    // implements LazyScrollView.OnScrollListener
    @Override
    public void onScrollEnded() {
        // After a scroll stops, loads images without fade over the range starting one screen down
        // and spanning two screens, and clears the rest.
        loader.setImageFadeIn(false);
        refreshNearImagesAndReleaseFarImages();
    }

    /**
     * Asks the waterfall for two view lists over a range given as pixel amounts: with a 1920 px
     * screen, (1, 2) passes 1920 and 3840. Views in the first list get their tagged URL loaded at
     * card width; views in the second list have their bitmap cleared.
     */
    @SuppressWarnings("deprecation")
    private void refreshNearImagesAndReleaseFarImages(int startScreen, int screenCount) {
        @SuppressWarnings("boxing")
        List<List<View>> viewsToBeShowRecyledList = pinterest.getPinterestViews(startScreen * screenHeight, screenCount * screenHeight);
        List<View> viewToShow = viewsToBeShowRecyledList.get(0);
        List<View> viewToRecycled = viewsToBeShowRecyledList.get(1);

        for (int i = 0; i < viewToShow.size(); i++) {
            ImageView localImageView = (ImageView) (viewToShow.get(i)).findViewById(R.id.program_highlight_img);
            if (localImageView != null) {
                loader.setRemoteImage(localImageView, (String) localImageView.getTag(), itemWidth, null);
            }
        }

        for (int i = 0; i < viewToRecycled.size(); i++) {
            ImageView localImageView = (ImageView) (viewToRecycled.get(i)).findViewById(R.id.program_highlight_img);
            if (localImageView != null) {
                localImageView.setImageBitmap(null);
            }
        }
    }

    private void refreshNearImagesAndReleaseFarImages() {
        refreshNearImagesAndReleaseFarImages(1, 2);
    }

    /**
     * Message 0 builds the current page of cards and message 1 ends a pull-to-refresh, both acting
     * on the fragment passed in by WeakHandler.
     */
    private static class InnerStaticHandler extends WeakHandler<ProgramHighlightFragment> {

        public InnerStaticHandler(ProgramHighlightFragment frag) {
            super(frag);
        }

        @Override
        public void handleWeakHandlerMessage(final ProgramHighlightFragment loopFrag, Message msg) {
            switch (msg.what) {
                case 0:
                    loopFrag.loadtext.setVisibility(View.GONE);
                    // Builds cards for the current page only and stops at imagecount: with 20
                    // episodes, page 1 builds indexes 14 to 19.
                    for (int i = loopFrag.current_page * loopFrag.count; i < (loopFrag.current_page + 1) * loopFrag.count && i < loopFrag.imagecount; i++) {
                        loopFrag.addBitMapToImage(i);
                    }
                    // Cleared only after the page is added, which lets onBottom request again.
                    loopFrag.loading = false;

                    // After 800 ms loads images without fade, passing the range (0, 0).
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            loopFrag.loader.setImageFadeIn(false);
                            loopFrag.refreshNearImagesAndReleaseFarImages(0, 0);
                        }
                    }, 800);

                    break;

                case 1:

                    // Ends the refresh bar and stamps the time before reloading images.
                    loopFrag.mRefreshableLinearLayout.closeRefreshBar();
                    loopFrag.mRefreshableLinearLayout.setRefreshTime(new Date());

                    // Fade-in is on for refreshed images, unlike the other two image-load call
                    // sites.
                    loopFrag.loader.setImageFadeIn(true);
                    loopFrag.refreshNearImagesAndReleaseFarImages();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Shows the host's menu button while this fragment is resumed; onStop hides it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getMenuButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).getMenuButton().setVisibility(View.GONE);
    }

    /**
     * OK on the 3G warning switches the host to the settings tab.
     */
    @Override
    public void onOKButtonClicked(int id) {
        if (id == DIALOG_3G_WARNING) {
            ((MainActivity) getActivity()).selectTab(Constants.SETTING_CATEGORY_INDEX);
        }
    }

    /**
     * Cancel on the 3G warning calls on3GBanned.
     */
    @Override
    public void onCancelButtonClicked(int id) {
        if (id == DIALOG_3G_WARNING) {
            on3GBanned();
        }
    }

    /**
     * Hook for cancel on the 3G warning; it does nothing here.
     */
    public void on3GBanned() {
        // Do nothing here, subclass can override this
    }
}
