/*
 * Locks or unlocks the card with the typed query password, depending on the card status fetched
 * from AsyncOcsAccountService. getCardStatus disables the button and requests the account. On
 * success it labels the button for the next action, sets statusLoaded and enables the button. A
 * tap reads the status again from the same service and sends either a lock or an unlock request
 * through the shared lock or unlock service, each with its own reply listener. onCreate and a
 * logon-change listener decide when the status is fetched, and onStart can enable the button
 * again.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsAccountService;
import com.brameza.ocsp.controllers.AsyncOcsCardLockService;
import com.brameza.ocsp.controllers.AsyncOcsCardUnlockService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.AccountResult;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;
import com.brameza.ocsp.models.CardStatus;

/**
 * One button locks or unlocks the card, chosen from cardStatus held by AsyncOcsAccountService.
 */
public class HungupUnhungupActivity extends BaseActionActivity {
    private Context mContext;

    private Button btnOk;
    private EditText etQueryPwd;
    // Set once this screen's card status reply has arrived.
    private boolean statusLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hungup_unhungup);

        mContext = getApplicationContext();

        etQueryPwd = (EditText) findViewById(R.id.hungup_unhungup_query_pwd_edit);

        btnOk = (Button) findViewById(R.id.hungup_unhungup_ok_btn);

        SynComm.setBar(this, "挂失解挂");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Login comes first only when both services need authentication and none is held; if
        // either service needs none, the status is fetched at once.
        if ((AsyncOcsCardLockService.getInstance().getAuthenType() != AuthenType.None &&
                AsyncOcsCardUnlockService.getInstance().getAuthenType() != AuthenType.None) &&
                !AsyncLoginService.getInstance().isAuthened()) {
            super.login();
        } else {
            getCardStatus();
        }

        viewUserInfo();
        listeners();

        setOnLogonChangedListener(new OnLogonChangedListener() {
            @Override
            public void onLogonChanged(Boolean _logon) {
                // After a successful logon the status is fetched again, under the same condition
                // that both services need authentication.
                if (_logon &&
                        (AsyncOcsCardLockService.getInstance().getAuthenType() != AuthenType.None &&
                                AsyncOcsCardUnlockService.getInstance().getAuthenType() != AuthenType.None)) {
                    getCardStatus();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-enables the button on each start, but only when both services need authentication,
        // login is done and the card status has arrived.
        if ((AsyncOcsCardLockService.getInstance().getAuthenType() != AuthenType.None &&
                AsyncOcsCardUnlockService.getInstance().getAuthenType() != AuthenType.None) &&
                AsyncLoginService.getInstance().isAuthened() && statusLoaded) {
            btnOk.setEnabled(true);
        }
    }

    private void viewUserInfo() {
    }

    private void listeners() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read at tap time from the account service; a status other than
                // Unlocked or Locked makes the tap do nothing.
                if (AsyncOcsAccountService.getInstance().getAccount().cardStatus == CardStatus.Unlocked) {
                    // The label set here is the same one getCardStatus set for this status.
                    btnOk.setText("挂失");

                    hungup();
                } else if (AsyncOcsAccountService.getInstance().getAccount().cardStatus == CardStatus.Locked) {
                    btnOk.setText("解挂");

                    unhungup();
                }
            }
        });
    }

    private void hungup() {
        // RetCode 0 hands the reply's Description to exitActivity, 2 asks for login, and any other
        // code leaves the screen as it is. On failure the button is enabled again.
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

        // Sends the password text with surrounding whitespace trimmed.
        AsyncOcsCardLockService.getInstance().asyncTask(mContext, etQueryPwd.getText().toString().trim());
    }

    private void unhungup() {
        // Handles replies in the same way as hungup, but for the unlock service.
        AsyncOcsCardUnlockService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
            @Override
            public void onRecvSuccess(Object _objBase) {
                switch (((BaseResult) _objBase).RetCode) {
                    case 0: {
                        exitActivity("解挂", ((BaseResult) _objBase).Description);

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

        AsyncOcsCardUnlockService.getInstance().asyncTask(mContext, etQueryPwd.getText().toString().trim());
    }

    private void getCardStatus() {
        // The button stays disabled and statusLoaded stays false until a success reply arrives, so
        // onStart cannot enable the button while the status is unknown.
        btnOk.setEnabled(false);
        statusLoaded = false;
        AsyncOcsAccountService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {
            @Override
            public void onRecvSuccess(Object _objBase) {
                switch (((AccountResult) _objBase).RetCode) {
                    case 0: {
                        // Unlocked labels the button for locking and Locked for unlocking; any
                        // other status keeps the current label but still enables the button.
                        if (AsyncOcsAccountService.getInstance().getAccount().cardStatus == CardStatus.Unlocked) {
                            btnOk.setText("挂失");
                        } else if (AsyncOcsAccountService.getInstance().getAccount().cardStatus == CardStatus.Locked) {
                            btnOk.setText("解挂");
                        }

                        statusLoaded = true;
                        btnOk.setEnabled(true);
                        break;
                    }
                    case 2: {
                        // RetCode 2 asks for login; the button stays disabled until a later fetch
                        // succeeds.
                        login();
                        break;
                    }
                }
            }

            @Override
            public void onRecvFailue(Throwable error, String message) {
            }
        });

        // The reply arrives in the listener set above; a failed request leaves the button
        // disabled.
        AsyncOcsAccountService.getInstance().asyncTask(mContext);
    }
}
