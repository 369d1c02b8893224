// Stand-in for the BGABanner library (cn.bingoogolapple.bgabanner.BGABanner): only the members
// this app calls. This is not BGABanner itself; it is a small replacement written for this build.
// The pages are the banner's own children; one is shown at a time, a horizontal fling or the
// autoplay timer moves to the next one, and a tap on a page goes to the delegate.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000L;

    private Adapter adapter;
    private Delegate delegate;
    private final List<Object> models = new ArrayList<>();
    private int currentItem;
    private final GestureDetector gestureDetector;
    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            showPage(currentItem + 1);
            scheduleAutoPlay();
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (getChildCount() < 2 || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                showPage(velocityX < 0 ? currentItem + 1 : currentItem - 1);
                scheduleAutoPlay();
                return true;
            }
        });
    }

    /** Fills each page inflated by setData(layoutResId, ...); used for pages set after this call. */
    public void setAdapter(Adapter<? extends View, ?> adapter) {
        this.adapter = adapter;
    }

    public void setDelegate(Delegate<? extends View, ?> delegate) {
        this.delegate = delegate;
    }

    /**
     * One page per model, each inflated from layoutResId and filled by the adapter.
     * Tips (the captions of the real banner) are not shown.
     */
    @SuppressWarnings("unchecked")
    public void setData(int layoutResId, List<?> models, List<String> tips) {
        List<View> pages = new ArrayList<>();
        List<Object> pageModels = new ArrayList<>();
        if (models != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < models.size(); i++) {
                View page = inflater.inflate(layoutResId, this, false);
                if (adapter != null) {
                    adapter.fillBannerItem(this, page, models.get(i), i);
                }
                pages.add(page);
                pageModels.add(models.get(i));
            }
        }
        setPages(pages, pageModels);
    }

    /** One ImageView page per drawable; the page's model is its drawable resource id. */
    public void setData(BGALocalImageSize localImageSize, ImageView.ScaleType scaleType, int... resIds) {
        List<View> pages = new ArrayList<>();
        List<Object> pageModels = new ArrayList<>();
        if (resIds != null) {
            for (int resId : resIds) {
                ImageView page = new ImageView(getContext());
                page.setScaleType(scaleType);
                page.setImageResource(resId);
                pages.add(page);
                pageModels.add(resId);
            }
        }
        setPages(pages, pageModels);
    }

    private void setPages(List<View> pages, List<Object> pageModels) {
        removeAllViews();
        models.clear();
        models.addAll(pageModels);
        for (int i = 0; i < pages.size(); i++) {
            final View page = pages.get(i);
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onBannerItemClick(BGABanner.this, page, models.get(position), position);
                    }
                }
            });
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        currentItem = 0;
        showPage(0);
        scheduleAutoPlay();
    }

    /** Shows the page at position (wrapping round at both ends) and hides the others. */
    private void showPage(int position) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        currentItem = ((position % count) + count) % count;
        for (int i = 0; i < count; i++) {
            getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }

    private void scheduleAutoPlay() {
        removeCallbacks(autoPlayTask);
        if (getChildCount() > 1 && isAttachedToWindow()) {
            postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A fling is taken from the page (which then gets no click); taps reach the page.
        return gestureDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Binds a model to the view of its page. */
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    /** Told when a page is tapped. */
    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }
}
