package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.QRCodeScanIdReturnedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lazily created singleton. The user's scan id in a container, which the QR code shows, arrives as
 * a QRCodeScanIdReturnedEvent naming that container.
 */
public class QRCodeEndpoint {

    private static QRCodeEndpoint instance;

    public static QRCodeEndpoint getInstance() {
        if (instance == null) {
            instance = new QRCodeEndpoint();
        }
        return instance;
    }

    private QRCodeEndpoint() {
    }

    /**
     * A user with no scan id there (an error answer) or a failed call posts nothing.
     */
    public void getQRCodeScanId(final int containerId) {
        RetrofitApi.getInstance().getApiInterface().getScanId(containerId, App.getCurrentUserId()).enqueue(new Callback<BaseModel<String>>() {
            @Override
            public void onResponse(Call<BaseModel<String>> call, Response<BaseModel<String>> response) {
                if (response.isSuccessful() && response.body().data != null) {
                    EventBus.getDefault().post(new QRCodeScanIdReturnedEvent(response.body().data, containerId));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<String>> call, Throwable t) {
            }
        });
    }
}
