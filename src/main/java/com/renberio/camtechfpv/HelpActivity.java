/*
 * Shows a swipeable series of help images chosen for the current locale, with a title bar and one
 * dot per page. onCreate asks fillHelpImages for the drawable ids, inflates one page view per id,
 * and hands the finished list to MyPageAdapter, which only attaches and detaches those prebuilt
 * views. The activity registers itself as the pager's page-change listener, so onPageSelected
 * drives highlightIndicator and keeps the red dot on the visible page. Sizes and positions are
 * computed in pixels from the screen size relative to MyApplication.designHeight, not taken from
 * the XML.
 */
package com.renberio.camtechfpv;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcfld.idam3.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ViewUtils;
import unnamed.PrefUtils;
import unnamed.LocaleUtils;
import unnamed.UiUtils;

public class HelpActivity extends Activity implements ViewPager.OnPageChangeListener
{
	public ViewPager pager = null;
    public List<View> pageViews = null;
    public List<View> indicatorViews = null;
    public TextView versionText = null;
    public FrameLayout mainLayout = null;
    public ImageView backButton;
    public final List<Integer> helpImageIds = new ArrayList<Integer>();
    public boolean handFlowEnabled = false;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    LocaleUtils.applyLocale(this);
		setContentView(R.layout.activity_help);
		pageViews = new ArrayList<View>();
		indicatorViews = new ArrayList<View>();

		mainLayout = findViewById(R.id.act_help_main_view);
		pager = findViewById(R.id.viewPager);
		versionText = findViewById(R.id.versionText);
		TextView titleText = findViewById(R.id.helptitle);

        handFlowEnabled = LocaleUtils.isHandFlowEnabled(this);
        // Fills the field list in place; fillHelpImages clears it first, so calling it again does
        // not duplicate pages.
        fillHelpImages(helpImageIds, LocaleUtils.getLocale(this));

		for (int resId : helpImageIds)
		{
			// Inflated with a null parent because MyPageAdapter attaches the view to the pager
			// only when that page is instantiated.
			View pageView = LayoutInflater.from(this).inflate(R.layout.help_item, null);
			ImageView helpImg = pageView.findViewById(R.id.helpImg);
			helpImg.setImageResource(resId);
			pageViews.add(pageView);
			
			// Every branch of fillHelpImages adds two ids, so each page gets a dot here; a
			// one-page list would get no dots, and the indicator block below would be skipped.
			if (helpImageIds.size() > 1)
			{
				View dot = new View(this);
				// Dots sit directly in mainLayout above the pager and are placed later with
				// ViewUtils.setFrame, not by the layout XML.
				mainLayout.addView(dot);
				indicatorViews.add(dot);
			}
		}

