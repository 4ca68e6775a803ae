/*
 * Abstract RecyclerView view holder that carries a public, replaceable IntCallback and makes every
 * subclass define unbind for releasing what it holds.
 */
package com.nortaren.weatherlike.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nortaren.weatherlike.listener.IntCallback;

public abstract class CardHolder extends RecyclerView.ViewHolder {

    public IntCallback callback;

    public void setCallback(IntCallback callback) {
        this.callback = callback;
    }

    public CardHolder(View itemView) {
        super(itemView);
    }

    public abstract void unbind();
}
