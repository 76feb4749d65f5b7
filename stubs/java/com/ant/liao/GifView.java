package com.ant.liao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GifView library's view: shows a picture resource (for a GIF, its first frame,
 * as BitmapFactory decodes it) as a still image, centred at its own size, or scaled to cover the
 * whole view when the COVER type is set.
 */
public class GifView extends View {

	/** 图片的显示方式：COVER 按比例缩放至铺满整个视图 */
	public enum GifImageType {
		COVER
	}

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap image;
	private GifImageType imageType;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		image = BitmapFactory.decodeResource(getResources(), resId);
		requestLayout();
		invalidate();
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + (image == null ? 0 : image.getWidth());
		int height = getPaddingTop() + getPaddingBottom() + (image == null ? 0 : image.getHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (image == null)
			return;
		float boxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float boxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = imageType == GifImageType.COVER
				? Math.max(boxWidth / image.getWidth(), boxHeight / image.getHeight()) : 1f;
		float width = image.getWidth() * scale;
		float height = image.getHeight() * scale;
		float left = getPaddingLeft() + (boxWidth - width) / 2;
		float top = getPaddingTop() + (boxHeight - height) / 2;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + boxWidth, getPaddingTop() + boxHeight);
		canvas.drawBitmap(image, null, new RectF(left, top, left + width, top + height), paint);
		canvas.restore();
	}
}
