/*
 * Draws a vertical column of section labels and lets the user drag along it to jump through a
 * list. setData supplies the labels, the list position where each section starts and an
 * IIndexBarFilter callback, and it builds the paint, so it must run before anything is drawn or
 * touched. onDraw and filterListItem use the same centred layout maths, so a touch's y coordinate
 * maps back to the label drawn under it. Each hit on a section reports its y, start position and
 * label to the filter.
 */
package callara.client.android.uilibrary.listviewfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.utils.StringUtils;

import java.util.List;

/**
 * 通讯录索引效果View
 */
public class IndexBarView extends View {

    /**
     * 滤镜接口
     */
    private IIndexBarFilter     mIndexBarFilter;

    /**
     * 是否筛选
     */
    private boolean             mIsIndexing        = false;

    /**
     * 索引字符页数
     */
    private List<Integer>       mListSections;

    /**
     * 列表内容
     */
    private List<? extends Object>        mListItems;

    /**
     * 当前字符页数
     */
    private int                 mCurrentSectionPosition = -1;

    /**
     * 绘图工具
     */
    private Paint               mIndexPaint;

    /**
     * 顶端到筛选点之间的高度
     */
    private float               mSideIndexY;

    /**
     * Kept to load dimensions and colours in setData.
     */
    private Context             mContext;

    /**
     * index间距
     */
    private float               mIndexbarMargin;

    public IndexBarView(Context context) {
        super(context);
        this.mContext = context;
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Paint, text size and label spacing are rebuilt on every call, so new data also picks up the
     * current resource values; nothing here invalidates, so the redraw waits for the next
     * invalidate or layout.
     */
    public void setData(IIndexBarFilter indexBarFilter, List<? extends Object> listItems, List<Integer> sections) {
        this.mListItems = listItems;
        this.mListSections = sections;
        this.mIndexBarFilter = indexBarFilter;
        mIndexbarMargin = mContext.getResources().getDimension(R.dimen.index_bar_view_margin);
        mIndexPaint = new Paint();
        mIndexPaint.setColor(mContext.getResources().getColor(R.color.color_black));
        mIndexPaint.setAntiAlias(true);
        mIndexPaint.setTextSize(mContext.getResources().getDimension(R.dimen.index_bar_view_text_size));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for null or single-section lists, though touches still map onto the
        // same layout.
        if (mListSections != null && mListSections.size() > 1) {
            // Block height is n labels plus n-1 gaps, centred vertically: with 3 sections, text
            // size 20 and margin 10 it is 3*20 + 2*10 = 80, so a 200-pixel view gets marginTop
            // (200-80)/2 = 60, clamped to 0 if the labels overflow.
            float totalHeight = mListSections.size() * mIndexPaint.getTextSize() + (mListSections.size() - 1) * mIndexbarMargin;
            float marginTop = Math.max(0, (getMeasuredHeight() - totalHeight) / 2f);
            // 绘制索引Text
            for (int i = 0; i < mListSections.size(); i++) {
                String sectionText = getSectionText(i);
                float sectionTextWidth = StringUtils.getTextWidth(sectionText, mIndexPaint.getTextSize());
                float textLeft = Math.max(0, (getMeasuredWidth() - sectionTextWidth) / 2f);
                // Row i sits (textSize + margin) * i below the block top, 30 for row 1 in the
                // example; the y given to drawText is the text baseline, shifted down by margin_5.
                float textTop = (mIndexPaint.getTextSize() + mIndexbarMargin) * i;
                canvas.drawText(sectionText, textLeft , (getResources().getDimension(R.dimen.margin_5) + (marginTop + textTop)), mIndexPaint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * 根据页数获取页面名
     * 
     * @param sectionPosition
     * @return
     */
    public String getSectionText(int sectionPosition) {
        // mListItems is indexed by section position here, so its i-th element must be the label of
        // section i, not a list row.
        return mListItems.get(sectionPosition).toString();
    }

    /**
     * 判断是否在范围内
     * 
     * @param x
     * @param y
     * @return
     */
    private boolean contains(float x, float y) {
        return x >= this.getLeft() && y >= getTop() && y <= getTop() + getMeasuredHeight();
    }

    /**
     * 过滤页面
     * 
     * @param y
     */
    private void filterListItem(float y) {
        if (mListSections == null || mIndexPaint == null) {
            return;
        }
        // Removes the margin_5 offset that onDraw adds, so the touch y lines up with the drawn
        // rows.
        mSideIndexY = y - getResources().getDimension(R.dimen.margin_5);
        float totalHeight = mListSections.size() * mIndexPaint.getTextSize() + (mListSections.size() - 1) * mIndexbarMargin;
        float marginTop = Math.max(0, (getMeasuredHeight() - totalHeight) / 2);
        // Dividing by the row pitch picks the row: in the onDraw example, a mSideIndexY of 95
        // gives (95 - 60) / 30 = 1.16, so section 1. The cast truncates toward zero, so a touch up
        // to one pitch above the block still yields 0; anything higher goes negative and the range
        // check drops it.
        mCurrentSectionPosition = (int) (((mSideIndexY - marginTop) / (mIndexPaint.getTextSize() + mIndexbarMargin)));
        if (mCurrentSectionPosition >= 0 && mCurrentSectionPosition < mListSections.size()) {
            int position = mListSections.get(mCurrentSectionPosition);
            String indexValue = getSectionText(mCurrentSectionPosition);
            if (mIndexBarFilter != null) {
                // The filter receives the adjusted y, the list position where the section starts
                // and its label.
                mIndexBarFilter.filterList(mSideIndexY, position, indexValue);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true for the down event is what makes the view receive the following MOVE
            // and UP events.
            case MotionEvent.ACTION_DOWN:
                if (contains(event.getX(), event.getY())) {
                    mIsIndexing = true;
                    // 开始筛选
                    filterListItem(event.getY());
                    return true;
                } else {
                    mCurrentSectionPosition = -1;
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                // Moves act only after a down inside the bar; leaving the bar returns false but
                // keeps mIsIndexing set, so sliding back in resumes filtering.
                if (mIsIndexing) {
                    if (contains(event.getX(), event.getY())) {
                        // 筛选过程中
                        filterListItem(event.getY());
                        return true;
                    } else {
                        mCurrentSectionPosition = -1;
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsIndexing) {
                    // UP ends the drag but still returns false below.
                    mIsIndexing = false;
                    mCurrentSectionPosition = -1;
                }
                break;
        }
        return false;
    }
}
