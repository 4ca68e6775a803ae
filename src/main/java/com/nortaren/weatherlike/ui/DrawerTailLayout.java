/*
 * Footer of the drawer with entries for settings, feedback, rating, sharing, about, tv_different
 * and a typhoon page. After inflation it finds and wires its buttons and subscribes to EventBus.
 * It stays subscribed while attached, so a LanguageChangedEvent re-runs the check that shows or
 * hides the typhoon entry. Each entry that opens a screen starts it from the application context.
 * setHidden animates the whole footer out of or into view.
 */
package com.nortaren.weatherlike.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.AboutActivity;
import com.nortaren.weatherlike.activites.KFeedBackActivity;
import com.nortaren.weatherlike.activites.KSettingActivity;
import com.nortaren.weatherlike.event.LanguageChangedEvent;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.listener.StringCallback;
import com.nortaren.weatherlike.util.AppRater;
import com.nortaren.weatherlike.util.ShareHelper;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DrawerTailLayout extends LinearLayout implements View.OnClickListener {

    TailViews views;
    StringCallback listener;
    /**
     * The context given to the constructor, used for sharing; the other actions go through
     * App.getInstance().
     */
    Context context;

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }

    public DrawerTailLayout(Context context) {
        super(context);
        this.context = context;
    }

    public DrawerTailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DrawerTailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check avoids registering twice, which EventBus rejects, since initViews
        // may already have registered this view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Registered again if the row is attached again.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onEventMainThread(LanguageChangedEvent type) {
        updateTaifengVisibility();
    }

    private void updateTaifengVisibility() {
        // Guards against an event that arrives before initViews has built views, because
        // registration happens before they are created.
        if (views == null) {
            return;
        }
        // Unit 1 always shows the typhoon entry. Unit 0 shows it only when the default locale
        // country is "cn" or "CN". Otherwise it is hidden.
        int unit = CityPrefs.getPrefs().getLanguageUnit();
        if (unit == 1) {
            // typhoonButton is assigned only on the paths that show it; when the entry is hidden,
            // the field keeps its previous value, possibly null.
            views.typhoonButton = findViewById(R.id.taifeng);
            views.typhoonButton.setVisibility(VISIBLE);
            views.typhoonButton.setOnClickListener(this);
        } else if (unit == 0) {
            String country = Locale.getDefault().getCountry();
            if (country != null && (country.equals("cn") || country.equals("CN"))) {
                views.typhoonButton = findViewById(R.id.taifeng);
                views.typhoonButton.setVisibility(VISIBLE);
                views.typhoonButton.setOnClickListener(this);
            } else {
                // The hidden cases look the view up directly each time, so they work even if the
                // button was never shown.
                findViewById(R.id.taifeng).setVisibility(GONE);
            }
        } else {
            findViewById(R.id.taifeng).setVisibility(GONE);
        }


    }

    /**
     * 在XML被调用后完成创建
     */
    public void initViews() {
        // Registering here as well lets events reach the view even before it is attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        views = new TailViews();
        views.settingsButton = findViewById(R.id.tv_set);
        views.feedbackButton = findViewById(R.id.tv_feedback);
        views.rateButton = findViewById(R.id.tv_five_start);
        views.shareButton = findViewById(R.id.tv_share);
        views.aboutButton = findViewById(R.id.tv_about);
        views.differentButton = findViewById(R.id.tv_different);

        views.aboutButton.setOnClickListener(this);
        views.shareButton.setOnClickListener(this);
        views.rateButton.setOnClickListener(this);
        views.feedbackButton.setOnClickListener(this);
        views.settingsButton.setOnClickListener(this);
        views.differentButton.setOnClickListener(this);

        // Runs the visibility check once at startup; later changes arrive through
        // LanguageChangedEvent.
        updateTaifengVisibility();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The typhoon and tv_different entries reuse KFeedBackActivity with url and title
            // extras; the feedback entry starts it without them.
            case R.id.taifeng:
                //台风
                Intent taifengIntent = new Intent(App.getInstance(), KFeedBackActivity.class);
                // Starting an activity from the application context, which is not an Activity,
                // requires FLAG_ACTIVITY_NEW_TASK; every intent started here adds it.
                taifengIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                taifengIntent.putExtra("url", "http://typhoon.zjwater.gov.cn/wap.htm");
                taifengIntent.putExtra("title", "台风实时路径图");
                App.getInstance().startActivity(taifengIntent);
                break;
            case R.id.tv_set:
                //设置
                Intent settingIntent = new Intent(App.getInstance(), KSettingActivity.class);
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(settingIntent);
                break;
            case R.id.tv_feedback:
                //反馈
                Intent feedbackIntent = new Intent(App.getInstance(), KFeedBackActivity.class);
                feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(feedbackIntent);
                break;
            case R.id.tv_different:
                //差异
                Intent differentIntent = new Intent(App.getInstance(), KFeedBackActivity.class);
                differentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                differentIntent.putExtra("url", "http://www.baidu.com/");
                differentIntent.putExtra("title", "我们为什么不同");
                App.getInstance().startActivity(differentIntent);

                break;
            // The app's package name is passed to AppRater.
            case R.id.tv_five_start:
                //评分
                AppRater.rate(App.getInstance(), "com.nortaren.weatherlike");
                break;
            // Shares through the constructor's context, using the app's share title string and a
            // store link.
            case R.id.tv_share:
                //分享
                ShareHelper.share(context,App.getInstance().getString(R.string.share_title), "222", "https://play.google.com/store/apps/details?id=com.nortaren.weatherlike","");
                break;
            case R.id.tv_about:
                //关于
                Intent aboutIntent = new Intent(App.getInstance(), AboutActivity.class);
                aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(aboutIntent);
                break;

            default:
                break;
        }
    }

    public void setHidden(boolean hidden){
        if(hidden){
            this.setAnimation(AnimationUtils.loadAnimation(App.getInstance(), R.anim.drawer_hide_anim));
            // INVISIBLE rather than GONE keeps the footer's space, so the surrounding layout does
            // not shift when it hides.
            this.setVisibility(View.INVISIBLE);
        }else{
            this.setAnimation(AnimationUtils.loadAnimation(App.getInstance(), R.anim.drawer_show_anim));
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain holder of the footer's buttons, filled by initViews.
     */
    final class TailViews {
        TextView typhoonButton;
        TextView settingsButton;
        TextView feedbackButton;
        TextView rateButton;
        TextView shareButton;
        TextView aboutButton;
        TextView differentButton;
    }
}
