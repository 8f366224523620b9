/*
 * Hosts the image picker. It starts with an ImageGridFragment and swaps in an ImageListFragment
 * for an album, on the back stack, when one is selected. It returns the chosen file paths to its
 * caller. Selection state lives in the GalleryDataManager singleton, which is initialised in
 * initViews and released in onDestroy, and the done button mirrors its selected count. Clicking an
 * image opens GalleryViewActivity with request code 0, and an OK result from that screen finishes
 * the picker with the current selection.
 */
package com.netease.mobimail.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.AlbumSelectListener;
import com.netease.mobimail.data.Album;
import com.netease.mobimail.data.GalleryDataManager;
import com.netease.mobimail.data.ImageItem;
import com.netease.mobimail.fragment.ImageCheckListener;
import com.netease.mobimail.fragment.ImageClickListener;
import com.netease.mobimail.fragment.ImageGridFragment;
import com.netease.mobimail.fragment.ImageListFragment;
import com.netease.mobimail.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own buttons and as the callback target for album selection,
 * image toggles and image clicks.
 */
public class GalleryPickerActivity extends BaseActivity2 implements OnClickListener, AlbumSelectListener, ImageClickListener, ImageCheckListener {

	private ImageButton backButton;
	private Button cancelButton;
	private ViewGroup topBar;
	private TextView titleView;
	private View toolsView;
	private Button doneButton;
	/**
	 * Stays null until the first album is selected, and onBackPressed uses it to tell the album
	 * level from the grid level.
	 */
	private Fragment albumFragment;
	private Fragment pickerFragment;
	/**
	 * Shared with GalleryViewActivity through the singleton, so selections made in either screen
	 * show up in both.
	 */
	private GalleryDataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_picker);
		initViews();
	}

	private void initViews() {
		// 获取界面元素
		titleView = (TextView) findViewById(R.id.textview_title);
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		toolsView = findViewById(R.id.tools);
		doneButton = (Button) findViewById(R.id.btn_done);
		// 设置onClickListener
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		// 判断方向，设置不同的样式
		topBar = (ViewGroup) GalleryPickerActivity.this.findViewById(R.id.topbar);
		// topBar is looked up just before this call because updateBackground touches it together
		// with the two buttons.
		updateBackground(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		// 图库数据管理器
		dataManager = GalleryDataManager.getInstance().init(getContentResolver(), getResources());
		// 添加初始片段
		pickerFragment = new ImageGridFragment();
		// The grid is added without addToBackStack, so it is the base level and back from it
		// finishes the activity instead of popping.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment, pickerFragment);
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts on resume because GalleryViewActivity can change the selection in the shared
		// data manager while this screen is hidden.
		updateDoneButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放数据管理器占的资源
		dataManager.release();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel: // 取消按钮，退出图库
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.ibtn_back: // 后退按钮
			// Routes through onBackPressed so that the on-screen button and the hardware key act
			// alike.
			onBackPressed();
			break;
		case R.id.btn_done:
			returnSelection();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 根据方向设置不同样式
		updateBackground(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * 根据横竖屏更新顶部控件的样式
	 * 
	 * @param isLandscape 是否是横屏
	 */
	private void updateBackground(boolean isLandscape) {
		if (isLandscape) {
			backButton.setImageResource(R.drawable.btn_mail_read_back_landscape);
			cancelButton.setBackgroundResource(R.drawable.btn_fileexplorer_cancel_landscape);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top_landscape);
		} else {
			backButton.setImageResource(R.drawable.btn_mail_read_back);
			cancelButton.setBackgroundResource(R.drawable.btn_fileexplorer_cancel);
			topBar.setBackgroundResource(R.drawable.bg_mail_center_list_top);
		}
	}
	
	/**
	 * 返回已选项
	 */
	private void returnSelection() {
		Intent intent = new Intent();
		// Turns items into paths: with two selected items, "selected_path" carries an ArrayList of
		// their two path strings.
		final List<ImageItem> list = dataManager.getSelectedItems();
		final ArrayList<String> selectedPaths = new ArrayList<String>();
		for (ImageItem item: list) {
			selectedPaths.add(item.getPath());
		}
		intent.putExtra("selected_path", selectedPaths);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// A visible album fragment means the list level is showing, so super pops the showAlbum
		// transaction back to the grid and the title goes back to the gallery string. After the
		// pop the field stays non-null but is no longer visible.
		if (albumFragment != null && albumFragment.isVisible()) { // 图片列表界面，退回上一级
			super.onBackPressed();
			titleView.setText(R.string.gallery);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onAlbumSelected(Album album, int albumIndex) {
		// A null album is ignored and the screen does not change.
		if (album != null) {
			titleView.setText(album.getName());
			showAlbum(album);
			// The tools bar and the margin change are applied only the first time, while the bar
			// is still hidden.
			if (toolsView.getVisibility() != View.VISIBLE) {
				toolsView.setVisibility(View.VISIBLE);
				LinearLayout lv = (LinearLayout) findViewById(R.id.fragment);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lv.getLayoutParams();
				// 调整片段容器的下边距
				int pad = DensityUtils.dpToPx(3);
				// A bottom margin of minus 3dp, converted to pixels, pulls the fragment container
				// down by that amount.
				params.setMargins(0, 0, 0, -pad);
			}
		}
	}

	private void showAlbum(Album album) {
		// Builds a new fragment for the album's bucket id on each selection.
		albumFragment = ImageListFragment.newInstance(album.getBucketId());
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment, albumFragment);
		// Putting the transaction on the back stack is what lets onBackPressed pop back to the
		// grid.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void updateDoneButton() {
		int count = dataManager.getSelectedCount();
		if (count > 0) {
			// With three selected items the label reads the done string followed by " ( 3 )" and
			// the button is enabled. With none it shows the plain string and is disabled.
			String text = getString(R.string.gallery_pick_done) + " ( " + count + " )";
			doneButton.setText(text);
			doneButton.setEnabled(true);
		} else {
			doneButton.setText(getString(R.string.gallery_pick_done));
			doneButton.setEnabled(false);
		}
	}

	@Override
	public void onImageToggled(ImageItem item, int position) {
		updateDoneButton();
	}

	@Override
	public void onImageClicked(ImageItem item, int position, String bucketId) {
		// Request code 0 matches the check in onActivityResult.
		GalleryViewActivity.start(this, bucketId, position, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The viewer's done button sends RESULT_OK, which finishes the picker with the shared
		// selection. Cancelled results leave the picker open.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			returnSelection();
		}
	}
}
