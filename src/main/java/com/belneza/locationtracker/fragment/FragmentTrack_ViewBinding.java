/*
 * Binds the fragment's list, empty view and progress view by id, and findRequiredView fails at
 * once if the layout lacks any of them; unbind later clears the three fields and the target.
 */
package com.belneza.locationtracker.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belneza.locationtracker.R;

public class FragmentTrack_ViewBinding<T extends FragmentTrack> implements Unbinder {
  protected T target;

  @UiThread
  public FragmentTrack_ViewBinding(T target, View source) {
    this.target = target;

    target.recyclerViewTrack = Utils.findRequiredViewAsType(source, R.id.recycler_view_track, "field 'recyclerViewTrack'", RecyclerView.class);
    target.noTracksView = Utils.findRequiredView(source, R.id.no_tracks_view, "field 'noTracksView'");
    target.progressView = Utils.findRequiredView(source, R.id.progress_wheel, "field 'progressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerViewTrack = null;
    target.noTracksView = null;
    target.progressView = null;

    // Clearing target is what makes the check above catch a repeated unbind.
    this.target = null;
  }
}
