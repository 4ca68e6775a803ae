/*
 * Keeps the attached view only through a weak reference; attach replaces any earlier one, and
 * detach clears and drops it.
 */
package com.nortaren.weatherlike;

import java.lang.ref.WeakReference;

public abstract  class BasePresenter<T> {
    protected WeakReference<T> viewRef;

    public void attach(T view){
          viewRef=new WeakReference<T>(view);
    }

    public void detach(){
        if(viewRef!=null){
            viewRef.clear();
            viewRef=null;
        }
    }

}
