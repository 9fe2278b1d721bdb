/*
 * A RelativeLayout counter that shows a number between a reduce control and an add control,
 * configured from XML attributes. The constructor reads the attributes into fields, inflates one
 * of two layouts, pushes each value to its child view through the setters and then calls initBtn.
 * Click handlers are attached later, in onFinishInflate. Each tap moves curValue by one within
 * minValue..maxValue, redraws the number, swaps the button drawables at the bounds and tells the
 * optional listener.
 */
package me.onehome.app.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.onehome.app.R;
import me.onehome.app.util.AppUtil;

/**
 *         一个加减view
 * 
 */
public class AddAndSubView extends RelativeLayout {

	/**
	 * Wrappers around the reduce and add buttons. These, not the buttons, receive the click
	 * listeners, and both are widened to the view's height before the first draw.
	 */
	private LinearLayout llReduce;

	private LinearLayout llAdd;

	private Button btReduce;

	private Button btAdd;

	/**
	 * Shows the number. Its text normally mirrors curValue, but setValue and setInitValue(String)
	 * can put other text there.
	 */
	private TextView mTextView;

	/**
	 * 样式 0：圆形，1：矩形，默认圆形
	 */
	private int type;

	/**
	 * 加减中间的textview数据
	 */
	private int curValue;

	/**
	 * 显示数字区域的字体颜色，默认黑色
	 */
	private int textColor;
	
	/**
	 * 加减中间的textview里字体尺寸,默认20dp
	 */
	private int textSize;

	/**
	 * 显示数字外框尺寸，正方形，默认48dp
	 */
	private int textFrameWidth;
	
	/**
	 * 加按钮背景,默认：R.drawable.ic_counter_puls
	 */
	private int addBackground;

	/**
	 * 不可加按钮背景,默认：R.drawable.ic_counter_puls_off
	 */
	private int addBackgroundOff;

	/**
	 * 减按钮背景,默认：R.drawable.ic_counter_minus
	 */
	private int subBackground;

	/**
	 * 不可减按钮背景,默认：R.drawable.ic_counter_minus_off
	 */
	private int subBackgroundOff;

	/**
	 * 初始化数值,默认：0
	 */
	private int initValue;

	/**
	 * 最大值,默认1000000000
	 */
	private int maxValue;

	/**
	 * 最小值,默认-1000000000
	 */
	private int minValue;

	/**
	 * 加按钮大小,默认：32dp,正方形
	 */
	private int addWidth;

	/**
	 * 减按钮大小,默认：32dp,正方形
	 */
	private int subWidth;

	/**
	 * Button labels read from the addText and subText attributes. They are null when the attribute
	 * is absent.
	 */
	private String addText;

	private String subText;
	
	/**
	 * Pixel margin applied by setMargin: the left margin of the reduce wrapper and the right
	 * margin of the add wrapper.
	 */
	private int margin;

	/**
	 * Optional callback. While it is null, taps only update the view.
	 */
	private addAndSubListener mListener;

