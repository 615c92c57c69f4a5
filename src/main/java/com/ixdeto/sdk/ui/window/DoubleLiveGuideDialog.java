/*
 * Builds a guide dialog whose pages sit in a ViewPager, with a row of indicator dots and a start
 * button that replaces the dots on the last page. Callers configure a Builder with portrait and
 * landscape page views, dot views, listeners and the outside-touch flag, then call create().
 * create() inflates the layout and finds the child views, then initData() fills them and
 * setListener() wires them. A single MyPagerAdapter per builder serves both page lists, and
 * onConfigurationChange swaps its list to match the orientation and resizes the views while
 * keeping the current page index. onConfigurationChange uses views found in create(), so it may
 * only be called after create().
 */
package com.ixdeto.sdk.ui.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdeto.sdk.ui.R;
import com.ixdeto.sdk.ui.util.DebugLog;
import com.ixdeto.sdk.ui.util.Utils;

import java.util.ArrayList;

public class DoubleLiveGuideDialog extends Dialog {



	
	/**
	 * Shared by every dialog instance through the two getPagerAdapter methods; it is a different
	 * object from the adapter a Builder holds.
	 */
	private static MyPagerAdapter adapter;

	public DoubleLiveGuideDialog(Context context, int theme) {
		super(context, theme);
	}

	public DoubleLiveGuideDialog(Context context) {
		super(context);
	}
	
	/**
	 * On first call this creates the shared adapter with no list, so its count stays 0 until
	 * setList gives it one.
	 */
	public static MyPagerAdapter getPagerAdapter()
	{
		if(adapter==null)
			adapter=new MyPagerAdapter();
		return adapter;
	}
	
	/**
	 * Reuses the shared adapter if one exists and only swaps its list, so all callers hold the
	 * same adapter and the last list passed wins.
	 */
	public MyPagerAdapter getPagerAdapter(ArrayList<View> list)
	{
		if(adapter==null)
			adapter=new MyPagerAdapter(list);
		else
			adapter.setList(list);
		return adapter;
	}

	public static class Builder {



		private Context context;
		private Activity activity;
		private View dialogView;




		private String startButtonText="";
		private boolean canceledOnOutside=true;

		
		/**
		 * Created by whichever page-list setter runs first, with that setter's list; if neither
		 * runs it stays null and the pager gets no adapter.
		 */
		MyPagerAdapter pagerAdapter;
		
		DoubleLiveGuideDialog dialog;
		
		Button btn_start;
		
		LinearLayout ll_dots;
		
		private ViewPager viewPager;
		private ArrayList<View> portPagerLists;
		private ArrayList<View> landPagerLists;
		private ImageView iv_invite,iv_landscape_invite;
		private RelativeLayout rl_all,rl_inner;
		
		/**
		 * These views are both the children of ll_dots and the per-page indicators recoloured in
		 * onPageSelected, so dot i stands for page i.
		 */
		ArrayList<View> dotLists;
		
	
		
		DialogInterface.OnClickListener  startBtnClickListener,closeBtnClickListener;
		static final int PORTRAIT = 0;
		static final int LANDSCAPE = 1;
		/**
		 * Holds PORTRAIT or LANDSCAPE; create() runs onConfigurationChange, which overwrites it
		 * from the device configuration, so a value set earlier does not last.
		 */
		private int curOriention=PORTRAIT;
		
		
		public Builder(Context context) {
			this.context = context;
	
		}
		
		public Builder setIndicatorDots(ArrayList<View> lists)
		{
			this.dotLists=lists;
			return this;
		}
		
		public int getCurrentOriention()
		{
			return curOriention;
		}
		
		
		public Builder setCurrentOriention(int order)
		{
			this.curOriention=order;
			return this;
		}
		
		

		
		public Builder setCanceledOnTouchOutside(boolean canceledOnOutside) {
			this.canceledOnOutside = canceledOnOutside;
			return this;
		}

		/**
		 * Unlike the landscape setter, this also replaces the list of an existing adapter, so
		 * calling it after setLandPagerAdapterList makes portrait the adapter's starting list.
		 */
		public Builder setPortPagerAdapterList(ArrayList<View> list) {
			
			if(pagerAdapter==null)
				pagerAdapter=new MyPagerAdapter(list);
			else
				pagerAdapter.setList(list);
			this.portPagerLists=list;
			
			return this;
		}

		/**
		 * Only creates the adapter with this list when none exists; otherwise the list is just
		 * stored and applied later by onConfigurationChange in landscape.
		 */
		public Builder setLandPagerAdapterList(ArrayList<View> list) {
			
			if(pagerAdapter==null)
				pagerAdapter=new MyPagerAdapter(list);
			this.landPagerLists=list;
			return this;
		}
		
