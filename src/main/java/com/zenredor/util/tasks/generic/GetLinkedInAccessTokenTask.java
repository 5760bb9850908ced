/*
 * Background task that performs an HTTP GET on the given URL through the shared Webservice and
 * returns the "expires_in" and "access_token" values from the JSON body as a two-item list;
 * setData is left empty.
 */
package com.zenredor.util.tasks.generic;

import com.zenredor.util.webservice.Webservice;

import dk.taltaren.models.NArrayList;
import dk.taltaren.tasks.NAsyncV2;
import dk.taltaren.webservice.models.NResponse;

public class GetLinkedInAccessTokenTask extends NAsyncV2<NArrayList<String>> {

    String url;

    public GetLinkedInAccessTokenTask(String url, NAsyncListener<NArrayList<String>> listener) {
        super(listener);
        this.url = url;
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {
        return Webservice.getInstance().curlHttpGet(url);
    }

    @Override
    protected NArrayList<String> doParsing(NResponse response) throws Exception {
        NArrayList<String> result = new NArrayList<String>();

        // Callers depend on the order: index 0 holds expires_in and index 1 holds access_token.
        result.add(0,response.getResponseJson().getString("expires_in"));
        result.add(1,response.getResponseJson().getString("access_token"));

        return result;
    }

    @Override
    protected void setData(NArrayList<String> response) throws Exception {
    }
}
