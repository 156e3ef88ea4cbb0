/*
 * Adds clear and search buttons, taken from the layout Titlebar has already inflated, and forwards
 * their clicks to two separate listeners. A listener that is still null makes its click do
 * nothing. Either listener can be set or replaced at any time. setSearch_Visibility hides or shows
 * only the search button.
 */
package com.elvavik.zksmart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elvavik.zksmart.R;

/**
 * 标题栏: 返回 + 标题 + 清空 + 搜索
 * (继承 Titlebar, 同一个布局既可作为 Titlebar 也可作为 TitlebarDel 使用)
 */
public class TitlebarDel extends Titlebar {

	private Button			clear;
	private Button			search;
	private ClearListener	clearListener;
	private SearchListener	searchListener;

	public TitlebarDel(Context context) {
		super(context);
		init();
	}

	public TitlebarDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Runs after the Titlebar constructor has inflated view_titlebar, which is why these buttons
	 * can be found here.
	 */
	private void init() {
		clear = (Button) findViewById(R.id.titlebar_clear);
		search = (Button) findViewById(R.id.titlebar_search);
		// Both buttons are shown here, so the subclass rather than the layout decides that they
		// appear.
		clear.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clearListener != null) {
					clearListener.clear();
				}
			}
		});
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchListener != null) {
					searchListener.search();
				}
			}
		});
	}

	public void setClearListener(ClearListener clearListener) {
		this.clearListener = clearListener;
	}

	public void setSearchListener(SearchListener searchListener) {
		this.searchListener = searchListener;
	}

	/**
	 * @param visibility 搜索按钮的可见性 (View.VISIBLE / INVISIBLE / GONE)
	 */
	public void setSearch_Visibility(int visibility) {
		search.setVisibility(visibility);
	}
}
