/*
 * Finds the main screen's views in source, stores them in the activity's fields, and sends taps on
 * the floating button to the activity's fabClicked. unbind clears those fields, detaches the tap
 * listener and drops the target, and it may run only once.
 */
package com.belneza.locationtracker.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belneza.locationtracker.R;

public class ActivityMain_ViewBinding<T extends ActivityMain> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the listener it attached.
   */
  private View viewFab;

  @UiThread
  public ActivityMain_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.parent_view = Utils.findRequiredView(source, R.id.main_content, "field 'parent_view'");
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabClicked'");
    // The view found above is reused and cast, so the field and the listener share one lookup.
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    viewFab = view;
    // The listener is debounced: after a tap, every such listener ignores taps until the main
    // looper runs the message that turns the shared flag back on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabClicked();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.parent_view = null;
    target.appBarLayout = null;
    target.tabLayout = null;
    target.fab = null;
    target.viewPager = null;
    target.toolbar = null;

    viewFab.setOnClickListener(null);
    viewFab = null;

    this.target = null;
  }
}
