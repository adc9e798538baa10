/*
 * Lets the user change the bound email by entering a verification code and a new address. The
 * current address is shown masked in the notice. The inputs are checked locally, then the code and
 * the trimmed new address are sent. On success only the email from the response is copied into the
 * user passed in the arguments. That user is saved, the screen pops, and the user goes to the
 * target fragment with request code 2. The host activity must implement TabMenuCallback, because
 * onAttach casts it.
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

/**
 * 修改邮箱
 */
public class UpdateEmailFragment extends BaseFragment implements View.OnClickListener {
	private TabMenuCallback tabMenuCallBack;
	
	
	private User user;
	/**
	 * The trimmed new address, captured when the button is clicked and sent in the request.
	 */
	private String email;
	
	private Button btn_update_email;
	private EditText edit_code;
	private EditText edit_email;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		tabMenuCallBack= (TabMenuCallback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(ResourceUtils.getLayoutId(activity, "peldelia_update_email"),
				container,false);
		
		//找到控件
		TextView txt_notice=(TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_notice"));
		edit_code=(EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_code"));
		edit_email=(EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_email"));
		btn_update_email=(Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_update_email"));
		
		//设置监听事件
		btn_update_email.setOnClickListener(this);
		
		//获取参数设置参数
		user = (User)getArguments().getSerializable("user");
		String[] email_prefix= user.getEmail().split("@");
		// 只显示邮箱名的首尾字符
		String emailSequence=email_prefix[0].charAt(0)
				+"***"+email_prefix[0].charAt(email_prefix[0].length()-1)+"@"+email_prefix[1];
		txt_notice.setText(String.format(txt_notice.getText().toString(), emailSequence));
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tabMenuCallBack.tabMenuVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the update button is handled, although the listener could be attached to other
		// views.
		if (v.equals(btn_update_email)) {
			if (GLUtils.isDuplicateClick()) {
				return;
			}
			if (isVerify()) {
				// The address is trimmed before sending, but the code is read again, untrimmed,
				// when the request is built.
				email=edit_email.getText().toString().trim();
				progressBar.show();
				emailUpdate();
			}
		}
	}

	/**
	 * 验证数据
	 */
	private boolean isVerify(){
		// Checks run in order and only the first failure shows a toast. The code is tested only
		// for zero length, while the email is tested after trimming and then against
		// GLUtils.isValidEmail.
		if (TextUtils.isEmpty(edit_code.getText().toString())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_code_cannot_empty"), Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(edit_email.getText().toString().trim())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_email_cannot_empty"), Toast.LENGTH_LONG).show();
		}
		else if (!GLUtils.isValidEmail(edit_email.getText().toString().trim())) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_email_input_true"), Toast.LENGTH_LONG).show();
		}
		else {
			return true;
		}
		return false;
	}

	/**
	 * 修改邮箱地址
	 */
	private void emailUpdate(){
		PeldeLiaApi.getInstance().changeEmail(activity, edit_code.getText().toString(), email, new HttpCallback() {
			@Override
			public void onSuccess(String requestTag, String data, String time) {
				progressBar.cancel();
				User userNew=PeldeLiaApi.getInstance().parseUser(data, time);
				// Only the email is taken from the response; every other field of the user from
				// the arguments is kept as it was.
				user.setEmail(userNew.getEmail());
				PeldeLiaApi.getInstance().saveUser(user, activity);// 保存修改邮箱信息
				Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_update_ok"), Toast.LENGTH_LONG).show();
				getFragmentManager().popBackStack();
				// Runs after popBackStack is queued; the target receives the same user object that
				// was just saved.
				sendResult();
			}
			
			@Override
			public void onFailure(String requestTag, int statusCode, HttpRequest.Error error) {
				progressBar.cancel();
				// Every failure, whatever the status, shows the error's message as a toast.
				Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
			}
			
			@Override
			protected void onAuthInvalid(Context context) {
				progressBar.cancel();
				super.onAuthInvalid(context);
			}
		});
	}
	
	//把数据传给我的信息
	private void sendResult(){
		if(getTargetFragment()!=null){
			Intent intent=new Intent();
			intent.putExtra("user", user);
			// Request code 2 with RESULT_OK, delivered by a direct call on the target fragment.
			getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
		}
	}
}
