/*
 * A two-child ViewSwitcher that flips between a status view and the caller's content. The status
 * view, InnerView, is added in the constructor, so it is child 0; when a second child is added,
 * the switcher moves to it. InnerView holds three panels: loading, no data and load failure. Each
 * LoadingView setter configures a panel through InnerView, then calls showNext only when the shown
 * child differs from the one requested, so repeated calls never flip past the target. Clicks on
 * the failure text and the no-data button are routed by view id to the two listener interfaces.
 */
package callara.client.android.uilibrary.loadingview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.Helper;

public class LoadingView extends ViewSwitcher {

	/**
	 * One inflated layout with three panels, and the set*Visible() methods leave exactly one of
	 * them visible. The frame animation is the top drawable of the loading text, so hiding that
	 * text also hides the animation.
	 */
	public static class InnerView extends LinearLayout {

		private final AnimationDrawable animationDrawable;
		
		private final LinearLayout loadingView;
		private final LinearLayout noDataView;
		private final LinearLayout loadFailView;

		private final TextView loadingTextView;
        private final TextView noDataTextView;
        private final Button   noDataButton;
        private final TextView loadFailTextView;

		public InnerView(Context context) {
			super(context);
			this.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			this.setOrientation(LinearLayout.HORIZONTAL);
			LayoutInflater.from(context).inflate(R.layout.loadingview_layout,this, true);
            // Loaded once per InnerView, and the start and stop calls below act on this same
            // drawable that is attached to the loading text.
            animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim_drawable);
			loadingView = (LinearLayout) findViewById(R.id.loading_layout);
			noDataView = (LinearLayout) findViewById(R.id.no_data_layout);
			loadFailView = (LinearLayout) findViewById(R.id.load_fail_layout);
			loadingTextView = (TextView) findViewById(R.id.LoadingView_text);
			noDataTextView = (TextView) findViewById(R.id.no_data_text);
			noDataButton = (Button) findViewById(R.id.no_data_btn);
			loadFailTextView = (TextView) findViewById(R.id.load_fail_text);
			// One custom typeface for all three labels; the button keeps its own.
			Typeface typeFace = Helper.getCustomTypeface(getContext());
			loadingTextView.setTypeface(typeFace);
			noDataTextView.setTypeface(typeFace);
			loadFailTextView.setTypeface(typeFace);

			ViewUtils.setTopDrawable(loadingTextView, animationDrawable);
		}

