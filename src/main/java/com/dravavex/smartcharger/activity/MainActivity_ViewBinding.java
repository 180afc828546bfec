/*
 * Binds MainActivity's wave, logo and stub views and five switches from the window's decor view.
 * Clicks on the switches and on the menu and increase icons are routed to
 * MainActivity.onViewClicked through debounced listeners. Every clicked view is kept in a field so
 * unbind can detach its listener; unbind also nulls the activity's bound fields and may run only
 * once.
 */
package com.dravavex.smartcharger.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravavex.smartcharger.R;
import com.dravavex.smartcharger.view.WaveView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bindings; unbind clears it and uses the null to detect a second call.
   */
  private MainActivity target;

  /**
   * This and the following View fields each hold a clicked view only so unbind can remove its
   * listener.
   */
  private View view7f090195;

  private View view7f090199;

  private View view7f090197;

  private View view7f090198;

  private View view7f090196;

  private View view7f0900ef;

  private View view7f0900ec;

  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the activity's whole decor view, so it is usable only once the activity's content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type, so a layout change surfaces at bind time rather than as a later null.
    target.waveText = Utils.findRequiredViewAsType(source, R.id.wave_text, "field 'waveText'", TextView.class);
    target.waveView = Utils.findRequiredViewAsType(source, R.id.waveView, "field 'waveView'", WaveView.class);
    target.waveCircle1 = Utils.findRequiredViewAsType(source, R.id.wave_circle1, "field 'waveCircle1'", ImageView.class);
    target.waveCircle2 = Utils.findRequiredViewAsType(source, R.id.wave_circle2, "field 'waveCircle2'", ImageView.class);
    target.waveElectric = Utils.findRequiredViewAsType(source, R.id.wave_electric, "field 'waveElectric'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    // The stubs are bound as ViewStub objects and are not inflated here.
    target.v = Utils.findRequiredViewAsType(source, R.id.v, "field 'v'", ViewStub.class);
    target.vIng = Utils.findRequiredViewAsType(source, R.id.v_ing, "field 'vIng'", ViewStub.class);
    View view;
    // Each switch is looked up once as a plain view so the same object is both cast into the
    // activity field and given the click listener.
    view = Utils.findRequiredView(source, R.id.s_remind, "field 'remind' and method 'onViewClicked'");
    target.remind = Utils.castView(view, R.id.s_remind, "field 'remind'", Switch.class);
    view7f090195 = view;
    // DebouncingOnClickListener drops a click that arrives while a previous click is still being
    // dispatched, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.s_tips_ing, "field 'tipsIng' and method 'onViewClicked'");
    target.tipsIng = Utils.castView(view, R.id.s_tips_ing, "field 'tipsIng'", Switch.class);
    view7f090199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.s_shock_ing, "field 'shockIng' and method 'onViewClicked'");
    target.shockIng = Utils.castView(view, R.id.s_shock_ing, "field 'shockIng'", Switch.class);
    view7f090197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.s_tips, "field 'tips' and method 'onViewClicked'");
    target.tips = Utils.castView(view, R.id.s_tips, "field 'tips'", Switch.class);
    view7f090198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.s_shock, "field 'shock' and method 'onViewClicked'");
    target.shock = Utils.castView(view, R.id.s_shock, "field 'shock'", Switch.class);
    view7f090196 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The menu and increase icons get a listener only; the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.iv_menu, "method 'onViewClicked'");
    view7f0900ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_increase, "method 'onViewClicked'");
    view7f0900ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails fast instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the activity drop its view references after unbinding.
    target.waveText = null;
    target.waveView = null;
    target.waveCircle1 = null;
    target.waveCircle2 = null;
    target.waveElectric = null;
    target.logo = null;
    target.v = null;
    target.vIng = null;
    target.remind = null;
    target.tipsIng = null;
    target.shockIng = null;
    target.tips = null;
    target.shock = null;

    // Listeners are removed before the references are dropped; they capture target, so leaving
    // them attached would keep the activity reachable from its views.
    view7f090195.setOnClickListener(null);
    view7f090195 = null;
    view7f090199.setOnClickListener(null);
    view7f090199 = null;
    view7f090197.setOnClickListener(null);
    view7f090197 = null;
    view7f090198.setOnClickListener(null);
    view7f090198 = null;
    view7f090196.setOnClickListener(null);
    view7f090196 = null;
    view7f0900ef.setOnClickListener(null);
    view7f0900ef = null;
    view7f0900ec.setOnClickListener(null);
    view7f0900ec = null;
  }
}
