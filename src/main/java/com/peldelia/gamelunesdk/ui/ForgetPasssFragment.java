/*
 * First step of password recovery: the user enters an email, asks for a code, then exchanges email
 * and code for a reset key. Sending calls getCodeForForgotPwd, and on success starts a 60-second
 * countdown on the send control, driven by a Timer. Resetting calls exchangeForForgotPwd. On
 * success it parses key and username from the reply and replaces peldelia_parent with
 * ForgetPasssStepFragment, passing key, username and email as arguments. The host activity must
 * implement TitleCallback, which sets the title on each resume.
 */
package com.peldelia.gamelunesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.callback.TitleCallback;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasssFragment extends BaseFragment implements View.OnClickListener {

    private EditText edit_email;
    private EditText edit_code;
    private TextView txt_send_code;
    private Button btn_password_reset;
    private ImageButton imgbtn_back;
    /**
     * Seconds left in the countdown. The timer task changes it only on the UI thread.
     */
    private int second;
    private TitleCallback changeTitleCallBack;
    /**
     * A new Timer is made for each countdown. It is cancelled when the count reaches zero or in
     * onDestroy.
     */
    private Timer timer;

    /**
     * emailOnly=true checks only the email, which is enough to send a code. false also requires a
     * non-empty code. The email is trimmed; the code is not.
     */
    private boolean isVerify(boolean emailOnly) {
        String email = edit_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(activity,
                    ResourceUtils.getStringId(activity, "peldelia_email_cannot_empty"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!GLUtils.isValidEmail(email)) {
            Toast.makeText(activity,
                    ResourceUtils.getStringId(activity, "peldelia_email_input_true"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!emailOnly) {
            if (TextUtils.isEmpty(edit_code.getText().toString())) {
                Toast.makeText(activity,
                        ResourceUtils.getStringId(activity, "peldelia_code_cannot_empty"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity was set by super.onAttach just above. The cast throws ClassCastException if the
        // host doesn't implement TitleCallback.
        changeTitleCallBack = (TitleCallback) activity;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(this.imgbtn_back)) {
            // popBackStackImmediate pops the top entry at once instead of queuing it.
            getFragmentManager().popBackStackImmediate();
            return;
        }
        // Taps that GLUtils.isDuplicateClick rejects are dropped before any request starts. The
        // back check sits above it, so back is never filtered.
        if (GLUtils.isDuplicateClick())
            return;
        if (v.equals(txt_send_code)) {
            if (isVerify(true)) {
                progressBar.show();
                // The email is trimmed here just as isVerify checked it, so the request carries
                // the validated value.
                PeldeLiaApi.getInstance().getCodeForForgotPwd(activity, edit_email.getText().toString().trim(), new HttpCallback() {
                    @Override
                    public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                        Toast.makeText(activity,
                                error.message, Toast.LENGTH_SHORT).show();
                        // The dialog is closed after the toast, so it closes on failure as well as
                        // on success.
                        progressBar.cancel();
                    }

                    @Override
                    public void onSuccess(String url, String data, String time) {
                        progressBar.cancel();
                        // The countdown starts only after the server accepts the request. A
                        // failure leaves the control enabled for another try.
                        startCodeCountdown();
                    }
                });
            }
        } else if (v.equals(btn_password_reset)) {
            if (isVerify(false)) {
                progressBar.show();
                // Arguments go as code, then email. The code is sent untrimmed, matching the check
                // in isVerify.
                PeldeLiaApi.getInstance().exchangeForForgotPwd(activity,
                        edit_code.getText().toString(),
                        edit_email.getText().toString().trim(), new HttpCallback() {

                            @Override
                            public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                                progressBar.cancel();
                                Toast.makeText(activity,
                                        error.message, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String url, String data, String time) {
                                progressBar.cancel();
                                // The user left this screen before the answer came.
                                if (!isAdded()) {
                                    return;
                                }
                                // A reply that isn't JSON, or that lacks key or username, throws
                                // JSONException. That is only printed: the dialog is already
                                // closed and the user stays on this screen.
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(data);
                                    FragmentTransaction ft = getFragmentManager()
                                            .beginTransaction();
                                    ForgetPasssStepFragment fragment = new ForgetPasssStepFragment();
                                    Bundle bundle = new Bundle();
                                    // ForgetPasssStepFragment reads these three keys back with
                                    // getString.
                                    bundle.putSerializable("key",
                                            json.getString("key"));
                                    bundle.putSerializable("username",
                                            json.getString("username"));
                                    bundle.putSerializable("email", edit_email
                                            .getText().toString());
                                    fragment.setArguments(bundle);
                                    ft.replace(
                                            ResourceUtils.getViewId(getActivity(),
                                                    "peldelia_parent"), fragment);
                                    // The back stack entry lets back return to this screen from
                                    // the next step.
                                    ft.addToBackStack("ForgetPasssStepFragment");
                                    ft.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown, so its task no longer reaches the views after the fragment is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the next step restores this title.
        this.changeTitleCallBack.changeTitleCallback(ResourceUtils
                .getStringId(activity, "peldelia_title_fand_account_pwd"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(activity,
                "peldelia_forgetpassword"), container, false);
        edit_email = (EditText) view.findViewById(ResourceUtils.getViewId(
                this.activity, "peldelia_edit_email"));
        edit_code = (EditText) view.findViewById(ResourceUtils.getViewId(
                this.activity, "peldelia_edt_code"));
        txt_send_code = (TextView) view.findViewById(ResourceUtils.getViewId(
                this.activity, "peldelia_txt_send_code"));
        btn_password_reset = (Button) view.findViewById(ResourceUtils
                .getViewId(this.activity, "peldelia_btn_password_reset"));
        // Both controls share onClick, which tells them apart by identity.
        txt_send_code.setOnClickListener(this);
        btn_password_reset.setOnClickListener(this);
        return view;
    }

    /**
     * Disables the send control for 60 seconds and shows the seconds left. It shows 60, then 59
     * after one second, and so on. On the 60th tick the count reaches 0, and the control is
     * re-enabled with the peldelia_code_send label.
     */
    private void startCodeCountdown() {
        second = 60;
        txt_send_code.setEnabled(false);
        txt_send_code.setText(String.valueOf(second));

        // run is called on the timer's background thread, so the view work is posted to the UI
        // thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        second--;
                        if (second > 0) {
                            txt_send_code.setText(String.valueOf(second));
                        } else {
                            // Cancelling from inside the task stops any further ticks. The current
                            // one still finishes.
                            timer.cancel();
                            txt_send_code.setEnabled(true);
                            txt_send_code.setText(ResourceUtils.getStringId(activity,
                                    "peldelia_code_send"));
                        }
                    }
                });

            }

        };
        // A daemon timer won't keep the process alive. The first tick comes after one second, then
        // one each second.
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);

    }
}
