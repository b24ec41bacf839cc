/*
 * Runs the app's main screen: a bottom tab bar built from the tab-name list returned by
 * AppInfo.getTabConfig, a fragment switcher holding a stack per tab, and an ad banner shown only
 * at the root of the live-channel tab. Startup loads the tab list on a worker thread, and the
 * handler builds the bar on receipt. On first run it also fetches the terms text, shows it in a
 * dialog, and shows the splash ad only after a button is pressed. Tab clicks map the clicked
 * view's tag back to an index and a fragment tag, restyle the bar, reset the stacks and refresh
 * the banner. A repeating timer re-downloads configuration until the activity is destroyed.
 */
package com.obmemex.HKTnowplayer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmemex.HKTnowplayer.fragment.EpisodeDetailFragment;
import com.obmemex.HKTnowplayer.fragment.FAQFragment;
import com.obmemex.HKTnowplayer.fragment.LiveDetailFragment;
import com.obmemex.HKTnowplayer.fragment.LiveFragment;
import com.obmemex.HKTnowplayer.fragment.NowFamilyAppFragment;
import com.obmemex.HKTnowplayer.fragment.ProgramGenreFragment;
import com.obmemex.HKTnowplayer.fragment.ProgramHighlightFragment;
import com.obmemex.HKTnowplayer.fragment.SettingFragment;
import com.obmemex.HKTnowplayer.res.ImageCachePath;
import com.obmemex.HKTnowplayer.service.SettingPreference;
import com.obmemex.HKTnowplayer.utils.Log;
import com.obmemex.android.ad.AdBannerView;
import com.obmemex.android.ad.AdSplashDialog;
import com.obmemex.android.ad.common.AppConfigInfo;
import com.obmemex.gz.androidos.HandlerTimer;
import com.obmemex.gz.app.BaseFragment;
import com.obmemex.gz.app.BaseFragmentActivity;
import com.obmemex.gz.app.FragmentUtils;
import com.obmemex.gz.app.WeakHandler;
import com.obmemex.gz.res.CacheFileManager;
import com.obmemex.gz.utils.DialogUtils;
import com.obmemex.gz.utils.NetUtils;
import com.obmemex.gz.utils.ThreadPoolUtils;
import com.obmemex.nmal.appdata.AppInfo;
import com.obmemex.nmal.model.ProgramHighlight;
import com.obmemex.nmal.util.LanguageHelper;

import custom.widget.SlideLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab lookups all go through tabArray: each tab's views carry tags built from a prefix plus the
 * tab name, and indexes into tabArray serve as the tab ids used by switchTabView and selectTab.
 */
public class MainActivity extends BaseFragmentActivity {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * 14,400,000 ms, used as both the first delay and the repeat period of the timer, so the first
     * refresh runs one full interval after onCreate rather than at start.
     */
    private static final int UPDATE_DATA_INTERVAL = 1000 * 60 * 60 * 4; // Update all data every 4 hours
    /**
     * Message code meaning tabArray has been filled on the worker thread and the bar can now be
     * built.
     */
    protected static final int LOAD_SIDEBAR_CATEGORY_OK = 0x00;
    /**
     * Message code whose obj carries the fetched terms text, or null when the download failed.
     */
    protected static final int LOAD_TERMS_AND_CONDITION_TEXT_OK = 0x01;

