/*
 * Login page fragment. It checks that the username and password are filled in, then logs in with
 * two network calls: first it fetches an auth code, then it sends the credentials with that code.
 * auth() shows the shared progressBar, and the callback that ends the chain hides it again. The
 * register and forgot-password links replace this fragment in the peldelia_parent container and
 * put it on the back stack. onResume asks the host, through TitleCallback, to show the login
 * title.
 */
package com.peldelia.gamelunesdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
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
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;

import org.json.JSONObject;

/**
 * 标准登录页面
 *
 */
public class StandardLoginFragment extends BaseFragment implements View.OnClickListener {
	
	private ImageButton imgbtn_back;
	private EditText edit_username;
	private EditText edit_password;
	private Button btn_login;
	private TextView txt_register;
	private TextView txt_forget_account_and_password;
	
	private TitleCallback changeTitleCallBack;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement TitleCallback; otherwise this cast throws
		// ClassCastException when the fragment attaches.
		changeTitleCallBack = (TitleCallback)activity;
	}
	
	/**
	 * The back button pops immediately and skips the duplicate-click guard. Every other click
	 * returns early when GLUtils.isDuplicateClick reports a repeat, so a double tap cannot start
	 * two logins or push the same page twice.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(imgbtn_back)){
			getFragmentManager().popBackStackImmediate();
		}else{
			if(GLUtils.isDuplicateClick()){
				return;
			}
			if(v.equals(btn_login)){//登录
				if(isVerify()){
					auth();
				}
			}else if(v.equals(txt_register)){//注册
				FragmentTransaction fragmentTransaction = this
						.getFragmentManager().beginTransaction();
				//替换成register_Fragment
				RegisterFragment register_fg = new RegisterFragment();
				// The register page replaces this one in the peldelia_parent container. Because it
				// is added to the back stack, Back returns to the login page.
				fragmentTransaction.replace(ResourceUtils.getViewId(this.getActivity(),"peldelia_parent"), register_fg);
				fragmentTransaction.addToBackStack("RegisterFragment");
				fragmentTransaction.commit();
			}else if(v.equals(txt_forget_account_and_password)){//忘记账号和密码
				FragmentTransaction fragmentTransaction = this
						.getFragmentManager().beginTransaction();
				//替换成forget_fg
				ForgetPasssFragment forget_fg = new ForgetPasssFragment();
				// Same pattern as the register link: the page goes into peldelia_parent and onto
				// the back stack under its own name, so Back returns to login.
				fragmentTransaction.replace(ResourceUtils.getViewId(this.getActivity(),"peldelia_parent"), forget_fg);
				fragmentTransaction.addToBackStack("ForgetPasssFragment");
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are looked up by resource name at runtime through ResourceUtils.
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(ResourceUtils.getLayoutId(activity,"peldelia_standardlogin"), container, false);
		edit_username = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_username"));
		edit_password = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_edit_password"));
		btn_login = (Button) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_btn_login"));
		txt_register = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_register"));
		txt_forget_account_and_password = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_txt_forget_account_and_password"));
		
		edit_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GLUtils.maxIdLength)});//允许输入的最大长度
		edit_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(GLUtils.maxPasswordLength)});
		
		btn_login.setOnClickListener(this);
		txt_register.setOnClickListener(this);
		txt_forget_account_and_password.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the login title comes back when Back returns here from the
		// register or forgot-password page.
		changeTitleCallBack.changeTitleCallback(ResourceUtils.getStringId(activity, "peldelia_title_login"));
	}
	
	/**
	 * Only emptiness is checked, username first, and nothing is trimmed, so a username of a single
	 * space passes. The first empty field gets a short toast and the method returns false.
	 */
	private boolean isVerify(){
		boolean isVerify = false;
		if(TextUtils.isEmpty(edit_username.getText().toString())){
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_account_cannot_empty"), Toast.LENGTH_SHORT).show();;
		}else if(TextUtils.isEmpty(edit_password.getText().toString())){
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_password_cannot_empty"), Toast.LENGTH_SHORT).show();;
		}else{
			isVerify = true;
		}
		return isVerify;
	}
	
	private void login(String authCode){
		// Both fields are read again here, after the auth code has arrived, and sent with that
		// code. On success the user is parsed from data and time and handed to loginUser.
		PeldeLiaApi.getInstance().loginByPwd(activity, edit_username.getText().toString(), edit_password.getText().toString(), authCode, new HttpCallback(){

			@Override
			public void onFailure(String url, int errorCode, HttpRequest.Error error) {
				progressBar.cancel();
				Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();;
			}

			@Override
			public void onSuccess(String url, String data,
					String time) {
				progressBar.cancel();
				User user = PeldeLiaApi.getInstance().parseUser(data, time);
				PeldeLiaApi.getInstance().loginUser(user, activity);
			}});
	}
	
	private void auth(){
		// The progress bar shown here is hidden by whichever step ends the chain: a failure here,
		// a parse error below, or a callback of login().
		progressBar.show();
		PeldeLiaApi.getInstance().getAuthCode(activity, new HttpCallback(){

			@Override
			public void onFailure(String url, int errorCode,
					HttpRequest.Error error) {
				progressBar.cancel();
				Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();;
			}

			@Override
			public void onSuccess(String url, String data,
					String time) {
				try {
					JSONObject json = new JSONObject(data);
					// getString throws if the response has no authCode key. The catch then only
					// hides the progress bar, and login is never sent.
					String authCode = json.getString("authCode");
					login(authCode);
				} catch(Exception e){
					e.printStackTrace();
					progressBar.cancel();
				}
			}});
	}
	
}