		public Builder setStartButton(String text,DialogInterface.OnClickListener listener) {
			
			startButtonText=text;
			startBtnClickListener=listener;
			
			return this;
		}

		
		
		public Builder setCloseButton( DialogInterface.OnClickListener listener) {
			
			closeBtnClickListener=listener;
			
			return this;
		}
	



	

		/**
		 * Call once per builder: the dot views are added to a freshly inflated ll_dots, and
		 * Android throws when a view that already has a parent is added again.
		 */
		public DoubleLiveGuideDialog create() {
			dialog=new DoubleLiveGuideDialog(context, R.style.Dialog);

			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			
			
			dialogView = mLayoutInflater.inflate(
					R.layout.doublelive_guide_dialog, null);

			dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The cast relies on addContentView having given the view FrameLayout params; the
			// width is the screen width minus a 10dp margin on each side.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
			params.width = Utils.getScreenWidth(context)-Utils.dip2px(context, 10)*2;
			dialogView.setLayoutParams(params);
			
			rl_inner=(RelativeLayout)dialogView.findViewById(R.id.doublelive_inner);
			
			rl_all=(RelativeLayout)dialogView.findViewById(R.id.doublelive_rl_content);	
			iv_invite=(ImageView)dialogView.findViewById(R.id.doublelive_invite);	
			iv_landscape_invite=(ImageView)dialogView.findViewById(R.id.doublelive_landscape_invite);
			viewPager=(ViewPager)dialogView.findViewById(R.id.doublelive_viewpager);
			ll_dots=(LinearLayout)dialogView.findViewById(R.id.doublelive_dots_ll);
			btn_start=(Button)dialogView.findViewById(R.id.doublelive_start_btn);
			
			// initData needs the views found above, and setListener relies on the adapter that
			// initData has just put on the pager.
			initData();
			setListener();
			return dialog;
		}
	

		
		public  void initData()
		{
			
			if(dotLists!=null&&dotLists.size()>0)
			{
				for(int i=0;i<dotLists.size();i++)
				{
					View v=dotLists.get(i);
					// The first dot keeps its own layout params, and each later one gets a 15dp
					// left margin that spaces the row.
					if(i==0)
						ll_dots.addView(v);
					else
					{
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		                        LinearLayout.LayoutParams.WRAP_CONTENT, 
		                        LinearLayout.LayoutParams.WRAP_CONTENT);
		
		                lp.setMargins(Utils.dip2px(context, 15), 0, 0, 0);
		                v.setLayoutParams(lp);  
						ll_dots.addView(v);
					}
					
				}
			}
			
			// The adapter goes in before onConfigurationChange, which reads the current page and
			// may swap in the list for the orientation.
			if(pagerAdapter!=null)
				viewPager.setAdapter(pagerAdapter);
			onConfigurationChange(context.getResources().getConfiguration());
			
		}
		
