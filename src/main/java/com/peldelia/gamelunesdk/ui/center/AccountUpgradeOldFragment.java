/*
 * Form that binds an existing username and password to the current account. Once the fields pass
 * the checks, it fetches an auth code and, on success, calls completeByPwd with the trimmed
 * username and the password. On success the returned user is saved, the page pops off the back
 * stack, and the user goes to the target fragment with request code 4. Like the guest upgrade
 * page, it needs a User under "user" in its arguments and hides the tab menu while resumed.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 老帐号升级正式帐号
 *
 */
public class AccountUpgradeOldFragment extends BaseFragment implements View.OnClickListener {
	
	private EditText edit_username;
	private EditText edit_password;
	private Button btn_verify;
	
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
		// A form that fails isVerify shows its toast before the duplicate-click guard is checked.
		// Only valid clicks can be ignored as repeats.
		if(isVerify()){
			if(GLUtils.isDuplicateClick()){
				return;
			}
			progressBar.show();
			getAuthCode();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity,"peldelia_upgrade_old"), container, false);
		
		edit_username = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_upgrade_old_username"));
		edit_password = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_upgrade_old_password"));
		
		btn_verify = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_verify"));
		
		btn_verify.setOnClickListener(this);
		
		user = (User) getArguments().getSerializable("user");
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tabMenuCallBack.tabMenuVisibility(View.GONE);
	}
	
	/**
	 * The username rules are the same as on the guest upgrade form. The password has no separate
	 * empty check and no confirmation field; it is judged only by the three GLUtils password
	 * rules.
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
		}else{
			if(GLUtils.hasNoEdgeSymbols(edit_password.getText().toString())==false){
				Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule_to"), Toast.LENGTH_LONG).show();
			}else if(GLUtils.isPasswordLengthValid(edit_password.getText().toString())==false){
				Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule_length"), Toast.LENGTH_LONG).show();
			}else if(GLUtils.isPasswordRuleValid(edit_password.getText().toString())==false){
				Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule"), Toast.LENGTH_LONG).show();
			}else{
				isVerify = true;
			}
		}
		return isVerify;
	}
	
	private void getAuthCode(){
		progressBar.show();
		// The success branch does not hide the progress bar. It stays up until a callback of
		// accountUpgradeByOld ends the chain.
		PeldeLiaApi.getInstance().getAuthCode(activity, new HttpCallback(){

			@Override
			public void onFailure(String requestTag, int errorCode,
					HttpRequest.Error error) {
				Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();;
				progressBar.cancel();
			}

			@Override
			public void onSuccess(String requestTag, String data,
					String time) {
				JSONObject json = JSONObject.parseObject(data);
				String authCode = json.getString("authCode");
				accountUpgradeByOld(authCode);
			}});
	}
	
	private void accountUpgradeByOld(String authCode){
		final String username = edit_username.getText().toString().trim();
		// The password is sent untrimmed, as isVerify checked it.
		PeldeLiaApi.getInstance().completeByPwd(activity, username, edit_password.getText().toString(), new HttpCallback(){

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
				
				// Set before sendResult, so the Intent carries the user returned by the server.
				user = PeldeLiaApi.getInstance().parseUser(data, time);
				PeldeLiaApi.getInstance().saveUser(user, activity);
				
				// popBackStack only queues the pop, so sendResult still reaches the target while
				// this fragment is attached.
				getFragmentManager().popBackStack();//弹出到栈顶
				sendResult();
			}});
	}
	
	/**
	 * 向目标Fragment传递数据
	 */
	private void sendResult(){
		// With no target fragment nothing is sent. Otherwise the target's onActivityResult is
		// called directly with request code 4, RESULT_OK and the user under "user".
		if(getTargetFragment()==null)return;
		Intent intent = new Intent();
		intent.putExtra("user", user);
		getTargetFragment().onActivityResult(4, Activity.RESULT_OK, intent);
	}
	
}