		pager.setAdapter(new MyPageAdapter(pageViews));
		pager.addOnPageChangeListener(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float width = dm.widthPixels;
		float height = dm.heightPixels;
		// Scales the 78-unit design bar height to this screen: on a screen twice designHeight tall
		// the bar is 156 px, and the back button, title, version text and pager are all placed
		// from this value.
		int titleBarHeight = (int)(height * (78.0 / MyApplication.designHeight));

		backButton = findViewById(R.id.helpback);
		// The back button is a square one bar high, offset 1% of the bar height from the left
		// edge.
		UiUtils.setViewFrame(titleBarHeight * 0.01, 0, titleBarHeight, titleBarHeight, backButton);
		UiUtils.setViewFrame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight, titleText);
		UiUtils.setViewFrame(width / 3f * 2f, 0, width / 3f, titleBarHeight, versionText);
		// The pager fills everything below the title bar.
		UiUtils.setViewFrame(0, titleBarHeight, ViewGroup.LayoutParams.MATCH_PARENT, height - titleBarHeight, pager);
		versionText.setText("v1.0.4(5)  ");
		// Text sizes are set in raw pixels as fractions of the bar height, so they scale with
		// screen height rather than with display density.
		versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBarHeight * 0.25f);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleBarHeight * 0.4f);

		// indicator
		if (indicatorViews.size() > 0)
		{
			float dotSize = 8;
			// Centres the row of dots: with 2 dots on a 1080 px wide screen, (1080 - 16 - 10) / 2
			// = 527, so the dots start at x 527 and 545.
			float indicatorXStart = (width - dotSize * indicatorViews.size() - 10 * (indicatorViews.size()-1)) / 2f;
			// The dots sit 15 px above the bottom edge.
			float indicatorY = height - dotSize - 15;
			float indicatorX = indicatorXStart;

			for (View indicatorView : indicatorViews)
			{
				ViewUtils.setFrame(indicatorX, indicatorY, dotSize, dotSize, indicatorView);
				indicatorX += dotSize + 10;
			}

			// The pager reports only later page changes, so the first page is marked here.
			highlightIndicator(0);
		}
		
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});

		// fps display
		versionText.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Flips the stored bShowFpsText flag, reading false when it is unset; returning
				// true consumes the long press so no click follows.
				boolean showFps = (boolean)PrefUtils.get(HelpActivity.this, "bShowFpsText", false);
				PrefUtils.put(HelpActivity.this, "bShowFpsText", !showFps);
				return true;
			}
		});
	}

    /**
     * Clears the list and adds two drawable ids: a first image and a second whose variant, with or
     * without the _nh suffix, follows the eHandFlowVisbKey preference, default true. Languages are
     * matched as prefixes of locale.toString(), tested in order. For example, zh_HK matches the zh
     * test, then the HK test, and gets the _zhtw pair, while zh_CN gets the _zh pair. A locale
     * that matches no branch falls back to the English pair, and a null list is ignored.
     */
    public final void fillHelpImages(List<Integer> helpImageIds, Locale locale)
    {
        if (helpImageIds == null)
            return;

        helpImageIds.clear();

        final boolean handFlowVisible = (boolean)PrefUtils.get(this, "eHandFlowVisbKey", true);

        if (locale.toString().startsWith(Locale.CHINESE.getLanguage()))
        {
            Locale locale_zh_sg = new Locale("zh", "SG");
            Locale locale_zh_tw = Locale.TRADITIONAL_CHINESE;
            Locale locale_zh_hk = new Locale("zh", "HK");
            // Compares string prefixes, so any locale whose text begins with zh_SG, zh_TW or zh_HK
            // takes this branch.
            if (locale.toString().startsWith(locale_zh_sg.toString()) ||
                    locale.toString().startsWith(locale_zh_tw.toString()) ||
                    locale.toString().startsWith(locale_zh_hk.toString()))
            {
                helpImageIds.add(R.drawable.help_fld_zhtw);
                helpImageIds.add(handFlowVisible ? R.drawable.help_uav_zhtw : R.drawable.help_uav_zhtw_nh);
            }
            else
            {
                helpImageIds.add(R.drawable.help_fld_zh);
                helpImageIds.add(handFlowVisible ? R.drawable.help_uav_zh : R.drawable.help_uav_zh_nh);
            }
        }
        else if (locale.toString().startsWith(Locale.ENGLISH.getLanguage()))
        {
            helpImageIds.add(R.drawable.help_fld_en);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_en : R.drawable.help_uav_en_nh);
        }
        else if (locale.toString().startsWith(Locale.GERMAN.getLanguage()))
        {
            helpImageIds.add(R.drawable.help_fld_de);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_de : R.drawable.help_uav_de_nh);
        }
        else if (locale.toString().startsWith(Locale.FRENCH.getLanguage()))
        {
            helpImageIds.add(R.drawable.help_fld_fr);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_fr : R.drawable.help_uav_fr_nh);
        }
        else if (locale.toString().startsWith(Locale.ITALIAN.getLanguage()))
        {
            helpImageIds.add(R.drawable.help_fld_it);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_it : R.drawable.help_uav_it_nh);
        }
        else if (locale.toString().startsWith(LocaleUtils.LANG_ES))
        {
            helpImageIds.add(R.drawable.help_fld_es);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_es : R.drawable.help_uav_es_nh);
        }
        else if (locale.toString().startsWith(Locale.JAPANESE.getLanguage()))
        {
            helpImageIds.add(R.drawable.help_fld_ja);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_ja : R.drawable.help_uav_ja_nh);
        }
        else if (locale.toString().startsWith(Locale.KOREAN.getLanguage()))
        {
            helpImageIds.add(R.drawable.help_fld_ko);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_ko : R.drawable.help_uav_ko_nh);
        }
        else if (locale.toString().startsWith(LocaleUtils.LANG_RU))
        {
            helpImageIds.add(R.drawable.help_fld_ru);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_ru : R.drawable.help_uav_ru_nh);
        }
        else
        {
            helpImageIds.add(R.drawable.help_fld_en);
            helpImageIds.add(handFlowVisible ? R.drawable.help_uav_en : R.drawable.help_uav_en_nh);
        }
    }

	/**
	 * Serves the prebuilt page views. instantiateItem adds the view for that position to the pager
	 * and returns the view itself as the key, which isViewFromObject matches by identity.
	 * destroyItem only detaches it, so the same view is reattached when the user swipes back.
	 */
	public class MyPageAdapter extends PagerAdapter
	{
		public List<View> views;
		
		public MyPageAdapter(List<View> views)
		{
			this.views = views;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() 
		{
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) 
		{
			return arg0 == arg1;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Colours the dot at index red and every other dot grey; an index outside the list leaves all
	 * dots grey.
	 */
	public final void highlightIndicator(int index)
	{
		for(int i = 0; i < indicatorViews.size(); i++)
			indicatorViews.get(i).setBackgroundColor(index == i ? Color.RED : 0xFF999999);
	}

	public void onPageScrollStateChanged(int arg0) 
	{

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{

	}

	public void onPageSelected(int arg0) 
	{
		highlightIndicator(arg0);
	}

	@Override
	public void onBackPressed() 
	{
		this.finish();
	}
}