		public void setListener()
		{
	
			dialog.setCanceledOnTouchOutside(canceledOnOutside);
			// A click on the root view reports BUTTON_NEGATIVE to the close listener; the dialog
			// is not dismissed here, which is left to that listener.
			dialogView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(closeBtnClickListener!=null)
						closeBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			
			// Null or empty text keeps the button text from the layout.
			if(!TextUtils.isEmpty(startButtonText)){
				btn_start.setText(startButtonText);
			}
		
		
			if(startBtnClickListener!=null)
			{
				btn_start.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(startBtnClickListener!=null)
							startBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			
			
			
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageSelected(int position) {
					// When set, dotLists must hold at least one view per page, or this throws.
					for(int i=0;dotLists!=null&&i<pagerAdapter.getCount();i++)
					{
						if(i==position)
							dotLists.get(i).setBackgroundResource(R.drawable.redindicator_background);
						else
							dotLists.get(i).setBackgroundResource(R.drawable.grayindicator_background);
					}
					
					// the last page shows the start button instead of the indicator dots
					if(position==pagerAdapter.getCount()-1)
					{
						ll_dots.setVisibility(View.GONE);
						btn_start.setVisibility(View.VISIBLE);
					}
					else
					{
						ll_dots.setVisibility(View.VISIBLE);
						btn_start.setVisibility(View.GONE);
					}
						
				}});
			
		}
		
		
		public void onConfigurationChange(Configuration config)
		{
		
			// Any exception, such as a failed cast of layout params, is printed and the remaining
			// steps are skipped, which can leave the layout half updated.
			try {
				
			
				if(config.orientation==Configuration.ORIENTATION_LANDSCAPE)
				{
					
					DebugLog.log("doublelive", "onConfigurationChange LANDSCAPE");
					if(landPagerLists!=null&&landPagerLists.size()>0)
					{
						// The index is read before setAdapter, which resets the pager to page 0,
						// and is restored after; if the new list is shorter, ViewPager clamps it
						// to the last page.
						int index=viewPager.getCurrentItem();
						pagerAdapter.setList(landPagerLists);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(index);
					}
					
					this.curOriention=LANDSCAPE;
				
					iv_landscape_invite.setVisibility(View.VISIBLE);
					iv_invite.setVisibility(View.GONE);
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
					params.width = Utils.getScreenWidth(context);
					params.bottomMargin=0;
					dialogView.setLayoutParams(params);
					
					RelativeLayout.LayoutParams layout=(RelativeLayout.LayoutParams)rl_all.getLayoutParams();
					// Three fifths of the screen width, with height 0.82 of that: on a 1920px-wide
					// screen, 1920/5*3 = 1152 wide and (int)(1152*0.82) = 944 high.
					layout.width=Utils.getScreenWidth(context)/5*3;
					layout.height=(int) (layout.width*0.82);
					layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// An anchor of 0 removes the ABOVE rule that portrait sets, so the box can sit
					// on the parent's bottom; portrait likewise clears ALIGN_PARENT_BOTTOM.
					layout.addRule(RelativeLayout.ABOVE,0);
					rl_all.setLayoutParams(layout);
					
					
					
					RelativeLayout.LayoutParams layout1=(RelativeLayout.LayoutParams)rl_inner.getLayoutParams();
					layout1.bottomMargin=Utils.dip2px(context, 20);
					rl_inner.setLayoutParams(layout1);
					
					
					 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_landscape_invite.getLayoutParams();
					 // dip2px(context,1)/2 is integer division, so where 1dp is 1px it adds
					 // nothing and the margin is exactly 10dp.
					 lp.bottomMargin= Utils. dip2px(context, 10)-Utils.dip2px(context,1)/2;
					 iv_landscape_invite.setLayoutParams(lp);
					
				}
				else
				{
					DebugLog.log("doublelive", "onConfigurationChange PORTRAIT");
					this.curOriention=PORTRAIT;
					
					if(portPagerLists!=null&&portPagerLists.size()>0)
					{
						int index=viewPager.getCurrentItem();
						pagerAdapter.setList(portPagerLists);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(index);
						
					}
					
					
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
					params.width = Utils.getScreenWidth(context)-Utils.dip2px(context, 10)*2;
					params.bottomMargin=0;
					dialogView.setLayoutParams(params);
					
					
					RelativeLayout.LayoutParams layout=(RelativeLayout.LayoutParams)rl_all.getLayoutParams();
					// Full screen width, with height 0.91 of that: on a 1080px-wide screen,
					// (int)(1080*0.91) = 982.
					layout.width=Utils.getScreenWidth(context);
					layout.height=(int) (layout.width*0.91);
					layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
					layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
					// Places the box above the view with this id, in place of the bottom alignment
					// cleared on the line before.
					layout.addRule(RelativeLayout.ABOVE,R.id.doublelive_bottom_inavte);
					layout.bottomMargin=0;
					rl_all.setLayoutParams(layout);
					
					
					RelativeLayout.LayoutParams layout1=(RelativeLayout.LayoutParams)rl_inner.getLayoutParams();
					layout1.bottomMargin=0;
					rl_inner.setLayoutParams(layout1);
					
					 LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_invite.getLayoutParams();
					 lp.leftMargin= Utils. dip2px(context, 2)+Utils.dip2px(context,1)/2;
					 lp.bottomMargin= Utils. dip2px(context, 10)-Utils.dip2px(context,1)/2;
					 iv_invite.setLayoutParams(lp);
					 
					 iv_invite.setVisibility(View.VISIBLE);
						iv_landscape_invite.setVisibility(View.GONE);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			
		}
	}
	
	
	/**
	 * Uses the caller's own View objects as pages, and each page's key is the view itself, which
	 * isViewFromObject compares by identity.
	 */
	public static class MyPagerAdapter extends PagerAdapter {
	
		private ArrayList<View> list;
		
		public MyPagerAdapter(ArrayList<View> list) {
			
			this.list=list;
		}
		
		public MyPagerAdapter() {
			
		}
		
		
		public void setList(ArrayList<View> list) {		
			this.list=list;
		}
		
		@Override
		public int getCount() {
			return list!=null?list.size():0;
		}

	
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {   
			// Adds the existing view instead of inflating a new one, so the view must not already
			// have a parent, or addView throws.
			container.addView(list.get(position));	
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view so instantiateItem can add it again when the page comes back.
			container.removeView((View) object);
		}
	
	}



}
