/*
 * Binds the seven view fields of CarDrivingTestNewFragment for ButterKnife: bind looks up each id
 * in source, casts the match and stores it on target, and unbind sets the same seven fields back
 * to null.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bu.shanxigonganjiaotong.R;

public class CarDrivingTestNewFragment$$ViewBinder<T extends com.bu.shanxigonganjiaotong.fragments.CarDrivingTestNewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView locates the id and castView converts the view to
   * the field's type; the quoted text names the field so an error raised for a missing view or a
   * wrong type can point at it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rl_button_left, "field 'm_rlButtonLeft'");
    target.m_rlButtonLeft = (RelativeLayout) finder.castView(view, R.id.rl_button_left, "field 'm_rlButtonLeft'");
    view = (View) finder.findRequiredView(source, R.id.rl_button_right, "field 'm_rlButtonRight'");
    target.m_rlButtonRight = (RelativeLayout) finder.castView(view, R.id.rl_button_right, "field 'm_rlButtonRight'");
    view = (View) finder.findRequiredView(source, R.id.ll_content, "field 'm_llContent'");
    target.m_llContent = (LinearLayout) finder.castView(view, R.id.ll_content, "field 'm_llContent'");
    view = (View) finder.findRequiredView(source, R.id.iv_navigation_left, "field 'm_ivNavigationLeft'");
    target.m_ivNavigationLeft = (ImageView) finder.castView(view, R.id.iv_navigation_left, "field 'm_ivNavigationLeft'");
    view = (View) finder.findRequiredView(source, R.id.iv_navigation_right, "field 'm_ivNavigationRight'");
    target.m_ivNavigationRight = (ImageView) finder.castView(view, R.id.iv_navigation_right, "field 'm_ivNavigationRight'");
    view = (View) finder.findRequiredView(source, R.id.tv_button_left, "field 'm_tv_button_left'");
    target.m_tv_button_left = (TextView) finder.castView(view, R.id.tv_button_left, "field 'm_tv_button_left'");
    view = (View) finder.findRequiredView(source, R.id.tv_button_right, "field 'm_tv_button_right'");
    target.m_tv_button_right = (TextView) finder.castView(view, R.id.tv_button_right, "field 'm_tv_button_right'");
  }

  /**
   * Dropping the references keeps the fragment from holding views after its view is gone; the
   * fields stay null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.m_rlButtonLeft = null;
    target.m_rlButtonRight = null;
    target.m_llContent = null;
    target.m_ivNavigationLeft = null;
    target.m_ivNavigationRight = null;
    target.m_tv_button_left = null;
    target.m_tv_button_right = null;
  }
}
