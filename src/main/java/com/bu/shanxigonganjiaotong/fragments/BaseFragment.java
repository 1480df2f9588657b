/*
 * Base for fragments that build their view once, in onCreate: the activity is kept as context,
 * createView is called and its result stored, and onCreateView just returns that stored view.
 * initData runs afterwards, from onActivityCreated, once the view exists.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public View rootView;
    public Bundle savedState = null;
    public int position = 0;
    public Context context;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        savedState = savedInstanceState;

        // context is set before this call because subclasses inflate layouts and build widgets
        // with it.
        rootView =createView();

    }
    public abstract View createView();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract void initData();


}