    /**
     * Index into tabArray of the last clicked tab, as computed by getOnclickTabId.
     */
    private int onClickTabId = 0;
    /**
     * Index treated as the previously selected tab; it starts at 1, so the first click also
     * restyles tab 1 as inactive before highlighting the clicked tab.
     */
    private int oldSelectedCatId = 1;
    private SlideLayout slideLayout;
    private ImageButton slideBtn;
    private ListView meunListView;
    /**
     * Row of MenuAdapter that gets the tinted background.
     */
    private int selectedMenuIndex = 0;
    private LinearLayout itemViewLO;
    private View          tabBar;
    private ProgressDialog progressDialog;
    /**
     * Tab names in display order; null until the worker in getTabBarMenu fills it.
     */
    private String[] tabArray;
    private HandlerTimer ht;
    /**
     * Created in initFragment before the tab list arrives, so tab clicks can always reach it.
     */
    private FragmentUtils.FragmentTabSwitcher mSwitcher;
    /**
     * Fragment tags are simple class names; PROGRAM_TAG is named after ProgramHighlightFragment,
     * but initFragment builds a ProgramGenreFragment for it.
     */
    public static final String CHANNEL_TAG = LiveFragment.class.getSimpleName();
    public static final String PROGRAM_TAG = ProgramHighlightFragment.class.getSimpleName();
    public static final String FAQ_TAG = FAQFragment.class.getSimpleName();
    public static final String RELATED_APP_TAG = NowFamilyAppFragment.class.getSimpleName();
    public static final String SETTING_TAG = SettingFragment.class.getSimpleName();
    /**
     * Static flags cleared by createTabView when a RelatedApp or Service Notice tab is built;
     * nothing here sets them back to true, so they stay false for the rest of the process.
     */
    public static boolean relatedApp = true;
    public static boolean serviceNotice = true;
    /**
     * Prefixes for the three tags each tab gets (item, icon, title); appending the name, e.g.
     * TAB_ITEM_Live, lets findViewWithTag locate a tab's views by name.
     */
    private static final String ITEM_TAG = "TAB_ITEM_";
    private static final String ITEM_TAG_ICON = "TAB_ITEM_IV_";
    private static final String ITEM_TAG_TITLE = "TAB_ITEM_TV_";
    private final InnerStaticHandler handler = new InnerStaticHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        
        // Must come before setContentView; the platform rejects window features requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.tab_bar);
        
