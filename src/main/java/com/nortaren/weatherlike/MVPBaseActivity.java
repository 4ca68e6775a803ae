/*
 * Keeps one presenter per screen and creates it lazily. onCreate stores what getPresenter returns,
 * and getPresenter calls the subclass's createPresenter only while the field is still null.
 */
package com.nortaren.weatherlike;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the screens with a presenter. The presenter is made once in onCreate and kept after
 * onDestroy, so a subclass can still release it there.
 */
public abstract class MVPBaseActivity extends Activity {
    protected BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getPresenter();
    }

    /**
     * Also works before super.onCreate has run, because it creates the presenter on demand; the
     * bare field is still null at that point.
     */
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    protected abstract BasePresenter createPresenter();
}