	/**
	 * Every field is filled from attributes before initWidget runs, because initWidget reads type
	 * to choose the layout. Every setter after it needs the child views that initWidget finds.
	 */
	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The TypedArray must stay open until all attributes are read and is recycled at the end.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AddAndSubView);

		// Type 0 selects the round layout and 1 the rectangular one.
		type = a.getInt(R.styleable.AddAndSubView_type, 0);
		textColor = a.getColor(R.styleable.AddAndSubView_textColor, context.getResources().getColor(R.color.black));
		// Dimension attributes come back in pixels, and the dp defaults are converted with
		// AppUtil.dip2px. setTextSize therefore applies this value as pixels.
		textSize = a.getDimensionPixelOffset(
				R.styleable.AddAndSubView_textSize, AppUtil.dip2px(20));
		textFrameWidth = a.getDimensionPixelOffset(R.styleable.AddAndSubView_textFrameWidth,
				AppUtil.dip2px(48));
		addBackground = a.getResourceId(
				R.styleable.AddAndSubView_addBackground,
				R.drawable.ic_counter_puls);
		addBackgroundOff = a.getResourceId(
				R.styleable.AddAndSubView_addBackgroundOff,
				R.drawable.ic_counter_puls_off);
		subBackground = a.getResourceId(
				R.styleable.AddAndSubView_subBackground,
				R.drawable.ic_counter_minus);
		subBackgroundOff = a.getResourceId(
				R.styleable.AddAndSubView_subBackgroundOff,
				R.drawable.ic_counter_minus_off);
		// These bounds must be in the fields before setInitValue runs below, since the initBtn
		// inside it compares against them.
		initValue = a.getInt(R.styleable.AddAndSubView_initValue, 0);
		maxValue = a.getInt(R.styleable.AddAndSubView_maxValue, 1000000000);
		minValue = a.getInt(R.styleable.AddAndSubView_minValue, -1000000000);
		addWidth = a.getDimensionPixelOffset(R.styleable.AddAndSubView_addWidth,
				AppUtil.dip2px(32));
		subWidth = a.getDimensionPixelOffset(R.styleable.AddAndSubView_subWidth,
				AppUtil.dip2px(32));
		addText = a.getString(R.styleable.AddAndSubView_addText);
		subText = a.getString(R.styleable.AddAndSubView_subText);
		margin = a.getDimensionPixelOffset(R.styleable.AddAndSubView_margin,
				0);

		initWidget(context);
		setAddBackground(addBackground);
		setAddText(addText);
		setAddWidth(addWidth);
		setInitValue(initValue);
		setMaxValue(maxValue);
		setMinValue(minValue);
		// This puts the normal reduce drawable back even when initValue is at minValue, which the
		// closing initBtn later corrects.
		setSubBackground(subBackground);
		setSubText(subText);
		setSubWidth(subWidth);
		setTextColor(textColor);
		setTextFrameWidth(textFrameWidth);
		setTextSize(textSize);
		setMargin(margin);
		// Runs last so the on/off drawables reflect initValue after setAddBackground and
		// setSubBackground have overwritten them.
		initBtn();

		a.recycle();
	}

	
	/**
	 * Picks drawables by comparing initValue with the bounds. With initValue 0, minValue 0 and
	 * maxValue 5, the reduce button gets subBackgroundOff and the add button gets addBackground.
	 * Setting the initial value or either bound reruns it.
	 */
	protected void initBtn() {
		if (initValue <= minValue) {
			btReduce.setBackgroundResource(subBackgroundOff);
		} else {
			btReduce.setBackgroundResource(subBackground);
		}
		if (initValue >= maxValue) {
			btAdd.setBackgroundResource(addBackgroundOff);
		} else {
			btAdd.setBackgroundResource(addBackground);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			// 在编辑时可以显示一个提示信息等。
		}
	};

	/**
	 * Attaches the tap handlers once the framework has finished inflating this view from XML.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addListener();
	}

	/**
	 * Inflates the layout matching type into this view and looks up the children by id. Both
	 * layouts must define all five ids, because every setter dereferences these views.
	 */
	public void initWidget(Context context) {
		if (type == 0) {
			LayoutInflater.from(context).inflate(R.layout.view_add_sub_num, this);
		} else if (type == 1) {
			LayoutInflater.from(context).inflate(R.layout.view_add_sub_num_rect, this);
		}
		mTextView = (TextView) findViewById(R.id.num_tv);
		btAdd = (Button) findViewById(R.id.btn_add);
		btReduce = (Button) findViewById(R.id.btn_reduce);
		llReduce = (LinearLayout) findViewById(R.id.ll_reduce);
		llAdd = (LinearLayout) findViewById(R.id.ll_add);
		
		// Deferred to the first pre-draw because the height is known only after measuring. The
		// listener removes itself so the resize happens once, and returning true lets that frame
		// draw. For example, a view measured 40px high gets both wrappers 40px wide.
		ViewTreeObserver vto = getViewTreeObserver();  
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
            public boolean onPreDraw() {  
                getViewTreeObserver().removeOnPreDrawListener(this);  
                //两侧按钮宽度取控件高度  
                int btn_width = getMeasuredHeight();  
                  // LayoutParams here is RelativeLayout's nested class, so the wrappers must be
                  // direct children of a RelativeLayout.
                  LayoutParams param = (LayoutParams) llReduce.getLayoutParams();
                  param.width = btn_width;
                  llReduce.setLayoutParams(param);
                  param = (LayoutParams) llAdd.getLayoutParams();
                  param.width = btn_width;
                  llAdd.setLayoutParams(param);
                return true;  
            }  
        });  
	}

	public void addListener() {
		llAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example with maxValue 5: curValue 4 becomes 5, the number shows 5, the add
				// drawable switches off, reduce switches on, and the listener gets 5. Further taps
				// at 5 change nothing and fire no callback.
				if (curValue < maxValue) {
					curValue++;
					mTextView.setText(Integer.toString(curValue));
					if (curValue == maxValue) {
						btAdd.setBackgroundResource(addBackgroundOff);
					}
					// Re-enables the reduce drawable once the new value has risen above minValue.
					if (curValue > minValue) {
						btReduce.setBackgroundResource(subBackground);
					}
					if(mListener!=null){
						mListener.addListener(curValue);
					}
				}
			}
		});
		llReduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the add handler. With minValue 0, curValue 1 becomes 0, reduce goes off,
				// add goes on if 0 is below maxValue, and subListener receives 0.
				if (curValue > minValue) {
					curValue--;
					mTextView.setText(Integer.toString(curValue));
					if (curValue == minValue) {
						btReduce.setBackgroundResource(subBackgroundOff);
					}
					if (curValue < maxValue) {
						btAdd.setBackgroundResource(addBackground);
					}
					if(mListener!=null){
						mListener.subListener(curValue);
					}
				}
			}
		});
	}

	/**
	 * 获取加减中间的textview尺寸
	 * 
	 * @return
	 */
	public int getTextFrameWidth() {
		return textFrameWidth;
	}

	/**
	 * 设置加减中间的textview尺寸
	 * 
	 * @param textFrameWidth
	 */
	public void setTextFrameWidth(int textFrameWidth) {
		this.textFrameWidth = textFrameWidth;
		// Makes the number box square, with the side given in pixels.
		LayoutParams layoutParams = (LayoutParams) mTextView.getLayoutParams();
		layoutParams.width = textFrameWidth;
		layoutParams.height = textFrameWidth;
		mTextView.setLayoutParams(layoutParams);
	}
	
	/**
	 * 获取加减中间的字体颜色
	 * 
	 * @return
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * 设置加减中间的textview里字体颜色
	 * 
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		mTextView.setTextColor(textColor);
	}

	/**
	 * 获取初始化数值
	 * 
	 * @return
	 */
	public int getInitValue() {
		return initValue;
	}

	/**
	 * 设置初始化数值
	 * 
	 * @param initValue
	 */
	public void setInitValue(int initValue) {
		// Resets both the initial and the current value, so the next tap counts from this number.
		this.initValue = initValue;
		this.curValue = initValue;
		mTextView.setText(String.valueOf(initValue));
		initBtn();
	}

	/**
	 * 设置初始化数值
	 * 
	 * @param initValue
	 */
	public void setInitValue(String initValue) {
		// Shows the given text but counts from 0, so the next add tap shows 1 whatever the string
		// was.
		this.initValue = 0;
		this.curValue = 0;
		mTextView.setText(String.valueOf(initValue));
		initBtn();
	}

	/**
	 * 获取最大值
	 * 
	 * @return
	 */
	public int getMaxValue() {
		return maxValue;
	}

	/**
	 * 设置最大值
	 * 
	 * @param maxValue
	 */
	public void setMaxValue(int maxValue) {
		// Only reruns initBtn. curValue is not moved into the new range.
		this.maxValue = maxValue;
		initBtn();
	}

	/**
	 * 获取最小值
	 * 
	 * @return
	 */
	public int getMinValue() {
		return minValue;
	}

	/**
	 * 设置最小值
	 * 
	 * @param minValue
	 */
	public void setMinValue(int minValue) {
		this.minValue = minValue;
		initBtn();
	}

	/**
	 * 获取地加减中间的字体大小
	 * 
	 * @return
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * 设置加减中间的textview里字体尺寸
	 * 
	 * @param textSize
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		// The size is in raw pixels, matching the pixel value read from attributes.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	/**
	 * 获取 加按钮背景
	 * 
	 * @return
	 */
	public int getAddBackground() {
		return addBackground;
	}

	/**
	 * 设置 加按钮背景
	 * 
	 * @param addBackground
	 */
	public void setAddBackground(int addBackground) {
		this.addBackground = addBackground;
		// A resource id of 0 shows the default plus drawable, while the field keeps 0.
		btAdd.setBackgroundResource(addBackground==0?R.drawable.ic_counter_puls:addBackground);
	}

	/**
	 * 获取 减按钮背景
	 * 
	 * @return
	 */
	public int getSubBackground() {
		return subBackground;
	}

	/**
	 * 设置 减按钮背景
	 * 
	 * @param subBackground
	 */
	public void setSubBackground(int subBackground) {
		this.subBackground = subBackground;
		btReduce.setBackgroundResource(subBackground==0?R.drawable.ic_counter_minus:subBackground);
	}

	/**
	 * 获取 加按钮尺寸
	 * 
	 * @return
	 */
	public int getAddWidth() {
		return addWidth;
	}

	/**
	 * 设置加按钮尺寸
	 * 
	 * @param addWidth
	 */
	public void setAddWidth(int addWidth) {
		this.addWidth = addWidth;
		// The cast requires btAdd to sit inside a LinearLayout. Width and height get the same
		// pixel value, so the button is square.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btAdd
				.getLayoutParams();
		params.height = addWidth;
		params.width = addWidth;
		btAdd.setLayoutParams(params);
	}

	/**
	 * 获取 减按钮尺寸
	 * 
	 * @return
	 */
	public int getSubWidth() {
		return subWidth;
	}

	/**
	 * 设置减按钮尺寸
	 * 
	 * @param subWidth
	 */
	public void setSubWidth(int subWidth) {
		this.subWidth = subWidth;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btReduce
				.getLayoutParams();
		params.height = subWidth;
		params.width = subWidth;
		btReduce.setLayoutParams(params);
	}

	/**
	 * 获取 加按钮显示文字
	 * 
	 * @return
	 */
	public String getAddText() {
		return addText;
	}

	/**
	 * 设置加按钮显示文字
	 * 
	 * @param addText
	 */
	public void setAddText(String addText) {
		this.addText = addText;
		this.btAdd.setText(addText);
	}

	/**
	 * 获取 减按钮显示文字
	 * 
	 * @return
	 */
	public String getSubText() {
		return subText;
	}

	/**
	 * 设置减按钮显示文字
	 * 
	 * @param subText
	 */
	public void setSubText(String subText) {
		this.subText = subText;
		this.btReduce.setText(subText);
	}

	/**
	 * 获取 加减按钮与中间数字框的距离
	 * 
	 * @return
	 */
	public int getMargin() {
		return margin;
	}

	/**
	 * 设置加减按钮与中间数字框的距离
	 * 
	 * @param margin
	 */
	public void setMargin(int margin) {
		this.margin = margin;
		LayoutParams param = (LayoutParams) llReduce.getLayoutParams();
		param.leftMargin = margin;
		llReduce.setLayoutParams(param);
		param = (LayoutParams) llAdd.getLayoutParams();
		param.rightMargin = margin;
		llAdd.setLayoutParams(param);

	}
	
	/**
	 * 获取当前值
	 * 
	 * @return
	 */
	public int getIntValue() {
		// Returns the counted value, which setValue leaves unchanged.
		return curValue;
	}
	

	/**
	 * 外部设置中间显示的文字，不改变当前值
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		// Changes the text only. The next tap replaces it with the number derived from curValue.
		this.mTextView.setText(value);
	}
	
	/**
	 * 增减监听回调
	 */
	public interface addAndSubListener{
		/**
		 * 增
		 * @param value
		 */
		void addListener(int value);
		
		/**
		 * 减
		 * @param value
		 */
		void subListener(int value);
	}
	
	/**
	 * Only one listener is held at a time, and passing null stops the callbacks.
	 */
	public void setListener(addAndSubListener l){
		this.mListener=l;
	}
}
