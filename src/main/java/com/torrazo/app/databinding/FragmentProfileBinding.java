/*
 * Wraps the views of the fragment_profile layout, whose root is a ScrollView, in typed fields so
 * callers avoid repeated id lookups. inflate builds the view tree and passes its root to bind.
 * bind looks up the twenty-three required children by id and stops at the first one missing;
 * otherwise it hands all of them to the private constructor. Since bind is the only route to an
 * instance, every public field holds a non-null view once an object exists.
 */
package com.torrazo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.torrazo.app.R;

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is private, exposed only through getRoot, and typed as
   * ScrollView because bind casts the root to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton checkUpdateBtn;

  @NonNull
  public final TextView currentVersion;

  @NonNull
  public final MaterialButton downloadApkBtn;

  /**
   * This field and the seven after it, down to gpsStatusBadge, hold the views whose ids start with
   * gps_. bind looks them up in the same order.
   */
  @NonNull
  public final LinearLayout gpsCard;

  @NonNull
  public final TextView gpsDetail;

  @NonNull
  public final TextView gpsLatText;

  @NonNull
  public final TextView gpsLngText;

  @NonNull
  public final MaterialButton gpsOpenSettingsBtn;

  @NonNull
  public final TextView gpsPermHint;

  @NonNull
  public final MaterialButton gpsRefreshBtn;

  @NonNull
  public final TextView gpsStatusBadge;

  @NonNull
  public final MaterialButton loginBtn;

  @NonNull
  public final LinearLayout loginCard;

  @NonNull
  public final TextView loginStatus;

  @NonNull
  public final MaterialButton logoutBtn;

  /**
   * passwordInput and usernameInput are EditText subclasses from the Material library, so callers
   * can read and change their text, not only display it.
   */
  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final LinearLayout petsEntryCard;

  @NonNull
  public final TextView serverInfo;

  @NonNull
  public final MaterialButton shareBtn;

  @NonNull
  public final TextView updateStatus;

  @NonNull
  public final LinearLayout userCard;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextInputEditText usernameInput;

  /**
   * The parameters are positional and several share a type, so swapping two TextView or
   * MaterialButton arguments would still compile but would bind the wrong views. bind is the only
   * caller and passes them in field declaration order.
   */
  private FragmentProfileBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton checkUpdateBtn, @NonNull TextView currentVersion,
      @NonNull MaterialButton downloadApkBtn, @NonNull LinearLayout gpsCard,
      @NonNull TextView gpsDetail, @NonNull TextView gpsLatText, @NonNull TextView gpsLngText,
      @NonNull MaterialButton gpsOpenSettingsBtn, @NonNull TextView gpsPermHint,
      @NonNull MaterialButton gpsRefreshBtn, @NonNull TextView gpsStatusBadge,
      @NonNull MaterialButton loginBtn, @NonNull LinearLayout loginCard,
      @NonNull TextView loginStatus, @NonNull MaterialButton logoutBtn,
      @NonNull TextInputEditText passwordInput, @NonNull LinearLayout petsEntryCard,
      @NonNull TextView serverInfo, @NonNull MaterialButton shareBtn,
      @NonNull TextView updateStatus, @NonNull LinearLayout userCard, @NonNull TextView userName,
      @NonNull TextInputEditText usernameInput) {
    this.rootView = rootView;
    this.checkUpdateBtn = checkUpdateBtn;
    this.currentVersion = currentVersion;
    this.downloadApkBtn = downloadApkBtn;
    this.gpsCard = gpsCard;
    this.gpsDetail = gpsDetail;
    this.gpsLatText = gpsLatText;
    this.gpsLngText = gpsLngText;
    this.gpsOpenSettingsBtn = gpsOpenSettingsBtn;
    this.gpsPermHint = gpsPermHint;
    this.gpsRefreshBtn = gpsRefreshBtn;
    this.gpsStatusBadge = gpsStatusBadge;
    this.loginBtn = loginBtn;
    this.loginCard = loginCard;
    this.loginStatus = loginStatus;
    this.logoutBtn = logoutBtn;
    this.passwordInput = passwordInput;
    this.petsEntryCard = petsEntryCard;
    this.serverInfo = serverInfo;
    this.shareBtn = shareBtn;
    this.updateStatus = updateStatus;
    this.userCard = userCard;
    this.userName = userName;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Narrows the View of ViewBinding.getRoot to ScrollView, matching the cast done in bind.
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater: a given parent only supplies layout parameters,
    // and addView attaches the root afterwards. A null parent with attachToParent set to true
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Each null check breaks out of this labeled block, which skips the return and falls to the
    // throw with id holding the last id tried. The twenty-three lookups run in a fixed order and
    // stop at the first miss, so when both login_btn and user_name are absent only login_btn is
    // named.
    missingId: {
      id = R.id.check_update_btn;
      MaterialButton checkUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdateBtn == null) {
        break missingId;
      }

      id = R.id.current_version;
      TextView currentVersion = ViewBindings.findChildViewById(rootView, id);
      if (currentVersion == null) {
        break missingId;
      }

      id = R.id.download_apk_btn;
      MaterialButton downloadApkBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadApkBtn == null) {
        break missingId;
      }

      id = R.id.gps_card;
      LinearLayout gpsCard = ViewBindings.findChildViewById(rootView, id);
      if (gpsCard == null) {
        break missingId;
      }

      id = R.id.gps_detail;
      TextView gpsDetail = ViewBindings.findChildViewById(rootView, id);
      if (gpsDetail == null) {
        break missingId;
      }

      id = R.id.gps_lat_text;
      TextView gpsLatText = ViewBindings.findChildViewById(rootView, id);
      if (gpsLatText == null) {
        break missingId;
      }

      id = R.id.gps_lng_text;
      TextView gpsLngText = ViewBindings.findChildViewById(rootView, id);
      if (gpsLngText == null) {
        break missingId;
      }

      id = R.id.gps_open_settings_btn;
      MaterialButton gpsOpenSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (gpsOpenSettingsBtn == null) {
        break missingId;
      }

      id = R.id.gps_perm_hint;
      TextView gpsPermHint = ViewBindings.findChildViewById(rootView, id);
      if (gpsPermHint == null) {
        break missingId;
      }

      id = R.id.gps_refresh_btn;
      MaterialButton gpsRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (gpsRefreshBtn == null) {
        break missingId;
      }

      id = R.id.gps_status_badge;
      TextView gpsStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (gpsStatusBadge == null) {
        break missingId;
      }

      id = R.id.login_btn;
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_card;
      LinearLayout loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.login_status;
      TextView loginStatus = ViewBindings.findChildViewById(rootView, id);
      if (loginStatus == null) {
        break missingId;
      }

      id = R.id.logout_btn;
      MaterialButton logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.password_input;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.pets_entry_card;
      LinearLayout petsEntryCard = ViewBindings.findChildViewById(rootView, id);
      if (petsEntryCard == null) {
        break missingId;
      }

      id = R.id.server_info;
      TextView serverInfo = ViewBindings.findChildViewById(rootView, id);
      if (serverInfo == null) {
        break missingId;
      }

      id = R.id.share_btn;
      MaterialButton shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.update_status;
      TextView updateStatus = ViewBindings.findChildViewById(rootView, id);
      if (updateStatus == null) {
        break missingId;
      }

      id = R.id.user_card;
      LinearLayout userCard = ViewBindings.findChildViewById(rootView, id);
      if (userCard == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.username_input;
      TextInputEditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. The cast raises
      // ClassCastException if the given root is not a ScrollView.
      return new FragmentProfileBinding((ScrollView) rootView, checkUpdateBtn, currentVersion,
          downloadApkBtn, gpsCard, gpsDetail, gpsLatText, gpsLngText, gpsOpenSettingsBtn,
          gpsPermHint, gpsRefreshBtn, gpsStatusBadge, loginBtn, loginCard, loginStatus, logoutBtn,
          passwordInput, petsEntryCard, serverInfo, shareBtn, updateStatus, userCard, userName,
          usernameInput);
    }
    // getResourceName converts the integer id into its qualified name, such as
    // com.torrazo.app:id/gps_card, so the message names the view rather than a raw number. It
    // throws Resources.NotFoundException for an id the resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
