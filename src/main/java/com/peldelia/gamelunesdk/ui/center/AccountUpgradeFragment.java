/*
 * Form that upgrades a guest account. It reuses the register layout, hides the service-terms
 * block, shows a title and relabels the submit button. A click runs a chain of field checks, then
 * sends the username, password and email to completeRegistration. On success the returned user is
 * saved, the page pops off the back stack, and the new user goes to the target fragment with
 * request code 4. The fragment needs a Serializable User under "user" in its arguments, and it
 * hides the host's tab menu while resumed.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.callback.TabMenuCallback;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.ui.BaseFragment;

/**
 * 游客帐号升级正式帐号
 *
 */
public class AccountUpgradeFragment extends BaseFragment implements View.OnClickListener {
	
	private EditText edit_username;
	private EditText edit_email;
	private EditText edit_password;
	private EditText edit_again_password;
	private Button btn_upgrade;
	
	private TabMenuCallback tabMenuCallBack;
	
	private User user;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement TabMenuCallback, or this cast throws
		// ClassCastException.
		tabMenuCallBack = (TabMenuCallback)activity;
	}
	
	@Override
	public void onClick(View v) {
		// Validation runs before the duplicate-click check, so an invalid form shows its toast on
		// every tap. The work is posted with zero delay to a Handler on the current thread, so the
		// progress bar and the request start only after this click has been handled.
		if(isVerify()){
			if(GLUtils.isDuplicateClick()){  //防止多次点击
				return;
			}
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					progressBar.show();
					accountUpgrade();
				}}, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity,"peldelia_register"), container, false);
		
		view.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_service_terms")).setVisibility(View.GONE);
		view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_title")).setVisibility(View.VISIBLE);
		
		edit_username = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_username"));
		edit_email = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_email"));
		edit_password = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_password"));
		edit_again_password = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_again_password"));
		btn_upgrade = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_register"));
		btn_upgrade.setText(ResourceUtils.getStringId(activity, "peldelia_account_upgrade"));
		
		edit_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GLUtils.maxIdLength)});//允许输入的最大长度
		edit_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GLUtils.maxPasswordLength)});
		edit_again_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GLUtils.maxPasswordLength)});
		
		btn_upgrade.setOnClickListener(this);
		
		// Throws NullPointerException if the fragment was created without arguments. This user is
		// later replaced by the one the server returns.
		user = (User)getArguments().getSerializable("user");
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the tab menu every time the page resumes; nothing in this class shows it again.
		tabMenuCallBack.tabMenuVisibility(View.GONE);
	}
	
	/**
	 * The checks stop at the first failure, which shows a long toast and returns false. The
	 * username and email are trimmed before checking, but the passwords are not. Only the first
	 * password goes through the GLUtils rules; the confirmation is only compared for equality, so
	 * "abc123" against "abc124" gives the mismatch toast.
	 */
	private boolean isVerify(){
		boolean isVerify = false;
		String username = edit_username.getText().toString().trim();
		if(TextUtils.isEmpty(username)){
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_cannot_empty"), Toast.LENGTH_LONG).show();;
		}else if(GLUtils.hasNoEdgeDots(username)==false){
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule_to"), Toast.LENGTH_LONG).show();
		}else if(GLUtils.isLengthWithin18(username)==false){
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule_length"), Toast.LENGTH_LONG).show();
		}else if(GLUtils.isValidAccount(username)==false){
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule"), Toast.LENGTH_LONG).show();
		}else{ //Email
			String email = edit_email.getText().toString().trim();
			if(TextUtils.isEmpty(email)){
				Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_email_cannot_empty"), Toast.LENGTH_LONG).show();;
			}else if(GLUtils.isValidEmail(email)==false){
				Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_email_input_true"), Toast.LENGTH_LONG).show();
			}else{ //Password
				if(TextUtils.isEmpty(edit_password.getText().toString())||TextUtils.isEmpty(edit_again_password.getText().toString())){
					Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_LONG).show();;
				}else if(GLUtils.hasNoEdgeSymbols(edit_password.getText().toString())==false){
					Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule_to"), Toast.LENGTH_LONG).show();
				}else if(GLUtils.isPasswordLengthValid(edit_password.getText().toString())==false){
					Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule_length"), Toast.LENGTH_LONG).show();
				}else if(GLUtils.isPasswordRuleValid(edit_password.getText().toString())==false){
					Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule"), Toast.LENGTH_LONG).show();
				}else{
					if(edit_password.getText().toString().equals(edit_again_password.getText().toString())){
						isVerify = true;
					}else{//密码输入不一致
						Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_inconformity"), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return isVerify;
	}
	
	private void accountUpgrade(){
		// Sends the trimmed username and email with the untrimmed password, the same values
		// isVerify checked.
		PeldeLiaApi.getInstance().completeRegistration(activity, edit_username.getText().toString().trim(), edit_password.getText().toString(), edit_email.getText().toString().trim(), new HttpCallback(){

			@Override
			protected void onAuthInvalid(Context context) {
				progressBar.cancel();
				super.onAuthInvalid(context);
			}

			@Override
			public void onFailure(String requestTag, int errorCode, HttpRequest.Error error) {
				progressBar.cancel();
				Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(String requestTag, String data,
					String time) {
				progressBar.cancel();
				//自定义事件(游客帐号转正式帐号接入监测)
				PeldeLiaSDK.getInstance().eventMonitorForAccountUpgrade();
				
				// The field is set before sendResult, so the Intent carries the upgraded user
				// rather than the guest user from the arguments.
				user = PeldeLiaApi.getInstance().parseUser(data, time);
				PeldeLiaApi.getInstance().saveUser(user, activity);
				// popBackStack only queues the pop, so sendResult below still runs while this
				// fragment is attached.
				getFragmentManager().popBackStack();//弹出到栈顶
				sendResult();
			}});
	}
	
	/**
	 * 向目标Fragment传递数据
	 */
	private void sendResult(){
		// With no target fragment the result is dropped. The target's onActivityResult is called
		// directly, so it must handle request code 4 with RESULT_OK and read "user" from the
		// Intent.
		if(getTargetFragment()==null)return;
		Intent intent = new Intent();
		intent.putExtra("user", user);
		getTargetFragment().onActivityResult(4, Activity.RESULT_OK, intent);
	}
	
}
