/*
 * Row for one city with two tap targets. In edit mode, tapping the action icon deletes stored
 * CityNode rows whose cityCode equals the shown text. It then notifies the adapter through
 * cityListener and posts an event with value 5 carrying that text. Outside edit mode, tapping the
 * name posts an event with value 4 and item 1, then a CodeLabel with 1 and the name.
 */
package com.nortaren.weatherlike.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.model.CodeLabel;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

class CityHolder extends BaseCityHolder implements View.OnClickListener {


   CityHolder(View itemView) {
        super(itemView);
        // Views are found and wired here, which BaseCityHolder.bindCity relies on.
        actionIcon = itemView.findViewById(R.id.close_btn);
        actionIcon.setOnClickListener(this);

        nameText = itemView.findViewById(R.id.item_city_name);
        nameText.setOnClickListener(this);


    }


    @Override
    public void enterEditMode() {
        // Sets the same icon bindCity would choose with editMode true, so a row already on screen
        // matches newly bound ones.
        editMode = true;
        actionIcon.setImageResource(R.drawable.edit_delete);
    }

    @Override
    public  void exitEditMode(){
        editMode = false;
        actionIcon.setImageResource(R.drawable.ico_location2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                if(editMode) {
                    // The displayed name is used as the code for the delete query and for both
                    // notifications.
                    final String cityCode = nameText.getText().toString();
                    // deleteAll returns the number of removed rows, so the toast shows only when
                    // at least one row matched.
                    if (DataSupport.deleteAll(CityNode.class, "cityCode = ?", cityCode) > 0) {
                        ToastUtil.show(App.getInstance(), App.getInstance().getResources().getString(R.string.city_delete));
                    }
                    // The adapter's callback drops the row from its list and refreshes.
                    if (cityListener != null) {
                        cityListener.onStringResult(cityCode);
                    }
                    EventBus.getDefault().post(new ValueSource() {
                        @Override
                        public Object getItem() {
                            return payload();
                        }

                        @Override
                        public int getValue() {
                            return 5;
                        }

                        public String payload() {
                            return cityCode;
                        }
                    });
                }
                break;
            case R.id.item_city_name:
                onCityNameClick();
                break;
            default:break;
        }
    }


    private void onCityNameClick(){
        // Taps on the name are ignored while editing.
        if(!editMode) {
            EventBus.getDefault().post(new ValueSource() {
                @Override
                public Object getItem() {
                    return payload();
                }

                @Override
                public int getValue() {
                    return 4;
                }

                public Integer payload() {
                    return 1;
                }
            });
            String cityName = nameText.getText().toString();
            EventBus.getDefault().post(new CodeLabel(1, cityName));
        }
    }


}
