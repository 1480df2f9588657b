/*
 * Copies seven views from a layout into the matching fields of a TrafficFragment, and later clears
 * those fields. bind looks up each id in the given source with findRequiredView, then uses
 * castView to convert the result to the field's declared type. unbind sets the same fields back to
 * null.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.bu.shanxigonganjiaotong.R;

public class TrafficFragment$$ViewBinder<T extends TrafficFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One local variable is reused for each lookup. The quoted text names the field, so the error
   * raised when a required id is missing from source points to the field that failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.rl_button_left, "field 'm_rlButtonLeft'");
    target.m_rlButtonLeft = finder.castView(view, R.id.rl_button_left, "field 'm_rlButtonLeft'");
    view = (View) finder.findRequiredView(source, R.id.rl_button_right, "field 'm_rlButtonRight'");
    target.m_rlButtonRight = finder.castView(view, R.id.rl_button_right, "field 'm_rlButtonRight'");
    view = (View) finder.findRequiredView(source, R.id.ll_content, "field 'm_llContent'");
    target.m_llContent = finder.castView(view, R.id.ll_content, "field 'm_llContent'");
    view = (View) finder.findRequiredView(source, R.id.iv_navigation_left, "field 'm_ivNavigationLeft'");
    target.m_ivNavigationLeft = finder.castView(view, R.id.iv_navigation_left, "field 'm_ivNavigationLeft'");
    view = (View) finder.findRequiredView(source, R.id.iv_navigation_right, "field 'm_ivNavigationRight'");
    target.m_ivNavigationRight = finder.castView(view, R.id.iv_navigation_right, "field 'm_ivNavigationRight'");
    view = (View) finder.findRequiredView(source, R.id.tv_button_left, "field 'm_tv_button_left'");
    target.m_tv_button_left = finder.castView(view, R.id.tv_button_left, "field 'm_tv_button_left'");
    view = (View) finder.findRequiredView(source, R.id.tv_button_right, "field 'm_tv_button_right'");
    target.m_tv_button_right = finder.castView(view, R.id.tv_button_right, "field 'm_tv_button_right'");
  }

  /**
   * Nulls exactly the fields that bind filled, in the same order. After this call the fragment
   * sees null in each of them until bind runs again.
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
