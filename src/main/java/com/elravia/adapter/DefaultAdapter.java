/*
 * Base list adapter that holds the data list and the row layout id. getView creates or reuses a
 * BaseViewHolder tagged on the row view, then passes the item to the subclass's setHolder to fill
 * in the row.
 */
package com.elravia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class DefaultAdapter<T> extends BaseAdapter {

    private Context context;
    // 绑定到adapter的数据
    private List<T> mDatas;

    // 触发getView的条目布局文件ID
    private int mLayoutId;

    public DefaultAdapter(Context context, List<T> data, int layout){
        mDatas = data;
        mLayoutId = layout;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no such check.
        return mDatas==null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        BaseViewHolder holder = null;

        // 没有可复用的view时新建holder, 否则取出复用view上的holder
        if(convertView == null){
            // The anonymous holder inflates mLayoutId and sets itself as the view's tag, which is
            // how the else branch finds it again.
            holder = new BaseViewHolder<T>(context, mLayoutId) {
                @Override
                public void setData(T data) {
                    setHolder(this, data, position);
                }
            };

        } else {
            holder = (BaseViewHolder)convertView.getTag();
        }

        // 绑定数据
        holder.setData(mDatas.get(position));

        return holder.getContentView();
    }

    /**
     * 界面与holder的绑定
     * @param holder holder对象
     * @param data   该条目的数据对象
     */
    protected abstract void setHolder(BaseViewHolder holder, T data, Integer position);
}
