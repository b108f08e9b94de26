/*
 * Shows a searchable, alphabetically sectioned list of diseases for one pet type and opens a
 * disease's page when a row is tapped. The type comes from the fragment arguments, and getData
 * loads the full list into mItems. Each search edit runs mFilter, which copies or narrows mItems
 * on a worker thread. populate then sorts that copy by letter and works out where each section
 * starts, and hands everything to the UI thread. There the shown rows, section labels and section
 * starts are swapped in together. mItems is shared with the filter thread and is only read or
 * written while holding its own lock.
 */
package callara.client.android;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.controller.bean.DiseaseBean;
import callara.client.android.controller.bean.GetDiseasesBean;
import callara.client.android.controller.controller.BusinessControllers;
import callara.client.android.controller.controller.core.Controller;
import callara.client.android.controller.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.listviewfilter.IIndexBarFilter;
import callara.client.android.uilibrary.listviewfilter.IndexBarView;
import callara.client.android.uilibrary.loadingview.LoadingView;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersAdapter;
import callara.client.android.uilibrary.stickylistheaders.StickyListHeadersListView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.webview.PublicWebViewActivity;
import callara.client.android.utils.ClientException;
import callara.client.android.utils.PetStringUtil;
import callara.client.android.utils.executor.AsyncQueueExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

public class DiseaseWikiListFragment extends PetstarFragment {
    /**
     * Type codes stored under the "type" argument and passed to the server as raceId. A missing or
     * non-positive code closes the host activity in onViewCreated.
     */
    private static final int TYPE_DOG = 1;
    private static final int TYPE_CAT = 2;
    private static final int TYPE_RABBIT = 3;
    private static final int TYPE_MOUSE = 4;
    private static final int TYPE_OTHER = 5;

    private final PinnedSectionListAdapter mPinnedSectionListAdapter = new PinnedSectionListAdapter();
    private EditText mSearchView;
    private TextView mSearchIcon;
    private StickyListHeadersListView mPinnedSectionListView;
    private LoadingView mLoadingView;
    private IndexBarView mIndexBarView;
    private LayoutInflater mLayoutInflater;

    /**
     * Pet type read from the arguments in onViewCreated. initData and the retry button reuse it.
     */
    private int mType;
    /**
     * Handle for the most recent list request. It is kept only so onRelease can drop it.
     */
    private Controller mLastController;
    /**
     * Set by the first initData call. Later calls refetch only while no rows are shown.
     */
    private boolean isInitData = false;

    /**
     * Full list from the last successful load, kept in server order. Filtering always starts from
     * this list.
     */
    private final List<DiseaseBean> mItems = new ArrayList<DiseaseBean>();
    /**
     * Rows the adapter shows, sorted by letter. It is only replaced on the UI thread at the end of
     * populate.
     */
    private List<DiseaseBean> mFilterItems = new ArrayList<DiseaseBean>();
    /**
     * Index in mFilterItems where each section begins, kept parallel to mListSectionString. For
     * example, with sections "A" and "B", this list might be [0, 2].
     */
    private final List<Integer> mListSectionPos = new ArrayList<Integer>();
    private final List<Object> mListSectionString = new ArrayList<Object>();

