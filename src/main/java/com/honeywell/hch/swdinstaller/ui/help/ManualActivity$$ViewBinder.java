/*
 * Attaches ManualActivity's title text, web view and back area to the views with matching ids in
 * the inflated layout, casting the first two to their field types. On unbind it clears all three
 * fields. Each lookup goes through findRequiredView, so a layout missing any of these ids fails
 * when binding instead of leaving a null field.
 */
package com.honeywell.hch.swdinstaller.ui.help;

import android.view.View;

import butterknife.ButterKnife;

import com.honeywell.hch.swdinstaller.R;

public class ManualActivity$$ViewBinder<T extends ManualActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mTvTitle = finder.castView(finder.findRequiredView(source, R.id.title_textview_id, "field 'mTvTitle'"), R.id.title_textview_id, "field 'mTvTitle'");
    target.mWebView = finder.castView(finder.findRequiredView(source, R.id.webView, "field 'mWebView'"), R.id.webView, "field 'mWebView'");
    target.mBackView = finder.findRequiredView(source, R.id.enroll_back_layout, "field 'mBackView'");
  }

  @Override
  public void unbind(T target) {
    target.mTvTitle = null;
    target.mWebView = null;
    target.mBackView = null;
  }
}
