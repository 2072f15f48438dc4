/*
 * Connects a SelectTemplateActivity to its inflated views. bind looks up three required views by
 * ID, casts them into the activity's fields and hooks the confirm button to confirm(). unbind
 * clears those fields again.
 */
package com.honeywell.hch.swdinstaller.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.honeywell.hch.swdinstaller.R;

public class SelectTemplateActivity$$ViewBinder<T extends com.honeywell.hch.swdinstaller.ui.SelectTemplateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description appears only in the error raised when a required view is missing from
    // the layout.
    view = finder.findRequiredView(source, R.id.rv_content, "field 'mRvContent'");
    target.mRvContent = finder.castView(view, R.id.rv_content, "field 'mRvContent'");
    view = finder.findRequiredView(source, R.id.title_textview_id, "field 'mTvTitle'");
    target.mTvTitle = finder.castView(view, R.id.title_textview_id, "field 'mTvTitle'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm' and method 'confirm'");
    target.mBtnConfirm = finder.castView(view, R.id.btn_confirm, "field 'mBtnConfirm'");
    // ButterKnife's debouncing listener drops repeat clicks that come in quick succession, so
    // confirm() does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mRvContent = null;
    target.mTvTitle = null;
    target.mBtnConfirm = null;
  }
}
