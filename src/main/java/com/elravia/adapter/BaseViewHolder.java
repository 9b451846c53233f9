package com.elravia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one inflated item layout and caches child views by id. Subclasses bind data through
 * setData.
 */
public abstract class BaseViewHolder<T>
{
	public abstract void setData(T data);

	// 布局view
	private View   contentView;

	// 缓存view
	private SparseArray<View> mViews;

	/**
	 * @param resId 布局文件id
	 */
	public BaseViewHolder(Context context, int resId)
	{
		// 加载布局文件
		contentView = View.inflate(context,resId,null);

		// 设置该holder的标记,以界面复用
		contentView.setTag(this);

		// 初始化缓存
		mViews = new SparseArray<View>();

	}

	public View getContentView(){
		return contentView;
	}

	/**
	 * 设置文本框的值
	 * @param viewId 控件Id
	 * @param value 文本框值
	 */
	public void setText(int viewId, String value){

		// 先从缓存中取
		TextView view = (TextView)mViews.get(viewId);
		// findViewById runs only on the first call for each id; later calls reuse the cached view.
		if(view == null){
			// 通过view定义方法找ID
			view = (TextView)contentView.findViewById(viewId);
			// 没有就一个找出来放入缓存
			mViews.put(viewId, view);
		}
		//设置控件值
		view.setText(value);
	}

	/**
	 * 设置图片控件的图片
	 * @param viewId 控件Id
	 * @param resid 图片资源id
	 */
	public void setImage(int viewId, int resid){

		// 先从缓存中取
		ImageView view = (ImageView) mViews.get(viewId);
		if(view == null){
			// 通过view定义方法找ID
			view = (ImageView)contentView.findViewById(viewId);
			// 没有就一个找出来放入缓存
			mViews.put(viewId, view);
		}
		//设置控件值
		view.setImageResource(resid);
	}

	/**
	 * This is the generic form of the cached lookup, and callers cast the result. It returns null
	 * when the id is not in the layout.
	 */
	public View getView(int viewId){
		// 先从缓存中取
		View view = mViews.get(viewId);
		if(view == null){
			// 通过view定义方法找ID
			view = contentView.findViewById(viewId);
			// 没有就一个找出来放入缓存
			mViews.put(viewId, view);
		}
		return view;
	}
}
