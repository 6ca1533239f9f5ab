/*
 * Looks up the feedback screen's views in the given source view and stores each one in the
 * activity's field: the toolbar, three text fields, the input layout around the message, the
 * coordinator layout and the progress view. unbind sets every one back to null. If a required view
 * is missing from source, the lookup throws, and the quoted field name appears in the message.
 */
package com.belneza.locationtracker.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belneza.locationtracker.R;

public class ActivityFeedback_ViewBinding<T extends ActivityFeedback> implements Unbinder {
  protected T target;

  @UiThread
  public ActivityFeedback_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textInputFeedbackContainer = Utils.findRequiredViewAsType(source, R.id.text_input_feedback_container, "field 'textInputFeedbackContainer'", TextInputLayout.class);
    target.textFeedback = Utils.findRequiredViewAsType(source, R.id.text_input_feedback, "field 'textFeedback'", EditText.class);
    target.textSubject = Utils.findRequiredViewAsType(source, R.id.text_input_subject, "field 'textSubject'", EditText.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.text_input_email, "field 'textEmail'", EditText.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // Kept as a plain View, so a view of any type with this id fits.
    target.progressView = Utils.findRequiredView(source, R.id.progress_wheel, "field 'progressView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbind works only once; a second call throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.textInputFeedbackContainer = null;
    target.textFeedback = null;
    target.textSubject = null;
    target.textEmail = null;
    target.coordinatorLayout = null;
    target.progressView = null;

    this.target = null;
  }
}
