/*
 * Full-screen pager for previewing pictures from the picker, letting the user mark or unmark each
 * one. It reads and writes PicturePickActivity's static lists. With PreviewType 1 it shows one
 * album from mPictureAlbums; otherwise it shows a copy of mSelectedPicture. Toggling a picture
 * adds it to mSelectedPicture or removes it, up to the mCanSelectImages cap. ShowPictureAdapter
 * tracks the page in view through setPrimaryItem, which updates currentPicPosition, the "n/total"
 * title and the select icon that onClick relies on. Back returns RESULT_OK and the send button
 * returns 109, and both exits release image resources of pages still held by the adapter.
 */
package com.jaldania.weizhuanbao.im.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldania.weizhuanbao.R;
import com.jaldania.weizhuanbao.im.bean.PictureItem;
import com.jaldania.weizhuanbao.im.utils.IntentUtils;
import com.jaldania.weizhuanbao.im.view.IMAlbumPictureView;
import com.jaldania.weizhuanbao.im.view.IMViewPager;

import java.util.ArrayList;
import java.util.LinkedList;

public class ShowAlbumPictureActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index into mShowItems of the page in view. It starts from the intent, then setPrimaryItem
	 * keeps it current, and the select toggle acts on it.
	 */
	private int currentPicPosition;
	private int currentAlbumPosition;
	private int mPreviewType;
	ArrayList<PictureItem> mShowItems;
	private ShowPictureAdapter webImageViewAdapter;
	private View operateBarView;
	private TextView tvTitle;
	private ImageView ivRight;
	private Button btn_send;
	/**
	 * The picker's cap is read once, when this activity is constructed.
	 */
	private int canSelectMaxImages = PicturePickActivity.mCanSelectImages;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_album_picture);
		
		initData();
		setLayout();
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		Bundle data = getIntent().getExtras();
		// Without extras the activity is finished and no item list is set.
		if (data == null) {
			finish();
		} else {
			currentPicPosition = data.getInt("position");
			currentAlbumPosition = data.getInt("AlbumPosition");
			mPreviewType = data.getInt("PreviewType");
			// PreviewType 1 means browsing one album.
			if(mPreviewType == 1){
				ArrayList<PictureItem> pictureItems = PicturePickActivity.mPictureAlbums.get(currentAlbumPosition).getPictureItems();
				// Album 0 is copied so dropping its first entry leaves the picker's own list
				// intact. The start index is shifted to match: a tap at position 3 opens index 2
				// here.
				if(currentAlbumPosition == 0){//全图的情况下去除拍照项
					mShowItems = new ArrayList<PictureItem>(pictureItems);
					mShowItems.remove(0);
					--currentPicPosition;  //去除拍照项后坐标减1
				}else{
					// Other albums are shown through the picker's list itself, without copying.
					mShowItems = pictureItems;
				}
			}else{
				// A copy, so unselecting a picture removes it from mSelectedPicture without
				// shrinking the pages being viewed.
				mShowItems = new ArrayList<PictureItem>(PicturePickActivity.mSelectedPicture);
			}
		}
	}

	/**
	 * 界面
	 */
	private void setLayout() {
		IMViewPager viewPager = (IMViewPager)findViewById(R.id.image_list);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		webImageViewAdapter = new ShowPictureAdapter(this, mShowItems);
		viewPager.setPageMargin(10);
		viewPager.setAdapter(webImageViewAdapter);
		// Opens directly on the start page without a scroll animation.
		viewPager.setCurrentItem(currentPicPosition, false);
		operateBarView = findViewById(R.id.banner);
		
		ivRight = (ImageView) findViewById(R.id.icon_right);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.mipmap.icon_img_unselect);
		ivRight.setOnClickListener(this);
		btn_send = (Button)findViewById(R.id.pic_Send);
		btn_send.setOnClickListener(this);
		
		((TextView) findViewById(R.id.subtitle)).setText(R.string.image);
		tvTitle = (TextView) findViewById(R.id.title);
		// The title is 1-based: index 0 of 5 items shows "1/5".
		tvTitle.setText(currentPicPosition + 1 + "/" + mShowItems.size());
		findViewById(R.id.back_layout).setOnClickListener(this);
		
		updateFinishButton();
	}
	
	/**
	 * With nothing selected, the button shows a plain label and is disabled. Otherwise it shows
	 * the count and the cap, for example 3 of 9.
	 */
	private void updateFinishButton(){
		int size = PicturePickActivity.mSelectedPicture.size();
		if(size == 0){
			btn_send.setText(getResources().getString(R.string._sure));
			btn_send.setEnabled(false);
		}else{
			btn_send.setText(getResources().getString(R.string.ok_image_more, size, canSelectMaxImages));
			btn_send.setEnabled(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.icon_right:
			// Toggles the picture currently in view, located through currentPicPosition.
			PictureItem item = mShowItems.get(currentPicPosition);
			if(item.isSelected()){
				item.setSelected(false);
				PicturePickActivity.mSelectedPicture.remove(item);
				ivRight.setImageResource(R.mipmap.icon_img_unselect);
			}else{
				// At the cap, a message is shown and the selection is left unchanged.
				if(PicturePickActivity.mSelectedPicture.size() >= canSelectMaxImages){
					IntentUtils.displayMsg("你最多只能选择"+canSelectMaxImages+"张图");
				}else{
					item.setSelected(true);
					PicturePickActivity.mSelectedPicture.add(item);
					ivRight.setImageResource(R.mipmap.icon_img_select);
				}
			}
			updateFinishButton();
			break;
		case R.id.pic_Send:
			Intent intent = new Intent();
			// Code 109 here and RESULT_OK from back give the two exits different result codes.
			setResult(109, intent);
			finish();
			webImageViewAdapter.releaseResource();
            overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the top banner, sliding it out or in with the matching animation.
	 */
	public void singleClick() {
		if (operateBarView.getVisibility() == View.VISIBLE) {
			operateBarView.setAnimation((AnimationUtils.loadAnimation(this,
					R.anim.top_panel_exit)));
			operateBarView.setVisibility(View.GONE);
		} else {
			operateBarView.setAnimation((AnimationUtils.loadAnimation(this,
					R.anim.top_panel_enter)));
			operateBarView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
		webImageViewAdapter.releaseResource();
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}

	class ShowPictureAdapter extends PagerAdapter {

		private ArrayList<PictureItem> mShowItems;
		/**
		 * Pages currently created: added in instantiateItem and removed in destroyItem, so
		 * releaseResource reaches only pages still held.
		 */
		private LinkedList<IMAlbumPictureView> webImageViews = new LinkedList<IMAlbumPictureView>();
		private ShowAlbumPictureActivity activity;
		/**
		 * Reset to false whenever a page is created, which makes the next setPrimaryItem refresh
		 * the title and icon even if the position is unchanged.
		 */
		private boolean isPrimary = false;

		public ShowPictureAdapter(ShowAlbumPictureActivity activity, ArrayList<PictureItem> showItems) {
			this.mShowItems = showItems;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return mShowItems == null ? 0 : mShowItems.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			IMAlbumPictureView webImageView = new IMAlbumPictureView(activity, mShowItems.get(position).getImagePath());
			container.addView(webImageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			webImageView.loadImage();
			webImageViews.add(webImageView);
			isPrimary = false;
			return webImageView;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// ViewPager calls setPrimaryItem repeatedly. The guard skips updates unless the page
			// changed or a new page was created since the last update.
			if(object instanceof IMAlbumPictureView && (currentPicPosition != position || !isPrimary)){
				isPrimary = true;
				currentPicPosition = position;
				tvTitle.setText(currentPicPosition + 1 + "/" + mShowItems.size());
				boolean isSelect = mShowItems.get(position).isSelected();
				if(isSelect){
					ivRight.setImageResource(R.mipmap.icon_img_select);
				}else{
					ivRight.setImageResource(R.mipmap.icon_img_unselect);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Frees the page's image before dropping it from the tracked list and from the
			// container.
			IMAlbumPictureView webImageView = (IMAlbumPictureView) object;
			webImageView.releaseResource();
			webImageViews.remove(webImageView);
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public void releaseResource(){
			int len = webImageViews.size();
			for(int i=0;i<len;i++){
				webImageViews.get(i).releaseResource();
			}
		}

	}

	/**
	 * Shrinks and fades pages as they slide away from the centre; pages more than one width
	 * off-screen become fully transparent.
	 */
	class ZoomOutPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.8f;
		private static final float MIN_ALPHA = 0.5f;

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1) { // [-Infinity,-1)
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// Pulls the shrunken page back toward the centre. With a width of 1000, a height
				// of 1600 and scale 0.8, horzMargin is 100 and vertMargin is 160, so a left page
				// moves 100 - 80 = 20 px right.
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE)
						/ (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}


	
}
