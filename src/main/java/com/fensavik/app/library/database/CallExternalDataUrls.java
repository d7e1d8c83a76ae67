/*
 * Each public method builds a map of form fields and hands it to call. call queues request on one
 * shared single-thread executor and posts the raw answer, or null, to the main looper, where a
 * Reply parses it for the caller's receiver. request URL-encodes the map and sends it as a POST
 * body or a GET query to the base address plus a path, and returns the body only for HTTP 200.
 * sendTimeCard is the only public method that calls request directly and blocks. Parsers fall back
 * to empty lists, empty objects or success "false" when a body is null or malformed, and the
 * service list is held in a static field until resetCache.
 */
package com.fensavik.app.library.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.CrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.CrewBVAReport;
import com.fensavik.app.library.database.models.PropertyHistoryItem;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.database.models.ServiceItem;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.library.interfaces.AsyncJsonReceiver;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the company's server, whose address is the server_url setting. Requests run one after
 * another off the UI thread, so a list asked for after a change already shows it; receivers are
 * called back on the UI thread. A call that fails answers as the server's "no" would.
 */
public class CallExternalDataUrls {

    private static final String LOG_TAG = "CallExternalDataUrls";

    /**
     * Keys copied from a successful login answer into the receiver's map; a key missing from the
     * answer becomes "" through optString.
     */
    private static final String[] USER_FIELDS = {"userId", "crewId", "companyId", "crewName", "userName",
            "userLogin", "pin", "is_admin", "is_acct_mgr", "is_operations_mgr", "is_irrigator", "irrigation_linked_id"};

    /**
     * A single thread, so queued requests reach the server in submission order, for example a
     * store before the list that should include it.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Shared for serializing work orders and for parsing every list answer.
     */
    private static final Gson gson = new Gson();

    /**
     * Null means not loaded; it is set only from a non-null answer in getAllServices and cleared
     * by resetCache.
     */
    private static ArrayList<ServiceItem> services;

    private interface Reply {
        /**
         * Runs on the UI thread with the server's answer, or null when the call failed.
         */
        void onReply(String body);
    }

    /**
     * Forgets what was cached in memory, so the next call asks the server again.
     */
    public static void resetCache() {
        services = null;
    }

