/*
 * Binds the views of an ActivityEditProfile layout into the target's fields and sends clicks on
 * the male radio button, the female radio button and the next button to the target's handler
 * methods. The constructor looks up each view by id under the source view through required
 * lookups, which fail when a view is missing or has the wrong type. It also keeps the three
 * clicked views so that unbind can detach their listeners. unbind is meant to run once after
 * construction: it nulls every field it set, removes the listeners and clears target, so a second
 * call throws.
 */
package com.belneza.locationtracker.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belneza.locationtracker.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityEditProfile_ViewBinding<T extends ActivityEditProfile> implements Unbinder {
  /**
   * Non-null from construction until unbind, and unbind uses it as its guard: null means the
   * bindings were already cleared.
   */
  protected T target;

  /**
   * This field and the two below hold the clicked views only so that unbind can remove their click
   * listeners after the target's fields are nulled.
   */
  private View viewRadioMale;

  private View viewRadioFemale;

  private View viewButtonNext;

  @UiThread
  public ActivityEditProfile_ViewBinding(final T target, View source) {
    this.target = target;

    target.textInputNameContainer = Utils.findRequiredViewAsType(source, R.id.text_input_name_container, "field 'textInputNameContainer'", TextInputLayout.class);
    target.textUserName = Utils.findRequiredViewAsType(source, R.id.text_user_name, "field 'textUserName'", TextInputEditText.class);
    target.textTrackId = Utils.findRequiredViewAsType(source, R.id.text_track_id, "field 'textTrackId'", TextView.class);
    target.buttonTrackIdChange = Utils.findRequiredViewAsType(source, R.id.button_track_id_change, "field 'buttonTrackIdChange'", Button.class);
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'imageProfile'", CircleImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.radioGroupGender = Utils.findRequiredViewAsType(source, R.id.radio_group_gender_container, "field 'radioGroupGender'", RadioGroup.class);
    View view;
    // The description names both the field and the handler method, so a failed lookup reports both
    // uses of this id.
    view = Utils.findRequiredView(source, R.id.radio_male, "field 'radioMale' and method 'onMaleSelected'");
    target.radioMale = Utils.castView(view, R.id.radio_male, "field 'radioMale'", AppCompatRadioButton.class);
    viewRadioMale = view;
    // The debouncing listener filters rapid repeated clicks before doClick forwards one to the
    // target's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaleSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_female, "field 'radioFemale' and method 'onFemaleSelected'");
    target.radioFemale = Utils.castView(view, R.id.radio_female, "field 'radioFemale'", AppCompatRadioButton.class);
    viewRadioFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFemaleSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onNextClick'");
    target.buttonNext = Utils.castView(view, R.id.button_next, "field 'buttonNext'", Button.class);
    viewButtonNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    // This view is bound as a plain View with no cast, so any widget type with this id satisfies
    // the binding.
    target.progressView = Utils.findRequiredView(source, R.id.progress_wheel, "field 'progressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice lands here, because the last step below clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textInputNameContainer = null;
    target.textUserName = null;
    target.textTrackId = null;
    target.buttonTrackIdChange = null;
    target.imageProfile = null;
    target.toolbar = null;
    target.radioGroupGender = null;
    target.radioMale = null;
    target.radioFemale = null;
    target.buttonNext = null;
    target.progressView = null;

    // Listeners are removed before the references are dropped, so the views no longer keep
    // anonymous listeners that capture target.
    viewRadioMale.setOnClickListener(null);
    viewRadioMale = null;
    viewRadioFemale.setOnClickListener(null);
    viewRadioFemale = null;
    viewButtonNext.setOnClickListener(null);
    viewButtonNext = null;

    // Cleared last, after every field and listener, so that any later unbind call fails the guard
    // above.
    this.target = null;
  }
}
