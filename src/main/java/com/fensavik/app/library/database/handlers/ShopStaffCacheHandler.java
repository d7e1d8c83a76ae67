package com.fensavik.app.library.database.handlers;

import android.content.Context;

/**
 * The staff chosen for shop work, in the "shopstaffcache" table of "lusa", with the same columns
 * as StaffCacheHandler.
 */
public class ShopStaffCacheHandler extends StaffCacheHandler {

    public ShopStaffCacheHandler(Context co) {
        super(co, "shopstaffcache");
    }
}
