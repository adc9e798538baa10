/*
 * Changes the account password. The old, new and repeated new passwords are checked locally in a
 * fixed order, then the old and new passwords are sent to the server. On success the user is
 * replaced by the parsed response, saved, and the screen pops. Unlike the other account screens,
 * it sends no result to a target fragment. The host activity must implement TabMenuCallback,
 * because onAttach casts it.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peldelia.gamelunesdk.callback.TabMenuCallback;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.ui.BaseFragment;

/**
 * 修改密碼
 */
public class UpdatePasswordFragment extends BaseFragment implements View.OnClickListener {
	private TabMenuCallback tabMenuCallBack;
	
	/**
	 * Read from the arguments but replaced on success by the parsed response; it is not passed
	 * back to any fragment.
	 */
	private User user;
	
	private EditText edit_old_password;
	private EditText edit_new_password;
	private EditText edit_again_new_password;
	private Button btn_update_password;

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		tabMenuCallBack= (TabMenuCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(ResourceUtils.getLayoutId(activity, "peldelia_update_password"),
				container, false);
		//找到控件
		edit_old_password=(EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_old_password"));
		edit_new_password=(EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_new_password"));
		edit_again_new_password=(EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_again_new_password"));
		btn_update_password=(Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_update_password"));
		//设置监听事件
		btn_update_password.setOnClickListener(this);
		 //获取参数设置参数
		user = (User)getArguments().getSerializable("user");
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tabMenuCallBack.tabMenuVisibility(View.GONE);
	}
	

	@Override
	public void onClick(View v) {
		if (v.equals(btn_update_password)) {
			if (GLUtils.isDuplicateClick()) {
				return;
			}
			if (isVerify()) {
				progressBar.show();
				passwordUpdate();
			}
		}
	}

	/**
	 * 验证数据
	 */
	private boolean isVerify(){
		// The old password must first pass four checks: empty, edge symbols, length and rule. The
		// new password then passes the same four. Next, old and new must differ, and the repeat
		// must be non-empty and equal to the new one. The first failure shows its toast and
		// returns false. For example, a new password equal to the old one is reported only after
		// it passes all four format checks.
		if (TextUtils.isEmpty(edit_old_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_LONG).show();
		}else if (!GLUtils.hasNoEdgeSymbols(edit_old_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule_to"), Toast.LENGTH_LONG).show();
		}else if (!GLUtils.isPasswordLengthValid(edit_old_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule_length"), Toast.LENGTH_LONG).show();
		}else if (!GLUtils.isPasswordRuleValid(edit_old_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule"), Toast.LENGTH_LONG).show();
		}else if (TextUtils.isEmpty(edit_new_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_LONG).show();
		}else if (!GLUtils.hasNoEdgeSymbols(edit_new_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_rule_to"), Toast.LENGTH_LONG).show();
		}else if (!GLUtils.isPasswordLengthValid(edit_new_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule_length"), Toast.LENGTH_LONG).show();
		}else if (!GLUtils.isPasswordRuleValid(edit_new_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_rule"), Toast.LENGTH_LONG).show();
		}else if (edit_old_password.getText().toString().equals(edit_new_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_old_new_same"), Toast.LENGTH_LONG).show();
		}else if (TextUtils.isEmpty(edit_again_new_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_LONG).show();
		}else if (!edit_new_password.getText().toString().equals(edit_again_new_password.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_inconformity"), Toast.LENGTH_LONG).show();
		}else {
			return true;
		}
		return false;
	}

	/**
	 * 修改密码
	 */
	private void passwordUpdate(){
		// Both passwords are sent exactly as typed, without trimming, matching how they were
		// validated.
		PeldeLiaApi.getInstance().changePassword(activity, edit_old_password.getText().toString(), 
				edit_new_password.getText().toString(), new HttpCallback() {
			@Override
			public void onSuccess(String requestTag, String data, String time) {
				progressBar.cancel();
				// The whole user is replaced by the server's copy before it is saved.
				user = PeldeLiaApi.getInstance().parseUser(data, time);
				PeldeLiaApi.getInstance().saveUser(user, activity);// 保存修改密码信息
				Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_update_ok"), Toast.LENGTH_LONG).show();
				// No sendResult here, so a target fragment is not notified of the change.
				getFragmentManager().popBackStack();
			}
			
			@Override
			public void onFailure(String requestTag, int statusCode, HttpRequest.Error error) {
				progressBar.cancel();
				// Every failure shows the error's message as a toast, and the fields stay filled
				// for another attempt.
				Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onAuthInvalid(Context context) {
				progressBar.cancel();
				super.onAuthInvalid(context);
			}
		});
	}
}
