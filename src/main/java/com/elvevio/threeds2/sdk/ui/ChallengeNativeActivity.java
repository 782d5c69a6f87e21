/*
 * Shows a challenge screen built from the challenge response in cRes and sends the user's answer
 * back through sdkController. onCreate binds the views, runs the inherited processAcsResult and
 * wires the buttons. startChallenge styles the views from uiConfig over resource defaults, and
 * activateUiMode uses cRes.getAcsUiType() to pick a text box, radio buttons, check boxes or a
 * continue button. submitOtp, resendOtp and submitOobContinue build a request and exchange it on
 * an IO thread behind processingGuard. Back on the main thread they reload cRes and errorDetails,
 * then either rerun processAcsResult or report to the listener and finish. For type "01", a bottom
 * sheet can fill in a code read by OtpParser and can submit it after a five-second animation.
 */
package com.elvevio.threeds2.sdk.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.payu.otpparser.OtpCallback;
import com.payu.otpparser.OtpParser;
import com.elvevio.threeds2.sdk.R;
import com.elvevio.threeds2.sdk.cfg.AppConfig;
import com.elvevio.threeds2.sdk.cfg.ErrorInfo;
import com.elvevio.threeds2.sdk.cfg.OptionConfig;
import com.elvevio.threeds2.sdk.cfg.ScreenConfig;
import com.elvevio.threeds2.sdk.cfg.SdkConfig;
import com.elvevio.threeds2.sdk.cfg.SizeConfig;
import com.elvevio.threeds2.sdk.cfg.TextConfig;
import com.elvevio.threeds2.sdk.cfg.UiConfig;
import com.elvevio.threeds2.sdk.event.DataEvent;
import com.elvevio.threeds2.sdk.event.ErrorEvent;
import com.elvevio.threeds2.sdk.event.EventType;
import com.elvevio.threeds2.sdk.impl.SdkHelper;
import com.elvevio.threeds2.sdk.pojo.ChallengeRequest;
import com.elvevio.threeds2.sdk.util.AnalyticsLogger;
import com.elvevio.threeds2.sdk.util.ClickThrottle;
import com.elvevio.threeds2.sdk.util.HttpJsonClient;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * cRes, errorDetails, progressDialog, dialogSuppressed, sdkController and currentActivity are
 * inherited and shared by every handler here. Each response handler copies cRes and errorDetails
 * back from the controller before processAcsResult runs again.
 */
public class ChallengeNativeActivity extends BaseChallengeActivity {

    private static final String TAG = "elvevio.3dssdk.CllNative";

    public static String submitButtonMode = "0";// 0 for default submit button, 1 for displaying ACSTransactionID as submit button text
    ImageView bankLogo, cardNetworkLogo;
    TextView challengeInfoHeader, challengeInfoText, addInfoText, infoLabel;
    TextView whyInfoValue, whyInfoLabel;
    TextView expandedInfoValue, expandedInfoLabel;
    /**
     * Containers for the input modes. activateUiMode hides all of them first, then shows the ones
     * the current UI type needs.
     */
    View inputTextLayout, singleSelectLayout, whyInfoToggle, expandedInfoToggle;
    ImageView challengeInfoIndicator, whyArrow, expandedArrow;

    SwitchCompat whitelistingSwitch;
    TextView whitelistingInfoText;
    LinearLayout whitelistingLayout;
    LinearLayout buttonLayout;
    /**
     * Mirrors the whitelisting switch. When cRes has a non-empty transStatusReason, submitOtp and
     * submitOobContinue send sdkEncData "Y" while this is true and "N" while it is false.
     */
    boolean whitelistingChecked = false;

    /**
     * Set by refreshChallengeUi once a continue-button ("04") screen with add-info text has been
     * resumed. While it is true, activateUiMode shows addInfoText in place of challengeInfoText
     * for that type.
     */
    boolean showAddInfo = false;
    boolean otpAssistDismissed = false;
    /**
     * When false, showOtpAssistSheet skips the auto-read wait and opens straight into manual
     * entry. resendOtp and the sheet's resend link set it back to true, and a challengeDataEntry
     * of "N" after a submit clears it.
     */
    boolean otpAssistEnabled = true;
    boolean whyExpanded;
    boolean expandedInfoExpanded;

    SDKEditText dataEntryField;
    Button oobContinueButton, submitButton, resendButton;
    RadioGroup singleSelectGroup;
    LinearLayout multiSelectLayout;
    private UiConfig uiConfig;

    /**
     * Tells onResume to run refreshChallengeUi. It is false on a fresh start, so the first
     * onResume skips the refresh. Every onPause sets it, and it is restored as true from a saved
     * state, so a recreated screen refreshes at once.
     */
    private boolean refreshOnResume = false;

    /**
     * Gate around the network exchange: a request goes out only when allowRequest returns true,
     * and each observer's onCompleted calls reset so a later action can pass again.
     */
    private ClickThrottle processingGuard = new ClickThrottle();

    /**
     * Text put into the assist sheet's OTP field each time showOtpAssistSheet builds the sheet.
     */
    private String prefilledOtp = "";