    public static DiseaseWikiListFragment newDogInstance() {
        DiseaseWikiListFragment dogListFragment = new DiseaseWikiListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_DOG);
        dogListFragment.setArguments(bundle);
        return dogListFragment;
    }

    public static DiseaseWikiListFragment newCatInstance() {
        DiseaseWikiListFragment catListFragment = new DiseaseWikiListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_CAT);
        catListFragment.setArguments(bundle);
        return catListFragment;
    }

    public static DiseaseWikiListFragment newRabbitInstance() {
        DiseaseWikiListFragment rabbitListFragment = new DiseaseWikiListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_RABBIT);
        rabbitListFragment.setArguments(bundle);
        return rabbitListFragment;
    }

    public static DiseaseWikiListFragment newMouseInstance() {
        DiseaseWikiListFragment mouseListFragment = new DiseaseWikiListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_MOUSE);
        mouseListFragment.setArguments(bundle);
        return mouseListFragment;
    }

    public static DiseaseWikiListFragment newOtherInstance() {
        DiseaseWikiListFragment otherListFragment = new DiseaseWikiListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_OTHER);
        otherListFragment.setArguments(bundle);
        return otherListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        return mLayoutInflater.inflate(R.layout.activity_disease_wiki, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 0 is the default when the argument is absent, so a fragment built without a factory
        // closes its activity.
        mType = getArguments().getInt("type", 0);
        if (mType <= 0) {
            getActivity().finish();
            return;
        }
        mSearchView = (EditText) view.findViewById(R.id.search_view);
        mSearchIcon = (TextView) view.findViewById(R.id.search_icon);
        mPinnedSectionListView = (StickyListHeadersListView) view.findViewById(R.id.pinned_section_list_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mIndexBarView = (IndexBarView) view.findViewById(R.id.indexbarview);
        mSearchView.addTextChangedListener(mFilterTextWatcher);
        // Touches on the list are passed to the index bar first. When the bar's onTouchEvent
        // returns true, the touch counts as consumed and the list does not handle it.
        mPinnedSectionListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (mIndexBarView != null) ? mIndexBarView.onTouchEvent(event) : false;
            }
        });
        mPinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped bean's introduceUrl and name are passed to the shared web view
                // screen.
                DiseaseBean b = (DiseaseBean) parent.getAdapter().getItem(position);
                PublicWebViewActivity.launchFromDisease(getActivity(), b.introduceUrl, b.name);
            }
        });
        initData();
    }

    /**
     * Moves focus onto the list, both as normal focus and as touch-mode focus.
     */
    public void setFocusable() {
        mPinnedSectionListView.requestFocus();
        mPinnedSectionListView.requestFocusFromTouch();
    }

    public void initData() {
        // The first call always loads. Later calls, for example from the retry button, reload only
        // when the shown list is empty, so a populated list is not fetched again. The search text
        // is cleared so that the new rows are not hidden by an old query.
        if (!isInitData || mFilterItems.size() <= 0) {
            isInitData = true;
            mSearchView.getText().clear();
            getData(mType);
        }
    }

    private void getData(int raceId) {
        // Results arrive through onNext or onError. The loading view reflects the full list here
        // and reflects the filtered list again once populate finishes.
        mLastController = BusinessControllers.getInstance().getDiseaseList(getContext(), raceId, new Listener<GetDiseasesBean>() {
            @Override
            public void onNext(Controller controller, GetDiseasesBean result, Object... otherResults) {
                // The filter thread reads mItems under the same lock.
                synchronized (mItems) {
                    mItems.clear();
                    mPinnedSectionListAdapter.notifyDataSetInvalidated();
                    if (result.diseases != null) {
                        mItems.addAll(result.diseases);
                    }
                }
                // Sorting and section building run off the UI thread, on a copy, so mItems keeps
                // its loaded order.
                populateAsync(new ArrayList<DiseaseBean>(mItems));
                // The empty check uses the full list, so "no data" here means the server returned
                // none.
                if (!mItems.isEmpty()) {
                    mLoadingView.setLoading(false);
                } else {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_694));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing loaded, the failure view is shown and its button calls initData.
                // Because the list is still empty, that call passes initData's check. If rows are
                // already loaded, they stay on screen and only a toast reports the error.
                if (mItems.isEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadingViewListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            initData();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });

    }

    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (mPinnedSectionListAdapter != null) {
                // Filtering is asynchronous. The results reach the list through publishResults and
                // populateAsync, so the notify here only redraws the current rows.
                mPinnedSectionListAdapter.getFilter().filter(str);
                mPinnedSectionListAdapter.notifyDataSetChanged();
            }
            // The search icon is visible only while the query is empty.
            if (TextUtils.isEmpty(s.toString())) {
                mSearchIcon.setVisibility(View.VISIBLE);
            } else {
                mSearchIcon.setVisibility(View.GONE);
            }
        }
    };

    private static class ViewHolder {
        public TextView name;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    private static class ItemViewHolder extends ViewHolder {
        public ImageView icon;

        public ItemViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }

    /**
     * Serves rows from mFilterItems and pinned headers for the sticky list. Filtering is delegated
     * to mFilter.
     */
    private class PinnedSectionListAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

        @Override
        public int getCount() {
            return mFilterItems.size();
        }

        @Override
        public DiseaseBean getItem(int position) {
            return mFilterItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows keep their holder in the view tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_disease_list_item, null);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DiseaseBean bean = getItem(position);
            viewHolder.name.setText(bean.name);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.pet_disease_list_section_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The header text is the bean's toString() for the first row of the group.
            viewHolder.name.setText(getItem(position).toString());
            return convertView;
        }

        /**
         * The id is the char code of the first character of the same toString() used in
         * getHeaderView. Rows whose text starts with the same character therefore get the same id.
         */
        @Override
        public long getHeaderId(int position) {
            return getItem(position).toString().charAt(0);
        }
    }

    /**
     * The index bar reports the list position of the touched section. That position comes from
     * mListSectionPos, and the list jumps straight to it.
     */
    private IIndexBarFilter mIndexBarFilter = new IIndexBarFilter() {
        @Override
        public void filterList(float sideIndexY, final int position, String previewText) {
            mPinnedSectionListView.setSelection(position);
        }
    };
    /**
     * Android's Filter calls performFiltering on its own worker thread and publishResults on the
     * UI thread.
     */
    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String constraintStr = constraint.toString();
            FilterResults result = new FilterResults();
            // An empty query returns a copy of mItems, so the later sort leaves mItems as it is.
            if (TextUtils.isEmpty(constraintStr)) {
                synchronized (mItems) {
                    result.count = mItems.size();
                    result.values = new ArrayList<DiseaseBean>(mItems);
                }
            } else {
                ArrayList<DiseaseBean> filterItems = new ArrayList<DiseaseBean>();
                synchronized (mItems) {
                    for (DiseaseBean item : mItems) {
                        // The match is a case-sensitive substring test on the name. For example,
                        // "flu" matches "canine flu" but not "Flu".
                        if (item.name.indexOf(constraintStr) >= 0) {
                            filterItems.add(item);
                        }
                    }
                    result.count = filterItems.size();
                    result.values = filterItems;
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            ArrayList<DiseaseBean> filtered = (ArrayList<DiseaseBean>) results.values;
            // The list is sorted and split into sections before it is shown. Until then, the
            // adapter keeps the previous rows.
            populateAsync(filtered);
        }
    };

    /**
     * The adapter is attached on the first pass and only notified after that. The index bar always
     * gets the freshly copied section lists.
     */
    private void updateListView() {
        if (mPinnedSectionListView.getAdapter() == null) {
            mPinnedSectionListView.setAdapter(mPinnedSectionListAdapter);
        } else {
            mPinnedSectionListAdapter.notifyDataSetChanged();
        }
        mIndexBarView.setData(mIndexBarFilter, mListSectionString, mListSectionPos);
        mIndexBarView.invalidate();
    }


    /**
     * Any exception from populate is printed and dropped. In that case, the UI-thread swap at its
     * end never runs and the previous rows stay.
     */
    private void populateAsync(final List<DiseaseBean> diseaseBeans) {
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    populate(diseaseBeans);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This sorts the given list in place, which is why callers pass a copy. A new section starts
     * wherever the upper-cased first letter of letter changes. For example, the sorted letters
     * "an", "Ao", "bei" give sections "A" at 0 and "B" at 2. An empty list skips the sort and
     * yields no sections.
     */
    private void populate(final List<DiseaseBean> diseaseBeans) {
        final ArrayList<Object> listSectionString = new ArrayList<Object>();
        final ArrayList<Integer> listSectionPos = new ArrayList<Integer>();
        if (diseaseBeans.size() > 0) {
            Collections.sort(diseaseBeans, new SortIgnoreCase());
            String prev_section = "";
            for (int i = 0; i < diseaseBeans.size(); ++i) {
                DiseaseBean current_item = diseaseBeans.get(i);
                // A row whose letter is still null gets no section entry, but it stays in the
                // list.
                if (current_item != null && current_item.letter != null) {
                    String current_section = current_item.letter.substring(0, 1).toUpperCase(Locale.getDefault());
                    if (!(prev_section.equals(current_section))) {
                        listSectionString.add(current_section);
                        listSectionPos.add(i);
                        prev_section = current_section;
                    }
                }

            }
        }
        // All three shared lists are replaced together on the UI thread, so the adapter and index
        // bar never see a half-updated state.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mFilterItems.clear();
                mFilterItems.addAll(diseaseBeans);
                mListSectionString.clear();
                mListSectionString.addAll(listSectionString);
                mListSectionPos.clear();
                mListSectionPos.addAll(listSectionPos);
                updateListView();
                // Here the list may be empty only because of the search query, so a different
                // message is shown than in getData.
                if (mFilterItems.isEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_322));
                } else {
                    mLoadingView.setLoading(false);
                }
            }
        });
    }

    /**
     * Compares by letter, ignoring case. When a bean's letter is empty, it is first filled in from
     * its name. This writes to the shared bean, so later sorts reuse the value. Beans that are
     * never compared keep their original letter.
     */
    private static class SortIgnoreCase implements Comparator<DiseaseBean> {
        public int compare(DiseaseBean s1, DiseaseBean s2) {
            if (TextUtils.isEmpty(s1.letter)) {
                s1.letter = getPinyin(s1.name);
            }
            if (TextUtils.isEmpty(s2.letter)) {
                s2.letter = getPinyin(s2.name);
            }
            return s1.letter.compareToIgnoreCase(s2.letter);
        }
    }

    /**
     * Returns the first pinyin reading that pinyin4j gives for the name's first character.
     * Otherwise it returns that character if it is an ASCII letter, else "#". Because '#' sorts
     * before letters, such names come first and form a "#" section. An empty name also gives "#".
     */
    private static String getPinyin(String str) {
        if (str.length() >= 1) {
            char head = str.charAt(0);
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(head);
            if (pinyins != null && pinyins.length > 0) {
                return pinyins[0];
            }
            if (('a' <= head && head <= 'z') || ('A' <= head && head <= 'Z')) {
                return String.valueOf(head);
            }
        }
        return "#";
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (mLastController != null) {
            mLastController = null;
        }
    }
}
