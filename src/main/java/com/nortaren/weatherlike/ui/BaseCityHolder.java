/*
 * Abstract row holder for the city list. A subclass must assign nameText and actionIcon before
 * bindCity runs, because bindCity writes the name into one and picks the delete or location icon
 * for the other from editMode. The adapter sets editMode and cityListener on each bind and calls
 * the edit-mode methods on rows already shown.
 */
package com.nortaren.weatherlike.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.listener.StringCallback;

public abstract class BaseCityHolder extends RecyclerView.ViewHolder {

    TextView nameText;

    public ImageView actionIcon;

    public boolean editMode;
    public StringCallback cityListener;

    public void setCityListener(StringCallback cityListener){
        this.cityListener = cityListener;
    }
    public BaseCityHolder(View itemView) {
        super(itemView);
    }

    public void bindCity(CityNode city) {
        nameText.setText(city.getCityName());
        actionIcon.setImageResource(editMode ? R.drawable.edit_delete : R.drawable.ico_location2);
    }

    public abstract void enterEditMode();

    public abstract void exitEditMode();
}
