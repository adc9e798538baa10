/*
 * Second step of password recovery. It shows the username from the arguments and takes the new
 * password twice. Once isVerify passes, it calls forgotPassword with the email and key that
 * ForgetPasssFragment put into the arguments. The progress dialog is shown here and handed to
 * forgotPassword with the request. The host activity must implement TitleCallback, which sets the
 * step title on each resume.
 */
package com.peldelia.gamelunesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.callback.TitleCallback;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;

public class ForgetPasssStepFragment extends BaseFragment implements
        View.OnClickListener {
    private EditText edit_password;
    private EditText edit_again_password;
    private Button btn_confirm;
    /**
     * Shows the username the server returned in the previous step.
     */
    private TextView txt_nikename;
    private TitleCallback changeTitleCallBack;

    /**
     * Checks run in order and stop at the first failure, each with its own toast: both fields
     * filled, then GLUtils.hasNoEdgeSymbols, isPasswordLengthValid and isPasswordRuleValid on the first entry,
     * then the two entries matching.
     */
    private boolean isVerify() {
        // The emptiness check uses the raw text, so a password made only of spaces passes here and
        // is left to the later rules.
        if (TextUtils.isEmpty(edit_password.getText())
                || TextUtils.isEmpty(edit_again_password.getText())) {
            Toast.makeText(
                    activity,
                    ResourceUtils.getStringId(activity,
                            "peldelia_password_cannot_empty"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only the first entry is checked against the rules. The second only has to equal it, so a
        // rule failure is reported before a mismatch.
        if (!GLUtils.hasNoEdgeSymbols(edit_password.getText().toString())) {
            Toast.makeText(
                    activity,
                    ResourceUtils.getStringId(activity,
                            "peldelia_account_rule_to"), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (!GLUtils.isPasswordLengthValid(edit_password.getText().toString())) {
            Toast.makeText(
                    activity,
                    ResourceUtils.getStringId(activity,
                            "peldelia_password_rule_length"), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (!GLUtils.isPasswordRuleValid(edit_password.getText().toString())) {
            Toast.makeText(
                    activity,
                    ResourceUtils.getStringId(activity,
                            "peldelia_password_rule"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Exact, case-sensitive string equality with no trimming on either side.
        if (!edit_password.getText().toString()
                .equals(edit_again_password.getText().toString())) {
            Toast.makeText(activity,
                    ResourceUtils.getStringId(activity, "peldelia_password_inconformity"),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity doesn't implement TitleCallback.
        changeTitleCallBack = (TitleCallback) activity;
    }

    @Override
    public void onClick(View v) {
        // Only btn_confirm uses this listener, so any click past the duplicate check is a confirm.
        if (GLUtils.isDuplicateClick())
            return;
        if (isVerify()) {
            progressBar.show();
            // The dialog is not cancelled here but passed along with the request. The password is
            // sent untrimmed, exactly as it was checked.
            PeldeLiaApi.getInstance().forgotPassword(activity, progressBar,
                    getArguments().getString("email"),
                    getArguments().getString("key"),
                    edit_password.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity,
                "peldelia_forgetpasswordstep"), container, false);
        txt_nikename = (TextView) view.findViewById(ResourceUtils
                .getViewId(this.activity, "peldelia_txt_nikename"));
        // The arguments must carry username, key and email, as ForgetPasssFragment sets them.
        txt_nikename.setText(getArguments().getString("username"));
        edit_password = (EditText) view.findViewById(ResourceUtils.getViewId(
                this.activity, "peldelia_edit_password"));
        edit_again_password = (EditText) view.findViewById(ResourceUtils
                .getViewId(this.activity, "peldelia_edit_again_password"));
        btn_confirm = (Button) view.findViewById(ResourceUtils.getViewId(
                this.activity, "peldelia_btn_confirm"));
        btn_confirm.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the step title comes back whenever this fragment is shown
        // again.
        this.changeTitleCallBack.changeTitleCallback(ResourceUtils.getStringId(activity, "peldelia_title_fand_account_pwd_step"));
    }
}