        // The condition reduces to: no extras, or a profile extra present. Launches carrying only
        // channel_id or episode_id skip the terms check and the splash ad.
        if( (getIntent().getExtras() == null)
         || (
        	    ( getIntent().getExtras()!=null )
        	    && 
        	    ( getIntent().getExtras().get("profile")!=null )
        	) 
         ){
            // When the terms still need prompting, the fetch starts in the background and this
            // returns true; the splash ad is then shown from the terms dialog's button handler
            // instead of here.
            if( !getTermsAndConditionText() ) {
                showSplashAd();
            }
        }
        // The switcher must exist before the tab list arrives, because createTabView clicks a tab
        // and the click handler uses mSwitcher.
        initFragment();
        getTabBarMenu();
        // Runs doSplashTask every UPDATE_DATA_INTERVAL; onDestroy cancels and quits this timer.
        ht = new HandlerTimer(false);
        ht.scheduleRepeatExecution(new Runnable() {
			@Override
			public void run() {
				doSplashTask();
			}        	
        }, UPDATE_DATA_INTERVAL, UPDATE_DATA_INTERVAL);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Closes any splash dialog when the activity leaves the foreground.
    	AdSplashDialog.dismissSplashDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer first so doSplashTask does not run for a destroyed activity: the repeat
        // is cancelled, pending work cleared, then the timer quit.
        ht.cancelRepeatExecution();
        ht.cancelAll();
        ht.quit();
        // Cleanup runs on the pool so destroy returns at once, with the application context
        // because the activity is ending. Each call passes 14400 (60*60*4) as the age limit for
        // one image cache; an exception skips the remaining deletions and is ignored.
        ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
		            CacheFileManager.deleteOutdateCache(getApplicationContext(), ImageCachePath.CHANNEL_LOGO, 60*60*4);
		            CacheFileManager.deleteOutdateCache(getApplicationContext(), ImageCachePath.EPISODE_DETAIL, 60*60*4);
		            CacheFileManager.deleteOutdateCache(getApplicationContext(), ImageCachePath.PROGRAM_ALL, 60*60*4);
		            CacheFileManager.deleteOutdateCache(getApplicationContext(), ImageCachePath.PROGRAM_HIGHTLIGHT, 60*60*4);
		            CacheFileManager.deleteOutdateCache(getApplicationContext(), ImageCachePath.PROGRAM_SESSION, 60*60*4);
				} catch(Exception e){}
			}
		});
    }
    
    private void showSplashAd( ) {
    	// Clears any splash dialog already up before showing one for the configured URL.
    	AdSplashDialog.dismissSplashDialog();
		AdSplashDialog.showSplashDialog(this, 
				AppConfigInfo.getAdSplashURL()); 	
    }
    
    /**
     * Shows the banner only when the current fragment's tag contains CHANNEL_TAG and the tab is at
     * its root, reloading the banner URL each time; any other state hides it. Called after pushes,
     * tab clicks and back presses, since each can change the visible fragment.
     */
    public void reloadAdBanner( ) {
    	LinearLayout adBannerLayout = (LinearLayout)findViewById(R.id.ad_banner_out_layout);
    	AdBannerView adBannerView = (AdBannerView) findViewById(R.id.ad_banner_webview);
		
		String adBannerURL = null;
		
		// Any exception, such as there being no current fragment yet, is logged and leaves the
		// banner's visibility as it was.
		try {	
			Log.d(TAG, "current tag:" + mSwitcher.getCurrentFragment().getTag());
			
			if( mSwitcher.getCurrentFragment().getTag().contains(CHANNEL_TAG) && mSwitcher.isRootFragment() ) {	
				// show banner
				Log.d(TAG, "show ad banner ");
				adBannerLayout.setVisibility(View.VISIBLE);
				
				if( adBannerView!=null ) {	
					adBannerURL = AppConfigInfo.getAdBannerURL();
					Log.d(TAG, "load ad banner url:" + adBannerURL);
					adBannerView.load(adBannerURL);	
					
					// A load count below one is only logged; nothing retries here.
					if( adBannerView.getLoadCount()<1 ) {
						Log.d(TAG, "adBannerView.getLoadCount < 1");
					}

				} else {
					Log.d(TAG, "adBannerView null");
				}
			} else { 
				// hide banner
				Log.d(TAG, "hide ad banner ");
				adBannerLayout.setVisibility(View.GONE);
			}
			
		} catch( Exception e ) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
    
    private void getTabBarMenu() {

    	// Fetches only once; calls made while tabArray is set do nothing.
    	if ( tabArray == null ) {

           ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {

                    tabArray = AppInfo.getTabConfig();
					// Sent only after the assignment, so createTabView, run by the handler, sees
					// the filled array.
					handler.obtainMessage(LOAD_SIDEBAR_CATEGORY_OK).sendToTarget();
					           
                }
            });
        }
    }

	@Override
	public void onLocaleChanged() {
		super.onLocaleChanged();
        changeSidebarText();
	}

	/**
	 * Re-applies localized titles after a locale change with the same contains() rules and order
	 * as createTabView; entries whose title view is not found are skipped, so before the bar is
	 * built this does nothing.
	 */
	private void changeSidebarText() {
        if(tabArray == null || tabArray.length == 0 )
            return;
        
        for(int i = 0; i < tabArray.length; i++ ) {
        	TextView textView = (TextView) tabBar.findViewWithTag(ITEM_TAG_TITLE + tabArray[i]);
        	
        	if (textView != null) {
            	// First matching substring wins; a name containing both Setting and Live gets the
            	// setting title.
            	if( tabArray[i].contains("Setting")) {
            		textView.setText(getLocalizedString(R.string.tabbar_item_setting_title));
            	} else if( tabArray[i].contains("Live")) {
            		textView.setText(getLocalizedString(R.string.tabbar_item_live_title));
            	} else if( tabArray[i].contains("Programs")) {
            		textView.setText(getLocalizedString(R.string.tabbar_item_program_title));
            	} else if( tabArray[i].contains("RelatedApp")) {
            		textView.setText(getLocalizedString(R.string.tabbar_item_related_app_title));
            	} else if( tabArray[i].contains("Service Notice")) {
            		textView.setText(getLocalizedString(R.string.tabbar_item_userguide_title));
            	} else {
            		textView.setText(tabArray[i]);
            	}
        	}
        }
    }

    /**
     * Inflates one item per tab name, tags its views, sets icon and localized title, then selects
     * the starting tab. Called from the handler once tabArray is filled.
     */
    private void createTabView() {

        itemViewLO = (LinearLayout) findViewById(R.id.tab_bar);
        LayoutInflater inflater = LayoutInflater.from(this);

        if(tabArray == null || tabArray.length == 0 || null == tabArray)
            return;
        
        for(int i = 0; i < tabArray.length; i++ ) {
            Log.d(TAG, "sider bar category:" + tabArray[i]);
            
            // Inflated with attachToRoot false so each branch adds it explicitly; names matching
            // no known key are still added, with the raw name as title and no icon set.
            View view = inflater.inflate(R.layout.tab_list_item, itemViewLO, false);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.tab_item);
            ImageView imageView = (ImageView) view.findViewById(R.id.tab_item_iv);
            TextView textView = (TextView) view.findViewById(R.id.tab_item_tv);
            
            ll.setTag(ITEM_TAG + tabArray[i]);
            imageView.setTag(ITEM_TAG_ICON + tabArray[i]);
            textView.setTag(ITEM_TAG_TITLE + tabArray[i]);

            if( tabArray[i].contains("Setting")) {
                imageView.setImageResource(R.drawable.setting);
                textView.setText(getLocalizedString(R.string.tabbar_item_setting_title));
                itemViewLO.addView(view);
                // Stores the Setting tab's index in Constants; for names [Live, Programs, Setting]
                // it becomes 2.
                Constants.SETTING_CATEGORY_INDEX = i;
                
         	} else if( tabArray[i].contains("Live")) {
        		textView.setText(getLocalizedString(R.string.tabbar_item_live_title));
        		imageView.setImageResource(R.drawable.live);
        		itemViewLO.addView(view);
        		
         	} else if( tabArray[i].contains("Programs")) {
        		textView.setText(getLocalizedString(R.string.tabbar_item_program_title));
        		imageView.setImageResource(R.drawable.programs);
        		itemViewLO.addView(view);
        		
         	} else if( tabArray[i].contains("RelatedApp")) {
         		textView.setText(getLocalizedString(R.string.tabbar_item_related_app_title));
        		imageView.setImageResource(R.drawable.related_app);
        		itemViewLO.addView(view);
        		relatedApp = false;
        		
         	} else if( tabArray[i].contains("Service Notice")) {
         		textView.setText(getLocalizedString(R.string.tabbar_item_userguide_title));
        		imageView.setImageResource(R.drawable.userguide);
        		itemViewLO.addView(view);
        		serviceNotice = false;

         	} else {
            	textView.setText(tabArray[i]);
            	itemViewLO.addView(view);
         	}
            
            // The listener sits on the LinearLayout, whose tag TAB_ITEM_<name> is what the click
            // handler parses.
            ll.setOnClickListener(new TabBarOnClickLis());
        }
        
        // With no extras the first tab is clicked. performClick runs the listener synchronously,
        // so the tab's root fragment is in place before anything is pushed.
        if(getIntent().getExtras() == null ) {
            itemViewLO.findViewWithTag(ITEM_TAG + tabArray[0]).performClick();
        } else {
        	Fragment fragment = null;
            int selectedTabIndex = 0;
            // A channel_id opens live detail over tab 0; otherwise an episode_id opens episode
            // detail over tab 1; with neither, e.g. only a profile extra, tab 0 is shown with
            // nothing pushed. Indexes 0 and 1 rely on the list starting with Live then Programs.
            String channelId = getIntent().getExtras().getString("channel_id");
        	String episodeId = getIntent().getExtras().getString("episode_id");
        	if( channelId!=null && !channelId.equals("") ) {
        		fragment = new LiveDetailFragment();
        		Bundle liveDetailBundle = new Bundle();
        		liveDetailBundle.putString("channel_id", channelId);
            	fragment.setArguments(liveDetailBundle);
            	selectedTabIndex = 0;
        	} else if( episodeId!=null && !episodeId.equals("") ) {
        		fragment = new EpisodeDetailFragment();
        		Bundle programDetailBundle = new Bundle();
            	programDetailBundle.putString("episode_id", episodeId);
            	fragment.setArguments(programDetailBundle);
            	selectedTabIndex = 1;
        	}
        	// The click must precede the push: the click handler pops the tab to its root, which
        	// would discard a fragment pushed before it.
        	itemViewLO.findViewWithTag(ITEM_TAG + tabArray[selectedTabIndex]).performClick();
        	if( fragment != null ) {
        		pushFragment(fragment);
            }
        }
    }

    /**
     * Selects a tab by index as if tapped; index must lie within tabArray and the bar must be
     * built. A missing view is only logged.
     */
    public void selectTab(int index) {
    	String tag = ITEM_TAG + tabArray[index];
    	View tabItem = itemViewLO.findViewWithTag(tag);
    	
    	if( tabItem==null ) {
            Log.d(TAG, "no sider bar category:" + tabArray[index]);	
    	} else {
            tabItem.performClick();
            Log.d(TAG, "select sider bar category:" + tabArray[index]);
       	}
    }
    
    
    /**
     * Styles the previous tab inactive and the current one active. When both ids are equal, the
     * same views are set twice and the active styling comes second, so the tab ends highlighted.
     * Names matching no key keep their icon; only the text colour changes. Each title and icon
     * view must exist.
     */
    private void switchTabView(int oldTabId, int curTabId) {
    	String oldTabName = tabArray[oldTabId];
    	String curTabName = tabArray[curTabId];
        TextView textView1 = (TextView) tabBar.findViewWithTag(ITEM_TAG_TITLE + tabArray[oldTabId]);
        TextView textView2 = (TextView) tabBar.findViewWithTag(ITEM_TAG_TITLE + tabArray[curTabId]);
        textView1.setTextColor(getResources().getColorStateList(R.color.tab_item_text_unactive));
        textView2.setTextColor(getResources().getColorStateList(R.color.tab_item_text_active));
        
        ImageView imageView1 = (ImageView) tabBar.findViewWithTag(ITEM_TAG_ICON + tabArray[oldTabId]);
        ImageView imageView2 = (ImageView) tabBar.findViewWithTag(ITEM_TAG_ICON + tabArray[curTabId]);
        
        if( oldTabName.contains("Live")) {imageView1.setImageResource(R.drawable.live);}
    	if( curTabName.contains("Live")) {imageView2.setImageResource(R.drawable.live_active);}
        
    	if( oldTabName.contains("Programs")) {imageView1.setImageResource(R.drawable.programs);}
    	if( curTabName.contains("Programs")) {imageView2.setImageResource(R.drawable.programs_active);}
    	
    	if( oldTabName.contains("RelatedApp")) {imageView1.setImageResource(R.drawable.related_app);}
    	if( curTabName.contains("RelatedApp")) {imageView2.setImageResource(R.drawable.related_app_active);}
    	
    	if( oldTabName.contains("Service Notice")) {imageView1.setImageResource(R.drawable.userguide);}
    	if( curTabName.contains("Service Notice")) {imageView2.setImageResource(R.drawable.userguide_active);}
    	
    	if( oldTabName.contains("Setting")) {imageView1.setImageResource(R.drawable.setting);}
    	if( curTabName.contains("Setting")) {imageView2.setImageResource(R.drawable.setting_active);}
    }

    /**
     * Returns the first i whose name the tag contains; tag TAB_ITEM_Programs with [Live, Programs,
     * Setting] gives 1. A null tag, an unloaded list or no match all give 0, the first tab.
     */
    private int getOnclickTabId( String tag ) {
    	
        if( tag == null )
        	return 0;
        
        if( tabArray == null || tabArray.length == 0 || null == tabArray)
            return 0;
        
        for( int i = 0; i< tabArray.length; i++ ){
            if( tag.contains(tabArray[i])) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Pushes onto the current tab's stack, then refreshes the banner, which hides because the tab
     * is no longer at its root.
     */
    public void pushFragment( Fragment fragment ) {
    	mSwitcher.pushFragment(fragment);
    	reloadAdBanner();
    }

    /**
     * Builds the switcher with a factory that makes a new root fragment for each of the five tags
     * and null for any other; the list fixes which tags the switcher manages, in the container
     * tab_content.
     */
    private void initFragment( ) {
    	
    	FragmentUtils.FragmentFeed feed = new FragmentUtils.FragmentFeed() {

			@Override
			public Fragment newFragment(String tag) {
				if( tag.equals(CHANNEL_TAG) ) {
					return new LiveFragment();
				} else if( tag.equals(PROGRAM_TAG) ) {
					return new ProgramGenreFragment();
				} else if( tag.equals(RELATED_APP_TAG) ) {
					return new NowFamilyAppFragment();
				} else if( tag.equals(FAQ_TAG) ) {
					return new FAQFragment();
				} else if( tag.equals(SETTING_TAG) ) {
					return new SettingFragment();
				} else {
					return null;
				}
			}
		};
		
		List<String> items  = new ArrayList<String>();
		items.add(CHANNEL_TAG);
        items.add(PROGRAM_TAG);
        items.add(RELATED_APP_TAG);
        items.add(FAQ_TAG);
        items.add(SETTING_TAG);

		mSwitcher = new FragmentUtils.FragmentTabSwitcher(this, R.id.tab_content, feed, items);
	
    }

    /**
     * Handles each tab tap: index, restyle, stack reset, fragment switch, banner refresh, in that
     * order.
     */
    class TabBarOnClickLis implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            
        	String tag = v.getTag().toString();
            onClickTabId = getOnclickTabId(tag);

            switchTabView(oldSelectedCatId, onClickTabId);
            // Kept so the next click can restyle this tab as inactive.
            oldSelectedCatId = onClickTabId;

            
            // Popping runs both before and after switchTabFragment, so the stack current at each
            // point is returned to its root; tapping the active tab again also returns it to its
            // root.
            if( !mSwitcher.isCurrentTabStackEmpty() )
            	mSwitcher.popToRootFragment();
            
            switchTabFragment(v.getTag().toString());
            mSwitcher.popToRootFragment();
            
            reloadAdBanner();
        }
    }

    /**
     * Resets every title to its localized string. Unlike changeSidebarText it compares the whole
     * tag case-insensitively, so 'live' matches but 'Live TV' falls through to the raw name. Every
     * title view must exist, so call only after the bar is built.
     */
    public void refreshTabView() {
        if(tabArray != null) {
            for (int i = 0; i < tabArray.length; i++) {
                TextView tabName = (TextView) tabBar.findViewWithTag(ITEM_TAG_TITLE + tabArray[i]);
                String tag=ITEM_TAG_TITLE + tabArray[i];

                if (tag.equalsIgnoreCase("TAB_ITEM_TV_Live")) {
                    tabName.setText(getLocalizedString(R.string.tabbar_item_live_title));
                } else if ("TAB_ITEM_TV_Programs".equalsIgnoreCase(tag)) {
                    tabName.setText(getLocalizedString(R.string.tabbar_item_program_title));
                } else if ("TAB_ITEM_TV_RelatedApp".equalsIgnoreCase(tag)) {
                    tabName.setText(getLocalizedString(R.string.tabbar_item_related_app_title));
                } else if ("TAB_ITEM_TV_Service Notice".equalsIgnoreCase(tag)) {
                    tabName.setText(getLocalizedString(R.string.tabbar_item_userguide_title));
                } else if ("TAB_ITEM_TV_Setting".equalsIgnoreCase(tag)) {
                    tabName.setText(getLocalizedString(R.string.tabbar_item_setting_title));
                } else {
                    tabName.setText(tabArray[i]);
                }
            }
        }
    }

    /**
     * Maps a tab tag to a switcher tag by substring, in the order Live, Programs, RelatedApp,
     * Service Notice, Setting; each match hides the slide-menu button. position is 0 for Live, 1
     * for Programs and stays -1 for the rest when logged.
     */
    private void switchTabFragment( String viewTag ) {

        int position = -1;
        String subTag = null;
        Log.d(TAG, "viewTag = " + viewTag);
        if (viewTag.contains("Live")) {
        	 subTag = CHANNEL_TAG;
        	 position = 0;
        	 setSlideMenuVisiblity(View.GONE);
        }

        else if (viewTag.contains("Programs")) {
        	 subTag = PROGRAM_TAG;
        	 position = 1;
        	 setSlideMenuVisiblity(View.GONE);
        }

        else if (viewTag.contains("RelatedApp")) {
        	 subTag = RELATED_APP_TAG;
        	 setSlideMenuVisiblity(View.GONE);
        }

        else if (viewTag.contains("Service Notice")) {
        	 subTag = FAQ_TAG;
        	 setSlideMenuVisiblity(View.GONE);
        }

        else if (viewTag.contains("Setting")) {
        	 subTag = SETTING_TAG;
        	setSlideMenuVisiblity(View.GONE);
        }

        // Unknown names return here with no switch and no log call, leaving the previous fragment
        // showing.
        if( subTag == null )
        	return;

        // Log pixel when entering a tab
        PixelLog.logTabPress(this, position);
        
        mSwitcher.switchTab(subTag);
    }
    
	/**
	 * Returns true when the terms still need prompting and a background fetch has begun; false
	 * when already accepted, telling onCreate to show the splash ad itself.
	 */
	private boolean getTermsAndConditionText(){
		
		SettingPreference userSetting = new SettingPreference();
		if( !userSetting.getPreferenceBoolean(this, SettingPreference.PROMPTED_TNC)) {
			
			// Stays up until the handler receives the fetch result and dismisses it.
			progressDialog = ProgressDialog.show(this,
					getLocalizedString(R.string.progress_dialog_title),
					getLocalizedString(R.string.progress_dialog_message));
			
			ThreadPoolUtils.execute(new Runnable() {
				
				@Override
				public void run() {
					

					String tncURL= AppInfo.getTncURL() ;
					// Fills the [lang] placeholder with -zh when the current language starts with
					// zh, otherwise with nothing, so a path ending tnc[lang] becomes tnc-zh or
					// tnc.
					tncURL =tncURL.replace("[lang]", LanguageHelper.getCurrentLanguage().startsWith("zh") ? "-zh" : "");
					String responseTerms = null;
					try {
						InputStream input;
						input = NetUtils.getInputStream(tncURL);
						responseTerms = NetUtils.readInputStream(input, "utf-8");				
			            Log.d(TAG, "responseTerms:" +responseTerms );
					}catch (Exception e) {
			           Log.d(TAG, "responseTerms exception:" + e.toString());
					}

					handler.obtainMessage(LOAD_TERMS_AND_CONDITION_TEXT_OK, responseTerms).sendToTarget();
					
				}
			});

			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Shows the terms dialog with the fetched text, falling back to the bundled raw resource when
	 * it is null; returns early if the terms were accepted meanwhile.
	 */
	private void promptTermsAndCondition( String message) {

		SettingPreference userSetting = new SettingPreference();
		if( userSetting.getPreferenceBoolean(this, SettingPreference.PROMPTED_TNC)) {
			return;
		}

		if(message == null){

			try {
				InputStream input = getResources().openRawResource(R.raw.tnc);
				// The buffer is sized from available() and decoded with the platform default
				// charset; if reading throws, message stays null and the dialog gets no body text.
				byte[] b = new byte[input.available()];
				input.read(b);
				input.close();
				message = new String(b);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Positive is Accept, negative is Cancel, and the neutral button gets no label.
		DialogUtils.createMessageAlertDialog(this,
				null,
				getLocalizedString(R.string.alert_terms_and_conditions_title), 
				message, 
				getLocalizedString(R.string.alert_button_accept), 
				null, 
				getLocalizedString(R.string.alert_button_cancel), 		
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Cancel finishes the activity and shows no ad; Accept stores acceptance.
						// The other buttons then show the splash ad.
						switch( which ) {
						
							case DialogInterface.BUTTON_NEGATIVE:
								finish();
								return;
								
							case DialogInterface.BUTTON_POSITIVE:
								
								SettingPreference userSetting = new SettingPreference();
								userSetting.setPreference(MainActivity.this, SettingPreference.PROMPTED_TNC, true);
								break;
							case DialogInterface.BUTTON_NEUTRAL:
								break;
						}
						
						showSplashAd();
					}
				}, 
				false).show();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged()");

        // Landscape turns on full screen and portrait turns it off; the flags are set before the
        // change is passed to the superclass.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            Log.d(TAG, "onConfigurationChanged():" + "Configuration.ORIENTATION_PORTRAIT");
            // leave full screen mode
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
        	Log.d(TAG,"onConfigurationChanged():"+ "Configuration.ORIENTATION_LANDSCAPE");
            // set to full screen mode 
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        
    	// A BaseFragment gets first chance to consume Back; if it declines, the tab's stack is
    	// popped, and only at the root does the default handling run. A null or non-BaseFragment
    	// current fragment goes straight to the default.
    	Fragment curFragment = mSwitcher.getCurrentFragment();
    	if (curFragment == null)
        {
            super.onBackPressed();
        } else {
		    if( curFragment instanceof BaseFragment )
		    {   
				BaseFragment baseFragment = (BaseFragment)curFragment;
				if( !baseFragment.onHostActivityBackPressed() ) {
					if( mSwitcher.isRootFragment() ) {
						super.onBackPressed();
					} else {
						mSwitcher.popFragment();
					}
				} else {
					System.out.println("Fragment handled onBackPressed().");
				}
		    } else {
		    	
		    	super.onBackPressed();
		    }	
        }
    	
    	// Runs on every path, since a pop can return to or leave the live tab's root.
    	reloadAdBanner();
    }

    /**
     * switchTabFragment hides this button for every known tab.
     */
    public void setSlideMenuVisiblity(int visiblity) {
    	findViewById(R.id.slide_menu_btn).setVisibility(visiblity);
    }
    
    /**
     * Return views from the layout by id; findViewById gives null if the layout lacks them.
     */
    public View getMenuButton() {
    	return findViewById(R.id.slide_menu_btn);
    }
    
    public View getProgramDetailShareButton() {
    	return findViewById(R.id.episode_share_btn);
    }
    
    //==========================================================
    // private class
    //========================================================== 
    private class MenuAdapter extends BaseAdapter {
       
        private Context context;
        private ArrayList<ProgramHighlight.ProgramObject> data;

        /**
         * Adapter over program objects; a null list counts as empty.
         */
        public MenuAdapter(Context context,
                ArrayList<ProgramHighlight.ProgramObject> data2) {
            this.context = context;
            this.data = data2;
        }

        @Override
        public int getCount() {
            return this.data == null ? 0 : this.data.size();
        }

        @Override
        public ProgramHighlight.ProgramObject getItem(int position) {
            // Null only when the list is null; out-of-range positions are left to the list to
            // reject.
            return this.data == null ? null : this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the two text views of a recycled row so lookups run only when the row is first
         * inflated.
         */
        class ViewHolder {
            TextView sortTypeTextView;
            TextView count;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
                holder = new ViewHolder();
                holder.sortTypeTextView = (TextView) convertView.findViewById(R.id.menu_item_text);
                holder.count = (TextView) convertView.findViewById(R.id.menu_item_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.sortTypeTextView.setText(getItem(position).getSeriesTitle());
            // Row 0 shows its item's duration; every later row shows its episode count.
            if (position == 0) {
                holder.count.setText(getItem(position).getDuration() + "");
            } else {
                holder.count.setText(getItem(position).getEpisodeObject().size() + "");
            }
            
            // The selected row gets 0x12FFFFFF, white at alpha 0x12 (18 of 255), others full
            // transparency; rows are recycled, so both branches must set a colour.
            if ( position == selectedMenuIndex ) {
            	convertView.setBackgroundColor(0x12FFFFFF);
            } else {
            	convertView.setBackgroundColor(0x00FFFFFF);
            }
            
            return convertView;
        }
    }
    
    
    /**
     * Static nested class, so it holds no implicit outer reference; WeakHandler passes the
     * activity into handleWeakHandlerMessage with each message.
     */
    private static class InnerStaticHandler extends WeakHandler<MainActivity> {

        public InnerStaticHandler(MainActivity activity) {
            super(activity);
        }

        @Override
        public void handleWeakHandlerMessage(final MainActivity activity, Message msg) {

        	// The tab-list result builds the bar; the terms result closes the progress dialog and
        	// opens the terms prompt.
        	switch (msg.what) {
	            case LOAD_SIDEBAR_CATEGORY_OK:
	                
	            	activity.createTabView();
	                break;
	                
                case LOAD_TERMS_AND_CONDITION_TEXT_OK:
                	
                	if( activity.progressDialog != null ) {
						activity.progressDialog.dismiss();
						// Cleared after dismissing so a later result does not dismiss it again.
						activity.progressDialog = null;
                	}
                	
                	String message = null;
                	if( msg.obj != null ) {
                		message = msg.obj.toString();
                	}
                	activity.promptTermsAndCondition(message);
	                break;

        	}
        }
    }

    /**
     * Downloads app configuration and, on success, the data zip; run by the repeating timer. The
     * data listener and region callbacks are empty, so results are not applied here and failures
     * are only logged or ignored.
     */
    private void doSplashTask(){
        AppInfo appInfo = new AppInfo(this,
                "https://mobile-api.example/", "p3");

        appInfo.setDownloadConfigCallback(new AppInfo.DownloadInfoCallback() {

            @Override
            public void onDownloadInfoSuccess() {
                // Download config file success
                Context mContext = getApplicationContext();
                // The loader is built only with a non-null application context.
                if(mContext == null) {
                    return;
                }
                AppDataLoader adl = new AppDataLoader(mContext);


                try {

                    adl.downloadJsonZip(new AppDataLoader.AppDataListener() {
                        @Override
                        public void onDataLoaded() {
                        }

                        @Override
                        public void onJsonZipFailed() {

                        }
                    });

                } catch (Exception e) {
                }
            }

            @Override
            public void onDownloadInfoFailed(String errorMsg) {
                Log.d(TAG, "onDownloadInfoFailed" );
            }
            @Override
            public void onRegionChanged(String oldProfileId, String newProfileId) {

            }
        });
        // The callback is registered above before the download starts.
        appInfo.downloadInfo();


    }

}
