/*
 * Shows the current user's live-video entries as a list and opens a tapped entry's url in
 * whichever app handles it. onCreate starts two background tasks side by side. views contacts the
 * views endpoint and, if it answers, posts post=live to it. GetContacts fetches the live endpoint,
 * keeps only the entries whose "sto" equals the user read from MainActivity, and binds them to the
 * list on the UI thread. contactList is filled by GetContacts and read by position in the click
 * listener, so list rows and contactList entries stay in the same order.
 */
package com.nortafen.sharan.mlearn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class live extends AppCompatActivity {

    private String TAG = live.class.getSimpleName();

    private ProgressDialog pDialog;
    /**
     * Holds the url of the last tapped row; being static, it keeps that value after the activity
     * is gone.
     */
    static String VIDEO_ID ;
    /**
     * Maps each shown topic to its url; it is recreated in each onCreate, so it only holds entries
     * from the latest load.
     */
    static HashMap<String, String> check;

    // URL to get live video JSON
    private static String url = utils.base+"/live.php";
    /**
     * The views task contacts this endpoint twice: once through HttpHandler, and then, only if
     * that gave a response, with a form-encoded POST.
     */
    private static String views_url = utils.base+"/views.php";

/**
 * Login name compared with each entry's "sto" field; it must be set before GetContacts filters,
 * which holds because it is assigned before that task is executed.
 */
String user;
    /**
     * One map per shown row, with "name" (the topic) and "url"; filled on the background thread
     * and read only after onPostExecute binds it.
     */
    ArrayList<HashMap<String, String>> contactList;
    private ProgressDialog p1Dialog;
    ListView livelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        livelist= findViewById(R.id.livelist);
        contactList = new ArrayList<>();
        p1Dialog=new ProgressDialog(live.this);
        p1Dialog.setMessage("Please wait...");
        p1Dialog.setCancelable(false);

        // The views task reads neither check nor user, so starting it before they are set does not
        // affect it.
        new views().execute();
        check=new HashMap<>();
        MainActivity main=new MainActivity();
        user= main.get(MainActivity.login_name);
        // Started after user is assigned because its background step compares every entry against
        // user.
        new GetContacts().execute();
        livelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The url is the tapped row's own, so rows with the same topic open their own.
                VIDEO_ID = contactList.get(position).get("url");
                Uri uri = Uri.parse(VIDEO_ID);
                // ACTION_VIEW lets the system choose an app for the url's scheme, for example a
                // browser for an http url.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    /**
     * Async task that records a view of the live page on the server
     */
    public class views  extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {     //do In Background
            // The response here is only logged and then discarded; it decides whether the POST
            // below is sent at all.
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(views_url);
            Log.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                HttpURLConnection con = null;
                try {

                    // This local url hides the static url field inside this block.
                    URL url = new URL(views_url);
                    con = (HttpURLConnection)url.openConnection();
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    OutputStream os = con.getOutputStream();
                    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    // Body is the single form field post=live, with both parts passed through
                    // URLEncoder.
                    String post_data = URLEncoder.encode("post","UTF-8")+"="+URLEncoder.encode("live","UTF-8");
                    bw.write(post_data);
                    bw.flush();
                    bw.close();
                    os.close();

                    // Asking for the input stream is what sends the request and waits for the
                    // reply; for an HTTP error status it throws an IOException, which is caught
                    // below, and the body is never read.
                    InputStream is = con.getInputStream();
                    is.close();

                }catch (MalformedURLException e) {
                    // Errors are only printed; the task still returns null and the user sees
                    // nothing.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnecting also closes the streams that an error left open.
                    if (con != null) con.disconnect();
                }
            } else {
                Log.e(TAG, "Couldn't get json from server.");
                // A Toast must be shown on the main thread, so the background step posts it
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


        }
    }



    /**
     * Async task class to get json by making HTTP call
     */
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(live.this);
            // A new dialog is made on each run and kept in pDialog for onPostExecute to dismiss;
            // it cannot be cancelled, so the user waits until the task ends, whatever its result.
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            Log.e(TAG, "Response from url: " + jsonStr);

            if (jsonStr != null) {
                try {
                    // The body must be an object with a "top" array; a non-JSON body or a missing
                    // key throws JSONException, handled below, and rows added before the failure
                    // stay in contactList.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray contacts = jsonObj.getJSONArray("top");

                    // looping through all entries, keeping those for this user
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);

                        // Entries whose "sto" differs from user, compared case-sensitively, are
                        // skipped; for user "X1" and entries with sto X1, Y2, X1, two rows are
                        // made. The same variable is then reused for the "topic" field.
                        String topic = c.getString("sto");
                        if(topic.equals(user)){
                             topic = c.getString("topic");

                            // This local url hides the static endpoint field.
                            String url = c.getString("url");


                            HashMap<String, String> contact = new HashMap<>();
                            // adding each child node to HashMap key => value
                            contact.put("name", topic);

                            // Stored so the click listener can open the row's link; the adapter
                            // never shows it.
                            contact.put("url", url);
                            // A later entry with an equal topic replaces the url here; the row
                            // keeps its own in contact.
                            check.put(topic,url);

                            // adding contact to contact list
                            contactList.add(contact);
                        }

                    }
                } catch (final JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }

            } else {
                Log.e(TAG, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server. Check LogCat for possible errors!",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread after doInBackground, so the adapter sees
            // every parsed row.
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            ListAdapter adapter = new SimpleAdapter(
                    live.this, contactList,
                    R.layout.livevideo, new String[]{"name"},
                    new int[]{R.id.vlname});

            // The list is bound once, after parsing; with no matching entries, or after a parsing
            // error before the first match, it is simply empty.
            livelist.setAdapter(adapter);

        }

    }
}
