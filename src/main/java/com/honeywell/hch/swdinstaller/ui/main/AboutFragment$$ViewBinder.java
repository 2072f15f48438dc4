/*
 * Attaches AboutFragment's version text to its view and gives the open-source and terms entries
 * click listeners. Both listeners call the same onViewClicked method, which tells the two apart by
 * the clicked view's id. DebouncingOnClickListener filters out rapid repeat taps, so one burst of
 * taps opens a single screen. unbind clears only the version field; the listeners stay on their
 * views.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.honeywell.hch.swdinstaller.R;

public class AboutFragment$$ViewBinder<T extends AboutFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mTvVersion = finder.castView(finder.findRequiredView(source, R.id.version, "field 'mTvVersion'"), R.id.version, "field 'mTvVersion'");
    ((View)finder.findRequiredView(source, R.id.tv_osl, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view) {
        // Passes the clicked view itself so onViewClicked can switch on its id.
        target.onViewClicked(view);
      }
    });
    ((View)finder.findRequiredView(source, R.id.team_conditions, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view) {
        target.onViewClicked(view);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTvVersion = null;
  }
}
