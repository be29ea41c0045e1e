/*
 * Footer view that shows one of four states: hidden, a load-more prompt, a loading spinner with
 * text, or a no-network message. setState sets the child views and the footer's own visibility,
 * and getState returns the last code given.
 */
package com.lanreza.vmplayer.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanreza.vmplayer.R;

public class FooterView extends LinearLayout {
	
	// 数据装载中
	public static final int LOADING = 2;
	// 点击更多的状态
	public static final int MORE = 1;
	// 网络状态提示
	public static final int NETWORK = 3;
	//隐藏
	public static final int HIDE = 0;

	private Context context;
	
	/**
	 * Holds any code passed to setState, including unknown ones that leave the views untouched.
	 */
	private int state;
	
	private ProgressBar loadingBar;
	private TextView footerText;
	
	public FooterView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initView();
	}
	
	public FooterView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.gridview_footer, this, true);
		loadingBar = findViewById(R.id.footer_loading);
		footerText = findViewById(R.id.footer_text);
		// The initial MORE state keeps the whole footer GONE; its text is set but not shown.
		setState(FooterView.MORE);
	}
	
	/**
	 * 更改状态，以便在界面上显示
	 * 
	 * @param stateCode
	 *            要更改成的状态
	 */
	public void setState(int stateCode) {
		state = stateCode;
		switch (stateCode) {
		case MORE:
			loadingBar.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
			footerText.setText("Click to load more");
			setVisibility(View.GONE);
			break;
		case LOADING:
			loadingBar.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.VISIBLE);
			footerText.setText("Loading...");
			setVisibility(View.VISIBLE);
			break;
		case NETWORK:
			loadingBar.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
			footerText.setText("No network connection");
			setVisibility(View.VISIBLE);
			break;
		// Only the footer is hidden; children keep their last visibility and text.
		case HIDE:{
			setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}
	
	public int getState() {
		return state;
	}
}
