/*
 * Runs the Android runtime permission flow for MainActivity. It checks which permissions are
 * missing, asks the system for them, and handles the answer with dialogs that ask again, send the
 * user to the app's settings page, or close the activity. RequestPermissions stores the activity
 * in m_act, so it must run before onRequestPermissionsResult or onResume, which both use that
 * field and cast it to MainActivity. The activity has to forward its own
 * onRequestPermissionsResult and onResume calls here for the flow to continue.
 */
package pelmedex.peldelia.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

public class PermisionMgr {
	
	/**
	 * Request code sent with every system request and matched in onRequestPermissionsResult;
	 * results carrying any other code are ignored.
	 */
	public final int MY_PERMISSIONS_REQUEST = 1;

	private Activity m_act;
	/**
	 * Set when the user is sent to the settings page, so the next onResume knows to check
	 * permissions again.
	 */
	private boolean m_bGotoSetting = false;
	private static PermisionMgr _instance;
	private static final String TAG = "PermisionMgr";
	private static String msgGoToSettings = "游戏需要下列权限,请前往设置允许";
	private static String msgAskAgain = "游戏需要下列权限,是否要请求一次?";
	
	public static PermisionMgr instance(){
		if(_instance == null){
			_instance = new PermisionMgr();
		}
		return _instance;
	}
	
	/**
	 * Returns true at once when nothing needs asking. It returns false when a system request was
	 * started; that answer comes later through onRequestPermissionsResult.
	 */
	public boolean RequestPermissions(Activity act, ArrayList<String> permisions){
		boolean res = false;
		// Below Android 6.0, permissions are granted at install time, so there is nothing to
		// request.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			res = true;
		}
		if(!res){
			m_act = act;
			ArrayList<String> ungrantedPm = GetUnGrantedPermissions(act, permisions);
			if(ungrantedPm.size() == 0){
				res = true;
			}else{
				String[] pm = ungrantedPm.toArray(new String[ungrantedPm.size()]);
				Log.e(TAG, "requestPermissions  size:" + pm.length);
				ActivityCompat.requestPermissions(act, pm, MY_PERMISSIONS_REQUEST);
			}
		}
		return res;
	}
	
	/**
	 * The flag is cleared before the call so that a later resume, without another trip to
	 * settings, does not start the check again.
	 */
	public void onResume(){
		if(m_bGotoSetting){
			m_bGotoSetting = false;
			((MainActivity)m_act).RequestPermissions();
		}
	}
	
	public ArrayList<String> GetUnGrantedPermissions(Activity act, ArrayList<String> permisions){
		ArrayList<String> ret = new ArrayList<String>();
		for(int i=0; i<permisions.size(); i++){
			if(!CheckPermission(act, permisions.get(i))){
				ret.add(permisions.get(i));
			}
		}
		return ret;
	}
	
	private boolean CheckPermission(Activity act, String permision){
		if (ContextCompat.checkSelfPermission(act, permision) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
		return true;
	}
	
	/**
	 * Empty grantResults means the request was interrupted, and nothing happens. All granted goes
	 * back through the activity's RequestPermissions, which starts the game only when none of its
	 * permissions is missing. Otherwise, permissions the system will still ask for are offered
	 * again; if none are left, only the settings page can grant them.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
        Log.e(TAG, "onRequestPermissionsResult  size:" + permissions.length);
		switch (requestCode) {
            case MY_PERMISSIONS_REQUEST: {
                if (grantResults.length > 0 ) {
                	boolean bSuccess = true;
                	ArrayList<String> unGrantedPms = new ArrayList<String>();
                	// grantResults is read with the same index as permissions, one result per
                	// requested name. For example, if two permissions are denied and "don't ask
                	// again" was ticked for the second, only the first goes into the list, so the
                	// retry dialog asks for that one alone.
                	for(int i=0; i<permissions.length; i++){
                		if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                			bSuccess = false;
                			//用户拒绝了授权，但未勾选不再提示，可以再次请求
                			if(ActivityCompat.shouldShowRequestPermissionRationale(m_act ,permissions[i])){
                    			unGrantedPms.add(permissions[i]);
                    		}
                		}
                	}
                	if(!bSuccess){
                		// Settings is the fallback only when every denied permission is blocked
                		// from being asked again.
                		if(unGrantedPms.size()>0){
                			TryRequestPermissionsAgain(unGrantedPms);
                		}else{
                			OpenPermissionSetting();
                		}
                	}else{
                		((MainActivity)m_act).RequestPermissions();
                	}
                }
                return;
            }
        }
    }
	
	private void OpenPermissionSetting(){
		AlertDialog.Builder builder=new AlertDialog.Builder(m_act);
		builder.setCancelable(false);
        builder.setMessage(msgGoToSettings);
        builder.setTitle("Title");
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	        	m_bGotoSetting = true;
	            dialog.dismiss();  
      	      	Uri packageURI = Uri.parse("package:" + m_act.getPackageName());
      	      	Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
      	      	// Opens the app's details page in a new task and clears that task; on return,
      	      	// onResume sees m_bGotoSetting and checks again.
      	      	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      	      	m_act.startActivity(intent);
	        }  
    	});  
        
		builder.setNegativeButton("No",new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	        	dialog.dismiss();  
	        	// Refusing closes the activity instead of carrying on without the permissions.
	        	m_act.finish();
	        }
    	});	
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the search key so it cannot dismiss the dialog; together with
				// setCancelable(false), this means the user must pick a button.
				if(keyCode == KeyEvent.KEYCODE_SEARCH){return true;}else{ return false;} //默认返回 false 
			}
		});
		builder.create().show();
	}
	
	public void TryRequestPermissionsAgain(final ArrayList<String> permissions){
		
		Log.e(TAG, "TryRequestPermissionsAgain  size:" + permissions.size());
		AlertDialog.Builder builder=new AlertDialog.Builder(m_act);
		builder.setCancelable(false);
        builder.setMessage(msgAskAgain);
        builder.setTitle("Title");
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.dismiss();  
	            // Requests only the names passed in, so the result comes back to
	            // onRequestPermissionsResult and the same checks run on them again.
	            RequestPermissions(m_act, permissions);
	        }  
    	});  
        
		builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	        	dialog.dismiss();  
	        	m_act.finish();
	        }
    	});	
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_SEARCH){return true;}else{ return false;} //默认返回 false 
			}
		});
		
		builder.create().show(); 

	}
}
