/*
 * Attaches ConfigureFragment's configuration view and wires the debug button to templateDebug
 * through a debouncing click listener that filters out rapid repeat taps. unbind clears only the
 * view field; the button keeps its listener.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.honeywell.hch.swdinstaller.R;

public class ConfigureFragment$$ViewBinder<T extends ConfigureFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mConfigView = finder.findRequiredView(source, R.id.enroll_scan_view, "field 'mConfigView'");
    ((View)finder.findRequiredView(source, R.id.btn_debug, "method 'templateDebug'")).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View view) {
        target.templateDebug();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mConfigView = null;
  }
}