    //region ---[Inst]---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state means the screen is being recreated, so the saved uiConfig and flags are
        // used instead of asking the controller. dialogSuppressed comes back true, which stops
        // this instance from showing or dismissing progress dialogs.
        if (savedInstanceState != null) {
            Log.v(TAG, "savedInstanceState");
            this.uiConfig = (UiConfig) savedInstanceState.get("uic");
            dialogSuppressed = (Boolean) savedInstanceState.getSerializable("configChanged");
            refreshOnResume = savedInstanceState.getBoolean("refresh_ui", false);
        } else {
            // fresh start
            uiConfig = sdkController.getUiConfig();
        }
        // Dark mode is chosen only when getLocale returns the name of UiConfig.Theme.DARK,
        // ignoring case. A null uiConfig or locale, or any other value, selects light mode.
        // setDefaultNightMode affects the app's AppCompat components as a whole, and it runs here
        // before setContentView inflates the layout.
        if (uiConfig != null && uiConfig.getLocale() != null && uiConfig.getLocale().equalsIgnoreCase(UiConfig.Theme.DARK.name())) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            Log.d(TAG, "ThemeType - " + "MODE_NIGHT_YES");
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            Log.d(TAG, "ThemeType -  " + "MODE_NIGHT_NO");
        }

        setContentView(R.layout.activity_challenge_native);

        bankLogo = findViewById(R.id.logo_bank);
        cardNetworkLogo = findViewById(R.id.logo_card_network);
        challengeInfoHeader = findViewById(R.id.challengeInfoHeader);
        challengeInfoText = findViewById(R.id.challengeInfoText);
        challengeInfoIndicator = findViewById(R.id.challengeInfoTextIndicator);
        addInfoText = findViewById(R.id.challengeAddInfo);
        infoLabel = findViewById(R.id.challengeInfoLabel);
        dataEntryField = findViewById(R.id.challengeDataEntry);
        singleSelectGroup = findViewById(R.id.challengeSingleSelectRadioGroup);

        oobContinueButton = findViewById(R.id.oobContinueButton);
        submitButton = findViewById(R.id.submitAuthenticationButton);
        resendButton = findViewById(R.id.resendInfoButton);

        whyInfoLabel = findViewById(R.id.whyInfoLabel);
        whyArrow = findViewById(R.id.down_arrow1);
        whyInfoValue = findViewById(R.id.whyInfoValue);
        expandedInfoLabel = findViewById(R.id.expendedInfoLabel);
        expandedArrow = findViewById(R.id.down_arrow2);
        expandedInfoValue = findViewById(R.id.expendedInfoValue);

        inputTextLayout = findViewById(R.id.challengeInputText);
        singleSelectLayout = findViewById(R.id.challengeSingleSelect);
        multiSelectLayout = findViewById(R.id.challengeMultiSelect);
        whyInfoToggle = findViewById(R.id.whyInfo);
        expandedInfoToggle = findViewById(R.id.expendedInfo);

        whitelistingSwitch = findViewById(R.id.whitelistingSwitch);
        whitelistingInfoText = findViewById(R.id.whitelistingInfoTextTv);
        whitelistingLayout = findViewById(R.id.whitelistingLinearlayout);

        buttonLayout = findViewById(R.id.buttonLinearLayout);

        // The controller's challenge dialog is dismissed before the first result is processed, so
        // it does not stay on top of this screen.
        sdkController.getChallengeDialog().dismiss();

        // processAcsResult comes from the base class and runs before the listener hears
        // THREEDS_ACS_LOADED.
        processAcsResult();
        sdkController.getListener().onAction(EventType.THREEDS_ACS_LOADED);

        // The three buttons route to submitOobContinue, submitOtp and resendOtp. Their listeners
        // are attached only after processAcsResult has returned, within the same onCreate call, so
        // no tap can start a request earlier.
        oobContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOobContinue();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOtp();
            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "ActivityState : onDestroy");
        // Tears down what this instance may own: the assist sheet, the 20-second countdown and the
        // progress dialog. The progress dialog is left alone when dialogSuppressed is set, the
        // same rule used wherever the dialog is shown.
        if (otpAssistDialog != null && otpAssistDialog.isShowing()) {
            otpAssistDialog.dismiss();
        }
        if (otpCountDownTimer != null) {
            otpCountDownTimer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing() && !dialogSuppressed) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "ActivityState : onPause");
        super.onPause();
        // Marks that the next onResume must call refreshChallengeUi, so a screen the user leaves
        // and returns to gets refreshed.
        refreshOnResume = true;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "ActivityState : onResume");
        super.onResume();
        if (refreshOnResume) {
            Log.d(TAG, "Refresh UI of OOB challenge");
            refreshChallengeUi();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "ActivityState : onStart");
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The controller's uiConfig is saved, not this.uiConfig, so a recreated screen reads the
        // controller's latest value.
        outState.putSerializable("uic", sdkController.getUiConfig());
        // configChanged is always saved as true, so any instance recreated from this bundle has
        // dialogSuppressed set. refresh_ui true makes that instance refresh in its first onResume.
        outState.putSerializable("configChanged", true);
        outState.putBoolean("refresh_ui", true);
    }
    //endregion

    private void activateUiMode(String acsUiType) {
        // Shows the views for one UI type and fills selection lists from cRes. "01" shows the text
        // box, submit and optional resend; "02" radio buttons and submit; "03" check boxes and
        // submit; "04" the continue button. "11" is reported as a failure with code 203. Any other
        // value leaves all six input views hidden.
        Log.v(TAG, "activateUIMode: " + acsUiType);
        // Everything starts hidden, so views of a previous type do not stay visible when a new
        // response arrives with another type.
        inputTextLayout.setVisibility(View.GONE);
        singleSelectLayout.setVisibility(View.GONE);
        multiSelectLayout.setVisibility(View.GONE);
        oobContinueButton.setVisibility(View.GONE);
        resendButton.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        if (acsUiType.equals("02")) {

            singleSelectLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

            Log.v(TAG, "ChallengeSelectInfo(S): " + cRes.getChallengeSelectInfo());
            if (cRes.getChallengeSelectInfo() != null) {
                int listSize = cRes.getChallengeSelectInfo().size();
                // getChallengeSelectInfo() is a list of maps, and all its entries are merged into
                // one LinkedHashMap that keeps first-insertion order. A key that appears twice
                // keeps its first position but takes the later label. For example,
                // [{"a":"Email"},{"b":"SMS"}] yields two buttons: Email tagged "a" and SMS tagged
                // "b".
                Map<String, String> choices = new LinkedHashMap<>();
                if (listSize == 1) {
                    // this is considered 'an array' containing name value pairs
                    Map<String, String> map = (Map<String, String>) cRes.getChallengeSelectInfo().get(0);
                    choices.putAll(map);
                } else {
                    for (int count = 0; count < listSize; count++) {
                        Map<String, String> map = (Map<String, String>) cRes.getChallengeSelectInfo().get(count);
                        choices.putAll(map);
                    }
                }

                // Radio buttons get ids 5000, 5001 and so on in map order, with the key as their
                // tag. submitOtp reads the tag of the checked button as the answer.
                int idSeed = 5000;
                Iterator<String> keys = choices.keySet().iterator();
                RadioButton radioButton;
                // Clearing first keeps a second pass over a new response from appending a
                // duplicate set of options.
                singleSelectGroup.removeAllViews();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = choices.get(key);

                    Log.v(TAG, "key: " + key);
                    radioButton = new RadioButton(this);
                    radioButton.setText(value);
                    radioButton.setTag(key);
                    radioButton.setId(idSeed);
                    radioButton.setChecked(false);
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    singleSelectGroup.addView(radioButton, params);
                    idSeed++;
                }
            } else {
                // A select type without choices is reported to the listener as a failure with code
                // 201, info "CRes" and hint "C". No finish call follows, so the screen stays open
                // with an empty list.
                ErrorInfo error = new ErrorInfo(cRes.getAcsTransId(),
                        "201",
                        "ChallengeSelectInfo was null",
                        "ChallengeSelectInfo was null");
                error.setInfo("CRes");
                error.setHint("C");
                AnalyticsLogger.logEvent(currentActivity, "sdk_challenge_protocol_error", "errorCode: " + error.getTitle() + ", acsTransID: " + error.getCode());
                sdkController.getListener().onFailure(new ErrorEvent("5", error));
                Log.w(TAG, "getChallengeSelectInfo was null!");
            }
        } else if (acsUiType.equals("03")) {

            multiSelectLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);

            Log.v(TAG, "ChallengeSelectInfo(M): " + cRes.getChallengeSelectInfo());
            if (cRes.getChallengeSelectInfo() != null) {
                int listSize = cRes.getChallengeSelectInfo().size();
                Log.v(TAG, "size: " + listSize);
                Map<String, String> choices = new LinkedHashMap<>();
                if (listSize == 1) {
                    // this is considered 'an array' containing name value pairs
                    Map<String, String> map = (Map<String, String>) cRes.getChallengeSelectInfo().get(0);
                    choices.putAll(map);
                } else {
                    for (int count = 0; count < listSize; count++) {
                        Map<String, String> map = (Map<String, String>) cRes.getChallengeSelectInfo().get(count);
                        choices.putAll(map);
                    }
                }

                // Check boxes are numbered from 6000 and tagged with their key. submitOtp joins
                // the tags of the checked boxes with commas.
                int idSeed = 6000;
                Iterator<String> keys = choices.keySet().iterator();
                CheckBox checkBox;
                multiSelectLayout.removeAllViews();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = choices.get(key);

                    Log.v(TAG, "key: " + key);
                    checkBox = new CheckBox(this);
                    checkBox.setText(value);
                    checkBox.setTag(key);
                    checkBox.setId(idSeed);

                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        }
                    });
                    multiSelectLayout.addView(checkBox, params);

                    idSeed++;
                }
            } else {
                ErrorInfo error = new ErrorInfo(cRes.getAcsTransId(),
                        "201",
                        "ChallengeSelectInfo was null",
                        "ChallengeSelectInfo was null");
                error.setInfo("CRes");
                error.setHint("C");
                AnalyticsLogger.logEvent(currentActivity, "sdk_challenge_protocol_error", "errorCode: " + error.getTitle() + ", acsTransID: " + error.getCode());
                sdkController.getListener().onFailure(new ErrorEvent("5", error));
                Log.w(TAG, "getChallengeSelectInfo was null!");
            }
        } else if (acsUiType.equals("04")) {

            oobContinueButton.setVisibility(View.VISIBLE);

            // For the continue-button type, showAddInfo picks which of the two texts is shown, but
            // only when cRes has non-empty add-info text. Otherwise both texts keep their current
            // visibility.
            if (cRes.getChallengeAddInfo() != null && !cRes.getChallengeAddInfo().isEmpty()) {
                if (!showAddInfo) {
                    addInfoText.setVisibility(View.GONE);
                    challengeInfoText.setVisibility(View.VISIBLE);
                } else {
                    addInfoText.setVisibility(View.VISIBLE);
                    challengeInfoText.setVisibility(View.GONE);
                }
            }

        } else if (acsUiType.equals("11")) {
            // This UI type is not rendered. It is reported through onFailure with code 203 and
            // error type "Erro", and the screen stays open.
            ErrorInfo error = new ErrorInfo(cRes.getAcsTransId(),
                    "203",
                    "Data element not in the required format or value is invalid",
                    "Name of invalid element(s); if more than one invalid data element is detected, this is a comma delimited list.");
            error.setInfo("CRes");
            error.setHint("C");
            error.setErrorType("Erro");
            AnalyticsLogger.logEvent(currentActivity, "sdk_challenge_protocol_error", "errorCode: " + error.getTitle() + ", acsTransID: " + error.getCode());
            sdkController.getListener().onFailure(new ErrorEvent("5", error));
        } else if (acsUiType.equals("01")) {
            // The button row follows display rotation: 0 or 180 degrees stacks the buttons
            // vertically, and 90 or 270 places them side by side. getRotation is relative to the
            // device's natural orientation, so 0 is landscape on a device that is naturally
            // landscape.
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int actualOrientation = display.getRotation();
            if (Surface.ROTATION_0 == actualOrientation) {
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
            } else if (Surface.ROTATION_180 == actualOrientation) {
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
            } else {
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            Log.d("Orientation", "ORIENTATION_LANDSCAPE HORIZONTAL");

            // The resend button shows only when cRes has a non-empty resend label, and it takes
            // that label as its text.
            if (cRes.getResendInformationLabel() != null && !cRes.getResendInformationLabel().isEmpty()) {
                resendButton.setText(cRes.getResendInformationLabel());
                resendButton.setVisibility(View.VISIBLE);
            } else {
                resendButton.setVisibility(View.GONE);
            }
            submitButton.setVisibility(View.VISIBLE);
            inputTextLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean isHexColor(String color) {
        // Accepts "#" followed by exactly six or three hex digits in either case, such as
        // "#1A73E8" or "#fff". "1A73E8" and the eight-digit "#FF1A73E8" are rejected, so
        // configured colors that include alpha fall back to the defaults.
        return Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$").matcher(color).matches();
    }

    /**
     * Colors copied from the app config by showOtpAssistSheet and read later by the auto-submit
     * OTP callback. While empty, the progress bar and the OTP text keep their layout styling.
     */
    String backgroundColor = "";
    String otpTextColor = "";
    //region Initial Ui Setup
    @Override
    protected void startChallenge() {
        // Fills and styles the whole screen from cRes and uiConfig. Without cRes it reports
        // errorDetails, if any, and finishes; with neither, it returns and leaves the screen as it
        // is. Each style value starts from a resource default. A uiConfig value replaces it only
        // when set: not -1 for sizes, not null for names, and passing isHexColor for colors.
        Log.v(TAG, "updateUI");
        if (cRes != null) {
            Log.i(TAG, "ui type: " + cRes.getAcsUiType());
            Log.i(TAG, "getAcsCounterAtoS: " + cRes.getAcsCounterAtoS());
            activateUiMode(cRes.getAcsUiType());
        } else {
            if (errorDetails != null) {
                ErrorInfo error = new ErrorInfo(errorDetails.getAcsTransId(),
                        errorDetails.getErrorCode(),
                        errorDetails.getErrorDescription(),
                        errorDetails.getErrorDetail());
                AnalyticsLogger.logEvent(currentActivity, "sdk_challenge_protocol_error", "errorCode: " + error.getTitle() + ", acsTransID: " + error.getCode());
                sdkController.getListener().onFailure(new ErrorEvent(sdkController.getConfig().getSource(), error));
                finish();
            }
            return;
        }

        // a supplied image is not handled and ends in a NullPointerException
        if (cRes.getPsImage() != null) {
            cRes.getPsImage();
            throw null;
        }
        cardNetworkLogo.setImageBitmap(null);

        if (cRes.getExpandInfoText1() != null) {
            cRes.getExpandInfoText1();
            throw null;
        }
        bankLogo.setImageBitmap(null);

        challengeInfoHeader.setText(cRes.getChallengeInfoHeader());

        // Non-empty info text is parsed as HTML. If the markup renders to no text at all, the
        // default info string is shown instead. Null or empty text is set unchanged and leaves the
        // view blank.
        if (cRes.getChallengeInfoText() != null && !cRes.getChallengeInfoText().isEmpty()) {
            // Versions before API 24 use the one-argument form.
            if (Build.VERSION.SDK_INT >= 24) {
                challengeInfoText.setText(Html.fromHtml(cRes.getChallengeInfoText(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                challengeInfoText.setText(Html.fromHtml(cRes.getChallengeInfoText()));
            }
            // The check runs on the rendered text, not the raw HTML, so a string made only of tags
            // that produce no characters falls back to the default.
            if (challengeInfoText.getText().toString().isEmpty()) {
                challengeInfoText.setText(getResources().getString(R.string.default_challenge_info_text));
            }
        } else {
            challengeInfoText.setText(cRes.getChallengeInfoText());
        }

        addInfoText.setText(cRes.getChallengeAddInfo());
        if (cRes.getChallengeInfoLabel() != null && !cRes.getChallengeInfoLabel().isEmpty()) {
            infoLabel.setText(cRes.getChallengeInfoLabel());
            infoLabel.setVisibility(View.VISIBLE);
        } else {
            infoLabel.setVisibility(View.GONE);
        }

        dataEntryField.setHint(getResources().getString(R.string.challenge_text_box_hint));
        oobContinueButton.setText(cRes.getOobContinueLabel());
        Log.i("ButtonText : ", "" + cRes.getOobContinueLabel());

        if (submitButtonMode.equals("1")) {
            submitButton.setText(cRes.getAcsTransId());
            Log.i("ButtonText ", "submitAuthenticationButton : " + cRes.getAcsTransId());
        } else {
            submitButton.setText(cRes.getSubmitAuthenticationLabel());
        }
        // The whitelisting row appears only for a non-empty transStatusReason, whose text becomes
        // the row's description. The switch listener keeps whitelistingChecked equal to the switch
        // state. When the reason is null, the row keeps whatever visibility the layout gives it.
        if (cRes.getTransStatusReason() != null) {

            if (!cRes.getTransStatusReason().isEmpty()) {
                whitelistingLayout.setVisibility(View.VISIBLE);
                whitelistingSwitch.setVisibility(View.VISIBLE);
                whitelistingInfoText.setVisibility(View.VISIBLE);
                whitelistingInfoText.setText("" + cRes.getTransStatusReason());
                whitelistingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            whitelistingChecked = true;
                        } else {
                            whitelistingChecked = false;
                        }
                    }
                });
            } else {
                whitelistingLayout.setVisibility(View.GONE);
                whitelistingSwitch.setVisibility(View.GONE);
                whitelistingInfoText.setVisibility(View.GONE);
            }
        }

        whyInfoLabel.setText(cRes.getWhyInfoLabel1());
        if (cRes.getExpandInfoLabel1() != null && !cRes.getExpandInfoLabel1().isEmpty()) {
            if (Build.VERSION.SDK_INT >= 24) {
                expandedInfoLabel.setText(Html.fromHtml(cRes.getExpandInfoLabel1(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                expandedInfoLabel.setText(Html.fromHtml(cRes.getExpandInfoLabel1()));
            }
        }

        // Tapping the label opens its text in an external viewer only when it starts with "http:"
        // or "https:", case-sensitively; any other text does nothing. The check reads the
        // displayed text, so HTML markup set on the label is already gone.
        expandedInfoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String urlString = expandedInfoLabel.getText().toString();

                if (urlString.startsWith("http:") || urlString.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    startActivity(intent);
                }
            }
        });

        whyInfoValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String urlString = whyInfoValue.getText().toString();

                if (urlString.startsWith("http:") || urlString.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    startActivity(intent);
                }
            }
        });


        // The indicator icon shows only for an indicator value of exactly "Y". Null or any other
        // value hides it.
        if ("Y".equals(cRes.getChallengeInfoTextIndicator())) {
            challengeInfoIndicator.setVisibility(View.VISIBLE);
        } else {
            challengeInfoIndicator.setVisibility(View.GONE);
        }

        // Defaults come from resources: the font name and color values as strings, the sizes as
        // integers. The color strings are later handed to Color.parseColor.
        String mFontNameKey = currentActivity.getString(R.string.avenirNextFontName);
        int mFontSizeKey = currentActivity.getResources().getInteger(R.integer.headerTextSize);
        String headerTextColor = currentActivity.getString(R.color.color_challenge_header);
        String color_color_normal_textKey = currentActivity.getString(R.color.color_challenge_info_text);
        String labelTextColor = currentActivity.getString(R.color.color_challenge_info_lbl);
        String color_expandable_info_textKey = currentActivity.getString(R.color.color_expandable_info_text);

        int font_size_categoryKey = currentActivity.getResources().getInteger(R.integer.infoTextSize);
        int font_size_labelKey = currentActivity.getResources().getInteger(R.integer.infoLabelSize);

        int font_size_expandable_info = currentActivity.getResources().getInteger(R.integer.expandableInfoTextSize);

        // OptionConfig overrides the header and info styling. getPriority sets the header size,
        // getTitle the header color and getTextFontName the font. getTextColor gives one color,
        // and getTextFontSize one size, to the info text, the label and the expandable-info views.
        if (uiConfig != null && uiConfig.getOptions() != null) {
            OptionConfig optionConfig = uiConfig.getOptions();
            if (optionConfig.getDescription() != null) {
                optionConfig.getDescription();
            }
            if (optionConfig.getPriority() != -1) {
                mFontSizeKey = optionConfig.getPriority();
            }
            if (optionConfig.getTitle() != null && isHexColor(optionConfig.getTitle())) {
                headerTextColor = optionConfig.getTitle();
            }
            if (optionConfig.getTextFontName() != null) {
                mFontNameKey = optionConfig.getTextFontName();
            }
            if (optionConfig.getTextColor() != null && isHexColor(optionConfig.getTextColor())) {
                color_color_normal_textKey = optionConfig.getTextColor();
                labelTextColor = optionConfig.getTextColor();
                color_expandable_info_textKey = optionConfig.getTextColor();

            }
            if (optionConfig.getTextFontSize() != -1) {
                font_size_categoryKey = optionConfig.getTextFontSize();
                font_size_labelKey = optionConfig.getTextFontSize();
                font_size_expandable_info = optionConfig.getTextFontSize();
            }
        }

        // Sizes go through setTextSize with a single number, so they are read as scaled pixels.
        // The font name is applied only to the four expandable-info views.
        challengeInfoHeader.setTextSize(mFontSizeKey);
        challengeInfoHeader.setTextColor(Color.parseColor(headerTextColor));

        challengeInfoText.setTextSize(font_size_categoryKey);
        challengeInfoText.setTextColor(Color.parseColor(color_color_normal_textKey));

        addInfoText.setTextSize(font_size_categoryKey);
        addInfoText.setTextColor(Color.parseColor(color_color_normal_textKey));

        infoLabel.setTextSize(font_size_labelKey);
        infoLabel.setTextColor(Color.parseColor(labelTextColor));

        whyInfoLabel.setTypeface(UiUtil.getTypeface(this, mFontNameKey, Typeface.NORMAL));
        whyInfoLabel.setTextSize(font_size_expandable_info);
        whyInfoLabel.setTextColor(Color.parseColor(color_expandable_info_textKey));

        whyInfoValue.setTypeface(UiUtil.getTypeface(this, mFontNameKey, Typeface.NORMAL));
        whyInfoValue.setTextSize(font_size_expandable_info);
        whyInfoValue.setTextColor(Color.parseColor(color_expandable_info_textKey));

        expandedInfoLabel.setTypeface(UiUtil.getTypeface(this, mFontNameKey, Typeface.NORMAL));
        expandedInfoLabel.setTextSize(font_size_expandable_info);
        expandedInfoLabel.setTextColor(Color.parseColor(color_expandable_info_textKey));

        expandedInfoValue.setTypeface(UiUtil.getTypeface(this, mFontNameKey, Typeface.NORMAL));
        expandedInfoValue.setTextSize(font_size_expandable_info);
        expandedInfoValue.setTextColor(Color.parseColor(color_expandable_info_textKey));

        // The arrows are tinted with the expandable-info color. SRC_IN keeps each arrow's shape
        // and replaces its color.
        whyArrow.setColorFilter(Color.parseColor(color_expandable_info_textKey), PorterDuff.Mode.SRC_IN);
        expandedArrow.setColorFilter(Color.parseColor(color_expandable_info_textKey), PorterDuff.Mode.SRC_IN);

        // Button defaults: corner_radius is in dp, and the case style defaults to DEFAULT.
        String color_BackgroundColor = getString(R.color.color_button_bg);
        String colorPrimary = currentActivity.getString(R.string.default_blue);
        String color_normal_text = currentActivity.getString(R.color.color_button_text);
        String color_resend_text = currentActivity.getString(R.color.color_resend_button_text);
        int corner_radius = 4;
        int font_size = currentActivity.getResources().getInteger(R.integer.infoTextSize);
        String font_name = currentActivity.getString(R.string.avenirNextFontName);
        String textCases = UiConfig.CaseStyle.DEFAULT.name();

        // The NEXT action's settings style the submit and continue buttons. getName sets the
        // background and getCode the corner radius. getTextColor sets the text color of these two
        // buttons and the resend button. getTextFontSize sets the size, and getValue the case
        // style passed to UiUtil.formatCase.
        if (uiConfig != null && uiConfig.getSdk(UiConfig.ButtonAction.NEXT) != null) {
            SdkConfig nextButtonConfig = uiConfig.getSdk(UiConfig.ButtonAction.NEXT);

            if (nextButtonConfig.getName() != null && isHexColor(nextButtonConfig.getName())) {
                color_BackgroundColor = nextButtonConfig.getName();
                Log.v(TAG, "color_BackgroundColor : " + nextButtonConfig.getName());
            }
            if (nextButtonConfig.getTextColor() != null && isHexColor(nextButtonConfig.getTextColor())) {
                color_normal_text = nextButtonConfig.getTextColor();
                color_resend_text = nextButtonConfig.getTextColor();
            }
            if (nextButtonConfig.getCode() != -1) {
                corner_radius = nextButtonConfig.getCode();
            }
            if (nextButtonConfig.getTextFontSize() != -1) {
                font_size = nextButtonConfig.getTextFontSize();
            }
            if (nextButtonConfig.getTextFontName() != null) {
                font_name = nextButtonConfig.getTextFontName();
            }
            if (nextButtonConfig.getValue() != null) {
                textCases = nextButtonConfig.getValue();
            }
        }

        // One drawable instance backs both buttons, with its corner radius converted from dp by
        // UiUtil.dipToPixelsFloat. The resend button gets no background here.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(UiUtil.dipToPixelsFloat(this, corner_radius));
        shape.setColor(Color.parseColor(color_BackgroundColor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            submitButton.setBackground(shape);
            oobContinueButton.setBackground(shape);
        } else {
            submitButton.setBackgroundDrawable(shape);
            oobContinueButton.setBackgroundDrawable(shape);
        }

        // Case formatting runs only on non-empty text, so a button whose label is null or empty
        // stays blank. It works on the label already set, so the resend label from activateUiMode,
        // which ran earlier, is formatted too.
        if (!(submitButton.getText() == null || submitButton.getText().toString().isEmpty()))
            submitButton.setText(UiUtil.formatCase(textCases, submitButton.getText().toString()));
        submitButton.setTextColor(Color.parseColor(color_normal_text));
        submitButton.setTextSize(font_size);

        if (!(oobContinueButton.getText() == null || oobContinueButton.getText().toString().isEmpty()))
            oobContinueButton.setText(UiUtil.formatCase(textCases, oobContinueButton.getText().toString()));
        oobContinueButton.setTextColor(Color.parseColor(color_normal_text));
        oobContinueButton.setTextSize(font_size);

        if (!(resendButton.getText() == null || resendButton.getText().toString().isEmpty()))
            resendButton.setText(UiUtil.formatCase(textCases, resendButton.getText().toString()));

        resendButton.setTextColor(Color.parseColor(color_resend_text));
        resendButton.setTextSize(font_size);

        //region toolbar
        TextView cancel, toolBarTitle;
        ImageView close;
        String cancelLabel = "";

        // Toolbar defaults. An empty cancelLabel means the close icon is shown instead of a text
        // link.
        String toolbarColor = currentActivity.getString(R.color.color_toolbar);
        String color_titletext = currentActivity.getString(R.color.color_toolbar_title);
        String titleLabel = currentActivity.getString(R.string.challenge_activity_title);
        int mFontTitleSize = currentActivity.getResources().getInteger(R.integer.headerTextSize);
        String mFontTitleName = currentActivity.getString(R.string.avenirNextFontName);


        // TextConfig overrides the toolbar. getHeading sets its background color, getFooter the
        // title, getBody the cancel text, getTextColor the title and cancel color, and
        // getTextFontSize the title size.
        if (uiConfig != null && uiConfig.getText() != null) {
            TextConfig textConfig = uiConfig.getText();
            if (textConfig.getHeading() != null && isHexColor(textConfig.getHeading())) {
                toolbarColor = textConfig.getHeading();
            }
            if (textConfig.getFooter() != null) {
                titleLabel = textConfig.getFooter();
            }
            if (textConfig.getBody() != null) {
                cancelLabel = textConfig.getBody();
            }
            if (textConfig.getTextColor() != null && isHexColor(textConfig.getTextColor())) {
                color_titletext = textConfig.getTextColor();
            }
            if (textConfig.getTextFontSize() != -1) {
                mFontTitleSize = textConfig.getTextFontSize();
            }
            if (textConfig.getTextFontName() != null) {
                mFontTitleName = textConfig.getTextFontName();
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbarCustom);
        setSupportActionBar(toolbar);

        toolBarTitle = toolbar.findViewById(R.id.toolbarTextView);
        cancel = toolbar.findViewById(R.id.toolbarCancel);
        close = toolbar.findViewById(R.id.ivToolbarCancel);
        toolbar.setBackgroundColor(Color.parseColor(toolbarColor));

        toolBarTitle.setText(titleLabel);
        toolBarTitle.setTextColor(Color.parseColor(color_titletext));
        cancel.setTextColor(Color.parseColor(color_titletext));

        toolBarTitle.setTextSize(mFontTitleSize);

        // A non-empty cancel label shows the text link and hides the close icon; otherwise the
        // icon takes its place. Both open showCloseConfirmation from the base class.
        if (!(cancelLabel == null || cancelLabel.isEmpty())) {
            cancel.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);

            cancel.setText(cancelLabel);
        } else {
            cancel.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);

        }
        // Once the title size is above 13, the cancel text is two sizes smaller: a title of 18
        // gives 16, while a title of 13 or less is used as is.
        int cancelFontsize = mFontTitleSize;

        if (cancelFontsize <= 13) {
            cancel.setTextSize(cancelFontsize);
        } else {
            cancelFontsize = mFontTitleSize - 2;
            cancel.setTextSize(cancelFontsize);
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseConfirmation();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseConfirmation();
            }
        });

        // Hides the action bar's own title, so only the custom toolbarTextView title shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
