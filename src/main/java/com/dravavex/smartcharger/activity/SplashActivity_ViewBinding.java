/*
 * Binds SplashActivity's logo view, on which the splash frame animation runs, from the window's
 * decor view. There are no click listeners; unbind only nulls the field and may run only once.
 */
package com.dravavex.smartcharger.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravavex.smartcharger.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // Throws naming the field if the layout has no ImageView with this id.
    target.mainLogo = Utils.findRequiredViewAsType(source, R.id.main_logo, "field 'mainLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLogo = null;
  }
}
