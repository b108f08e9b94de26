/*
 * Stacks a plain ListView with a FrameLayout over its top edge that holds a single header view.
 * SectionAdapter supplies the list's rows. It places the client adapter's header above each row
 * and hides that header except on a section's first row. On every scroll and every data change,
 * updatePinnedHeader asks the client adapter for the header of the first visible position and
 * offers the current pinned view for reuse. The wrapper adds no rows of its own, so list positions
 * equal client adapter positions.
 */
package callara.client.android.uilibrary.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;


/**
 * A list that shows the adapter's header above the first row of each header id, and keeps the
 * header of the top row's section pinned over the list while it scrolls.
 */
public class StickyListHeadersListView extends FrameLayout {
    private final ListView mList;
    /**
     * Holds at most one child, the header currently pinned.
     */
    private final FrameLayout mPinnedHeader;
    private StickyListHeadersAdapter mAdapter;
    /**
     * The last pinned header, passed back to getHeaderView as its convertView.
     */
    private View mPinnedHeaderView;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ListView(context);
        mPinnedHeader = new FrameLayout(context);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedHeader(firstVisibleItem);
            }
        });
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after mList, so it is drawn on top of the list.
        addView(mPinnedHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        mAdapter = adapter;
        mList.setAdapter(new SectionAdapter(adapter));
        // This brings the pin in line with the new data without waiting for a scroll.
        updatePinnedHeader(mList.getFirstVisiblePosition());
    }

    public StickyListHeadersAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Row clicks reach the listener with the adapter's own positions.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mList.setOnTouchListener(listener);
    }

    /**
     * Takes the client adapter's positions, since the wrapper adds no rows.
     */
    public void setSelection(int position) {
        mList.setSelection(position);
    }

    private void updatePinnedHeader(int firstVisibleItem) {
        // The pin is hidden when there is no adapter or the position is out of range; with count
        // 0, every position is out of range.
        if (mAdapter == null || firstVisibleItem < 0 || firstVisibleItem >= mAdapter.getCount()) {
            mPinnedHeader.setVisibility(View.GONE);
            return;
        }
        View header = mAdapter.getHeaderView(firstVisibleItem, mPinnedHeaderView, mPinnedHeader);
        // If the adapter reused the pinned view, it is already in place. Only a new view replaces
        // the child.
        if (header != mPinnedHeaderView) {
            mPinnedHeader.removeAllViews();
            mPinnedHeader.addView(header);
            mPinnedHeaderView = header;
        }
        mPinnedHeader.setVisibility(View.VISIBLE);
    }

    private boolean isSectionStart(int position) {
        // Header ids 7, 7, 9 make positions 0 and 2 section starts and position 1 not. The
        // position 0 test also keeps getHeaderId from being called with -1.
        return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    /**
     * Wraps each row with the header of its section when it is the section's first row.
     */
    private class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter mDelegate;

        SectionAdapter(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            // A change refreshes both the rows and the pin. An invalidation refreshes only the
            // rows.
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                    updatePinnedHeader(mList.getFirstVisiblePosition());
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any recycled row is a wrapper made here, so when it has two children they are the
            // previous header and row, offered back as convertViews.
            LinearLayout wrapper = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(getContext());
            wrapper.setOrientation(LinearLayout.VERTICAL);
            View oldHeader = null;
            View oldItem = null;
            if (wrapper.getChildCount() == 2) {
                oldHeader = wrapper.getChildAt(0);
                oldItem = wrapper.getChildAt(1);
            }
            View header = mDelegate.getHeaderView(position, oldHeader, wrapper);
            View item = mDelegate.getView(position, oldItem, wrapper);
            // The delegate may hand back the old children themselves. They must leave the wrapper
            // before being added again, because addView throws for a view that still has a parent.
            wrapper.removeAllViews();
            wrapper.addView(header);
            wrapper.addView(item);
            // GONE headers take no height, so only section starts show a header inside the list.
            header.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
            return wrapper;
        }
    }
}