// endregion

        String font_name_Edittext = currentActivity.getString(R.string.avenirNextFontName);
        int font_size_Edittext = currentActivity.getResources().getInteger(R.integer.infoTextSize);
        String color_normal_text_Edittext = currentActivity.getString(R.color.color_text_box_text);
        String color_backgroundColor = currentActivity.getString(R.string.textBoxBGColorGrey);
        String textBoxBorderColor = currentActivity.getString(R.string.textBoxBGColorGrey);
        int textBoxCornerRadius = -1;
        int textBoxBorderWidth = -1;

        // SizeConfig overrides the text box. getTextFontSize and getTextColor set its text,
        // getPadding the corner radius, getHeight the border width and getWidth the border color.
        if (uiConfig != null && uiConfig.getSize() != null) {
            SizeConfig textBoxConfig = uiConfig.getSize();
            if (textBoxConfig.getTextFontName() != null) {
                font_name_Edittext = textBoxConfig.getTextFontName();
            }
            if (textBoxConfig.getTextFontSize() != -1) {
                font_size_Edittext = textBoxConfig.getTextFontSize();
            }
            if (textBoxConfig.getTextColor() != null && isHexColor(textBoxConfig.getTextColor())) {
                color_normal_text_Edittext = textBoxConfig.getTextColor();
            }
            if (textBoxConfig.getPadding() != -1) {
                textBoxCornerRadius = textBoxConfig.getPadding();
            }
            if (textBoxConfig.getHeight() != -1) {
                textBoxBorderWidth = textBoxConfig.getHeight();
            }
            if (textBoxConfig.getWidth() != null && isHexColor(textBoxConfig.getWidth())) {
                textBoxBorderColor = textBoxConfig.getWidth();
            }

        }

        // A configured border width switches to a custom background. Its radius and stroke go to
        // GradientDrawable unconverted, so they are pixels, unlike the dp radius of the buttons.
        if (textBoxBorderWidth != -1) {

            GradientDrawable textBoxBackground = new GradientDrawable();
            textBoxBackground.setCornerRadius(textBoxCornerRadius);
            textBoxBackground.setStroke(textBoxBorderWidth, Color.parseColor(textBoxBorderColor));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dataEntryField.setBackground(textBoxBackground);
            } else {
                dataEntryField.setBackgroundDrawable(textBoxBackground);
            }
            // Left padding is the border width plus 30 pixels, so a width of 2 gives 32. Top,
            // right and bottom padding become 0.
            dataEntryField.setPadding(textBoxBorderWidth + 30, 0, 0, 0);
        } else {
            // Without a border width, the box gets a 1-pixel border in color_text_box_border with
            // radius 4 and 30 pixels of left padding. Any getPadding or getWidth value is then
            // ignored.
            GradientDrawable textBoxBackground = new GradientDrawable();
            textBoxBackground.setCornerRadius(4);
            textBoxBackground.setStroke(1, getResources().getColor(R.color.color_text_box_border));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dataEntryField.setBackground(textBoxBackground);
            } else {
                dataEntryField.setBackgroundDrawable(textBoxBackground);
            }
            dataEntryField.setPadding(30, 0, 0, 0);
        }

        dataEntryField.setTextColor(Color.parseColor(color_normal_text_Edittext));
        dataEntryField.setTextSize(font_size_Edittext);

        // Every branch here hides the why-info section whatever the label holds, and the next
        // block does the same for the expandable section.
        if (cRes.getWhyInfoLabel1() != null) {
            if (cRes.getWhyInfoLabel1().isEmpty()) {
                whyInfoToggle.setVisibility(View.GONE);
            } else {
                whyInfoToggle.setVisibility(View.GONE);
            }
        } else {
            whyInfoToggle.setVisibility(View.GONE);
        }

        if (cRes.getExpandInfoLabel1() != null) {
            String expandedInfoValueString = cRes.getExpandInfoLabel1();
            if (expandedInfoValueString.isEmpty()) {
                expandedInfoToggle.setVisibility(View.GONE);
            } else {
                expandedInfoToggle.setVisibility(View.GONE);
            }
        } else {
            expandedInfoToggle.setVisibility(View.GONE);
        }

        // Each tap flips whyExpanded and shows or hides the value. The arrow turns to 180 degrees
        // when open and to 360, the same as 0, when closed. The expandable section below works the
        // same way with expandedInfoExpanded.
        whyInfoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!whyExpanded) {
                    whyExpanded = true;
                    whyInfoValue.setVisibility(View.VISIBLE);
                    whyArrow.setRotation(180);
                } else {
                    whyExpanded = false;
                    whyInfoValue.setVisibility(View.GONE);
                    whyArrow.setRotation(360);
                }
            }
        });

        expandedInfoToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expandedInfoExpanded) {
                    expandedInfoExpanded = true;
                    expandedInfoValue.setVisibility(View.VISIBLE);
                    expandedArrow.setRotation(180);
                } else {
                    expandedInfoExpanded = false;
                    expandedInfoValue.setVisibility(View.GONE);
                    expandedArrow.setRotation(360);
                }
            }
        });

        // DONE submits at once and leaves validation to submitOtp. SEND first requires at least
        // six characters and otherwise only shows a toast. Both return true, so the keyboard
        // treats the action as handled; any other action falls through.
        dataEntryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitOtp();
                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (dataEntryField.getText().toString().isEmpty() || dataEntryField.getText().toString().length() < 6) {
                        Toast.makeText(getApplicationContext(), "Enter 6 digit otp", Toast.LENGTH_SHORT).show();
                    } else {
                        submitOtp();
                    }
                    return true;
                }
                return false;
            }
        });

        // The cast requires currentActivity to be a ComponentActivity. The parser is fetched here
        // for every UI type, and the two result callbacks at the end of the class forward to it.
        otpParser = OtpParser.Companion.getInstance((ComponentActivity) currentActivity);
        Log.i("PermissionCheck", "AutoRead : " + SdkHelper.getConfig().isAutoRead() + " AutoSubmit : " + SdkHelper.getConfig().isAutoSubmit());

        // The assist applies only to the text-entry type "01", and only while
        // sheetDismissedByTouch is false. It runs either as auto-read with auto-submit or as
        // auto-read alone. With auto-read off, no sheet is shown and no listener starts.
        if (cRes != null && cRes.getAcsUiType() != null && cRes.getAcsUiType().equals("01")) {
            if (SdkHelper.getConfig().isAutoRead() && SdkHelper.getConfig().isAutoSubmit() && !sheetDismissedByTouch) {
                showOtpAssistSheet();
                Log.i("OTP_CHECK InBetween : ", "");

                otpParser.startListening(new OtpCallback() {
                    @Override
                    public void onOtpReceived(@NotNull String otp) {
                        Log.i("onOtpReceived : ", "");
                        // showOtpAssistSheet, called just above, creates the countdown
                        // unconditionally, so the timer exists when a code arrives.
                        otpCountDownTimer.cancel();
                        // If manual entry is already showing, because the countdown ended or the
                        // user tapped to type, a received code only fills an empty field, enables
                        // resend and fires OTP_AUTO_READ. Nothing is submitted, and a code the
                        // user has already typed is kept.
                        if (manualOtpSubmitLayout.getVisibility() == View.VISIBLE) {
                            if (otpAssistEditText.getText().toString().trim().length() == 0) {
                                otpAssistEditText.setText(otp);
                                titleText.setText("Submit OTP");
                                resendOtpText.setEnabled(true);
                                resendOtpText.setTextColor(getResources().getColor(R.color.otp_assist_primary_color));
                                dataEntryField.setText(otp);
                                sdkController.getListener().onAction(EventType.OTP_AUTO_READ);
                            }
                        } else {
                            // Otherwise the sheet switches to the tap-to-pause view. The code is
                            // shown and copied into dataEntryField at once, while the submit
                            // itself waits for the progress animation.
                            titleText.setText("Auto - Reading OTP");
                            progressScreen.setVisibility(View.GONE);
                            resendOtpText.setVisibility(View.GONE);
                            waitingForOtpTimerLayout.setVisibility(View.GONE);
                            merchantDetailsLayout.setVisibility(View.VISIBLE);
                            tapAnimationLayout.setVisibility(View.VISIBLE);
                            waitingForOtpText.setText("OTP " + otp + " - TAP TO PAUSE");

                            if (!otpTextColor.isEmpty()) {
                                waitingForOtpText.setTextColor(Color.parseColor(otpTextColor));
                            }
                            // backgroundColor and otpTextColor were copied from the app config in
                            // showOtpAssistSheet. While they are empty, the progress bar keeps its
                            // layout drawable.
                            if (!backgroundColor.isEmpty()) {
                                // Define a gradient drawable for the background with rounded corners
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                                // Inserting "80" after "#" adds an alpha byte, so "#1A73E8"
                                // becomes "#801A73E8": the same color at about half opacity, used
                                // for the track behind the fill.
                                gradientDrawable.setColor(Color.parseColor(backgroundColor.replace("#", "#80")));
                                Log.i("ColorCheck", "" + backgroundColor.replace("#", "#80"));
                                gradientDrawable.setGradientCenter(0.0f, 0.75f);
                                gradientDrawable.setCornerRadius(UiUtil.dipToPixelsFloat(ChallengeNativeActivity.this, 8));

                                // Define a gradient drawable for the progress with rounded corners
                                GradientDrawable progressDrawable = new GradientDrawable();
                                progressDrawable.setColor(Color.parseColor(backgroundColor));
                                Log.i("ColorCheck statusBar", "" + backgroundColor);
                                progressDrawable.setGradientCenter(0.0f, 0.75f);
                                progressDrawable.setCornerRadius(UiUtil.dipToPixelsFloat(ChallengeNativeActivity.this, 8));

                                // Create a ClipDrawable with the progressDrawable
                                ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

                                Drawable[] backgroundDrawables = new Drawable[]{gradientDrawable, clipDrawable};
                                LayerDrawable layerDrawable = new LayerDrawable(backgroundDrawables);

                                otpProgressBar.setProgressDrawable(layerDrawable);
                            }
                            // The bar animates from its current progress to 100 over five seconds.
                            // The update listener also writes each animated value into the bar.
                            ObjectAnimator animation = ObjectAnimator.ofInt(otpProgressBar, "progress", otpProgressBar.getProgress(), 100);
                            animation.setDuration(5 * 1000);
                            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int progress = (int) animation.getAnimatedValue();
                                    otpProgressBar.setProgress(progress);
                                }
                            });
                            animation.start();
                            // When the last countdown tick recorded zero seconds left, the waiting
                            // views are shown again and manual entry and the timer text are
                            // hidden, so the tap-to-pause view takes over.
                            if (remainingSeconds != null && remainingSeconds == 0) {
                                tapAnimationLayout.setVisibility(View.VISIBLE);
                                waitingForOtpTimerLayout.setVisibility(View.VISIBLE);
                                waitingForOtpText.setVisibility(View.VISIBLE);
                                manualOtpSubmitLayout.setVisibility(View.GONE);
                                waitingTimerText.setVisibility(View.GONE);
                            }

                            // Auto-submit happens only if the bar really reached 100. Cancelling
                            // from the tap handler still calls onAnimationEnd, but progress is
                            // then below 100, so nothing is submitted.
                            animation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    if (otpProgressBar.getProgress() == 100) {
                                        dataEntryField.setText(otp);
                                        sdkController.getListener().onAction(EventType.OTP_AUTO_SUBMIT);
                                        submitOtp();
                                    }
                                }
                            });

                            // A tap before the bar fills stops the animation, puts the code into
                            // the manual field and leaves the submit to the user. Once progress is
                            // 100, taps are ignored.
                            otpTapPauseLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (otpProgressBar.getProgress() < 100) {
                                        animation.cancel();
                                        tapAnimationLayout.setVisibility(View.GONE);
                                        otpAssistEditText.setText(otp);
                                        manualOtpSubmitLayout.setVisibility(View.VISIBLE);
                                        waitingForOtpTimerLayout.setVisibility(View.GONE);
                                        titleText.setText("Submit OTP");
                                    }
                                }
                            });
                            dataEntryField.setText(otp);
                            sdkController.getListener().onAction(EventType.OTP_AUTO_READ);
                            Log.i("OTP_CHECK : ", "");
                        }
                    }

                    @Override
                    public void onUserDenied() {
                        // When permission is refused, the sheet is closed, leaving the main text
                        // box for entry.
                        Toast.makeText(getApplicationContext(), "User Denied Permission", Toast.LENGTH_SHORT).show();
                        Log.i("OTP_CHECK End : ", "onUserDenied");
                        if (otpAssistDialog.isShowing()) {
                            otpAssistDialog.dismiss();
                        }
                    }
                });

            } else if (SdkHelper.getConfig().isAutoRead() && !SdkHelper.getConfig().isAutoSubmit() && !sheetDismissedByTouch) {
                // Auto-read without auto-submit fetches the parser again for the same activity. A
                // received code moves the sheet to manual entry. It fills the sheet and main
                // fields only if the sheet field is still empty, and waits for the user to press
                // submit.
                showOtpAssistSheet();
                otpParser = OtpParser.Companion.getInstance((ComponentActivity) currentActivity);
                Log.i("OTP_CHECK InBetween : ", "");

                otpParser.startListening(new OtpCallback() {
                    @Override
                    public void onOtpReceived(@NotNull String otp) {
                        otpCountDownTimer.cancel();
                        titleText.setText("Submit OTP");
                        progressScreen.setVisibility(View.GONE);
                        merchantDetailsLayout.setVisibility(View.VISIBLE);
                        manualOtpSubmitLayout.setVisibility(View.VISIBLE);
                        tapAnimationLayout.setVisibility(View.GONE);
                        waitingForOtpTimerLayout.setVisibility(View.GONE);
                        waitingForOtpText.setVisibility(View.GONE);
                        if (otpAssistEditText.getText().toString().trim().length() == 0) {
                            otpAssistEditText.setText(otp);
                            dataEntryField.setText(otp);
                            sdkController.getListener().onAction(EventType.OTP_AUTO_READ);
                        }
                        Log.i("OTP_CHECK : ", "");
                    }

                    @Override
                    public void onUserDenied() {
                        Toast.makeText(getApplicationContext(), "User Denied Permission", Toast.LENGTH_SHORT).show();
                        Log.i("OTP_CHECK End : ", "onUserDenied");
                        if (otpAssistDialog.isShowing()) {
                            otpAssistDialog.dismiss();
                        }
                    }
                });

            }
        }
        //endregion
    }

    //endregion

    //region Refresh UI
    public void refreshChallengeUi() {
        // Called from onResume once refreshOnResume is set. For the continue-button type with
        // add-info text, it sets showAddInfo and swaps challengeInfoText and its indicator for
        // addInfoText; other types are left unchanged. Because showAddInfo stays true, later
        // activateUiMode calls for this type also show the add-info text.
        if (cRes.getAcsUiType().equals("04")) {
            if (cRes.getChallengeAddInfo() != null && !cRes.getChallengeAddInfo().isEmpty()) {
                showAddInfo = true;
            }
            if (cRes.getChallengeAddInfo() != null && !cRes.getChallengeAddInfo().isEmpty()) {
                if (!showAddInfo) {
                    addInfoText.setVisibility(View.GONE);
                    challengeInfoText.setVisibility(View.VISIBLE);
                } else {
                    addInfoText.setVisibility(View.VISIBLE);
                    challengeInfoText.setVisibility(View.GONE);
                    challengeInfoIndicator.setVisibility(View.GONE);

                }

            }
        }
    }//refreshChallengeUi
    //endregion

    //region [OOB RESET]

    void submitOobContinue() {
        // Continues an out-of-band challenge. It fires OOB_CONTINUE and shows a progress dialog
        // unless the activity is finishing or dialogSuppressed is set. Then it sends a request
        // with oobContinue set, built and exchanged on an IO thread, and reads the response back
        // on the main thread.
        Log.v(TAG, "onOObContinueButton");
        sdkController.getListener().onAction(EventType.OOB_CONTINUE);
        progressDialog = new ProgressLoaderDialog(this);
        if (!isFinishing() && !dialogSuppressed) {
            progressDialog.show();
        }
        rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final rx.Subscriber<? super Boolean> subscriber) {
                try {
                    ChallengeRequest request = sdkController.buildCReq();
                    request.setOobContinue(true);

                    // The whitelisting answer is attached only when cRes carries a non-empty
                    // transStatusReason, the same rule that decided whether the switch was shown.
                    if ((cRes.getTransStatusReason() != null) && (!cRes.getTransStatusReason().isEmpty())) {
                        if (whitelistingChecked) {
                            request.setSdkEncData("Y");
                        } else {
                            request.setSdkEncData("N");
                        }
                    }

                    // If processingGuard refuses, nothing is exchanged and onNext is not called,
                    // so the response handling below is skipped. The finally block still completes
                    // the stream, and onCompleted resets the guard.
                    if (processingGuard.allowRequest(ChallengeNativeActivity.this)) {
                        sdkController.exchangeCReq(request, currentActivity);
                        subscriber.onNext(new Boolean(true));
                    } else {
                        Log.v(TAG, "Insidee PDC Chl ");
                    }
                } catch (Throwable t1) {
                    Log.e(TAG, "Error: " + t1, t1);
                    subscriber.onError(t1);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        processingGuard.reset();
                    }

                    @Override
                    public void onNext(Boolean flag) {
                        Log.v(TAG, "flag: " + flag);
                        // After a successful exchange, the controller holds the new response and
                        // any error. Both are copied into the inherited fields before
                        // processAcsResult redraws, and the progress dialog closes afterward.
                        cRes = sdkController.getChallengeResponse();
                        errorDetails = sdkController.getErrorMessage();
                        processAcsResult();
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Failures are only logged and the progress dialog closed. The screen
                        // stays as it was, and the listener is not called.
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                            progressDialog.dismiss();
                        }
                        Log.e(TAG, "We have error: " + throwable, throwable);
                    }
                });

    }
    //endregion

    //region [RESEND RESET]

    void resendOtp() {
        Log.v(TAG, "onResendButton");
        // Requests a new code. It re-enables the assist for the next sheet, fires RESEND_OTP and
        // sends a request with resendChallenge "Y". Threading, the guard and the response handling
        // match submitOobContinue, except that no whitelisting answer is added.
        otpAssistEnabled = true;
        sdkController.getListener().onAction(EventType.RESEND_OTP);
        progressDialog = new ProgressLoaderDialog(this);
        if (!isFinishing() && !dialogSuppressed) {
            progressDialog.show();
        }
        rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final rx.Subscriber<? super Boolean> subscriber) {
                try {
                    ChallengeRequest request = sdkController.buildCReq();
                    request.setResendChallenge("Y");

                    if (processingGuard.allowRequest(ChallengeNativeActivity.this)) {
                        sdkController.exchangeCReq(request, currentActivity);
                        subscriber.onNext(new Boolean(true));
                    } else {
                        Log.v(TAG, "Insidee PDC Chl ");
                    }
                } catch (Throwable t1) {
                    Log.e(TAG, "Error: " + t1, t1);
                    subscriber.onError(t1);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        processingGuard.reset();
                    }

                    @Override
                    public void onNext(Boolean flag) {
                        Log.v(TAG, "flag: " + flag);
                        cRes = sdkController.getChallengeResponse();
                        errorDetails = sdkController.getErrorMessage();
                        processAcsResult();
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                            progressDialog.dismiss();
                        }
                        Log.e(TAG, "We have error: " + throwable, throwable);
                    }
                });

    }
    //endregion

    //region [SUBMIT RESET]

    void submitOtp() {
        Log.v(TAG, "onSubmitButton:");
        // submitClicked is set before validation, so even a rejected tap marks a submit for the
        // next showOtpAssistSheet. For text-entry type "01", an empty field or one shorter than
        // six characters shows a toast and returns before any dialog or request. Other types are
        // not validated.
        submitClicked = true;
        sdkController.getListener().onAction(EventType.SUBMIT_OTP);
        if ((cRes != null) && (cRes.getAcsUiType() != null) && cRes.getAcsUiType().equals("01")) {
            Log.i("onSubmitButton", "validation");
            if (dataEntryField.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "OTP can not be empty", Toast.LENGTH_SHORT).show();
                return;
            } else if (dataEntryField.getText().toString().length() < 6) {
                Toast.makeText(getApplicationContext(), "Invalid OTP", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The soft keyboard is hidden before the progress dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(dataEntryField.getWindowToken(), 0);
        }

        if (sdkController != null) {
            progressDialog = new ProgressLoaderDialog(this);
            if (!isFinishing() && !dialogSuppressed) {
                progressDialog.show();
            }
        }


        // Unlike in the other two actions, the request is built here on the main thread, from the
        // current state of the views. Each UI type fills it in its own way.
        final ChallengeRequest request = sdkController.buildCReq();
        if ((cRes != null) && (cRes.getAcsUiType() != null) && cRes.getAcsUiType().equals("01")) {
            // The answer is read from getTextInternal and trimmed. Text that passed the length
            // check but is blank after trimming, such as six spaces, is sent as challengeNoEntry
            // "Y" instead of an answer.
            if (dataEntryField.getTextInternal().toString().trim().isEmpty()) {
                request.setChallengeNoEntry("Y");
            } else {
                request.setChallengeDataEntry(dataEntryField.getTextInternal().toString().trim());
            }
        } else if ((cRes != null) && (cRes.getAcsUiType() != null) && cRes.getAcsUiType().equals("02")) {
            // With nothing checked, getCheckedRadioButtonId returns -1, no view is found and the
            // loop runs. Each unchecked button before a checked one sets challengeNoEntry "Y"; the
            // first checked button sets challengeDataEntry to its tag and stops the loop. With
            // none checked, only challengeNoEntry is set, and an empty group sets neither field.
            RadioButton checkedButton = findViewById(singleSelectGroup.getCheckedRadioButtonId());
            if (checkedButton == null) {
                Log.v(TAG, "Lets loop.. findViewById was null");

                for (int i = 0; i < singleSelectGroup.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) singleSelectGroup.getChildAt(i);
                    Log.i(TAG, "radioButton: " + radioButton);
                    if (radioButton.isChecked()) {
                        request.setChallengeDataEntry((String) radioButton.getTag());
                        Log.v(TAG, "Got value: " + radioButton.getTag());
                        break;
                    } else {
                        request.setChallengeNoEntry("Y");
                        Log.v(TAG, "Other value: " + radioButton.getTag());
                    }
                }
            } else {
                request.setChallengeDataEntry((String) checkedButton.getTag());
            }

        } else if ((cRes != null) && (cRes.getAcsUiType() != null) && cRes.getAcsUiType().equals("03")) {
            // The tags of the checked boxes are joined with commas in layout order. Checking "a"
            // and "c" out of "a", "b" and "c" sends "a,c". With none checked, challengeNoEntry "Y"
            // is sent instead.
            int cnt = multiSelectLayout.getChildCount();
            StringBuilder selectedBuilder = new StringBuilder();
            boolean firstSelected = false;
            for (int i = 0; i < cnt; i++) {
                CheckBox checkBox = (CheckBox) multiSelectLayout.getChildAt(i);
                if (checkBox.isChecked()) {
                    Log.v(TAG, "is checked: " + checkBox.getTag());
                    if (!firstSelected) {
                        firstSelected = true;
                    } else {
                        selectedBuilder.append(",");
                    }
                    selectedBuilder.append(checkBox.getTag());
                } else {
                    Log.v(TAG, "not checked: " + checkBox.getTag());
                }
            }

            if (selectedBuilder.toString().isEmpty() || selectedBuilder.toString() == null) {
                request.setChallengeNoEntry("Y");
            } else {
                request.setChallengeDataEntry(selectedBuilder.toString());
            }

        } else {
            // Any other type, including the continue-button type "04", is sent as an out-of-band
            // continue.
            Log.v(TAG, "OOB Issue: false--");
            request.setOobContinue(true);
        }
        if ((cRes.getTransStatusReason() != null) && (!cRes.getTransStatusReason().isEmpty())) {
            if (whitelistingChecked) {
                request.setSdkEncData("Y");
            } else {
                request.setSdkEncData("N");
            }
        }

        rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(final rx.Subscriber<? super Boolean> subscriber) {
                try {
                    if (processingGuard.allowRequest(ChallengeNativeActivity.this)) {
                        sdkController.exchangeCReq(request, currentActivity);
                        // a slow exchange is reported as a timeout
                        if (HttpJsonClient.lastDurationMs > 10000) {
                            // The limit is strictly above 10000 ms. A recorded 12000 goes to
                            // onError with "Timeout", which the handler below matches ignoring
                            // case, while exactly 10000 counts as success.
                            subscriber.onError(new Exception("Timeout"));
                        } else {
                            subscriber.onNext(new Boolean(true));
                        }
                    } else {
                        Log.v(TAG, "Insidee PDC Chl ");
                    }
                } catch (Throwable t1) {

                    Log.e(TAG, "Error: " + t1, t1);
                    subscriber.onError(t1);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        Log.i("API_status:", "Cres onCompleted");
                        processingGuard.reset();
                    }

                    @Override
                    public void onNext(Boolean flag) {
                        // If the controller is gone by the time the result arrives, the screen
                        // finishes without reporting anything.
                        if (sdkController == null) {
                            finish();
                            return;
                        }
                        cRes = sdkController.getChallengeResponse();
                        errorDetails = sdkController.getErrorMessage();
                        Log.v(TAG, "cRes: " + cRes + "/" + errorDetails);
                        // An error from the controller ends the challenge, after the progress
                        // dialog has been closed. Code "302" is reported through onDataReceived
                        // with the could-not-decrypt message. Any other code goes through
                        // onFailure with the full error details. Both paths finish the activity.
                        if (errorDetails != null) {
                            if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                                progressDialog.dismiss();
                            }
                            if (!errorDetails.getErrorCode().equalsIgnoreCase("302")) {
                                ErrorInfo error = new ErrorInfo(errorDetails.getAcsTransId(),
                                        errorDetails.getErrorCode(),
                                        errorDetails.getErrorDescription(),
                                        errorDetails.getErrorDetail());
                                error.setHint(errorDetails.getErrorComponent());
                                error.setInfo(errorDetails.getErrorMessageType());
                                error.setErrorType(errorDetails.getMessageType());
                                AnalyticsLogger.logEvent(currentActivity, "sdk_challenge_protocol_error", "errorCode: " + error.getTitle() + ", acsTransID: " + error.getCode());

                                sdkController.getListener().onFailure(new ErrorEvent("5", error));
                                finish();
                            } else {
                                AnalyticsLogger.logEvent(ChallengeNativeActivity.this, "sdk_challenge_runtime_error", "errorMessage: " + errorDetails.getErrorCode() + ", errorMessage: " + getResources().getString(R.string.we_could_not_decrypt_cres));
                                sdkController.getListener().onDataReceived(new DataEvent("1", getResources().getString(R.string.we_could_not_decrypt_cres)));
                                finish();
                            }
                        } else {
                            // Without an error, processAcsResult redraws the new response and the
                            // screen stays open.
                            processAcsResult();
                        }
                        Log.i("API_status:", "Cres onNext");

                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        // Errors are told apart by message text: first any message containing
                        // "timeout" in any case, then one containing exactly "We could not Decrypt
                        // CRes", then everything else.
                        Log.d(TAG, "on error : " + throwable.getMessage());
                        Log.v(TAG, "transactionImpl onError " + sdkController);
                        if (sdkController == null) {
                            finish();

                        } else {

                            // A timeout is first reported through onDataReceived, then
                            // sendTimeoutError runs on an IO thread. Whether that call succeeds or
                            // throws, the listener's onCancelled follows and the activity
                            // finishes. errorMessage is captured so those later callbacks can log
                            // it.
                            if (throwable.getMessage().toLowerCase(Locale.ROOT).contains("timeout")) {
                                final String errorMessage = throwable.getMessage();
                                AnalyticsLogger.logEvent(ChallengeNativeActivity.this, "sdk_challenge_runtime_error", "errorMessage: " + throwable.getMessage());
                                sdkController.getListener().onDataReceived(new DataEvent("1", throwable.getMessage()));

                                rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
                                    @Override
                                    public void call(final rx.Subscriber<? super Boolean> subscriber) {
                                        try {
                                            sdkController.sendTimeoutError();
                                            subscriber.onNext(new Boolean(true));

                                        } catch (Throwable t1) {
                                            Log.e(TAG, "Error: " + t1, t1);
                                            subscriber.onError(t1);
                                        } finally {
                                            subscriber.onCompleted();
                                        }
                                    }
                                })
                                        .subscribeOn(rx.schedulers.Schedulers.io())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new rx.Observer<Boolean>() {
                                            @Override
                                            public void onCompleted() {
                                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                                                    progressDialog.dismiss();
                                                }
                                                Log.i("API_status:", "onCompleted");
                                                AnalyticsLogger.logEvent(ChallengeNativeActivity.this, "sdk_challenge_timeout_error", "errorMessage: " + errorMessage);
                                                sdkController.getListener().onCancelled();
                                                finish();

                                            }

                                            @Override
                                            public void onNext(Boolean flag) {

                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                                                    progressDialog.dismiss();
                                                }
                                                Log.i("API_status:", "onError");
                                                AnalyticsLogger.logEvent(ChallengeNativeActivity.this, "sdk_challenge_timeout_error", "errorMessage: " + errorMessage);

                                                sdkController.getListener().onCancelled();
                                                finish();
                                            }
                                        });

                            } else if (throwable.getMessage().contains("We could not Decrypt CRes")) {
                                // For a decrypt failure, sendDecryptFailure starts on an IO
                                // thread, with an observer that ignores every outcome. The code
                                // after it does not wait, so the dialog can close and
                                // onDataReceived can fire before the failure has been sent. This
                                // path does not finish the activity.
                                rx.Observable.create(new rx.Observable.OnSubscribe<Boolean>() {
                                    @Override
                                    public void call(final rx.Subscriber<? super Boolean> subscriber) {
                                        try {
                                            Log.v(TAG, "transactionImpl Decrypt " + sdkController);
                                            sdkController.sendDecryptFailure();

                                        } catch (Throwable t1) {
                                            Log.e(TAG, "Error: " + t1, t1);
                                            subscriber.onError(t1);
                                        } finally {
                                            subscriber.onCompleted();
                                        }
                                    }
                                })
                                        .subscribeOn(rx.schedulers.Schedulers.io())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new rx.Observer<Boolean>() {
                                            @Override
                                            public void onCompleted() {


                                            }

                                            @Override
                                            public void onNext(Boolean flag) {

                                            }

                                            @Override
                                            public void onError(Throwable throwable) {

                                            }
                                        });


                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                                    progressDialog.dismiss();
                                }
                                AnalyticsLogger.logEvent(ChallengeNativeActivity.this, "sdk_challenge_runtime_error", "errorMessage: " + throwable.getMessage());
                                sdkController.getListener().onDataReceived(new DataEvent("1", throwable.getMessage()));

                            } else {
                                // Any other error is reported through onDataReceived and logged,
                                // and the screen stays open.
                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing() && !dialogSuppressed) {
                                    progressDialog.dismiss();
                                }
                                Log.i("API_status:", "runtimeError");
                                AnalyticsLogger.logEvent(ChallengeNativeActivity.this, "sdk_challenge_runtime_error", "errorMessage: " + throwable.getMessage());
                                sdkController.getListener().onDataReceived(new DataEvent("1", throwable.getMessage()));
                                Log.e(TAG, "We have error: " + throwable, throwable);
                            }
                        }
                    }
                });

    }
    //endregion

    private void showOtpAssistSheet() {
        // Builds a fresh bottom sheet on every call and closes any sheet already shown. The
        // sheet's views go into fields, so callbacks from an earlier OtpParser listener act on the
        // newest sheet's views.
        if (otpAssistDialog != null && otpAssistDialog.isShowing()) {
            otpAssistDialog.dismiss();
        }

        otpAssistDialog = new BottomSheetDialog(this);
        otpAssistDialog.setContentView(R.layout.bottom_sheet_otp_assist);
        bottomSheetLayout = otpAssistDialog.findViewById(R.id.bottom_sheet_layout);
        // This local submitButton is the sheet's manual-submit button. It shadows the field of the
        // same name, so this method never touches the main screen's submit button.
        Button submitButton = otpAssistDialog.findViewById(R.id.btnSubmitOtpManual);
        otpAssistEditText = otpAssistDialog.findViewById(R.id.etEnterOtpEditTextSubmitOtp);
        otpSubmissionLayout = otpAssistDialog.findViewById(R.id.rlOtpSubmission);
        tapAnimationLayout = otpAssistDialog.findViewById(R.id.tapAnimationRelative);
        waitingForOtpText = otpAssistDialog.findViewById(R.id.tvWaitingForOtp);
        progressScreen = otpAssistDialog.findViewById(R.id.llProgressScreen);
        otpProgressBar = otpAssistDialog.findViewById(R.id.progress_bar);
        manualOtpSubmitLayout = otpAssistDialog.findViewById(R.id.rlManualOtpSubmit);
        otpTapPauseLayout = otpAssistDialog.findViewById(R.id.otpTapPauseFrameLayout);
        waitingTimerText = otpAssistDialog.findViewById(R.id.tvWaitingTimer);
        resendOtpText = otpAssistDialog.findViewById(R.id.resentOtpTv);
        titleText = otpAssistDialog.findViewById(R.id.tvTitleText);
        waitingForOtpTimerLayout = otpAssistDialog.findViewById(R.id.waitingForOtpTimer);
        merchantDetailsLayout = otpAssistDialog.findViewById(R.id.rlmerchanntDetailsLayout);

        // The sheet opens on its progress screen, with manual entry, the tap animation and the
        // merchant details hidden and resend disabled. The countdown or a received code moves it
        // on.
        progressScreen.setVisibility(View.VISIBLE);
        manualOtpSubmitLayout.setVisibility(View.GONE);
        tapAnimationLayout.setVisibility(View.GONE);
        resendOtpText.setEnabled(false);
        merchantDetailsLayout.setVisibility(View.GONE);


        otpAssistEditText.setText(prefilledOtp);

        // The sheet cannot be swiped away and starts fully expanded. dispatchTouchEvent collapses
        // it on the first down touch while it is expanded.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        int titleSize = currentActivity.getResources().getInteger(R.integer.headerTextSize);
        int otpResendButtonTextSize = currentActivity.getResources().getInteger(R.integer.infoTextSize);
        // ScreenConfig sizes the sheet: getLimit sets the title size, getTextFontSize the resend
        // link's size.
        if (uiConfig != null && uiConfig.getScreen() != null) {
            ScreenConfig screenConfig = uiConfig.getScreen();
            if (screenConfig.getLimit() != -1) {
                titleSize = screenConfig.getLimit();
            }
            if (screenConfig.getTextFontSize() != -1) {
                otpResendButtonTextSize = screenConfig.getTextFontSize();
            }
        }
        titleText.setTextSize(titleSize);
        resendOtpText.setTextSize(otpResendButtonTextSize);


        String buttonBackgroundColor = getString(R.color.color_button_bg);
        String buttonTextColor = currentActivity.getString(R.color.color_button_text);
        int buttonCornerRadius = 4;
        int buttonTextSize = currentActivity.getResources().getInteger(R.integer.infoTextSize);
        String buttonFontName = currentActivity.getString(R.string.avenirNextFontName);
        // Unlike the main buttons, the sheet's button defaults to upper case.
        String buttonTextCases = UiConfig.CaseStyle.UPPER_CASE.name();

        if (uiConfig != null && uiConfig.getApp() != null) {
            AppConfig appConfig = uiConfig.getApp();

            // getName sets the sheet button's background and is also saved in backgroundColor for
            // the auto-submit progress bar. getTextColor sets its text color and is saved in
            // otpTextColor. Saved colors are never cleared here, so they stay set for later sheets
            // even if a later config lacks them.
            if (appConfig.getName() != null && isHexColor(appConfig.getName())) {
                buttonBackgroundColor = appConfig.getName();
                backgroundColor = buttonBackgroundColor;
                Log.v(TAG, "color_BackgroundColor : " + appConfig.getName());

            }
            if (appConfig.getTextColor() != null && isHexColor(appConfig.getTextColor())) {
                buttonTextColor = appConfig.getTextColor();
                otpTextColor = buttonTextColor;
            }
            if (appConfig.getCode() != -1) {
                buttonCornerRadius = appConfig.getCode();
            }
            if (appConfig.getTextFontSize() != -1) {
                buttonTextSize = appConfig.getTextFontSize();
            }
            if (appConfig.getTextFontName() != null) {
                buttonFontName = appConfig.getTextFontName();
            }
            if (appConfig.getValue() != null) {
                buttonTextCases = appConfig.getValue();

            }
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(UiUtil.dipToPixelsFloat(this, buttonCornerRadius));
        gradientDrawable.setColor(Color.parseColor(buttonBackgroundColor));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            submitButton.setBackground(gradientDrawable);
        } else {
            submitButton.setBackgroundDrawable(gradientDrawable);
        }

        if (!(submitButton.getText() == null || submitButton.getText().toString().isEmpty())) {
            submitButton.setText(UiUtil.formatCase(buttonTextCases, submitButton.getText().toString()));
        }

        submitButton.setTextColor(Color.parseColor(buttonTextColor));
        submitButton.setTextSize(buttonTextSize);

        // The manual submit applies the same empty and six-character checks as submitOtp. It then
        // copies the sheet's text into dataEntryField, which is what submitOtp sends.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClicked = true;
                Log.v(TAG, "clickSubmitButton btnSubmitOtpManual");
                if (otpAssistEditText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "OTP can not be empty", Toast.LENGTH_SHORT).show();
                } else if (otpAssistEditText.getText().toString().length() < 6) {
                    Toast.makeText(getApplicationContext(), "Invalid OTP", Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(otpAssistEditText.getWindowToken(), 0);
                    }
                    dataEntryField.setText(otpAssistEditText.getEditableText());
                    submitOtp();
                }
            }
        });

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });


        // A 20-second countdown that ticks once per second. Each tick stores the whole seconds
        // left, so 19400 ms left gives 19, and updates the waiting text. When it finishes, resend
        // is enabled and manual entry is shown. It is started further below, not here.
        otpCountDownTimer = new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                titleText.setText("Auto - Reading OTP");
                remainingSeconds = millisUntilFinished / 1000;
                waitingTimerText.setText("Waiting(" + remainingSeconds + "S) - Tap to enter otp");
            }

            @Override
            public void onFinish() {
                resendOtpText.setEnabled(true);
                resendOtpText.setTextColor(getResources().getColor(R.color.otp_assist_primary_color));
                titleText.setText("Submit OTP");
                manualOtpSubmitLayout.setVisibility(View.VISIBLE);
                waitingForOtpTimerLayout.setVisibility(View.GONE);
                waitingForOtpText.setVisibility(View.GONE);

            }
        };

        // Tapping the waiting text ends the wait early and goes to manual entry, the same state
        // the countdown reaches when it ends.
        waitingTimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpCountDownTimer != null) {
                    otpCountDownTimer.cancel();
                }
                resendOtpText.setEnabled(true);
                resendOtpText.setTextColor(getResources().getColor(R.color.otp_assist_primary_color));
                tapAnimationLayout.setVisibility(View.GONE);
                manualOtpSubmitLayout.setVisibility(View.VISIBLE);
                waitingForOtpTimerLayout.setVisibility(View.GONE);
                titleText.setText("Submit OTP");
            }
        });

        // The handler is kept so its delayed start can be removed below if the assist is disabled.
        Handler otpAnimationHandler = new Handler();

        // With an ACS counter of exactly "000" the countdown starts at once. Any other value keeps
        // the progress screen up for 1.5 seconds first.
        if (cRes.getAcsCounterAtoS().equalsIgnoreCase("000")) {
            progressScreen.setVisibility(View.GONE);
            waitingForOtpTimerLayout.setVisibility(View.VISIBLE);
            merchantDetailsLayout.setVisibility(View.VISIBLE);
            otpCountDownTimer.start();
        } else {
            otpAnimationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressScreen.setVisibility(View.GONE);
                    waitingForOtpTimerLayout.setVisibility(View.VISIBLE);
                    merchantDetailsLayout.setVisibility(View.VISIBLE);
                    otpCountDownTimer.start();
                }
            }, 1500);
        }

        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpAssistEnabled = true;
                resendOtp();
            }
        });

        // After a submit, the new response decides whether the assist wait is offered again.
        // challengeDataEntry "N" disables it, and "Y" together with transStatus "Y" enables it.
        // submitClicked is cleared only when challengeDataEntry is non-empty, so otherwise it
        // carries over to the next sheet.
        if (submitClicked) {
            if (cRes.getChallengeDataEntry() != null && !cRes.getChallengeDataEntry().isEmpty()) {
                submitClicked = false;
                if (cRes.getChallengeDataEntry().equalsIgnoreCase("N")) {
                    otpAssistEnabled = false;
                } else if (cRes.getChallengeDataEntry().equalsIgnoreCase("Y")) {
                    if (cRes.getTransStatus() != null && !cRes.getTransStatus().isEmpty()) {
                        if (cRes.getTransStatus().equalsIgnoreCase("Y")) {
                            otpAssistEnabled = true;
                        }
                    }
                }
            }
        }

        // With the assist disabled, the delayed start and the countdown are cancelled, and the
        // sheet opens directly in manual entry. removeCallbacksAndMessages(null) clears only what
        // this handler posted, which is the delayed start.
        if (!otpAssistEnabled) {
            otpAnimationHandler.removeCallbacksAndMessages(null);
            if (otpCountDownTimer != null) {
                otpCountDownTimer.cancel();
            }
            resendOtpText.setEnabled(true);
            resendOtpText.setTextColor(getResources().getColor(R.color.otp_assist_primary_color));
            titleText.setText("Submit OTP");
            progressScreen.setVisibility(View.GONE);
            merchantDetailsLayout.setVisibility(View.VISIBLE);
            manualOtpSubmitLayout.setVisibility(View.VISIBLE);
            tapAnimationLayout.setVisibility(View.GONE);
            waitingForOtpTimerLayout.setVisibility(View.GONE);
            waitingForOtpText.setVisibility(View.GONE);
        }
        otpAssistDialog.show();

    }

    /**
     * Null until the first countdown tick. The auto-submit callback compares it with 0.
     */
    Long remainingSeconds;
    BottomSheetDialog otpAssistDialog;
    BottomSheetBehavior bottomSheetBehavior;
    ConstraintLayout bottomSheetLayout;
    TextView waitingForOtpText, waitingTimerText, resendOtpText, titleText;
    EditText otpAssistEditText;
    RelativeLayout otpSubmissionLayout, tapAnimationLayout, waitingForOtpTimerLayout, manualOtpSubmitLayout, merchantDetailsLayout;
    LinearLayout progressScreen;
    ProgressBar otpProgressBar;
    FrameLayout otpTapPauseLayout;
    CountDownTimer otpCountDownTimer;
    /**
     * submitClicked marks that a submit was tried, so the next showOtpAssistSheet reads the
     * response. Once sheetDismissedByTouch is true, later startChallenge calls neither open the
     * sheet nor listen for codes.
     */
    boolean submitClicked = false, sheetDismissedByTouch = false;
    OtpParser otpParser;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a down touch while the sheet is expanded, a touch outside the sheet's on-screen
        // bounds also cancels the countdown. Inside or outside, the sheet then collapses and
        // sheetDismissedByTouch is set. The event always continues to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                bottomSheetLayout.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    if (otpCountDownTimer != null) {
                        otpCountDownTimer.cancel();
                    }
                }
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                sheetDismissedByTouch = true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to OtpParser after the default handling, so its own
        // consent request can complete.
        otpParser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded to OtpParser in the same way, after the default
        // handling.
        otpParser.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
