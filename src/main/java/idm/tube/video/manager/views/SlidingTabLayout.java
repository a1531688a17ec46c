/*
 * Builds one clickable tab per page from the pager's adapter. It listens to the pager, keeping
 * selectedPosition and selectionOffset current and redrawing, and forwards every pager event to an
 * optional outside listener. onDraw slides the underline between the selected tab and the next one
 * by the scroll offset. distributeEvenly takes effect only if it is set before setViewPager, which
 * creates the tabs.
 */
package idm.tube.video.manager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of one tab per page of a ViewPager, titled by the adapter's page titles. The selected
 * tab is underlined in the TabColorizer's colour, and the line follows the pager as it moves.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * Gives the underline colour for the selected tab's position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final Paint indicatorPaint = new Paint();
    /**
     * 3 dp, scaled by screen density.
     */
    private final int indicatorHeight;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabColorizer tabColorizer;
    /**
     * When true, every tab gets width 0 and weight 1, so all tabs share the strip equally.
     */
    private boolean distributeEvenly;

    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default; without this call the underline would never be
        // drawn.
        setWillNotDraw(false);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Receives each pager event after the strip has updated its own state.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * The pager must already have an adapter, because its count and titles build the tabs.
     */
    public void setViewPager(ViewPager pager) {
        removeAllViews();
        viewPager = pager;
        viewPager.addOnPageChangeListener(new InternalPageChangeListener());
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the loop index captured in a final variable, so each tab opens
                    // its own page.
                    viewPager.setCurrentItem(position);
                }
            });
            LayoutParams params = distributeEvenly
                    ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addView(tab, params);
        }
        // Starts the underline on the pager's current page; selectionOffset keeps its last value.
        selectedPosition = viewPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null when there are no tabs or the position is out of range, and then
        // nothing is drawn.
        View selected = getChildAt(selectedPosition);
        if (selected == null) {
            return;
        }
        float left = selected.getLeft();
        float right = selected.getRight();
        View next = getChildAt(selectedPosition + 1);
        // For example, with tab 0 spanning 0–100, tab 1 spanning 100–260 and an offset of 0.5, the
        // line runs from 50 to 180. With no next tab, the line stays under the selected one.
        if (selectionOffset > 0f && next != null) {
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        // The colour follows selectedPosition alone, so it switches when the position changes
        // rather than blending. DKGRAY is used when no colorizer is set.
        indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selectedPosition) : Color.DKGRAY);
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a scroll, position is the leftmost visible page and positionOffset is the
            // fraction moved toward the next one.
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // When no scroll is underway, the line jumps at once. Otherwise onPageScrolled keeps
            // moving it until the scroll settles.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                selectedPosition = position;
                selectionOffset = 0f;
                invalidate();
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before forwarding, so onPageSelected sees the current state.
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
