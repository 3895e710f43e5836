/*
 * Binds the login screen's views to the activity's fields. inject looks up the username box, the
 * password box and the login button by id in the given source, then casts each one onto the
 * target. reset clears the same three fields.
 */
package com.norsalor.azholisticsportclinic.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.norsalor.azholisticsportclinic.R;

// Generated code from Butter Knife. Do not modify!
public class LoginActivity$$ViewInjector<T extends com.norsalor.azholisticsportclinic.ui.login.LoginActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is required, so a layout that lacks any of the three ids makes the finder fail here
   * instead of leaving a field null.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_username, "field '_usernameText'");
    target._usernameText = (EditText) finder.castView(view, R.id.input_username, "field '_usernameText'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = (EditText) finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
    target._loginButton = (Button) finder.castView(view, R.id.btn_login, "field '_loginButton'");
  }

  @Override public void reset(T target) {
    target._usernameText = null;
    target._passwordText = null;
    target._loginButton = null;
  }
}
