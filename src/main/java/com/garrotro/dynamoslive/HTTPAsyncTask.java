/*
 * Runs one HTTP request off the UI thread and reports the reply string, plus a page label, back to
 * a CallBack. Progress is signalled through the callback at fixed steps of 1000, 3000, 7000 and
 * 10000. Failures and cancellation become the sentinel strings "Error-MostlyWithNetwork" and
 * "Cancelled", which callers check for.
 */
package com.garrotro.dynamoslive;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HTTPAsyncTask extends AsyncTask <BasicNameValuePair , Void, String>{

    private CallBack listener;
    /**
     * Passed back unchanged with every callBack so the caller can tell which page a reply belongs
     * to; it is "-1" when none is given.
     */
    private String pageNumString;


    public HTTPAsyncTask(CallBack listener, String pageNumString){
        this.pageNumString = pageNumString;
        this.listener = listener;
    }
    public HTTPAsyncTask(CallBack listener){
        this.pageNumString = "-1";
        this.listener = listener;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.setProgressBarVisibility(View.VISIBLE);
        listener.setProgressBarProgress(1000);
    }

    @Override
    protected String doInBackground(BasicNameValuePair... params) {
        HTTPServiceHandler sh = new HTTPServiceHandler();
        // Returned as-is when the request throws, so any exception reaches the caller as this
        // sentinel.
        String response = "Error-MostlyWithNetwork";
        if(isCancelled())
            return "Cancelled";
        listener.setProgressBarProgress(3000);
        try {
            // The first pair carries the method and URL, the rest are request parameters
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Worked case: pairs ("post", url), ("a","1"), ("b","2") send a POST to url with a=1
            // and b=2, and any other first name sends a GET. At least one pair is required,
            // because params[0] is read.
            nameValuePairs.addAll(Arrays.asList(params).subList(1,params.length));
            if(params[0].getName().equals("post"))
                response = sh.makeServiceCall(params[0].getValue(), "post", nameValuePairs);
            else
                response = sh.makeServiceCall(params[0].getValue(), "get", nameValuePairs);
        }catch (Exception e){
            return response;
        }


        // Cancellation is checked again after the request, so a reply that arrives late is
        // replaced by "Cancelled".
        if(isCancelled())
            return "Cancelled";
        listener.setProgressBarProgress(7000);
        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.setProgressBarVisibility(View.GONE);
        listener.callBack("Cancelled", this.pageNumString);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d("RESULT", result);
        // Mirrors onCancelled, so a cancelled task always reports "Cancelled" rather than its
        // reply.
        if (isCancelled()) {
            listener.setProgressBarVisibility(View.GONE);
            listener.callBack("Cancelled", this.pageNumString);
            return;
        }
        // Exceptions thrown by the callback are printed and not passed on.
        try {
            listener.setProgressBarProgress(10000);
            listener.setProgressBarVisibility(View.GONE);
            listener.callBack(result, this.pageNumString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
