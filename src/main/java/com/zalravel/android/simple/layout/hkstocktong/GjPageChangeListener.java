package com.zalravel.android.simple.layout.hkstocktong;

import android.support.v4.view.ViewPager;
import android.util.Log;

/**
 * Forwards page selection to pager.listener and tracks the drag direction in scrollLeft and
 * scrollRight.
 */
public class GjPageChangeListener implements ViewPager.OnPageChangeListener{
     final Gjviewpager pager;
    public GjPageChangeListener(Gjviewpager pager) {
         this.pager=pager;
    }

    @Override
    public void onPageSelected(int position) {
             if(pager.listener!=null){
                pager.listener.onPageSelected(position);
           }
    }

    /**
     * While dragging, a positionOffsetPixels lower than the last one sets scrollLeft, a higher one
     * sets scrollRight, and an equal one clears both. lastOffsetPixels is updated on every call.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(pager.dragging){
             if(pager.lastOffsetPixels>positionOffsetPixels){
                 pager.scrollLeft=true;
                 pager.scrollRight=false;       
             }else if(pager.lastOffsetPixels<positionOffsetPixels){
                 pager.scrollLeft=false;
                 pager.scrollRight=true;
            }else if(pager.lastOffsetPixels==positionOffsetPixels){
                 pager.scrollRight=pager.scrollLeft=false;
             }
        }
          Log.i("meityitianViewPager", "meityitianViewPager onPageScrolled  last :positionOffsetPixels  ,"+pager.lastOffsetPixels+":"+positionOffsetPixels);
         pager.lastOffsetPixels=positionOffsetPixels;
    }

    /**
     * Dragging sets the dragging flag. Settling reports the direction flags once, then clears them.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
             if(state==ViewPager.SCROLL_STATE_DRAGGING){
                pager.dragging=true;
            }else{
                pager.dragging=false;
             }

             if(state==ViewPager.SCROLL_STATE_SETTLING){
                if(pager.listener!=null){
                     pager.listener.onPageScrollEnd(pager.scrollRight, pager.scrollLeft);
                }
            pager.scrollRight=pager.scrollLeft=false;
            }
    }

  }
