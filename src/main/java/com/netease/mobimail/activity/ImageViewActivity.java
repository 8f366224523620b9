/*
 * Shows one image file, named by the "imagepath" extra, in a zoomable view, with its file name as
 * the title. The screen closes if there are no extras, the path is empty, or the file doesn't
 * exist. One ZoomState is shared by the touch listener and the view, so gestures change what the
 * view draws. onDestroy releases the view before the base teardown.
 */
package com.netease.mobimail.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.util.AttachmentUtils;
import com.netease.mobimail.util.ImageUtils;
import com.netease.mobimail.widget.ZoomImageView;
import com.netease.mobimail.widget.ZoomState;
import com.netease.mobimail.widget.ZoomTouchListener;

import java.io.File;

/**
 * 图片浏览器
 */
public class ImageViewActivity extends BaseActivity 
{
	private static final String TAG = ImageViewActivity.class.getSimpleName();
	
	private ImageButton backButton;
	Button saveButton;
	private TextView titleView;
	private ProgressBar progressBar = null;
	String imagePath = null;
	
	private ZoomImageView imageView = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);
	
		this.initViews();
	}
	
	private void initViews()
	{
		backButton = (ImageButton)findViewById(R.id.imageview_top_ibtn_back);
		saveButton = (Button)findViewById(R.id.imageview_top_ibtn_save);
		this.titleView = (TextView)findViewById(R.id.imageview_top_textview_title);	
		imageView = (ZoomImageView)findViewById(R.id.imageview);
	    
		// Back and save each get their own listener object bound to this activity.
		backButton.setOnClickListener(new ImageViewBackListener(this));
		saveButton.setOnClickListener(new ImageSaveClickListener(this));		
		
	    final ZoomState mState1 = new ZoomState();
	    final ZoomTouchListener mListener1 = new ZoomTouchListener();
	    // The listener writes to the same ZoomState instance the view reads, and the two are
	    // linked before touches are enabled.
	    mListener1.setModel(mState1);
	    imageView.setZoomState(mState1);
		
		imageView.setOnTouchListener(mListener1);	
	    
		Bundle bundle = this.getIntent().getExtras();
		if(bundle == null)
		{
			this.finish();
			return;
		}
		else
		{
			imagePath = bundle.getString("imagepath");	//图片路径
			
			if(TextUtils.isEmpty(imagePath))		//检查路径是否为空
			{
				this.finish();
				return;
			}
			
			//检查文件是否存在        
			if(!(new File(imagePath)).exists())
			{
				// This branch finishes without returning. Nothing follows it, so no decode is
				// attempted for a missing file.
				this.finish();	
			}			
			else
			{
				// Decoded with a size limit of 1280 * 1125. A null bitmap leaves the view empty,
				// but the title is still set.
				Bitmap bitmap = ImageUtils.decodeSampledBitmap(imagePath, 1280 * 1125);
				if(bitmap != null)
				{
					imageView.setImageBitmap(bitmap);
				}				
				titleView.setText(AttachmentUtils.getFileName(imagePath));	//显示文件名
			}
		}
	}
	
    @Override
    protected void onDestroy()
    {
        imageView.release();     
        super.onDestroy();
    }
    
	@Override
	public void onBackPressed()
	{
		finish();
		// Pairs the finish with a left-to-right exit animation, while the old screen stays as it
		// is.
		overridePendingTransition(R.anim.keep_unchanged, R.anim.left_to_right);
	}
	
	/**
	 * 启动图片浏览器
	 * @param context
	 * @param imagePath
	 */
	public static void start(Context context, String imagePath)
	{
		final Intent intent = new Intent(context, ImageViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		//如果已在栈顶，则不启动新的实例
		intent.putExtra("imagepath", imagePath);
		context.startActivity(intent);		
	}
}
