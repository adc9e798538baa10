/*
 * Registers a new account from a username, email and a password entered twice, then logs the new
 * user in. onClick is the only entry: the service-terms row opens the terms URL in a browser, and
 * any other click must pass isVerify before PeldeLiaApi.register is called. isVerify runs its
 * checks in a fixed order and stops at the first failure, showing that failure's message as a
 * toast. Length filters set in onCreateView limit typing, and onResume sets the register title
 * through the host activity's TitleCallback.
 */
package com.peldelia.gamelunesdk.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.callback.TitleCallback;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;

/**
 * 注册fragment
 */

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private Button btn_register;
    private EditText edit_username;
    private EditText edit_password;
    private EditText edit_again_password;
    private EditText edit_email;
    private LinearLayout layout_service_terms;

    private TitleCallback changeTitleCallBack;

    /**
     * 校验输入项
     */
    private boolean isVerify() {
        // Checks run in order: username, then email, then password. Only the first failure's toast
        // appears on each submit, so fixing one field can reveal the next message.
        boolean flag = false;
        // Username and email are trimmed, so "  abc " is checked as "abc". The password is not
        // trimmed, so spaces in it count.
        String username = edit_username.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_cannot_empty"), Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!GLUtils.hasNoEdgeDots(username)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule_to"), Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!GLUtils.isLengthWithin18(username)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule_length"), Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!GLUtils.isValidAccount(username)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule"), Toast.LENGTH_SHORT).show();
            return flag;
        }

        String email = edit_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_email_cannot_empty"), Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!GLUtils.isValidEmail(email)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_email_input_true"), Toast.LENGTH_SHORT).show();
            return flag;
        }

        // Both password fields must be non-empty. After that, only the first password goes through
        // the rule checks, and the second is only compared with it.
        if (TextUtils.isEmpty(edit_password.getText().toString()) || TextUtils.isEmpty(edit_again_password.getText())) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!GLUtils.hasNoEdgeSymbols(edit_password.getText().toString())) {
            // A password with disallowed characters shows the same peldelia_account_rule_to
            // message as the username check.
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule_to"), Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!GLUtils.isPasswordLengthValid(edit_password.getText().toString())) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule_length"), Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!GLUtils.isPasswordRuleValid(edit_password.getText().toString())) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule"), Toast.LENGTH_SHORT).show();
            return flag;
        } else if (!edit_password.getText().toString().equals(edit_again_password.getText().toString())) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_inconformity"), Toast.LENGTH_SHORT).show();
            return flag;
        }
        // True only when no check returned early.
        flag = true;
        return flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and views are found by resource name through ResourceUtils.
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity, "peldelia_register"), container, false);
        edit_username = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_username"));
        edit_email = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_email"));
        edit_password = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_password"));
        edit_again_password = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_again_password"));
        btn_register = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_register"));
        // 服务条款
        layout_service_terms = (LinearLayout) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_service_terms"));

        // While typing, the username is capped at GLUtils.maxIdLength and both password fields at
        // GLUtils.maxPasswordLength. The checks in isVerify still run on submit.
        edit_username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(GLUtils.maxIdLength) });// 用户名长度
        edit_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(GLUtils.maxPasswordLength) });// 密码长度
        edit_again_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(GLUtils.maxPasswordLength) });// 密码长度

        // Both listeners go to this fragment's onClick, which tells the two views apart.
        btn_register.setOnClickListener(this);
        layout_service_terms.setOnClickListener(this);
        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 标题显示
        changeTitleCallBack = (TitleCallback) this.activity;
    }

    @Override
    public void onClick(View v) {
        // A click that GLUtils.isDuplicateClick rejects is dropped before either branch runs, so a
        // double tap cannot send two register requests.
        if (GLUtils.isDuplicateClick()) {
            return;
        }
        if (v.equals(layout_service_terms)) {
            // 服务条款
            GLUtils.openUrlInBrowser(activity, Uri.parse(PeldeLiaApi.getInstance().getServiceTermsUrl(activity)));
            return;
        }
        // Every click other than the terms row comes from btn_register, so it runs the checks
        // first.
        if (isVerify()) { 
            progressBar.show();
            // The request gets the same trimmed username and email and the untrimmed password that
            // isVerify checked.
            PeldeLiaApi.getInstance().register(activity, edit_username.getText().toString().trim(), edit_password.getText().toString(), edit_email
                    .getText().toString().trim(), new HttpCallback() {
                        @Override
                        public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                            progressBar.cancel();
                            // Only errorCode 9777 shows the server's message here. Any other
                            // failure just closes the progress bar.
                            if (errorCode == 9777) {
                                Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(String url, String data, String time) {
                            progressBar.cancel();
                            Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_register_ok"), Toast.LENGTH_SHORT).show();
                            // The new account is parsed from the response and passed to loginUser,
                            // so registering also logs the user in.
                            User user = PeldeLiaApi.getInstance().parseUser(data, time);
                            PeldeLiaApi.getInstance().loginUser(user, activity);
                        }
                    });
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the register title returns when this fragment is shown again.
        changeTitleCallBack.changeTitleCallback(ResourceUtils.getStringId(activity, "peldelia_title_register"));
    }

}
