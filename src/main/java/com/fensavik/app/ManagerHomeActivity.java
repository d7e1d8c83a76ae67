/*
 * Shows the manager home screen and its three buttons: the company budget report, the work order
 * list limited to assigned orders, and the property list. When launched with doRefresh "yes", it
 * first empties the same caches and tables as a logout and logs in again with the stored
 * credentials; the reply arrives in onReceivedMap, which writes a subset of the profile back to
 * preferences and leaves the screen where it is.
 */
package com.fensavik.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.property.PropertyListActivity;
import com.fensavik.app.modules.reports.CompanyBudgetVsActual;
import com.fensavik.app.modules.routing.BaseRoutingActivity;
import com.fensavik.app.modules.workorder.Workorder3Activity;

import java.util.Map;

public class ManagerHomeActivity extends BaseRoutingActivity implements AsyncMapReceiver {

	String email, password;
	/**
	 * Set here but never read elsewhere in this class.
	 */
	Boolean autoLogin = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_home);

		Intent intent = getIntent();
		// Only the exact value "yes" triggers the refresh; without it the screen just wires its
		// buttons.
		if (intent.hasExtra("doRefresh")) {
			if (intent.getStringExtra("doRefresh").equals("yes")) {
				PreferenceHelper.SetString(this, "userName", PreferenceHelper.GetString(this, "userName"));
				PropertyCacheHandler lPropertyHandler = new PropertyCacheHandler(this);
				ServiceItemCacheHandler lServItem = new ServiceItemCacheHandler(this);
				CallExternalDataUrls.resetCache();
				lPropertyHandler.resetPropertyTable();
				lPropertyHandler.resetRouteCacheTable();
				lServItem.resetServiceItemTable();
				StaffCacheHandler lStaffCache = new StaffCacheHandler(this);
				lStaffCache.resetStaffTable();
				autoLogin = false;

				// If no email is stored, email and password are still null when passed to
				// loginUser.
				if (PreferenceHelper.GetString(this, "email").length() != 0) {
					autoLogin = true;
					email = PreferenceHelper.GetString(this, "email");
					password = PreferenceHelper.GetString(this, "password");
				}

				// The dialog is local, so this class keeps no handle to it after loginUser is
				// called.
				ProgressDialog progressDialog;
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Refreshing Data...  Setting up Crews and Properties"); progressDialog.show();
				// Mirrors LoginActivity.ExecuteLogin: held time is cleared and the cache reset
				// before the login request.
				HeldTimeAfterCrewRemoval hTmp = new HeldTimeAfterCrewRemoval(this);
				hTmp.clearTableForNewWorkTimeNonInit();

				CallExternalDataUrls.resetCache();

				CallExternalDataUrls.loginUser(email,password, "", ManagerHomeActivity.this,this, progressDialog);
			}
		}
		ImageButton myCrews = (ImageButton) findViewById(R.id.my_crews);
		myCrews.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(ManagerHomeActivity.this, CompanyBudgetVsActual.class);
				startActivity(i);
			}
		});
		ImageButton assignWo = (ImageButton) findViewById(R.id.workorder);
		assignWo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(ManagerHomeActivity.this, Workorder3Activity.class);
				// Tells Workorder3Activity to limit its list to assigned orders.
				i.putExtra("limitAssigned", true);
				startActivity(i);
			}
		});

		ImageButton myProperties = (ImageButton) findViewById(R.id.my_properties);
		myProperties.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(ManagerHomeActivity.this, PropertyListActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	public void onReceivedMap(Map<String, String> row) {
		if(row.get("success").equals("true")){
			PreferenceHelper.SetString(this, "crewId", row.get("crewId"));
			PreferenceHelper.SetString(this, "companyId", row.get("companyId"));
			PreferenceHelper.SetString(this, "crewName", row.get("crewName"));
			PreferenceHelper.SetString(this, "userName", row.get("userName"));
			PreferenceHelper.SetString(this, "email", email);
			PreferenceHelper.SetString(this, "password", password);
			PreferenceHelper.SetString(this, "pin", row.get("pin"));
		}else{
			// A failed refresh only shows a toast; the preferences keep their earlier values.
			Toast.makeText(this, "Login error", Toast.LENGTH_LONG).show();
		}
	}
}
