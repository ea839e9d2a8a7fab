package com.zalravel.android.simple.layout.hkstocktong;

import android.util.Log;

/**
 * Forwards page selection to pager.listener and tracks the drag direction in scrollLeft and
 * scrollRight.
 */
public class GjPageChangeListener implements android.support.v4.view.by{
     final Gjviewpager pager;
    public GjPageChangeListener(Gjviewpager pager) {
         this.pager=pager;
    }

    @Override
    public void a(int position) {
             if(pager.listener!=null){
                pager.listener.onPageSelected(position);
           }
    }

    /**
     * While dragging, a value of arg2 lower than the last one sets scrollLeft, a higher one sets
     * scrollRight, and an equal one clears both. lastPosition is updated on every call.
     */
    @Override
    public void a(int position, float positionOffset, int arg2) {
        if(pager.dragging){
             if(pager.lastPosition>arg2){
                 pager.scrollLeft=true;
                 pager.scrollRight=false;       
             }else if(pager.lastPosition<arg2){
                 pager.scrollLeft=false;
                 pager.scrollRight=true;
            }else if(pager.lastPosition==arg2){
                 pager.scrollRight=pager.scrollLeft=false;
             }
        }
          Log.i("meityitianViewPager", "meityitianViewPager onPageScrolled  last :arg2  ,"+pager.lastPosition+":"+arg2);
         pager.lastPosition=arg2;
    }

    /**
     * State 1 marks dragging. State 2 reports the direction flags once, then clears them.
     */
    @Override
    public void b(int state) {
             if(state==1){
                pager.dragging=true;
            }else{
                pager.dragging=false;
             }

             if(state==2){
                if(pager.listener!=null){
                     pager.listener.onPageScrollEnd(pager.scrollRight, pager.scrollLeft);
                }
            pager.scrollRight=pager.scrollLeft=false;
            }
    }

  }