		/**
		 * 显示Loading要switch到的view
		 */
		public void setLoadingViewVisible() {
			loadingView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.GONE);
			animationDrawable.start();
			loadingTextView.setVisibility(View.VISIBLE);
		}

		/**
		 * 设置Loading Text
		 * @param stringResourceId
		 */
		public void setLoading(int stringResourceId) {
			// Zero or a negative id counts as no text: the label is hidden, taking the animation
			// with it, and the animation is stopped.
			if (stringResourceId <= 0) {
				loadingTextView.setText("");
				loadingTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				loadingTextView.setText(stringResourceId);
				loadingTextView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 设置Loading Text
		 * @param loadingText
		 */
		public void setLoading(String loadingText) {
			// TextUtils.isEmpty treats null and "" alike, so both hide the label.
			if (TextUtils.isEmpty(loadingText)) {
				loadingTextView.setText("");
				loadingTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				loadingTextView.setText(loadingText);
				loadingTextView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 显示NoData要switch到的view
		 */
		public void setNoDataViewVisible() {
			noDataView.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			animationDrawable.stop();
			loadingTextView.setVisibility(View.GONE);
		}
        public void setNoDataViewBackgroundColor(int background){
            noDataView.setBackgroundColor(background);
        }
		/**
		 * 设置无数据文字
		 * @param text
		 */
		public void setNoDataViewVisible(String text) {
			if (TextUtils.isEmpty(text)) {
				noDataTextView.setText("");
				noDataTextView.setVisibility(View.GONE);
				animationDrawable.stop();
			} else {
				noDataTextView.setText(text);
				noDataTextView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 设置无数据文字
		 * @param stringResourceId
		 */
		public void setNoDataViewVisible(int stringResourceId) {
			if (stringResourceId <= 0) {
				noDataTextView.setText("");
				noDataTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				noDataTextView.setText(getResources().getString(stringResourceId));
				noDataTextView.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * 设置无数据图片
		 * @param picId
		 * */
		public void setNoDataViewDrawable(int picId){
            ViewUtils.setTopDrawable(noDataTextView, picId);
		}
		/**
		 * 显示无数据按钮
		 */
		public void setNoDataButtonVisible() {
			noDataButton.setVisibility(View.VISIBLE);
		}
		/**
         * 设置无数据按钮文字
         */
        public void setNoDataButtonVisible(String text) {
            if (TextUtils.isEmpty(text)) {
                noDataButton.setText("");
                noDataButton.setVisibility(View.GONE);
            } else {
                noDataButton.setText(text);
                noDataButton.setVisibility(View.VISIBLE);
            }
        }

		
		public void setNoDataButtonShow(String text) {
		    if (TextUtils.isEmpty(text)) {
		        noDataButton.setText("");
		        noDataButton.setVisibility(View.GONE);
		    } else {
		        noDataButton.setText(text);
		        noDataButton.setVisibility(View.VISIBLE);
		    }
		}
		
		/**
		 * 设置无数据按钮文字、文字颜色和背景
		 */
		public void setNoDataButtonVisible(String text,int textColor,int backGroundId) {
			// Colour and background are applied only when text is shown; an empty text leaves the
			// earlier styling on the hidden button.
			if (TextUtils.isEmpty(text)) {
				noDataButton.setText("");
				noDataButton.setVisibility(View.GONE);
				
			} else {
				noDataButton.setText(text);
				noDataButton.setVisibility(View.VISIBLE);
				noDataButton.setTextColor(textColor);
				noDataButton.setBackgroundResource(backGroundId);
			}
		}

		/**
		 * 设置无数据按钮文字
		 */
		public void setNoDataButtonVisible(int stringResourceId) {
		    if (stringResourceId <= 0) {
                noDataButton.setText("");
                noDataButton.setVisibility(View.GONE);
                
            } else {
                noDataButton.setText(stringResourceId);
                noDataButton.setVisibility(View.VISIBLE);
            }
		}
		
		/**
		 * 设置无数据点击事件
		 * @param listener
		 */
		public void setNoDataViewOnClickListener(OnClickListener listener) {
			// LoadingView passes its shared dispatcher here, which tells this button from the
			// failure text by view id.
			noDataButton.setOnClickListener(listener);

		}

		/**
		 * 显示加载失败要switch到的view
		 */
		public void setLoadFailViewVisible() {
			loadFailView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			animationDrawable.stop();
			loadingTextView.setVisibility(View.GONE);
		}

		/**
		 * 设置读取失败文字
		 * @param text
		 */
		public void setLoadFailViewVisible(String text) {
			if (TextUtils.isEmpty(text)) {
				loadFailTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				// A retry prompt is appended to every non-empty message;
				// setLoadFailViewVisibleNoTryAgain shows the text unchanged.
				loadFailTextView.setText(text + ", 请点击重试");
				loadFailTextView.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * 设置读取失败文字
		 * @param text
		 */
		public void setLoadFailViewVisibleNoTryAgain(String text) {
			if (TextUtils.isEmpty(text)) {
				loadFailTextView.setText("");
				loadFailTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				loadFailTextView.setText(text);
				loadFailTextView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 设置读取失败文字
		 * @param stringResourceId
		 */
		public void setLoadFailViewVisible(int stringResourceId) {
			if (stringResourceId <= 0) {
				loadFailTextView.setText("");
				loadFailTextView.setVisibility(View.GONE);
				animationDrawable.stop();
				loadingTextView.setVisibility(View.GONE);
			} else {
				loadFailTextView.setText(stringResourceId);
				loadFailTextView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 设置LoadFail点击事件
		 * @param listener
		 */
		public void setLoadFailViewOnClickListener(OnClickListener listener) {
			loadFailTextView.setOnClickListener(listener);
		}

		/**
		 * 正在加载页是否可见
		 * @return
		 */
		public boolean isLoading() {
			// Checks the panel, not InnerView itself, so this can be true while gone() has hidden
			// the whole status view.
			return loadingView.getVisibility() == View.VISIBLE;
		}

		/**
		 * 是否是无数据页面
		 * @return
		 */
		public boolean isNoData() {
			return noDataView.getVisibility() == View.VISIBLE;
		}

		/**
		 * 是否是加载失败页面
		 * @return
		 */
		public boolean isLoadFail() {
			return loadFailView.getVisibility() == View.VISIBLE;
		}
	}

	public LoadingView(Context context) {
		super(context);
		init(null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private InnerView loadingView;

	/**
	 * In the layout editor nothing is added, so loadingView stays null and only the XML children
	 * appear.
	 */
	private void init(AttributeSet attrs) {
		if (!isInEditMode()) {
			loadingView = new InnerView(getContext());
			// mOnClickListener is already set here, because field initialisers run right after the
			// superclass constructor and before init is called.
			loadingView.setLoadFailViewOnClickListener(mOnClickListener);
			loadingView.setNoDataViewOnClickListener(mOnClickListener);
			// Added during construction, before the inflater adds any XML children, so the status
			// view is child 0.
			addView(loadingView);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Reaching two children means the content has just been attached. setLoading(false) clears
		// the loading text and, because the status view is still showing, switches to the content.
		super.addView(child, index, params);
		if(this.getChildCount() == 2){
			setLoading(false);
		}
	}

	public boolean isLoading() {
		// False while the content is shown, whatever panel the hidden status view last had.
		return this.getCurrentView() == loadingView ? loadingView.isLoading() : false;
	}

	public boolean isLoadFail() {
		return this.getCurrentView() == loadingView ? loadingView.isLoadFail() : false;
	}

	public boolean isNoData() {
		return this.getCurrentView() == loadingView ? loadingView.isNoData() : false;
	}

	public boolean isShowContent() {
		// True while the status view, not the content, is the displayed child.
		return this.getCurrentView() == loadingView;
	}

	/**
	 * 设置是否是正在加载页面
	 * @param loading
	 */
	public void setLoading(boolean loading) {
		if (loading) {
			loadingView.setLoadingViewVisible();
		} else {
			loadingView.setLoading("");
		}
		// XOR of "status view shown" and "loading": flip only when they differ. Asking for loading
		// while the content shows gives false ^ true = true, so showNext moves to the status view;
		// asking again gives true ^ true = false and nothing moves. With two children, showNext
		// toggles between them.
		if (getCurrentView() == loadingView ^ loading) {
			this.showNext();
		}
	}

	/**
	 * 设置加载文字并显示loading布局
	 * @param stringResourceId 加载文字资源ID
	 */
	public void setLoading(int stringResourceId) {
		// The text is set first, then setLoading(true) shows the panel. That call makes the label
		// visible again, so an id of 0 still shows the animation with an empty label.
		loadingView.setLoading(stringResourceId);
		setLoading(true);
	}

	/**
	 * 设置加载文字并显示loading布局
	 * @param loadingText 显示文字
	 */
	public void setLoading(String loadingText) {
		loadingView.setLoading(loadingText);
		setLoading(true);
	}

	/**
	 * 显示无数据布局
	 * @param visible
	 */
	public void setNoDataVisible(boolean visible) {
		if (visible) {
			loadingView.setNoDataViewVisible();
		} else {
			// Hiding only clears the no-data text; the switch below then returns to the content.
			loadingView.setNoDataViewVisible("");
		}
		if (this.getCurrentView() == loadingView ^ visible) {
			this.showNext();
		}
	}

	/**
     * 显示无数据布局
     * @param stringResourceId R.string.xxxxxxx
     */
    public void setNoDataVisible(int stringResourceId) {
        loadingView.setNoDataViewVisible(stringResourceId);
        setNoDataVisible(true);
    }

	/**
	 * 显示无数据文字并显示无数据布局
	 * @param loadingText
	 */
	public void setNoDataVisible(String loadingText) {
		loadingView.setNoDataViewVisible(loadingText);
		setNoDataVisible(true);
	}

	/**
     * 显示无数据图片
     * @param imageResId
     */
    public void setNoDataDrawable(int imageResId) {
        // Setting a picture also switches to the no-data panel.
        loadingView.setNoDataViewDrawable(imageResId);
        setNoDataVisible(true);
    }

    /**
     * 显示无数据按钮
     * @param btText
     */
    public void setNoDataButtonShow(String btText) {
       // Changes the button only; the shown child is left as it is.
       loadingView.setNoDataButtonShow(btText);
    }
	
	/**
	 * 设置无数据的View的颜色
	 * @param color
	 */
	public void setNoDataViewBackgroundColor(int color) {
		loadingView.setNoDataViewBackgroundColor(color);
	}

	/**
	 * 显示无数据按钮
	 * @param visible
	 */
	public void setNoDataButtonVisible(boolean visible) {
		// Showing the button does not select the no-data panel. The switch below only picks the
		// status view, so the no-data panel appears only if it was already the visible panel
		// there.
		if (visible) {
			loadingView.setNoDataButtonVisible();
		} else {
			loadingView.setNoDataButtonVisible("");
		}
		if (this.getCurrentView() == loadingView ^ visible) {
			this.showNext();
		}
	}

	/**
	 * 显示无数据布局
	 * @param stringResourceId R.string.xxxxxxx
	 */
	public void setNoDataButtonVisible(int stringResourceId) {
		loadingView.setNoDataButtonVisible(stringResourceId);
		setNoDataVisible(true);
	}

	/**
	 * 显示无数据文字并显示无数据布局
	 * @param loadingText
	 */
	public void setNoDataButtonVisible(String loadingText) {
		loadingView.setNoDataButtonVisible(loadingText);
		setNoDataVisible(true);
	}
	
	/**
	 * 显示无数据文字并显示无数据布局
	 * @param loadingText
	 */
	public void setNoDataButtonVisible(String loadingText,int textColor,int backGroundId) {
		loadingView.setNoDataButtonVisible(loadingText, textColor, backGroundId);
		setNoDataVisible(true);
	}
	
	private OnLoadingViewClickNoDataListener mOnNoDataViewListener;

	public interface OnLoadingViewClickNoDataListener {
		public void onClickNoData();
	}

	/**
	 * Called when the no-data button is clicked; it may stay null, which the dispatcher checks.
	 */
	public void setOnNoDataViewListener(OnLoadingViewClickNoDataListener listener) {
		this.mOnNoDataViewListener = listener;
	}

	/**
	 * 显示加载失败布局
	 * @param visible
	 */
	public void setLoadFailVisible(boolean visible) {
		if (visible) {
			loadingView.setLoadFailViewVisible();
		} else {
			// The empty-text call hides the failure label, then the switch below returns to the
			// content.
			loadingView.setLoadFailViewVisible("");
		}
		if (this.getCurrentView() == loadingView ^ visible) {
			this.showNext();
		}
	}

	/**
	 *  显示加载失败布局
	 * @param stringResourceId R.string,xxxxx
	 */
	public void setLoadFailVisible(int stringResourceId) {
		loadingView.setLoadFailViewVisible(stringResourceId);
		setLoadFailVisible(true);
	}

	/**
	 * 显示读取失败文字并显示读取失败布局
	 * @param loadingText
	 */
	public void setLoadFailVisible(String loadingText) {
		loadingView.setLoadFailViewVisible(loadingText);
		setLoadFailVisible(true);
	}

	/**
	 * 不显示布局
	 */
	public void gone() {
		// Hides the status view itself, while the switcher keeps its selection, so the area is
		// blank while the status view is selected; visible() undoes it.
		loadingView.setVisibility(View.GONE);
	}

	public void visible() {
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示读取失败文字并显示读取失败布局
	 * @param loadingText
	 */
	public void setLoadFailVisibleNoTryAgain(String loadingText) {
		// The text is set before setLoadFailVisible(true), which only selects the panel and leaves
		// the label as set here.
		loadingView.setLoadFailViewVisibleNoTryAgain(loadingText); 
		setLoadFailVisible(true);
	}


	public interface OnLoadingViewClickFailListener {
		public void onClickFailView();
	}

	private OnLoadingViewClickFailListener mOnLoadingViewListener;

	public void setOnLoadingViewListener(OnLoadingViewClickFailListener listener) {
		this.mOnLoadingViewListener = listener;
	}

	/**
	 * Shared by the failure text and the no-data button. Each listener field is read at click
	 * time, so listeners set after init still receive clicks.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {         
			if (v.getId() == R.id.load_fail_text) {
				if (mOnLoadingViewListener != null) {
					mOnLoadingViewListener.onClickFailView();
				}
			}
			else if (v.getId() == R.id.no_data_btn) {
				if (mOnNoDataViewListener != null) {
					mOnNoDataViewListener.onClickNoData();
				}
			}
		}
	};



}
