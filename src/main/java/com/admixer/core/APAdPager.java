/*
 * Shows a loaded ad as a stack of pages: one web view per page, laid over each other in a frame
 * layout, with only the current page visible. setAdLoader needs a loader whose request succeeded.
 * It reads the imp type, size and web view count, then adds every page view scaled to fit
 * displayFrame and tagged "page" plus its index, loading only the first. next() hides the current
 * page, moves forward with wraparound and loads the web views of the page now shown.
 */
package com.admixer.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class APAdPager extends FrameLayout {
    Rect displayFrame;
    APAdLoader adLoader;
    int currentPage;
    int pageCount;
    int	goodsWidth;
    int goodsHeight;
    APAdLoader.ImpType impType;

    public APAdPager(Context context, Rect displayFrame) {
        super(context);
        this.displayFrame = displayFrame;
    }

    /**
     * Resets to page 0 and adds one child per loader web view; pages after the first start hidden
     * and unloaded.
     */
    public void setAdLoader(APAdLoader adLoader) {
        this.adLoader = adLoader;
        this.impType = adLoader.getImpType();
        goodsWidth = adLoader.getWidth();
        goodsHeight = adLoader.getHeight();
        currentPage = 0;

        pageCount = getPageCount(impType);
        for (int i=0;i<pageCount;i++) {
            View page = getPageView(impType, i);
            addView(page);
            if (i != 0) {
                page.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the same fit-inside-the-frame rule as APAdLoader.getScaleRatio, e.g. 300x250 in
     * 1080x1920 gives 3.6. The difference is that Half checks halfAdType for the 85% popup shrink.
     * Band is never scaled.
     */
    public float getScaleRatio(APAdLoader.ImpType type) {
        switch (type) {
            case FrontFull:
            {
                float width = goodsWidth;
                float height = goodsHeight;
                float adRatio = (width / height);
                float frameRatio = (float) displayFrame.width() / displayFrame.height();

                float scale = ((adRatio > frameRatio) ? (displayFrame.width() / width) : (displayFrame.height() / height));
                if(adLoader.adInfo.interstitialAdType.equals(APAdInfo.InterstitialAdType.Popup))
                {
                    scale = (float)(scale * 0.85);
                }
                return scale;
            }
            case Half:
            {
                float width = goodsWidth;
                float height = goodsHeight;
                float adRatio = (width / height);
                float frameRatio = (float) displayFrame.width() / displayFrame.height();

                float scale = ((adRatio > frameRatio) ? (displayFrame.width() / width) : (displayFrame.height() / height));
                if(adLoader.adInfo.halfAdType.equals(APAdInfo.HalfAdType.Popup))
                {
                    scale = (float)(scale * 0.85);
                }
                return scale;
            }
            case Band:
                return 1;

        }

        return 1;
    }

    /**
     * Every imp type uses the loader's web view count.
     */
    public int getPageCount(APAdLoader.ImpType type) {
        switch (type) {
            case FrontFull:
            {
                return adLoader.getWebViewCount();
            }
            case Half:
            {
                return adLoader.getWebViewCount();
            }
            case Band:
                return adLoader.getWebViewCount();
        }

        return 0;
    }


    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Acts only when there are two or more pages. From the last page it wraps back to 0; e.g. with
     * 3 pages, page 2 goes to 0. It stops early if a tagged page view can't be found.
     */
    public void next() {
        if (canNext() == false) {
            return;
        }
        View pageView = findPageView(currentPage);
        if (pageView == null) {
            return;
        }
        pageView.setVisibility(View.INVISIBLE);
        currentPage++;
        if (currentPage >= pageCount) {
            currentPage = 0;
        }

        pageView = findPageView(currentPage);
        if (pageView == null) {
            return;
        }
        pageView.setVisibility(View.VISIBLE);


        // 현재 페이지의 웹뷰 로드
        int webViewCount = adLoader.getWebViewCount();
        int pageSize = adLoader.getPageSize();
        int	startLoadPage;

        // Loads up to pageSize web views starting at currentPage*pageSize and stops at the end of
        // the list. Views already loading or loaded are skipped inside getWebView.
        startLoadPage = currentPage * pageSize;
        for (int i=0;i<pageSize;) {
            if (startLoadPage < webViewCount) {
                adLoader.getWebView(startLoadPage, true);
                startLoadPage++;
                i++;
            }else {
                break;
            }
        }
    }

    /**
     * True on any page except the first.
     */
    public boolean canPrev() {
        return currentPage > 0;
    }

    public boolean canNext() {
        return pageCount >= 2;
    }

    /**
     * Pages are found by the tag that getPageView sets.
     */
    View findPageView(int page) {
        return findViewWithTag("page" + page);
    }

    /**
     * Each page view is sized to the goods size times the scale ratio and tagged for findPageView.
     * Only page 0 is loaded when it is created. An imp type outside the switch yields null.
     */
    View getPageView(APAdLoader.ImpType type, int page) {
        int width = goodsWidth;
        int height = goodsHeight;
        float ratio = getScaleRatio(type);

        switch (type) {
            case FrontFull:
            {
                View view = adLoader.getWebView(page, page == 0);
                view.setLayoutParams(new FrameLayout.LayoutParams((int)(width * ratio), (int)(height * ratio)));
                view.setTag("page" + page);
                return view;
            }
            case Half:
            case Band:
            {
                View view = adLoader.getWebView(page, page == 0);
                view.setLayoutParams(new FrameLayout.LayoutParams((int)(width * ratio), (int)(height * ratio)));
                view.setTag("page" + page);
                return view;
            }
        }

        return null;
    }
}
