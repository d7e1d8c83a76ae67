/*
 * Lets the crew pick what kind of shop time to log. Each of the four shop buttons stores a
 * "CrewChoiceSource" preference, adds a route entry for that kind of work through
 * PropertyInfoDatabaseHandler, then opens AdjustShopCrewActivity and closes this screen. Only the
 * mechanic button stores "Mech"; prep, rain and snow loading all store "ShopPrep". The header
 * button just closes the screen, while the adjust crew button opens the crew screen and keeps this
 * one open.
 */
package com.fensavik.app.modules.routing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.utilities.PreferenceHelper;

public class ChooseShopTypeActivity extends BaseRoutingActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_shop_type);

        Button backButton = (Button) findViewById(R.id.headerReturn);
        backButton.setOnClickListener(new View.OnClickListener() { // watch for user to click close button
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        Button switchToAdjust = (Button) findViewById(R.id.adjust_crew);
        switchToAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so backing out of crew adjustment returns to
                // the shop type choice.
                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustCrewActivity.class);
                startActivity(intent);
            }
        });

        Button shop_prep = (Button) findViewById(R.id.shop_prep);
        shop_prep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source is stored before the entry is added and the crew screen opened, so it
                // is already set by the time AdjustShopCrewActivity starts.
                PreferenceHelper.SetString(ChooseShopTypeActivity.this, "CrewChoiceSource", "ShopPrep");

                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
                // The entry repeats the code "shopprp" in all three code slots and ends with "all"
                // and "0", the same layout the other buttons use with their own codes.
                PropertyInRoute shop_prp = new PropertyInRoute("Prep at Shop", "0",
                        "Prep at Shop", "shopprp", "shopprp", "shopprp", "all", "0");
                db.addProperty(shop_prp);

                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button shop_rain = (Button) findViewById(R.id.shop_rain);
        shop_rain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.SetString(ChooseShopTypeActivity.this, "CrewChoiceSource", "ShopPrep");

                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
                // Rain work uses the plain "shop" code, the same code BeginDayActivity gives its
                // "Shop Work" entry.
                PropertyInRoute shop = new PropertyInRoute("Shop Rain - Clean", "0",
                        "Shop Rain - Clean", "shop", "shop", "shop", "all", "0");
                db.addProperty(shop);

                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button shop_mechanic = (Button) findViewById(R.id.shop_mechanic);
        shop_mechanic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mechanic work is the only choice that records "Mech" as the crew choice source.
                PreferenceHelper.SetString(ChooseShopTypeActivity.this, "CrewChoiceSource", "Mech");

                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
                PropertyInRoute mech = new PropertyInRoute("Shop Mechanic", "0",
                        "Shop Mechanic", "mech", "mech", "mech", "all", "0");
                db.addProperty(mech);

                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class);
                startActivity(intent);
                // Each shop choice finishes this screen after starting the crew screen, so going
                // back from the crew screen skips the type choice.
                finish();
            }
        });

        Button shop_snowload = (Button) findViewById(R.id.shop_snowload);
        shop_snowload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.SetString(ChooseShopTypeActivity.this, "CrewChoiceSource", "ShopPrep");

                PropertyInfoDatabaseHandler db = new PropertyInfoDatabaseHandler(ChooseShopTypeActivity.this);
                PropertyInRoute snwld = new PropertyInRoute("Snow Loading", "0",
                        "Snow Loading", "snwld", "snwld", "snwld", "all", "0");
                // Snow loading has its own "snwld" code while still recording "ShopPrep" as the
                // source.
                db.addProperty(snwld);

                Intent intent = new Intent(ChooseShopTypeActivity.this, AdjustShopCrewActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
