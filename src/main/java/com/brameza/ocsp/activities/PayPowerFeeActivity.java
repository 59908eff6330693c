/*
 * Lets the user pay an electricity fee from the campus card. The screen fills building and room
 * from the power-fee service, fetches the account to show the card balance, and sends the payment
 * when OK is pressed. Each service singleton holds one result listener, and that listener is
 * replaced just before each request. If the fee service needs authentication and no one is logged
 * in, login runs first, and the logon-changed listener fetches the account once login succeeds.
 * Result code 0 shows the balance or closes with the payment description, and code 2 sends the
 * user back to login.
 */
package com.brameza.ocsp.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.brameza.ocsp.controllers.AsyncBaseService;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsAccountService;
import com.brameza.ocsp.controllers.AsyncOcsPowerFeeService;
import com.brameza.ocsp.controllers.SynComm;
import com.brameza.ocsp.models.Account;
import com.brameza.ocsp.models.AccountResult;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BaseResult;

/***
 * 电费缴费
 */
public class PayPowerFeeActivity extends BaseActionActivity {

    private Button btnOk;
    private EditText etBuilding;
    private EditText etRoom;
    private EditText etMoney;
    private EditText etPayPwd;
    private TextView tvCardBalance;
    /**
     * Set only by a successful account response and null until then, so the balance text appears
     * only after the fetch succeeds.
     */
    private Account mAccount;
    /**
     * Application context, handed to the service requests and to the amount error dialog.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_power_fee);
        mContext = getApplicationContext();

        etBuilding = (EditText) findViewById(R.id.pay_power_fee_building_edit);
        etRoom = (EditText) findViewById(R.id.pay_power_fee_room_edit);
        etMoney = (EditText) findViewById(R.id.pay_power_fee_money_edit);
        etPayPwd = (EditText) findViewById(R.id.pay_power_fee_pay_pwd_edit);
        btnOk = (Button) findViewById(R.id.pay_power_fee_ok_btn);
        tvCardBalance = (TextView) findViewById(R.id.pay_power_fee_card_balance_text);

        // 楼栋, 房号默认上次数据
        etBuilding.setText(AsyncOcsPowerFeeService.getInstance().getBuildingNo());
        etRoom.setText(AsyncOcsPowerFeeService.getInstance().getRoomNo());

        // 头部条
        SynComm.setBar(this, "电费缴费");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When the fee service needs authentication and nobody is logged in, the account fetch
        // waits for login. Otherwise it runs at once. The logon listener registered below runs it
        // after a successful login.
        if (AsyncOcsPowerFeeService.getInstance().getAuthenType() != AuthenType.None && !AsyncLoginService.getInstance().isAuthened()){
            super.login();
        } else {
            execTask();
        }

        viewUserInfo();
        listeners();

        etMoney.addTextChangedListener(new RmbWatcher(etMoney));

        // 注册登录监听事件
        setOnLogonChangedListener(new OnLogonChangedListener() {

            @Override
            public void onLogonChanged(final Boolean _logon) {

                // Only a successful login starts the fetch, and only when authentication applies,
                // so a logout changes nothing on this screen.
                if (_logon && AsyncOcsPowerFeeService.getInstance().getAuthenType() != AuthenType.None){
                    execTask();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // 已登录时允许缴费
        if (AsyncOcsPowerFeeService.getInstance().getAuthenType() != AuthenType.None && AsyncLoginService.getInstance().isAuthened()){
            // The button is only ever enabled here. A failed account fetch in execTask is what
            // disables it again.
            btnOk.setEnabled(true);
        }

    }

    private void viewUserInfo(){


    }

    private void listeners(){

        // Each click installs a new result listener on the fee service before sending, so the
        // response is handled by the listener from the latest click.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ocsvice接口调用结果回调
                AsyncOcsPowerFeeService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {

                    @Override
                    public void onRecvSuccess(Object _objBase) {

                        // 判断结果
                        switch (((BaseResult)_objBase).RetCode){
                            case 0:
                                // The success dialog shows the server's description plus the
                                // amount as the user typed it in yuan, not the converted cent
                                // string.
                                exitActivity("电费缴费", ((BaseResult)_objBase).Description + "\n" +
                                        "电费金额:" + etMoney.getText().toString().trim());
                                break;
                            // Code 2 starts login again. Any other non-zero code is ignored here
                            // without a message.
                            case 2:
                                login();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onRecvFailue(Throwable throwable, String message) {
                        // A failed payment re-enables the button. If the user is still logged in
                        // under an authenticated mode, it also refreshes the balance through
                        // execTask.
                        btnOk.setEnabled(true);
                        if (AsyncLoginService.getInstance().isAuthened()
                                && AsyncOcsPowerFeeService.getInstance().getAuthenType() != AuthenType.None){
                            execTask();
                        }
                    }
                });

                try {
                    // The typed yuan amount is converted to a cent string before sending. Input
                    // that isn't a number throws NumberFormatException, which shows a dialog
                    // instead of sending a request.
                    final String strMoney = SynComm.yuan2Cent(etMoney.getText().toString().trim());
                    AsyncOcsPowerFeeService.getInstance().asyncTask(mContext, etPayPwd.getText().toString().trim(),
                            etBuilding.getText().toString().trim(),
                            etRoom.getText().toString().trim(), strMoney);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    SynComm.viewDialog(mContext, "金额必须是数字和\".\"");
                }

            }
        });

    }

    /**
     * Fetches account info and shows the card balance. A network failure disables the pay button,
     * so no payment can be sent while the balance is unknown.
     */
    private void execTask(){
        // ocsvice接口调用结果回调
        AsyncOcsAccountService.getInstance().setOnRecvDataListener(new AsyncBaseService.OnRecvDataListener() {


            @Override
            public void onRecvSuccess(Object _objBase) {

                // 判断结果
                switch (((AccountResult)_objBase).RetCode){
                    case 0:
                        try {
                            // If the cast or read throws, the exception is only printed and
                            // mAccount keeps its previous value.
                            mAccount = ((AccountResult)_objBase).obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (mAccount != null){
                            try {
                                // The balance is stored in cents and shown in yuan. A
                                // NumberFormatException leaves the previous text on screen.
                                tvCardBalance.setText("校园卡内余额：" + SynComm.cent2Yuan(mAccount.CardBalance));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        login();
                        // Unlike the payment path, an authentication failure here also closes this
                        // screen after starting login.
                        PayPowerFeeActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRecvFailue(Throwable throwable, String message) {
                tvCardBalance.setText("校园卡内余额：网络错误，请退出重试");
                btnOk.setEnabled(false);
            }

        });

        // 获取帐户信息
        AsyncOcsAccountService.getInstance().asyncTask(mContext);
    }

    /**
     * Any CloseNotify received on the bus closes this screen. fromClass is only logged.
     */
    @Subscribe
    public void BaseFinish(AsyncBaseService.CloseNotify _cn){
        Log.d("refused function", _cn.fromClass);
        this.finish();
    }

}
