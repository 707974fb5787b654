/*
 * Binds MainActivity's button, text view and three check boxes to views found under a source view,
 * and routes the button's clicks to the activity's buttonOnClick. The constructor looks up each
 * view and stores it in the target's fields. unbind clears those fields and the click listener,
 * and may run only once.
 */
package com.fennorex.trimmer;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view7f080043;

  public MainActivity_ViewBinding(MainActivity target) {
    // With no source given, lookups start from the activity window's decor view, so the layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button, "field 'b1' and method 'buttonOnClick'");
    target.b1 = Utils.castView(view, R.id.button, "field 'b1'", Button.class);
    // The button is kept so unbind can detach its listener after the target reference is dropped.
    view7f080043 = view;
    // ButterKnife's debouncing listener guards buttonOnClick against repeated rapid clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonOnClick();
      }
    });
    target.terminal_tv = Utils.findRequiredViewAsType(source, R.id.terminal_tv, "field 'terminal_tv'", TextView.class);
    target.datacb = Utils.findRequiredViewAsType(source, R.id.datacb, "field 'datacb'", CheckBox.class);
    target.cachecb = Utils.findRequiredViewAsType(source, R.id.cachecb, "field 'cachecb'", CheckBox.class);
    target.systemcb = Utils.findRequiredViewAsType(source, R.id.systemcb, "field 'systemcb'", CheckBox.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.b1 = null;
    target.terminal_tv = null;
    target.datacb = null;
    target.cachecb = null;
    target.systemcb = null;

    view7f080043.setOnClickListener(null);
    view7f080043 = null;
  }
}
