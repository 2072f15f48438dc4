/*
 * Attaches TemplateFragment's list view to the RecyclerView with the matching id and clears it on
 * unbind. findRequiredView makes a missing id fail when binding.
 */
package com.honeywell.hch.swdinstaller.ui.main;

import android.view.View;

import butterknife.ButterKnife;

import com.honeywell.hch.swdinstaller.R;

public class TemplateFragment$$ViewBinder<T extends TemplateFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mRvContent = finder.castView(finder.findRequiredView(source, R.id.rv_content, "field 'mRvContent'"), R.id.rv_content, "field 'mRvContent'");
  }

  @Override
  public void unbind(T target) {
    target.mRvContent = null;
  }
}
