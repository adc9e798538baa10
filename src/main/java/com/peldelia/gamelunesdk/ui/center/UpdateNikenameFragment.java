/*
 * Changes the nickname. The screen shows the current nickname from the user argument and checks
 * that the new one is not empty and passes GLUtils.isLengthWithin24. The new nickname is then sent
 * to the server. On success only the nickname from the response is copied into the user from the
 * arguments. That user is saved and handed to the target fragment with request code 1 before the
 * screen pops. The host activity must implement TabMenuCallback.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.callback.TabMenuCallback;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.ui.BaseFragment;

@SuppressLint("ShowToast") public class UpdateNikenameFragment extends BaseFragment implements View.OnClickListener {
	private TabMenuCallback tabMenuCallBack;
	
	private User user;
	/**
	 * Captured at click time without trimming, so any leading or trailing spaces are sent as
	 * typed.
	 */
	private String nickName;
	
	private TextView txt_old_nikename;
	private EditText edit_new_nikename;
	private Button btn_confirm_update;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		tabMenuCallBack= (TabMenuCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(ResourceUtils.getLayoutId(activity, "peldelia_update_nikename"),
				container, false);
		
		//找到控件
		txt_old_nikename=(TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_old_nikename"));
		edit_new_nikename=(EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_new_nikename"));
		btn_confirm_update=(Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_confirm_update"));
		
		//获取参数设置参数
		user = (User)getArguments().getSerializable("user");
		txt_old_nikename.setText(user.getNickName());
		//设置监听事件
		btn_confirm_update.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tabMenuCallBack.tabMenuVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the confirm button is handled, and only after a repeat tap is ruled out and the
		// checks pass.
		if (v.equals(btn_confirm_update)) {
			if (GLUtils.isDuplicateClick()) {
				return;
			}
			if (isVerify()) {
				nickName=edit_new_nikename.getText().toString();
				progressBar.show();
				nikenameUpdate();
			}
		}
	}

	/**
	 * 验证数据
	 */
	private boolean isVerify(){
		// TextUtils.isEmpty checks only for zero length, so a nickname made of spaces passes the
		// first check here.
		if (TextUtils.isEmpty(edit_new_nikename.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_nickname_cannot_empty"), Toast.LENGTH_LONG).show();
		}
		else if (!GLUtils.isLengthWithin24(edit_new_nikename.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_nickname_rule_length"), Toast.LENGTH_LONG).show();
		}
		else {
			return true;
		}
		return false;
	}

	/**
	 * 修改昵称
	 */
	private void nikenameUpdate(){
		PeldeLiaApi.getInstance().setNickName(activity, nickName, new HttpCallback() {
			@Override
			public void onSuccess(String requestTag, String data, String time) {
				progressBar.cancel();
				User userNew=PeldeLiaApi.getInstance().parseUser(data, time);
				// Only the nickname is copied from the response; the other fields of the argument
				// user are kept.
				user.setNickName(userNew.getNickName());//当有修改后的返回值时，用返回值替换成返回的数据
				PeldeLiaApi.getInstance().saveUser(user, activity);// 保存修改昵称信息
				Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_update_ok"), Toast.LENGTH_LONG).show();
				// The result is sent before popBackStack here, the reverse of the email screen;
				// both orders deliver the same saved user.
				sendResult();
				getFragmentManager().popBackStack();
			}
			
			@Override
			public void onFailure(String requestTag, int statusCode, HttpRequest.Error error) {
				progressBar.cancel();
				// Every failure shows the error's message as a toast and leaves the input in place
				// for another try.
				Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
			}
			
			@Override
			protected void onAuthInvalid(Context context) {
				progressBar.cancel();
				super.onAuthInvalid(context);
			}
		});
	}

	private void sendResult(){
		if(getTargetFragment()!=null){
			Intent intent=new Intent();
			intent.putExtra("user", user);
			// Request code 1 with RESULT_OK, sent straight to the target fragment if there is one.
			getTargetFragment().onActivityResult(1, Activity.RESULT_OK, intent);
		}
	}
}
