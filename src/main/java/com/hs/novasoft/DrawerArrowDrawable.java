/*
 * Draws a three-bar menu icon that turns into a back arrow as one progress value goes from 0 to 1,
 * all as a single stroked path. setProgress clamps the value and asks for a redraw. draw()
 * rebuilds the path from 24-unit design coordinates, scaled to the smaller side of the bounds and
 * centred. It then mirrors the path around the centre when isLayoutRtl() returns true. Alpha and
 * color filter go straight to the shared Paint.
 */
package com.hs.novasoft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 菜单/返回箭头图标：progress为0时是三条横线，为1时是返回箭头，中间值平滑过渡。
 * isLayoutRtl()返回true时左右镜像。
 */
public class DrawerArrowDrawable extends Drawable {

	/** 图标设计尺寸(dp)，坐标都按这个尺寸计算再缩放到bounds */
	private static final float SIZE_DP = 24f;
	/** 线宽(dp) */
	private static final float THICKNESS_DP = 2f;

	// 菜单状态：三条线，半宽9，上下间距5
	private static final float MENU_HALF_WIDTH = 9f;
	private static final float MENU_GAP = 5f;
	// 箭头状态：箭尖在左，横杆半宽8，箭头两翼终点(0, ±8)
	private static final float ARROW_HALF_WIDTH = 8f;
	private static final float ARROW_HEAD = 8f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final int mSize;
	private float mProgress;

	public DrawerArrowDrawable(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Intrinsic size in pixels; at density 2 this is 48.
		mSize = Math.round(SIZE_DP * density);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(THICKNESS_DP * density);
		// 标题栏是深色背景，默认白色
		mPaint.setColor(Color.WHITE);
	}

	/**
	 * 设置变化进度
	 * @param progress 0 菜单 ~ 1 返回箭头
	 */
	public void setProgress(float progress) {
		// Clamped so lerp never extrapolates past either end shape; for example, 1.5 becomes 1 and
		// -0.2 becomes 0.
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidateSelf();
	}

	/**
	 * 是否从右到左布局，返回true时图标水平镜像；子类可重写
	 */
	public boolean isLayoutRtl() {
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (bounds.isEmpty()) {
			return;
		}
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		// 1个设计单位对应的像素
		float unit = Math.min(bounds.width(), bounds.height()) / SIZE_DP;
		float p = mProgress;

		// rewind clears the path but keeps its storage, since the path is rebuilt on every frame.
		mPath.rewind();
		// 上面一条：横线 -> 箭头上翼
		mPath.moveTo(cx + unit * lerp(-MENU_HALF_WIDTH, -ARROW_HALF_WIDTH, p), cy + unit * lerp(-MENU_GAP, 0f, p));
		mPath.lineTo(cx + unit * lerp(MENU_HALF_WIDTH, 0f, p), cy + unit * lerp(-MENU_GAP, -ARROW_HEAD, p));
		// 中间一条：横线 -> 箭杆
		mPath.moveTo(cx + unit * lerp(-MENU_HALF_WIDTH, -ARROW_HALF_WIDTH, p), cy);
		mPath.lineTo(cx + unit * lerp(MENU_HALF_WIDTH, ARROW_HALF_WIDTH, p), cy);
		// 下面一条：横线 -> 箭头下翼
		mPath.moveTo(cx + unit * lerp(-MENU_HALF_WIDTH, -ARROW_HALF_WIDTH, p), cy + unit * lerp(MENU_GAP, 0f, p));
		mPath.lineTo(cx + unit * lerp(MENU_HALF_WIDTH, 0f, p), cy + unit * lerp(MENU_GAP, ARROW_HEAD, p));

		// Saving and restoring around the draw keeps the mirror scale from affecting anything the
		// canvas draws afterwards.
		int saveCount = canvas.save();
		if (isLayoutRtl()) {
			// 水平镜像
			canvas.scale(-1f, 1f, cx, cy);
		}
		canvas.drawPath(mPath, mPaint);
		canvas.restoreToCount(saveCount);
	}

	private static float lerp(float start, float end, float t) {
		// Linear blend: t=0 gives start, t=1 gives end, t=0.5 gives the midpoint.
		return start + (end - start) * t;
	}

	@Override
	public void setAlpha(int alpha) {
		if (alpha != mPaint.getAlpha()) {
			mPaint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the strokes cover only part of the bounds and their
		// antialiased edges are partly transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}
}
