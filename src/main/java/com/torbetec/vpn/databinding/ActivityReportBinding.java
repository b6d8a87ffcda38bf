/*
 * Binds the views of the activity_report layout to typed fields, for a screen with two input
 * fields with their hints and error text, a main button, and an overlay built from several nested
 * containers. inflate builds the view tree and hands its root to bind. bind finds each of the 17
 * required children by id and builds the binding through the private constructor. All fields are
 * final, and rootView refers to the same object as getRoot.
 */
package com.torbetec.vpn.databinding;

import util.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torbetec.vpn.R;

public final class ActivityReportBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes the same root object here and to rootView.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageButton reportBtnBackImageview;

  @NonNull
  public final EditText reportEnterEmailEdittext;

  @NonNull
  public final TextView reportEnterEmailError;

  @NonNull
  public final TextView reportEnterEmailHintText;

  @NonNull
  public final LinearLayout reportHeaderLayout;

  @NonNull
  public final Button reportMainButton;

  @NonNull
  public final ConstraintLayout reportMainButtonHolder;

  @NonNull
  public final EditText reportProblemEdittext;

  @NonNull
  public final TextView reportProblemHintText;

  @NonNull
  public final ConstraintLayout reportSuccessLayout;

  @NonNull
  public final ConstraintLayout reportSuccessLayoutBlocker;

  @NonNull
  public final Button reportSuccessLayoutButton;

  @NonNull
  public final ImageButton reportSuccessLayoutClose;

  @NonNull
  public final ConstraintLayout reportSuccessLayoutContent;

  @NonNull
  public final TextView reportSuccessLayoutDescription;

  @NonNull
  public final ConstraintLayout reportSuccessLayoutInner;

  @NonNull
  public final TextView reportSuccessLayoutTitle;

  /**
   * Holds the same object as rootLayout, exposed publicly.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Only bind calls this. Several neighbouring parameters share types (ConstraintLayout,
   * TextView), so the order must match the call in bind exactly or views would be swapped without
   * a compile error.
   */
  private ActivityReportBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageButton reportBtnBackImageview, @NonNull EditText reportEnterEmailEdittext,
      @NonNull TextView reportEnterEmailError, @NonNull TextView reportEnterEmailHintText,
      @NonNull LinearLayout reportHeaderLayout, @NonNull Button reportMainButton,
      @NonNull ConstraintLayout reportMainButtonHolder,
      @NonNull EditText reportProblemEdittext, @NonNull TextView reportProblemHintText,
      @NonNull ConstraintLayout reportSuccessLayout,
      @NonNull ConstraintLayout reportSuccessLayoutBlocker,
      @NonNull Button reportSuccessLayoutButton,
      @NonNull ImageButton reportSuccessLayoutClose,
      @NonNull ConstraintLayout reportSuccessLayoutContent,
      @NonNull TextView reportSuccessLayoutDescription,
      @NonNull ConstraintLayout reportSuccessLayoutInner,
      @NonNull TextView reportSuccessLayoutTitle, @NonNull ConstraintLayout rootView) {
    this.rootLayout = rootLayout;
    this.reportBtnBackImageview = reportBtnBackImageview;
    this.reportEnterEmailEdittext = reportEnterEmailEdittext;
    this.reportEnterEmailError = reportEnterEmailError;
    this.reportEnterEmailHintText = reportEnterEmailHintText;
    this.reportHeaderLayout = reportHeaderLayout;
    this.reportMainButton = reportMainButton;
    this.reportMainButtonHolder = reportMainButtonHolder;
    this.reportProblemEdittext = reportProblemEdittext;
    this.reportProblemHintText = reportProblemHintText;
    this.reportSuccessLayout = reportSuccessLayout;
    this.reportSuccessLayoutBlocker = reportSuccessLayoutBlocker;
    this.reportSuccessLayoutButton = reportSuccessLayoutButton;
    this.reportSuccessLayoutClose = reportSuccessLayoutClose;
    this.reportSuccessLayoutContent = reportSuccessLayoutContent;
    this.reportSuccessLayoutDescription = reportSuccessLayoutDescription;
    this.reportSuccessLayoutInner = reportSuccessLayoutInner;
    this.reportSuccessLayoutTitle = reportSuccessLayoutTitle;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Gives the ViewBinding interface the root of the inflated layout.
    return rootLayout;
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters built from a container until a caller
    // attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters, and attaching is left to the step below,
    // so the view is added at most once.
    View root = inflater.inflate(R.layout.activity_report, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true throws a NullPointerException here.
      parent.addView(root);
    }
    // The view may already be attached to parent when bind throws.
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first view, in the order below, that is not found
   * under rootView, for example "Missing required view with ID:
   * com.torbetec.vpn:id/report_main_button". Only the earliest missing view is reported.
   */
  @NonNull
  public static ActivityReportBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    // Only a break leaves this block without returning. The code after it is the failure path.
    missingId: {
      id = R.id.report_btn_back_imageview;
      ImageButton reportBtnBackImageview = ViewFinder.findChildViewById(rootView, id);
      if (reportBtnBackImageview == null) {
        break missingId;
      }

      id = R.id.report_enter_email_edittext;
      EditText reportEnterEmailEdittext = ViewFinder.findChildViewById(rootView, id);
      if (reportEnterEmailEdittext == null) {
        break missingId;
      }

      id = R.id.report_enter_email_error;
      TextView reportEnterEmailError = ViewFinder.findChildViewById(rootView, id);
      if (reportEnterEmailError == null) {
        break missingId;
      }

      id = R.id.report_enter_email_hint_text;
      TextView reportEnterEmailHintText = ViewFinder.findChildViewById(rootView, id);
      if (reportEnterEmailHintText == null) {
        break missingId;
      }

      id = R.id.report_header_layout;
      LinearLayout reportHeaderLayout = ViewFinder.findChildViewById(rootView, id);
      if (reportHeaderLayout == null) {
        break missingId;
      }

      id = R.id.report_main_button;
      Button reportMainButton = ViewFinder.findChildViewById(rootView, id);
      if (reportMainButton == null) {
        break missingId;
      }

      id = R.id.report_main_button_holder;
      ConstraintLayout reportMainButtonHolder = ViewFinder.findChildViewById(rootView, id);
      if (reportMainButtonHolder == null) {
        break missingId;
      }

      id = R.id.report_problem_edittext;
      EditText reportProblemEdittext = ViewFinder.findChildViewById(rootView, id);
      if (reportProblemEdittext == null) {
        break missingId;
      }

      id = R.id.report_problem_hint_text;
      TextView reportProblemHintText = ViewFinder.findChildViewById(rootView, id);
      if (reportProblemHintText == null) {
        break missingId;
      }

      id = R.id.report_success_layout;
      ConstraintLayout reportSuccessLayout = ViewFinder.findChildViewById(rootView, id);
      if (reportSuccessLayout == null) {
        break missingId;
      }

      id = R.id.report_success_layout_blocker;
      ConstraintLayout reportSuccessLayoutBlocker = ViewFinder.findChildViewById(rootView, id);
      if (reportSuccessLayoutBlocker == null) {
        break missingId;
      }

      id = R.id.report_success_layout_button;
      Button reportSuccessLayoutButton = ViewFinder.findChildViewById(rootView, id);
      if (reportSuccessLayoutButton == null) {
        break missingId;
      }

      id = R.id.report_success_layout_close;
      ImageButton reportSuccessLayoutClose = ViewFinder.findChildViewById(rootView, id);
      if (reportSuccessLayoutClose == null) {
        break missingId;
      }

      id = R.id.report_success_layout_content;
      ConstraintLayout reportSuccessLayoutContent = ViewFinder.findChildViewById(rootView, id);
      if (reportSuccessLayoutContent == null) {
        break missingId;
      }

      id = R.id.report_success_layout_description;
      TextView reportSuccessLayoutDescription = ViewFinder.findChildViewById(rootView, id);
      if (reportSuccessLayoutDescription == null) {
        break missingId;
      }

      id = R.id.report_success_layout_inner;
      ConstraintLayout reportSuccessLayoutInner = ViewFinder.findChildViewById(rootView, id);
      if (reportSuccessLayoutInner == null) {
        break missingId;
      }

      id = R.id.report_success_layout_title;
      TextView reportSuccessLayoutTitle = ViewFinder.findChildViewById(rootView, id);
      if (reportSuccessLayoutTitle == null) {
        break missingId;
      }

      // Cast after all 17 lookups succeed. A root that is not a ConstraintLayout therefore throws
      // a ClassCastException only when every child is present.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      // The first argument and rootView_ are the same cast root, so getRoot and the rootView field
      // agree.
      return new ActivityReportBinding((ConstraintLayout) rootView, reportBtnBackImageview,
          reportEnterEmailEdittext, reportEnterEmailError, reportEnterEmailHintText,
          reportHeaderLayout, reportMainButton, reportMainButtonHolder, reportProblemEdittext,
          reportProblemHintText, reportSuccessLayout, reportSuccessLayoutBlocker,
          reportSuccessLayoutButton, reportSuccessLayoutClose, reportSuccessLayoutContent,
          reportSuccessLayoutDescription, reportSuccessLayoutInner, reportSuccessLayoutTitle,
          rootView_);
    }
    // Runs only after a break, with id still naming the missing view, turned into its
    // "package:type/entry" name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
