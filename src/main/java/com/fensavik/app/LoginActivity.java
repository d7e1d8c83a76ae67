/*
 * Handles sign-in, auto-login and logout for the app's staff. onCreate either forwards a refresh
 * straight to BeginDayActivity, or wipes local data on logout, wires the login button and, when an
 * email is stored, auto-logs in from preferences without a network call. A button tap goes through
 * ExecuteLogin to CallExternalDataUrls.loginUser, which reports back through onReceivedMap. Both
 * the auto-login path and the reply path route by stored crewId: the string "null" opens
 * ManagerHomeActivity; any other value starts LocationMonitoringService, resets the day counters
 * and calls allowBeginDay.
 */
package com.fensavik.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.ShopStaffCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.services.LocationMonitoringService;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BeginDayActivity;

import java.util.Map;

public class LoginActivity extends Activity implements AsyncMapReceiver {

	ProgressDialog progressDialog;
	EditText inputEmail;
	EditText inputPassword;
	Button btnLogin;
	String email;
	String password;
	Intent lintent;
	/**
	 * Static, so its value is shared by every instance of this screen; ExecuteLogin reads it to
	 * choose stored or typed credentials.
	 */
	private static boolean autoLogin = false;
    private final String LOG_TAG = "AppLog";
		
	 @Override 
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_login);
		 progressDialog = new ProgressDialog(this);
		 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With a doRefresh extra that is not "yes", none of the setup in the else branch runs.
		if(intent.hasExtra("doRefresh")) {
			if(intent.getStringExtra("doRefresh").equals("yes")) {
				Intent beginDayIntent = new Intent(this, BeginDayActivity.class);
				beginDayIntent.putExtra("doRefresh", "yes");
				startActivity(beginDayIntent);
				finishAffinity();
			}
		}else {
		
		autoLogin = false;
		 // userName is read before ClearAll and written back, so it is the only preference that
		 // survives logout; all cached tables are then emptied.
		 if(extras != null && "true".equals(intent.getStringExtra("logout"))) {
			String userName = PreferenceHelper.GetString(this, "userName");
			PreferenceHelper.ClearAll(this);
			PreferenceHelper.SetString(this, "userName", userName);
			 PropertyCacheHandler lPropertyHandler = new PropertyCacheHandler(this);
			 ServiceItemCacheHandler lServItem = new ServiceItemCacheHandler(this);
			 CallExternalDataUrls.resetCache();
			 lPropertyHandler.resetPropertyTable();
			 lPropertyHandler.resetRouteCacheTable();
			 lServItem.resetServiceItemTable();
			 StaffCacheHandler lStaffCache = new StaffCacheHandler(this);
			 ShopStaffCacheHandler lShopStaffCache = new ShopStaffCacheHandler(this);
			 lStaffCache.resetStaffTable();
			 lShopStaffCache.resetStaffTable();
			 autoLogin = false;
		 }
		 inputEmail = (EditText) findViewById(R.id.loginEmail);
	 	 inputPassword = (EditText) findViewById(R.id.loginPassword);
	 	 btnLogin = (Button) findViewById(R.id.btnLogin);
		 btnLogin.setOnClickListener(new View.OnClickListener() {
				 @Override
					 public void onClick(View view) {
						// A tap logs in with what was typed, not with the stored login.
						autoLogin = false;
						ExecuteLogin();
					 }
		 });

		 // A stored email comes only from an earlier successful onReceivedMap, so a non-empty
		 // value means a prior login.
		 if(PreferenceHelper.GetString(this, "email").length() != 0){
			 autoLogin = true;
			 email = PreferenceHelper.GetString(this, "email");
			 password = PreferenceHelper.GetString(this, "password");
		 }
        if(autoLogin){
            // Auto-login routes from preferences alone and never calls ExecuteLogin; crewId is
            // compared with the string "null", not a null reference.
            if(PreferenceHelper.GetString(this, "crewId").equals("null")){
                Intent managerIntent = new Intent(LoginActivity.this, ManagerHomeActivity.class);
                startActivity(managerIntent);
            }else{
            	lintent = new Intent(LoginActivity.this, LocationMonitoringService.class);    
            	// The check keeps a second start of the service from happening; lintent is still
            	// set when it is already running.
            	if (!isMyServiceRunning(LocationMonitoringService.class)) {    		
	        		lintent.putExtra("Crew", PreferenceHelper.GetString(this, "crewId"));
	                this.startService(lintent); 
	        	}
	        	
                // Both counters are reset to 0 on every crew login, here and in onReceivedMap.
                PreferenceHelper.SetInt(this, "lastDay", 0);
                PreferenceHelper.SetInt(this, "doDayVerify", 0);
                Log.v(LOG_TAG, "lastDay set 0 after login from autologin");
                allowBeginDay();
            }
        }

		}

	 }
	 
	 /**
	  * Matches by fully qualified class name against every service ActivityManager reports,
	  * logging the outcome either way.
	  */
	 private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	        	Log.i ("isMyServiceRunning?", "true");
	            return true;
	        }
	    }
	    Log.i ("isMyServiceRunning?", "false");
	    return false;
	}
	 
	 /**
	  * Shows the progress dialog first and hands it to loginUser, which leaves closing it to
	  * onReceivedMap.
	  */
	 void ExecuteLogin(){
		 progressDialog.setMessage("Logging in...  Setting up Crews and Properties"); progressDialog.show();
		 EditText efield = (EditText) findViewById(R.id.loginEmail);
		 EditText pfield = (EditText) findViewById(R.id.loginPassword);

		 // During auto-login the email and password fields already hold the stored values, so the
		 // typed text is ignored.
		 if(!autoLogin){
		 email = efield.getText().toString();
		 password = pfield.getText().toString();
		 }

		 // The held-time table and the data cache are cleared before the request, so the new login
		 // starts from empty state.
		 HeldTimeAfterCrewRemoval hTmp = new HeldTimeAfterCrewRemoval(this);
		 hTmp.clearTableForNewWorkTimeNonInit();
		 
		 CallExternalDataUrls.resetCache();

		 CallExternalDataUrls.loginUser(email,password, "", LoginActivity.this,this, progressDialog);
	 }
	 /**
	  * An empty LastActivity or "BeginDayActivity" opens BeginDayActivity plainly; any other saved
	  * name, say "RouteActivity", is passed as moveTo for BeginDayActivity to act on.
	  */
	 public void allowBeginDay(){
		 String last_activity = PreferenceHelper.GetString(this, "LastActivity");
		 if(last_activity.equals("") || last_activity.equals("BeginDayActivity")){
	 	 Intent intent = new Intent(this, BeginDayActivity.class);
	 	 intent.putExtra("doRefresh","no");
	 	 startActivity(intent);
		 }else {
			 Intent intent = new Intent(this, BeginDayActivity.class);
			 intent.putExtra("moveTo",last_activity);
			 intent.putExtra("doRefresh","no");
			 startActivity(intent);
		 }
		 // The monitoring started at login runs on through the crew's day, so this screen's
		 // destroy leaves it running.
		 lintent = null;
	 	 // Closes this screen and the activities below it in the task, so Back cannot return to
	 	 // login.
	 	 finishAffinity();
	 }

	@Override
	public void onReceivedMap(final Map<String, String> row) {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		if(row.get("success").equals("true")){
			PreferenceHelper.SetString(this, "userId", row.get("userId"));
			PreferenceHelper.SetString(this, "crewId", row.get("crewId"));
			PreferenceHelper.SetString(this, "companyId", row.get("companyId"));
			PreferenceHelper.SetString(this, "crewName", row.get("crewName"));
			PreferenceHelper.SetString(this, "userName", row.get("userName"));
			PreferenceHelper.SetString(this, "userLogin", row.get("userLogin"));
			// The credentials used for this request are saved, so the check in onCreate will
			// auto-login on the next launch.
			PreferenceHelper.SetString(this, "email", email);
			PreferenceHelper.SetString(this, "password", password);
			PreferenceHelper.SetString(this, "pin", row.get("pin"));
			PreferenceHelper.SetString(this, "is_admin", row.get("is_admin"));
			PreferenceHelper.SetString(this, "is_acct_mgr", row.get("is_acct_mgr"));
			PreferenceHelper.SetString(this, "is_operations_mgr", row.get("is_operations_mgr"));
			PreferenceHelper.SetString(this, "is_irrigator", row.get("is_irrigator"));
			PreferenceHelper.SetString(this, "irrigation_linked_id", row.get("irrigation_linked_id"));

			// The manager path does not call finishAffinity, so this screen stays in the back
			// stack under ManagerHomeActivity.
			if(row.get("crewId").equals("null")) {
				Intent intent = new Intent(LoginActivity.this, ManagerHomeActivity.class);
				startActivity(intent);
			} else {
				// Here the service is started without the running check used on auto-login.
				lintent = new Intent(LoginActivity.this, LocationMonitoringService.class);
				lintent.putExtra("Crew", row.get("crewId"));
				this.startService(lintent);
				PreferenceHelper.SetInt(this, "lastDay", 0);
				PreferenceHelper.SetInt(this, "doDayVerify", 0);
				Log.v(LOG_TAG, "lastDay set 0 after login from executed login map return");
				allowBeginDay();
			}
		} else {
			Toast.makeText(this, "Login error", Toast.LENGTH_LONG).show();
		}
	}

	 @Override
	 protected void onDestroy() {//stop a service that this screen started and did not hand on
		 // lintent is non-null only between starting the service and allowBeginDay clearing it.
		 if (lintent!=null) {
			 stopService(lintent);
			 Log.i("SERVICEDESTROYED", "onDestroy!");
		 }
		 super.onDestroy();
	 }

}