    /**
     * The receiver always gets a map with "success". It holds "true" and the USER_FIELDS only when
     * the answer's success is the string "true" and caching the login lists did not throw.
     */
    public static void loginUser(String email, String password, String pin, final Context context,
                                 final AsyncMapReceiver receiver, final ProgressDialog progressDialog) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        params.put("pin", pin);
        call(context, "login", params, true, new Reply() {
            @Override
            public void onReply(String body) {
                Map<String, String> user = new HashMap<String, String>();
                // Default, so a failed call, a parse error or a refused login all report failure.
                user.put("success", "false");
                try {
                    // A null body parses as an empty object, so optString gives "" and the login
                    // counts as failed.
                    JSONObject answer = new JSONObject(body == null ? "{}" : body);
                    if (answer.optString("success").equals("true")) {
                        // Cached before success is set. If one of the arrays is missing,
                        // getJSONArray throws and success stays "false", while tables replaced
                        // before that point keep their new rows.
                        cacheLogin(context, answer);
                        user.put("success", "true");
                        for (String field : USER_FIELDS) {
                            user.put(field, answer.optString(field));
                        }
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "login answer " + e.getMessage());
                }
                // Null-checked because the dialog is optional; it is dismissed before the receiver
                // runs.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                receiver.onReceivedMap(user);
            }
        });
    }

    /**
     * Replaces the cached crews, properties, this crew's routes, staff and the crew's members with
     * the ones in the login answer.
     */
    private static void cacheLogin(Context context, JSONObject answer) throws JSONException {
        CrewDatabaseHandler crews = new CrewDatabaseHandler(context);
        // Each table is emptied before it is filled, so the cache holds only the latest login's
        // rows.
        crews.resetCrewTable();
        crews.setupCrewList(answer.getJSONArray("crews"));

        PropertyCacheHandler properties = new PropertyCacheHandler(context);
        properties.resetPropertyTable();
        properties.setupPropertyList(answer.getJSONArray("properties"));
        properties = new PropertyCacheHandler(context);
        properties.resetRouteCacheTable();
        properties.setupRouteCache(answer.getJSONArray("routes"));

        StaffCacheHandler staff = new StaffCacheHandler(context);
        staff.resetStaffTable();
        staff.setupStaffList(answer.getJSONArray("staff"));

        // No reset call: setupLoginCrewList clears its own table and gives every member a start
        // time of now.
        new LoginCrewDatabaseHandler(context).setupLoginCrewList(answer.getJSONArray("members"));
    }

    public static void getAllServices(Context context, final AsyncArrayListReceiver receiver) {
        // The cached list is still posted to the main looper, so the receiver runs later and on
        // the UI thread, as it does with a server reply.
        if (services != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceivedArrayList(services);
                }
            });
            return;
        }
        call(context, "services", new HashMap<String, String>(), false, new Reply() {
            @Override
            public void onReply(String body) {
                ArrayList<ServiceItem> list = parseList(body, ServiceItem.class);
                // Only a non-null body is cached, so after a failure the receiver gets an empty
                // list and the next call asks again. A body that parses to nothing is cached as an
                // empty list until resetCache.
                if (body != null) {
                    services = list;
                }
                receiver.onReceivedArrayList(list);
            }
        });
    }

    /**
     * Answers "details" with the server's object, whose "details" is the address text.
     */
    public static void getPropertyAddress(Context context, final AsyncJsonReceiver receiver, String propertyId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("propertyid", propertyId);
        call(context, "propertyaddress", params, false, new Reply() {
            @Override
            public void onReply(String body) {
                Map<String, JSONObject> map = new HashMap<String, JSONObject>();
                try {
                    // A null body becomes an empty object, so the receiver always finds a
                    // "details" key.
                    map.put("details", new JSONObject(body == null ? "{}" : body));
                } catch (JSONException e) {
                    map.put("details", new JSONObject());
                }
                receiver.onReceivedMap(map);
            }
        });
    }

    /**
     * Queues one card of this type per crew member, from the member's start time to now, for the
     * stored property and its service. The next segment counts from now.
     */
    public static void queueWorkTimeCards(Context context, String type) {
        // getProperty returns null when nothing is stored, and property.propertyId then throws
        // NullPointerException, so a property must be stored through addProperty first.
        PropertyInRoute property = new PropertyInfoDatabaseHandler(context).getProperty();
        // Epoch seconds, the same unit as the stored start times.
        long now = System.currentTimeMillis() / 1000;
        TimeCardQueueHandler queue = new TimeCardQueueHandler(context);
        // Example: a member who started at 1000 when now is 1600 gets a card with starttime 1000
        // and endtime 1600, which is 600 seconds. An empty crew queues nothing, but LastTimeStamp
        // still moves.
        for (ContentValues member : new LoginCrewDatabaseHandler(context).crewListFromTable()) {
            ContentValues card = new ContentValues();
            card.put("staffid", member.getAsString(LoginCrewDatabaseHandler.KEY_STAFF_ID));
            card.put("crewid", PreferenceHelper.GetString(context, "crewId"));
            card.put("propertyid", property.propertyId);
            card.put("serviceid", property.serviceId);
            card.put("type", type);
            card.put("starttime", member.getAsLong(LoginCrewDatabaseHandler.KEY_START_TIME));
            card.put("endtime", now);
            queue.addTimeCard(card);
        }
        // Only the preference changes here; the start times in the logincrew table are not
        // touched.
        PreferenceHelper.SetLong(context, "LastTimeStamp", now);
    }

    /**
     * Sends one time card and waits for the answer; true once the server has taken it. Must run off
     * the UI thread.
     */
    public static boolean sendTimeCard(Context context, ContentValues card) {
        Map<String, String> params = new HashMap<String, String>();
        // Each card column becomes a form field under the same name; getAsString turns the integer
        // times into decimal text.
        for (String key : card.keySet()) {
            params.put(key, card.getAsString(key));
        }
        // Runs on the calling thread rather than the worker, so it can overlap with queued
        // requests.
        String body = request(context, "timecard", params, true);
        try {
            // Success only when the JSON has success equal to the string "true"; a null body or a
            // non-JSON body gives false.
            return body != null && new JSONObject(body).optString("success").equals("true");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Lists open (or completed) work orders of one property, or of all when propertyId is "";
     * limitToUser keeps only those assigned to the logged in user.
     */
    public static void getAllWorkorders(Context context, final AsyncArrayListReceiver receiver, String propertyId,
                                        Boolean limitToUser, Boolean completed) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("companyid", PreferenceHelper.GetString(context, "companyId"));
        params.put("propertyid", propertyId);
        // Empty userid means not limited to the user. The Boolean parameters are unboxed, so
        // passing null throws NullPointerException.
        params.put("userid", limitToUser ? PreferenceHelper.GetString(context, "userId") : "");
        params.put("completed", completed ? "1" : "0");
        call(context, "workorders", params, false, new Reply() {
            @Override
            public void onReply(String body) {
                receiver.onReceivedArrayList(parseList(body, Workorder.class));
            }
        });
    }

    /**
     * Stores a new work order (id "new") or changes an existing one, with up to three Base64 JPEG
     * images ("" for none).
     */
    public static void storeWorkorder(Context context, Workorder workorder, String image1, String image2, String image3) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("companyid", PreferenceHelper.GetString(context, "companyId"));
        // The whole model goes as one JSON field; by default Gson leaves out fields that are null.
        params.put("workorder", gson.toJson(workorder));
        params.put("image1", image1);
        params.put("image2", image2);
        params.put("image3", image3);
        // Queued with no reply, so the caller hears nothing of success or failure.
        call(context, "workorder", params, true, null);
    }

    public static void markWorkorderComplete(Context context, String id) {
        setWorkorderStatus(context, id, "complete");
    }

    public static void markWorkorderCancelled(Context context, String id) {
        setWorkorderStatus(context, id, "cancelled");
    }

    public static void markWorkorderApproved(Context context, String id) {
        setWorkorderStatus(context, id, "approved");
    }

    /**
     * Shared by the three mark methods, which differ only in the status text; the logged-in user's
     * id is sent with it.
     */
    private static void setWorkorderStatus(Context context, String id, String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("status", status);
        params.put("userid", PreferenceHelper.GetString(context, "userId"));
        call(context, "workorderstatus", params, true, null);
    }

    /**
     * Answers "answer": the names of work orders newly assigned to the user, or "" when none.
     */
    public static void getNewWorkorderNotifications(Context context, final AsyncMapReceiver receiver) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", PreferenceHelper.GetString(context, "userId"));
        call(context, "workordernotifications", params, false, new Reply() {
            @Override
            public void onReply(String body) {
                Map<String, String> map = new HashMap<String, String>();
                try {
                    // optString gives "" when the key is absent, and a null body is read as an
                    // empty object.
                    map.put("answer", new JSONObject(body == null ? "{}" : body).optString("answer"));
                } catch (JSONException e) {
                    map.put("answer", "");
                }
                receiver.onReceivedMap(map);
            }
        });
    }

    /**
     * The company's contacts as JSONObjects with id, name, email and phone.
     */
    public static void getContacts(Context context, final AsyncArrayListReceiver receiver) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("companyid", PreferenceHelper.GetString(context, "companyId"));
        call(context, "contacts", params, false, new Reply() {
            @Override
            public void onReply(String body) {
                ArrayList<JSONObject> contacts = new ArrayList<JSONObject>();
                try {
                    // A null body parses as an empty array. If an entry is not an object,
                    // getJSONObject throws, the entries read before it are kept and the rest are
                    // dropped.
                    JSONArray list = new JSONArray(body == null ? "[]" : body);
                    for (int i = 0; i < list.length(); i++) {
                        contacts.add(list.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "contacts answer " + e.getMessage());
                }
                receiver.onReceivedArrayList(contacts);
            }
        });
    }

    /**
     * Budget versus actual, a row a crew of the company.
     */
    public static void getCompanyBudgetVsActual(Context context, AsyncArrayListReceiver receiver) {
        getList(context, "reports/company", "companyid", PreferenceHelper.GetString(context, "companyId"), CrewBVAReport.class, receiver);
    }

    /**
     * Budget versus actual, a row a property of the crew.
     */
    public static void getCrewBudgetVsActual(Context context, AsyncArrayListReceiver receiver, String crewId) {
        getList(context, "reports/crew", "crewid", crewId, CrewBVAReport.class, receiver);
    }

    /**
     * A property's history, a row a week and service.
     */
    public static void getPropertyHistory(Context context, AsyncArrayListReceiver receiver, String propertyId) {
        getList(context, "reports/property", "propertyid", propertyId, PropertyHistoryItem.class, receiver);
    }

    /**
     * Common path of the three report methods: one query field, a GET, and the answer parsed into
     * a list of the given model.
     */
    private static void getList(Context context, String path, String key, String value, final Class<?> model,
                                final AsyncArrayListReceiver receiver) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        call(context, path, params, false, new Reply() {
            @Override
            public void onReply(String body) {
                receiver.onReceivedArrayList(parseList(body, model));
            }
        });
    }

    /**
     * The answer's list of models, or an empty list when the call failed.
     */
    private static <T> ArrayList<T> parseList(String body, Class<T> model) {
        if (body == null) {
            return new ArrayList<T>();
        }
        try {
            // TypeToken.getParameterized builds ArrayList<model> at runtime because T is erased;
            // Gson's runtime errors, such as malformed JSON, become an empty list.
            return gson.fromJson(body, TypeToken.getParameterized(ArrayList.class, model).getType());
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "list answer " + e.getMessage());
            return new ArrayList<T>();
        }
    }

    /**
     * Queues a request; reply, when given, gets the answer on the UI thread.
     */
    private static void call(final Context context, final String path, final Map<String, String> params, final boolean post,
                             final Reply reply) {
        // The body is fetched on the worker thread, and only the reply moves to the main looper.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final String body = request(context, path, params, post);
                // A null reply means the request still runs but nothing is called back.
                if (reply != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            reply.onReply(body);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a form (POST) or a query (GET) to the server and returns its answer, or null when the
     * server cannot be reached or answers with an error.
     */
    private static String request(Context context, String path, Map<String, String> params, boolean post) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Builds key=value pairs joined by &, each URL-encoded as UTF-8, with a null value
                // sent as empty. For example, propertyid "7 A" becomes propertyid=7+A. The pairs
                // follow the map's iteration order.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            // The path is appended to the server_url resource as it is, with no separator added.
            String address = context.getString(R.string.server_url) + path;
            // A GET carries the form after "?", and a POST sends it as the body below.
            connection = (HttpURLConnection) new URL(post ? address : address + "?" + form).openConnection();
            // 10 seconds to connect and 30 seconds per read; a timeout throws and ends in the
            // catch with null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including other 2xx codes, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(LOG_TAG, path + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            Log.e(LOG_TAG, path + " failed: " + e);
            return null;
        } finally {
            // Done in finally, so the connection is released on every path, including the early
            // null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
