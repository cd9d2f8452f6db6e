/*
 * Shows a fixed list of fragments in a ViewPager, adding each fragment to the FragmentManager on
 * first display and placing its view directly in the pager. The constructor registers the adapter
 * as both the pager's adapter and its page listener. Page changes therefore flow through
 * onPageSelected, which pauses the fragment being left, resumes the new one and forwards the event
 * to an optional PageChangeListener. currentPosition records the last selected page and starts at
 * 0.
 */
package com.store.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BookedViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private List<Fragment> fragments;

    private ViewPager viewPager;
    private FragmentManager fragmentManager;

    private PageChangeListener pageListener;

    private int currentPosition = 0;


    public BookedViewPagerAdapter(FragmentManager fm, ViewPager wrap, List<Fragment> fr) {
        fragments = fr;
        fragmentManager = fm;
        viewPager = wrap;
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getCount() {

        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page is identified by the fragment's view itself, which is the object instantiateItem
        // returns.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the fragment stays added, so instantiateItem later reattaches
        // the same view.
        container.removeView(fragments.get(position).getView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, fragment.getClass().getSimpleName());
            ft.commit();
            // Runs the add at once so the fragment's view can be read right after.
            fragmentManager.executePendingTransactions();
        }

        // Adding a view that already has a parent throws, so the view is only added when it is
        // detached.
        if (fragment.getView().getParent() == null) {
            container.addView(fragment.getView());
        }

        return fragment.getView();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public PageChangeListener getPageListener() {
        return pageListener;
    }

    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Pause and resume are called directly on the fragments, and the new page is resumed only
        // once it has been added.
        fragments.get(currentPosition).onPause();
        if (fragments.get(position).isAdded()) {
            fragments.get(position).onResume();
        }

        currentPosition = position;

        if (pageListener != null) {
            pageListener.onPageSelected2(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged2(state);
        }
    }

    /**
     * The empty methods let a subscriber override only the events it needs.
     */
    public static class PageChangeListener {
        public void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected2(int position) {
        }

        public void onPageScrollStateChanged2(int state) {
        }
    }

}
