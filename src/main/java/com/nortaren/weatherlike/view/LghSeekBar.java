/*
 * Draws a stepped slider: a grey track with one marker per label, the part before the current step
 * in an accent color, labels above it, and a thumb bitmap on the selected step. A touch maps its x
 * position to a step index and redraws, and on release the step goes to the listener. onMeasure
 * fixes the height at 62 dp and takes the step spacing from the width and label count, so
 * setLabels must run before the first measure.
 */
package com.nortaren.weatherlike.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.nortaren.weatherlike.R;

import java.util.ArrayList;

public class LghSeekBar extends View {
    private int viewWidth, viewHeight;
    private int downX = 0, downY = 0, upX = 0, upY = 0, moveX = 0, moveY = 0;
    private float scale = 0;
    /**
     * space is the pixel distance between steps, set in onMeasure; starty is how far labels sit
     * above the track.
     */
    private int space = 0, halfSpace = 150, mProgress = 2, radius = 0, starty = 60;
    /**
     * Entry 0 colors the passed part of the track and entry 1 the whole track.
     */
    private int[] mColor = {0xFF81CBC4, 0xFF6F6F6F};
    private ArrayList<String> mLabels;

    private Bitmap thumb;
    private Bitmap line;
    private Bitmap end;
    private Canvas canvas;
    private Paint bottomPaint;
    private int size;


    private Paint strPaint;
    private Paint mPaint;
    private int strokeWidth;


    public LghSeekBar(Context context) {
        super(context);
    }

    public LghSeekBar(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

    }

    public LghSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgress = 0;
        canvas = new Canvas();
        thumb = BitmapFactory.decodeResource(getResources(), R.drawable.set_slide_big);
        line = BitmapFactory.decodeResource(getResources(), R.drawable.set_slide_small);
        end = BitmapFactory.decodeResource(getResources(), R.drawable.set_slide_small);
        // Half the thumb height, used to center the thumb on the track and to inset the track
        // ends.
        radius = thumb.getHeight() / 2;
        starty = radius + 22;
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        strokeWidth=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        bottomPaint = new Paint(Paint.DITHER_FLAG);
        bottomPaint.setAntiAlias(true);
        bottomPaint.setStrokeWidth(12);//画笔的宽度(底部的线)
        strPaint = new Paint(Paint.DITHER_FLAG);
        strPaint.setAntiAlias(true);
        strPaint.setTextSize(size);
        strPaint.setColor(0xFFB5B5B4);
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
    }
    /**
     * A null list installs three default labels.
     */
    public void setLabels(ArrayList<String> labels){
        if(labels!=null) {
            mLabels = labels;
        }else {

            String strIcon[] = new String[]{"0", "30m", "1h"};
            mLabels = new ArrayList<String>();
            for (int i = 0; i < strIcon.length; i++) {
                mLabels.add(strIcon[i]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = width;
        scale = Math.max(width / 1080, height / 1920);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62,
                getResources().getDisplayMetrics());
        viewHeight = size;
        setMeasuredDimension(viewWidth, viewHeight);
        // After the measured size is set, the usable width shrinks by a quarter of the thumb
        // height. Example: width 1000, radius 30, three labels, markers 20 wide and a thumb 60
        // wide give viewWidth 985 and space = (985 - 30 - 30) / 2 = 462.
        viewWidth -= radius / 2;
        space = (viewWidth - mLabels.size() * line.getWidth() / 2 - thumb.getWidth() / 2) / (mLabels.size() - 1);
        halfSpace = space / 2;


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bottomPaint.setColor(Color.WHITE);//白色(底部背景)
        bottomPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setAlpha(0);//透明
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), bottomPaint);
        bottomPaint.setAlpha(0xFF);
        bottomPaint.setColor(mColor[1]);//画一条线(整条)
        int lastWidth=end.getWidth();
        // The track runs at two thirds of the height, from radius to the end of the usable width
        // minus half of each marker.
        canvas.drawLine(radius,viewHeight*2/3,viewWidth-lastWidth/2-line.getWidth()/2,viewHeight*2/3,bottomPaint);//画一条线

        for (int i = 0; i < mLabels.size(); i++) {
            // Each step before mProgress gets an accent segment toward the next step, clamped to
            // the track end, and an end marker; the others get a grey marker, the last one pinned
            // to the right edge.
            if (i < mProgress) {
                bottomPaint.setColor(mColor[0]);//选中线
                int temp=thumb.getWidth()/2+space*i+(i+1)*lastWidth+space;
                if(viewWidth-lastWidth/2-line.getWidth()/2<temp){
                    temp=viewWidth-lastWidth/2-line.getWidth()/2;
                }
                canvas.drawLine(thumb.getWidth()/2+space*i+(i+1)*lastWidth,viewHeight*2/3,
                        temp,viewHeight*2/3,bottomPaint);
                canvas.drawBitmap(end, thumb.getWidth() / 2 + space * i + i * lastWidth,
                        viewHeight*2/3 - end.getHeight() / 2, bottomPaint);
            } else {
                bottomPaint.setAlpha(0xFF);


                if(i==mLabels.size()-1)
                {
                    canvas.drawBitmap(line, viewWidth - lastWidth-radius/2,
                            viewHeight*2/3 - line.getHeight() / 2, bottomPaint);
                }else {
                    canvas.drawBitmap(line, thumb.getWidth() / 2 + space * i + i * lastWidth,
                            viewHeight*2/3 - line.getHeight() / 2, bottomPaint);
                }
            }


            // The first label starts at half the thumb width, the last is pulled in from the right
            // edge by fixed amounts, and the middle ones follow the step spacing.
            if(i==mLabels.size()-1){
                canvas.drawText(mLabels.get(i), viewWidth - lastWidth-radius/4-size/2-70,
                        viewHeight*2/3 - starty, strPaint);
            }else if(i==0)
                canvas.drawText(mLabels.get(i), thumb.getWidth() / 2,
                        viewHeight*2/3 - starty, strPaint);
            else
                canvas.drawText(mLabels.get(i), thumb.getWidth() / 2 + space * i + i * lastWidth / 2,
                        viewHeight*2/3 - starty, strPaint);
        }
        // Subtracting radius centers the thumb vertically on the track; on the last step it is
        // pinned to the right edge like its marker.
        if(mProgress==mLabels.size()-1){
            canvas.drawBitmap(thumb, viewWidth - lastWidth-radius/2-thumb.getWidth()/2,
            viewHeight*2/3 - radius, mPaint);
        }else{
            canvas.drawBitmap(thumb, thumb.getWidth() / 2 + mProgress * space + mProgress * lastWidth - thumb.getWidth() / 4,
                    viewHeight*2/3 - radius, mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                selectAt(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();
                selectAt(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();
                selectAt(upX, upY);
                listener.onProgressChosen(mProgress);
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    /**
     * Adding a third of space before dividing rounds toward the nearest step: with space 462, x =
     * 300 gives (154 + 300) / 462 = 0, and x = 320 gives 1. Points past the usable width pick the
     * last step.
     */
    private void selectAt(int x, int y) {
        if(x<=viewWidth-radius/2){
            mProgress = (space / 3 + x) / space;
        }else{
            mProgress = mLabels.size()-1;
        }

        invalidate();
    }

    private OnProgressListener listener;

    public void setResponseOnTouch(OnProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the step without calling the listener.
     */
    public void setProgress(int ip) {
        this.mProgress = ip;
        invalidate();
    }

    public interface OnProgressListener {
        void onProgressChosen(int progress);
    }
}
