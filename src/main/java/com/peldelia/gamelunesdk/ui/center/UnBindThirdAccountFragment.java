/*
 * Walks the user through unlinking a third-party login from the account, using two server round
 * trips. Tapping verify sends the typed password to the authorize call. The authorization code it
 * returns is stored, and a confirmation dialog then opens. That dialog's unlink button sends the
 * code together with the third-party name taken from the arguments. On success the refreshed user
 * is saved, the fragment leaves the back stack and the target fragment receives the new user.
 * Failures show a retry dialog, a refusal dialog or a toast, depending on the status and error
 * code.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.gamelunesdk.callback.TabMenuCallback;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.ui.BaseFragment;

public class UnBindThirdAccountFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The host activity viewed as a TabMenuCallback, used to hide the tab menu while this screen
	 * is showing.
	 */
	private TabMenuCallback tabMenuCallBack;
	
    private User user;
    /**
     * The third-party name from the "third" argument; it is formatted into both prompts and sent
     * in the unbind request.
     */
    private String unbind_third;
	private Button btn_verify;// 验证按钮
	private EditText edit_password;// 账号密码
	/**
	 * The confirmation dialog, kept in a field so that cancelDialog can close it from the refusal
	 * dialog and from the unbind callbacks.
	 */
	private AlertDialog dialog;
	/**
	 * Set only in the authorize success callback, just before the confirmation dialog that reads
	 * it is shown.
	 */
	private String authorizationCode;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host activity does not implement
		// TabMenuCallback; activity comes from BaseFragment.
		tabMenuCallBack= (TabMenuCallback) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Reuses the bind layout, with the title replaced by the unbind title below.
		View view = inflater.inflate(
				ResourceUtils.getLayoutId(activity, "peldelia_bind_third"), container, false);
		
		//找到控件
		TextView txt_title=(TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_title"));
		txt_title.setText(ResourceUtils.getStringId(activity, "peldelia_title_unbind_third_account"));
		TextView txt_bind_prompt=(TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_bind_prompt"));
		TextView txt_bind_username=(TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_bind_username"));
        edit_password=(EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_bind_user_password"));
		btn_verify=(Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_verify"));
		
		//设置监听事件
		btn_verify.setOnClickListener(this);
		
		//获取参数
        user= (User) getArguments().getSerializable("user");
        // The arguments must carry a Serializable User under "user" and the name under "third". If
        // no arguments bundle was set, getArguments returns null and this throws.
        unbind_third= getArguments().getString("third");
        
        // The text already in the layout serves as the format template. For example, "Unbind %s"
        // with third "abc" becomes "Unbind abc".
        txt_bind_prompt.setText(String.format(txt_bind_prompt.getText().toString(), unbind_third));
		txt_bind_username.setText(String.format(txt_bind_username.getText().toString(), user.getUsername()));
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from the back stack, so the tab menu stays
		// hidden here.
		tabMenuCallBack.tabMenuVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// Ignores rapid repeat taps so that a burst of clicks sends one authorize request.
		if (GLUtils.isDuplicateClick()) {
			return;
		}
		progressBar.show();
		authorization();
	}

	//验证账号密码，获取授权码
	private void authorization(){
		// The password is not checked locally, so an empty field is still sent to the server.
		PeldeLiaApi.getInstance().authorize(activity,edit_password.getText().toString(),
				"user", "unbindthird", new HttpCallback() {
			@Override
			public void onSuccess(String requestTag, String data, String time) {
				progressBar.cancel();//对话框消失
				// The response data is parsed as JSON and only its "authorizationCode" string is
				// kept, for the later unbind call.
				JSONObject json= JSONObject.parseObject(data);
				authorizationCode=json.getString("authorizationCode");
                showUpgradeDialog();
			}

			@Override
			public void onFailure(String requestTag, int statusCode, HttpRequest.Error error) {
				progressBar.cancel();//对话框消失
				// Only status 9777 shows the server's own message. Any other status passes null,
				// which showFailDialog replaces with the generic verify-failed text.
				if(statusCode==9777){
					showFailDialog(error.message);	
				}else{
					showFailDialog(null);
				}
			}

			@Override
			protected void onAuthInvalid(Context context) {
				progressBar.cancel();//对话框消失
				// The progress indicator is hidden before the base class handles the invalid
				// session.
				super.onAuthInvalid(context);
			}
		});
	}
	
	//把数据传给我的信息
	private void sendResult(){
		// Without a target fragment nothing is delivered, although the updated user has already
		// been saved locally.
		if(getTargetFragment()!=null){
			Intent intent=new Intent();
			intent.putExtra("user", user);
			// Called directly with request code 4 and RESULT_OK, so the target runs its handler
			// synchronously, inside this call.
			getTargetFragment().onActivityResult(4, Activity.RESULT_OK, intent);
		}
	}

	/**
	 * 验证失败
	 */
	private void showFailDialog(String message) {
		// Shows the server message when one is given; a null or empty message falls back to the
		// generic verify-failed string.
		View verifyfialView = LayoutInflater.from(activity).inflate(
				ResourceUtils.getLayoutId(activity, "peldelia_bind_dialog"), null);

		TextView txt_tips=(TextView) verifyfialView.findViewById(ResourceUtils.getViewId(activity, "peldelia_tips"));
		txt_tips.setText(ResourceUtils.getStringId(activity,"peldelia_verify_fail"));
		if (TextUtils.isEmpty(message)) {
			txt_tips.setText(ResourceUtils.getStringId(activity, "peldelia_verify_fail"));
		}else{
			txt_tips.setText(message);
		}
		

		Button btn_continue = (Button) verifyfialView
				.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_bind_continue"));
		btn_continue.setText(ResourceUtils.getStringId(activity, "peldelia_verify_again"));
		Button btn_cancel = (Button) verifyfialView
				.findViewById(ResourceUtils.getViewId(activity,"peldelia_btn_cancel"));

		AlertDialog.Builder verifyfialRUBuilder=new AlertDialog.Builder(activity, ResourceUtils
				.getStyleId(activity, "peldelia_dialog"));
		verifyfialRUBuilder.setView(verifyfialView);
		final AlertDialog verifyfialDialog=verifyfialRUBuilder.show();
		verifyfialDialog.setCanceledOnTouchOutside(false);//点击屏幕对话框不消失

		// Cancel closes the dialog and leaves the screen. Retry only closes it, so the user can
		// correct the password and tap verify again.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyfialDialog.cancel();
				getFragmentManager().popBackStack();
			}
		});

		btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				verifyfialDialog.cancel();
			}
		});
	}

	/**
	 * 显示解绑确认对话框
	 */
	private void showUpgradeDialog() {
		View upgradeView = LayoutInflater.from(activity).inflate(
				ResourceUtils.getLayoutId(activity, "peldelia_bind_dialog"), null);

		TextView txt_tips=(TextView) upgradeView.findViewById(ResourceUtils.getViewId(activity, "peldelia_tips"));
		
		// The unbind_tips string is a template with two %s slots, filled with the verify-success
		// text first and then the third-party name.
		String tips=String.format(getString(ResourceUtils.getStringId(activity, "peldelia_unbind_tips")), 
				getString(ResourceUtils.getStringId(activity, "peldelia_verify_success_tips")),unbind_third);
		
		txt_tips.setText(tips);

		Button btn_continue = (Button) upgradeView
				.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_bind_continue"));
		btn_continue.setText(ResourceUtils.getStringId(activity, "peldelia_unbind"));
		Button btn_cancel = (Button) upgradeView
				.findViewById(ResourceUtils.getViewId(activity,"peldelia_btn_cancel"));

		AlertDialog.Builder upgradeRUBuilder=new AlertDialog.Builder(activity, ResourceUtils
				.getStyleId(activity, "peldelia_dialog"));
		upgradeRUBuilder.setView(upgradeView);

		// Stored in the field so that later callbacks can close this dialog after it leaves this
		// method.
		dialog = upgradeRUBuilder.show();
		dialog.setCanceledOnTouchOutside(false);//点击屏幕对话框不消失

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
				getFragmentManager().popBackStack();
			}
		});

		// The dialog stays open while the unbind request runs. It is closed by success, by an
		// invalid session, or by confirming the refusal dialog.
		btn_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				unbindThird(unbind_third, authorizationCode);
			}
		});
	}

	/**
	 * 关闭对话框
	 */
	private void cancelDialog() {
		// The null check covers calls made before any confirmation dialog exists; isShowing skips
		// one that is already dismissed.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * 第三方绑定，服务器没允许绑定解绑
	 */
	private void showUnBindFialDialog() {
		// Shown when the unbind fails with status 9777 and res 3001; it uses the default dialog
		// style, not the styled layout.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(ResourceUtils.getStringId(activity, "peldelia_reminder_tips"));
		alertDialogBuilder.setMessage(activity.getResources().getString(ResourceUtils.getStringId(activity,"peldelia_3001")));
		
		alertDialogBuilder.setNegativeButton(ResourceUtils.getStringId(activity, "peldelia_confirm"),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closes the confirmation dialog underneath as well as this one, then leaves the
				// screen.
				cancelDialog();
				dialog.cancel();
				getFragmentManager().popBackStack();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.show();
		alertDialog.setCanceledOnTouchOutside(false);//点击屏幕对话框不消失
	}
	
	/**
	 * 第三方关联账号解除绑定
	 */
	private void unbindThird(final String third, final String authorizationCode) {
		progressBar.show();
		PeldeLiaApi.getInstance().unbindThird(activity, third, authorizationCode,
				new HttpCallback() {
			@Override
			public void onSuccess(String requestTag, String data, String time) {
				progressBar.cancel();
				cancelDialog();
				// The whole user field is replaced by the server's copy, so both the saved user
				// and the result carry the new bindings.
				user= PeldeLiaApi.getInstance().parseUser(data, time);
				PeldeLiaApi.getInstance().saveUser(user, activity);// 保存解绑信息
				// popBackStack is asynchronous, so sendResult and the toast below still run in
				// this callback.
				getFragmentManager().popBackStack();
				sendResult();
				Toast.makeText(activity, ResourceUtils.getStringId(activity,
						"peldelia_unbind_success"), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(String requestTag, int statusCode, HttpRequest.Error error) {
				progressBar.cancel();
				// Status 9777 with res 3001 opens the refusal dialog; any other res, or any other
				// status, shows the error message as a toast.
				if(statusCode==9777&&error!=null){
					if(error.res==3001){
						showUnBindFialDialog();
					}else{
						Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onAuthInvalid(Context context) {
				progressBar.cancel();
				// An invalid session also closes the confirmation dialog before the base handling
				// runs.
				cancelDialog();
				super.onAuthInvalid(context);
			}
		});
	}
}
