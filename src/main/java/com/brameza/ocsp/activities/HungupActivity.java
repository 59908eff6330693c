/*
 * Screen that sends a card lock request with the query password the user types. onCreate asks for
 * login when the lock service needs authentication and none is held, and then wires the OK button.
 * Each tap installs a reply listener on the shared AsyncOcsCardLockService instance and starts the
 * request, and a CloseNotify event closes the screen.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsCardLockService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;

public class HungupActivity extends BaseActionActivity {
    private Context mContext;

    private Button btnOk;
    private EditText etQueryPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hungup);

        mContext = getApplicationContext();

        etQueryPwd = (EditText) findViewById(R.id.hungup_query_pwd_edit);

        btnOk = (Button) findViewById(R.id.hungup_ok_btn);

        SynComm.setBar(this, "挂失");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // No request runs here, unlike the journal screens; the user still has to tap OK.
        if (AsyncOcsCardLockService.getInstance().getAuthenType() != AuthenType.None &&
                !AsyncLoginService.getInstance().isAuthened()) {
            super.login();
        }

        listeners();

        setOnLogonChangedListener(new OnLogonChangedListener() {
            @Override
            public void onLogonChanged(Boolean _logon) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void listeners() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hungup();
            }
        });
    }

    private void hungup() {
        // RetCode 0 hands the reply's Description to exitActivity, 2 asks for login, and other
        // codes do nothing. A failed request enables the button again.
        AsyncOcsCardLockService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
            @Override
            public void onRecvSuccess(Object _objBase) {
                switch (((BaseResult) _objBase).RetCode) {
                    case 0: {
                        exitActivity("挂失", ((BaseResult) _objBase).Description);

                        break;
                    }
                    case 2: {
                        login();
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onRecvFailue(Throwable error, String message) {
                btnOk.setEnabled(true);
            }
        });

        // Leading and trailing whitespace is trimmed from the password before it is sent.
        AsyncOcsCardLockService.getInstance().asyncTask(mContext, etQueryPwd.getText().toString().trim());
    }

    @Subscribe
    public void BaseFinish(AsyncBaseService.CloseNotify _cn) {

        // Otto calls this for each posted CloseNotify while this activity is registered on a bus;
        // the sender name in fromClass is logged first.
        Log.d("refused function",_cn.fromClass);

        finish();
    }
}
