/*
 * Full-screen pager over one bucket's images, opened from the picker to view and toggle selection
 * of the current image. It reads bucket_id and current_index from the intent built by start and
 * fetches the images from the GalleryDataManager singleton without initialising it, so the picker
 * must already have called init. The select button's tag, either "selected" or "notselected",
 * mirrors the shown image so that orientation changes can restyle it without the item. Done
 * returns RESULT_OK with no data, and the caller reads the selection from the shared manager.
 */
package com.netease.mobimail.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.ImagePageListener;
import com.netease.mobimail.adapter.ImagePagerAdapter;
import com.netease.mobimail.data.GalleryDataManager;
import com.netease.mobimail.data.ImageItem;
import com.netease.mobimail.util.AttachmentUtils;
import com.netease.mobimail.widget.ZoomImagePager;
import com.netease.mobimail.widget.photoview.PhotoTapListener;

import java.util.List;

/**
 * 选择器的大图浏览界面
 * 
 */
public class GalleryViewActivity extends BaseActivity implements OnClickListener, ImagePageListener, PhotoTapListener {
	private View topBar;
	private View toolsView;
	private TextView titleView;
	private ImageButton backButton;
	private Button selectButton;
	private Button doneButton;
	private GalleryDataManager dataManager;
	private ViewPager pager;
	/**
	 * Holds the image list and the current position, and toggles the current image's selection for
	 * the select button.
	 */
	private ImagePagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_view);
		initViews();
	}
	
	@SuppressWarnings("unchecked")
	private void initViews() {
		// 获取视图元素
		topBar = findViewById(R.id.topbar);
		toolsView = findViewById(R.id.tools);
		titleView = (TextView) findViewById(R.id.textview_title);
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		selectButton = (Button) findViewById(R.id.btn_select);
		doneButton = (Button) findViewById(R.id.btn_done);
		// 设置监听器
		backButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		
		// 添加图片翻页控件
		pager = new ZoomImagePager(this);
		LinearLayout lv = (LinearLayout) findViewById(R.id.imageview);
		lv.addView(pager);
		// 获取Intent传参
		Intent intent = getIntent();
		String bucketId = intent.getStringExtra("bucket_id");
		// 获取数据
		dataManager = GalleryDataManager.getInstance();
		List<ImageItem> imageList = dataManager.getImages(bucketId);
		// Defaults to 0, and it must index into imageList: get(position) on the next lines throws
		// for an out-of-range index or an empty list.
		int position = intent.getIntExtra("current_index", 0);
		// 设置适配器
		pagerAdapter = new ImagePagerAdapter(this, imageList);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(position);
		showTitle(imageList.get(position));
		// Has to come before updateOrientation, which reads the select button's tag through
		// isSelected; this call sets that tag.
		updateSelectState(imageList.get(position));
		updateDoneButton();
		updateOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_back: // 后退按钮
			// Ends with RESULT_CANCELED, which the picker ignores, so the user lands back in the
			// picker.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_done: // 完成按钮，返回结果
			// No intent is attached: the picker builds the result from the shared data manager.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_select: // 选中按钮，设置选中状态并刷新
			// Redraws the button from the item the adapter returns after toggling, then recounts
			// for the done label.
			updateSelectState(pagerAdapter.toggleCurrentItem());
			updateDoneButton();
			break;
		}
	}

	@Override
	public void onImageSelected(ImageItem imageItem, int position) {
		showTitle(imageItem);
		updateSelectState(imageItem);
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		// Each tap flips both bars between visible and gone, sharing one fade animation so they
		// move together.
		if (topBar.getVisibility() == View.VISIBLE) {
			topBar.setVisibility(View.GONE);
			toolsView.setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_halftime);
			topBar.setAnimation(animation);
			toolsView.setAnimation(animation);
		} else {
			topBar.setVisibility(View.VISIBLE);
			toolsView.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_halftime);
			topBar.setAnimation(animation);
			toolsView.setAnimation(animation);
		}
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    updateOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * 根据现在的选中状态返回是否已选中
	 */
	private boolean isSelected() {
		// Needs a non-null tag, which updateSelectButton sets in every branch.
		String tag = selectButton.getTag().toString();
		return tag.equals("selected");
	}
	
	/**
	 * 在方向改变时更新视图样式
	 * 
	 * @param isLandscape 是否是横屏
	 */
	private void updateOrientation(boolean isLandscape) {
		if (isLandscape) {
			backButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
		} else {
			backButton.setImageResource(R.drawable.btn_mail_read_back);
		}
		// Selection comes from the tag because no item is at hand here.
		updateSelectButton(isLandscape, isSelected());
	}
	
	/**
	 * 根据Item的路径更新视图标题
	 */
	private void showTitle(ImageItem imageItem) {
		if (imageItem != null) {
			// Shows only the file-name part of the image path.
			String title = AttachmentUtils.getFileName(imageItem.getPath());
			titleView.setText(title);
		}
	}
	
	/**
	 * 根据当前方向和选中状态更新选中按钮
	 * 
	 * @param isLandscape 当前是否是横屏
	 * @param isSelected 当前是否选中
	 */
	private void updateSelectButton(boolean isLandscape, boolean isSelected) {
		// Picks one of four drawables from orientation and selection, and writes the matching tag
		// so isSelected can recover the state later.
		if (isLandscape) {
			if (isSelected) {
				selectButton.setBackgroundResource(R.drawable.btn_galllery_view_selected_landscape);
				selectButton.setTag("selected");
			} else {
				selectButton.setBackgroundResource(R.drawable.btn_galllery_view_select_landscape);
				selectButton.setTag("notselected");
			}
		} else {
			if (isSelected) {
				selectButton.setBackgroundResource(R.drawable.btn_galllery_view_selected);
				selectButton.setTag("selected");
			} else {
				selectButton.setBackgroundResource(R.drawable.btn_galllery_view_select);
				selectButton.setTag("notselected");
			}
		}
	}
	
	/**
	 * 根据Item的选中状态更新选中按钮
	 */
	private void updateSelectState(ImageItem imageItem) {
		if (imageItem != null) {
			// Reads the current orientation from resources, so callers only need to pass the item.
			updateSelectButton(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, imageItem.isSelected());
		}
	}
	
	/**
	 * 更新完成按钮的样式
	 */
	private void updateDoneButton() {
		int count = dataManager.getSelectedCount();
		if (count > 0) {
			// For example, two selected images give the done string plus " ( 2 )" and an enabled
			// button.
			String text = getString(R.string.gallery_pick_done) + " ( " + count + " )";
			doneButton.setText(text);
			doneButton.setEnabled(true);
		} else {
			doneButton.setText(getString(R.string.gallery_pick_done));
			doneButton.setEnabled(false);
		}
	}
	
	/**
	 * Packs the two extras that initViews reads. The picker passes request code 0 and checks for
	 * it in onActivityResult.
	 */
	public static void start(Activity activity, String bucketId, int position, int requestCode) {
		Intent intent = new Intent(activity, GalleryViewActivity.class);
		intent.putExtra("bucket_id", bucketId);
		intent.putExtra("current_index", position);
		activity.startActivityForResult(intent, requestCode);
	}

}
