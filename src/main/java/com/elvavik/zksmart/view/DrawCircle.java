/*
 * Custom view that draws a filled circle with a centered text label, taking its colors from the
 * circleview styleable attributes. onMeasure records the spec sizes that onDraw uses to size both
 * the circle and the text. setNumber swaps the label and requests a redraw.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elvavik.zksmart.R;

public class DrawCircle extends View {

	/**
	 * A null value makes onDraw skip both the circle and the text.
	 */
	private String number = "0";	// 画在view上的文字
	private int width;			// view的宽度
	private int height;			// view的高度
	private int color_txt;		// 文字颜色属性
	private int color_cirl;		// 圆的颜色
	private int color_w;
	
	public DrawCircle(Context context) {
		super(context);
		initView(context, null);
	}
	
	public DrawCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	public DrawCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	/**
	 * 初始化颜色值
	 * @param context
	 * @param attrs
	 */
	private void initView(Context context,AttributeSet attrs) {
		color_w = context.getResources().getColor(R.color.white);
		// Without attributes the text and circle colors keep their default 0, which is fully
		// transparent.
		if (null!=attrs) {
			TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.circleview);
			color_txt = type.getColor(R.styleable.circleview_textColor, getResources().getColor(R.color.white));
			color_cirl = type.getColor(R.styleable.circleview_circleColor, getResources().getColor(R.color.circlered));
		}
	}
	
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 
        // Raw sizes from the measure specs, kept for onDraw; the circle's radius is half this
        // height.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
	}
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
		// postInvalidate lets the label be changed from a non-UI thread.
		postInvalidate();
	}

	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint circle = new Paint();
		circle.setAntiAlias(true);
		circle.setColor(color_cirl);

		Paint num = new Paint();
		num.setTextAlign(Paint.Align.CENTER);
		// Integer math: a width of 100 gives 100/4*3 = 75 px text.
		num.setTextSize((width/4)*3);
		num.setAntiAlias(true);
		num.setColor(color_txt);
		
		Paint.FontMetrics font = num.getFontMetrics();
		float fontHeight = font.bottom - font.top;
		// Centers the text box vertically: with height 100, top -60 and bottom 20, fontHeight is
		// 80 and the baseline is 100 - 10 - 20 = 70, so the glyphs span 10 to 90.
		float textBaseY = height - (height - fontHeight) / 2 - font.bottom;
		
		if (null!=number) {
			canvas.drawCircle(width/2, height/2, height/2, circle);
			canvas.drawText(number, width/2, textBaseY, num);
		}
	}
}
