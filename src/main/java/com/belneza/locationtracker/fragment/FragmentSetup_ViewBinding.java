/*
 * Connects FragmentSetup's annotated fields to its views and wires the id change button. The
 * constructor looks up each required view by id and casts it to the field's type, failing if a
 * view is missing or of another type. Button clicks reach onChangeButtonClick through a debouncing
 * listener. unbind clears every field and the click listener, and a second call throws.
 */
package com.belneza.locationtracker.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belneza.locationtracker.R;

public class FragmentSetup_ViewBinding<T extends FragmentSetup> implements Unbinder {
  /**
   * Cleared by unbind; a null value marks bindings as already cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  private View viewButtonTrackIdChange;

  @UiThread
  public FragmentSetup_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.textTrackId = Utils.findRequiredViewAsType(source, R.id.text_track_id, "field 'textTrackId'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_track_id_change, "field 'buttonChange' and method 'onChangeButtonClick'");
    target.buttonChange = Utils.castView(view, R.id.button_track_id_change, "field 'buttonChange'", Button.class);
    viewButtonTrackIdChange = view;
    // DebouncingOnClickListener drops further clicks until its reset is posted on the main thread,
    // so a rapid double tap makes one id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeButtonClick();
      }
    });
    target.switchLocationEnable = Utils.findRequiredViewAsType(source, R.id.switch_location_enable, "field 'switchLocationEnable'", SwitchCompat.class);
    target.text_input_password_container = Utils.findRequiredViewAsType(source, R.id.text_input_password_container, "field 'text_input_password_container'", TextInputLayout.class);
    target.text_input_password = Utils.findRequiredViewAsType(source, R.id.text_input_password, "field 'text_input_password'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textTrackId = null;
    target.buttonChange = null;
    target.switchLocationEnable = null;
    target.text_input_password_container = null;
    target.text_input_password = null;

    viewButtonTrackIdChange.setOnClickListener(null);
    viewButtonTrackIdChange = null;

    this.target = null;
  }
}
