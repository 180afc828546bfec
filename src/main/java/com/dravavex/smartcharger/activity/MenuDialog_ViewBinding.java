/*
 * Attaches debounced click listeners for the root, gallery, language and share rows of
 * MenuDialog's decor view, all calling onViewClicked. The views are kept so unbind can detach
 * them. No fields on the dialog are bound, so unbind only clears listeners, and it can be called
 * once.
 */
package com.dravavex.smartcharger.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravavex.smartcharger.R;

public class MenuDialog_ViewBinding implements Unbinder {
  private MenuDialog target;

  private View view7f090185;

  private View view7f090182;

  private View view7f090184;

  private View view7f090186;

  public MenuDialog_ViewBinding(MenuDialog target) {
    // Looks views up in the dialog window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MenuDialog_ViewBinding(final MenuDialog target, View source) {
    this.target = target;

    View view;
    // A missing id throws at bind time with a message naming onViewClicked.
    view = Utils.findRequiredView(source, R.id.rl_root, "method 'onViewClicked'");
    view7f090185 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gallery, "method 'onViewClicked'");
    view7f090182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_language, "method 'onViewClicked'");
    view7f090184 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share, "method 'onViewClicked'");
    view7f090186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MenuDialog target = this.target;
    // The null target marks a finished unbind, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listeners releases them and the dialog they hold.
    view7f090185.setOnClickListener(null);
    view7f090185 = null;
    view7f090182.setOnClickListener(null);
    view7f090182 = null;
    view7f090184.setOnClickListener(null);
    view7f090184 = null;
    view7f090186.setOnClickListener(null);
    view7f090186 = null;
  }
}
