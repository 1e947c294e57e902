package com.ch999.home.holder.base;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * A home feed row: the feed calls initViews once with the row's view, then bindData with each
 * style it shows there. Written in Java so a row may take its data as nullable or not.
 */
public abstract class BaseHolder<T> extends BaseViewHolder {

    public BaseHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void initViews(View itemView);

    public abstract void bindData(T data);
}
