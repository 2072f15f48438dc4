/*
 * ButterKnife binder. In bind it looks up the five views that MainActivity marks with @Bind, by
 * id, and casts them into its fields; a missing view fails with the quoted field name. unbind sets
 * those same fields to null.
 */
package com.honeywell.hch.swdinstaller.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.honeywell.hch.swdinstaller.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_content, "field 'mFlContent'");
    target.mFlContent = finder.castView(view, R.id.fl_content, "field 'mFlContent'");
    view = finder.findRequiredView(source, R.id.rb_configure, "field 'mRbConfigure'");
    target.mRbConfigure = finder.castView(view, R.id.rb_configure, "field 'mRbConfigure'");
    view = finder.findRequiredView(source, R.id.rb_template, "field 'mRbTemplate'");
    target.mRbTemplate = finder.castView(view, R.id.rb_template, "field 'mRbTemplate'");
    // The rb_mine id fills the field named mRbAbout.
    view = finder.findRequiredView(source, R.id.rb_mine, "field 'mRbAbout'");
    target.mRbAbout = finder.castView(view, R.id.rb_mine, "field 'mRbAbout'");
    view = finder.findRequiredView(source, R.id.rg, "field 'mRg'");
    target.mRg = finder.castView(view, R.id.rg, "field 'mRg'");
  }

  /**
   * Must clear every field that bind sets, so the two methods have to change together.
   */
  @Override public void unbind(T target) {
    target.mFlContent = null;
    target.mRbConfigure = null;
    target.mRbTemplate = null;
    target.mRbAbout = null;
    target.mRg = null;
  }
}
