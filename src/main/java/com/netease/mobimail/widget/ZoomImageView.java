package com.netease.mobimail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * An image view drawn after a ZoomState: the image is fitted into the view, multiplied by the
 * state's scale, and its centre is put at the state's offsets (fractions of the view size, 0.5 is
 * the middle). Every change of the state redraws the view.
 */
public class ZoomImageView extends ImageView implements Observer
{
	private ZoomState zoomState;
	private final Matrix drawMatrix = new Matrix();

	public ZoomImageView(Context context)
	{
		super(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setZoomState(ZoomState state)
	{
		if (zoomState != null)
			zoomState.deleteObserver(this);
		zoomState = state;
		if (zoomState != null)
			zoomState.addObserver(this);
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (zoomState == null || drawable == null || viewWidth <= 0 || viewHeight <= 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
		{
			super.onDraw(canvas);
			return;
		}
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		// Scale 1 fits the whole image into the view.
		float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight)
				* zoomState.getScale();
		drawMatrix.reset();
		drawMatrix.postTranslate(-imageWidth / 2f, -imageHeight / 2f);
		drawMatrix.postScale(scale, scale);
		drawMatrix.postTranslate(zoomState.getOffsetX() * viewWidth, zoomState.getOffsetY() * viewHeight);
		int saveCount = canvas.save();
		canvas.concat(drawMatrix);
		drawable.setBounds(0, 0, imageWidth, imageHeight);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Stops following the zoom state and frees the bitmap shown.
	 */
	public void release()
	{
		setZoomState(null);
		Drawable drawable = getDrawable();
		setImageDrawable(null);
		if (drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}
}
