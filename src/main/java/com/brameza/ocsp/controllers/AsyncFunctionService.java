/*
 * Keeps the server's list of Function entries and maps a function code to its URL, authentication
 * type and status, plus a fixed module table filtered against that list. The list comes from
 * setFunctionList or, lazily, from the string stored under className, which also supplies the
 * local version. asyncTask compares that version with the remoteVersion held by
 * AsyncFunctionVersionService, so the version check must run first. getFunction underlies the URL,
 * authentication and status lookups the other services use, and getAppModules caches its result
 * until setFunctionList replaces the list.
 */
package com.brameza.ocsp.controllers;

import android.content.Context;

import com.brameza.ocsp.activities.R;
import com.brameza.ocsp.models.AuthenType;
import com.brameza.ocsp.models.BusinessModule;
import com.brameza.ocsp.models.Function;
import com.brameza.ocsp.models.FunctionResult;

import java.util.ArrayList;
import java.util.List;

public class AsyncFunctionService extends AsyncFunctionBaseService {
    private static volatile AsyncFunctionService uniqueInstance = null;
    private List<Function> listFunction;
    /**
     * Returned by getFunctionUrl whenever no Function matches, including for an empty code, which
     * is how callers whose functionCode is "" reach the server root.
     */
    private final String baseUrl = "http://m.campus.example/ocsp";
    /**
     * Full module table, filled once by the constructor and not changed afterwards.
     */
    private List<BusinessModule> listBusinessModuleBase;
    /**
     * Filtered view built by getAppModules; null means it must be rebuilt, which setFunctionList
     * forces when a new list arrives.
     */
    private List<BusinessModule> listBusinessModule;

    private AsyncFunctionService() {
        className = FunctionResult.class.getName();

        listBusinessModuleBase = new ArrayList<BusinessModule>();

        // Ids are a three-digit group plus a three-digit item, matched against server codes by
        // getFunction; "000000" marks modules that getAppModules always lists. getFunctionCode
        // maps each activity name back to its id, e.g. "BankToCardActivity" gives "001009".
        BusinessModule[] bm = new BusinessModule[]{
                new BusinessModule("001001", "一卡通查询", R.drawable.card_info, "CardInfoActivity", true),
                new BusinessModule("001002", "挂失", R.drawable.container_hungup, "HungupActivity", true),
                new BusinessModule("001003", "解挂", R.drawable.container_unhungup, "UnhungupActivity", true),
                new BusinessModule("001004", "修改密码", R.drawable.container_yellow_pager, "ChgPwdActivity", true),
                new BusinessModule("001005", "当前交易流水", R.drawable.container_current_trjn, "CurrentTrjnActivity", false),
                new BusinessModule("001006", "历史交易流水", R.drawable.container_history_trjn_true, "BeforeHistoryTrjnFirstActivity", false),
                new BusinessModule("001007", "空中加油", R.drawable.container_air_recharged, "AirRechargeActivity", true),
                new BusinessModule("001008", "银行卡余额", R.drawable.container_bank_card_info, "BankCardInfoActivity", true),
                new BusinessModule("001009", "银行转账", R.drawable.container_inform, "BankToCardActivity", true),
                new BusinessModule("001010", "电费缴费", R.drawable.container_power_rate, "PayPowerFeeActivity", true),
                new BusinessModule("001011", "网费缴费", R.drawable.pay_network, "PayNetworkFeeActivity", true),
                /*新闻通知*/
                new BusinessModule("002001", "黄页", R.drawable.container_history_trjn, "YellowPageActivity", false),
                new BusinessModule("002002", "通知", R.drawable.container_notice, "NoticeActivity", false),
                new BusinessModule("002003", "快讯", R.drawable.container_news, "NewsActivity", false),
                new BusinessModule("002004", "通讯录", R.drawable.container_history_trjn, "ContactToBarcodeActivity", false),
                /*功能模块*/
                new BusinessModule("000000", "我的图书馆", R.drawable.container_library, "LibraryModuleListActivity", true),
                new BusinessModule("000000", "移动办公", R.drawable.container_oa, "ExampleActivity", true),
                new BusinessModule("000000", "移动财务", R.drawable.container_finance, "FinanceModuleListActivity", true),
                new BusinessModule("000000", "移动教务", R.drawable.container_teach, "EduModuleListActivity", true),
                new BusinessModule("000000", "移动迎新", R.drawable.container_welcome_new_student, "ExampleActivity", true),
                new BusinessModule("000000", "个人资料", R.drawable.container_person, "ExampleActivity", true)
        };
        for (int i = 0; i < bm.length; i++) {
            listBusinessModuleBase.add(bm[i]);
        }
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see the fully
     * built instance.
     */
    public static AsyncFunctionService getInstance() {
        if (uniqueInstance == null) {
            synchronized (AsyncFunctionService.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new AsyncFunctionService();
                }
            }
        }
        return uniqueInstance;
    }

    public void asyncTask(Context _context) {
        // getLocalVersion may load the stored list as a side effect, so listFunction is filled
        // before it is reported below.
        localVersion = getLocalVersion();
        remoteVersion = AsyncFunctionVersionService.getInstance().remoteVersion;
        // Example: local "5" with remote "5" reuses the cache, and so does a null remote; a null
        // local with remote "6" falls through to a request for the current org.
        if (remoteVersion == null || (localVersion != null && localVersion.equals(remoteVersion))) {    //直接取旧版本数据
            FunctionResult functionResult = new FunctionResult();
            functionResult.RetCode = 0;
            functionResult.Description = "Success";
            functionResult.Version = localVersion;
            functionResult.obj = listFunction;
            recvDataListener.onRecvSuccess(functionResult);
        } else {
            params.put("org", AsyncOrgService.getInstance().getCurrentOrgCode());
            getData(_context);
        }
    }

    public void setFunctionList(List<Function> listFunction) {
        if (listFunction == null) {
            if (this.listFunction == null) {
                this.listFunction = new ArrayList<Function>();
            }
        } else {
            this.listFunction = listFunction;
            listBusinessModule = null;
            // Every entry's activity name is overwritten by position, e.g. the third entry gets
            // "ActivityName2".
            for (int i = 0; i < this.listFunction.size(); i++) {
                this.listFunction.get(i).setActivityName("ActivityName" + i);
            }
        }
    }

    public List<Function> getFunctionList() {
        // An empty list is also reloaded, so storage is retried on each call; if nothing is
        // stored, a fresh empty list is kept and localVersion is left unchanged.
        if (listFunction == null || listFunction.size() == 0) {
            String status = StoreService.getInstance().localRead(className);
            FunctionResult result = (FunctionResult) string2Object(status);
            if (result != null) {
                listFunction = result.obj;
                localVersion = result.Version;
            } else {
                listFunction = new ArrayList<Function>();
            }
        }
        return listFunction;
    }

    public String getLocalVersion() {
        if (listFunction == null || listFunction.size() == 0) {
            getFunctionList();
        }
        return localVersion;
    }

    /**
     * True when the codes are equal or when dstcode is a group code ending in "000" with the same
     * first three digits: ("001007","001000") is true, while ("001007","002000") and
     * ("001000","001007") are false. Null on either side gives false.
     */
    public boolean isEqualOrBelongTo(String srccode, String dstcode) {
        boolean bret = false;
        if (srccode == null || dstcode == null) {
            return bret;
        }
        if (srccode.equals(dstcode)) {
            bret = true;
        } else {
            if (dstcode.substring(3).equals("000") && srccode.substring(0, 3).equals(dstcode.substring(0, 3))) {
                bret = true;
            }
        }
        return bret;
    }

    public Function getFunction(String code) {
        Function function = null;
        if (code == null || code.equals("")) {
            return function;
        }
        if (listFunction == null) {
            return function;
        }
        try {
            // The first match in list order wins, so an exact entry placed after its group entry
            // is never reached. A throw inside the scan ends it with null.
            for (int i = 0; i < listFunction.size(); i++) {
                if (isEqualOrBelongTo(code, listFunction.get(i).Code)) {
                    function = listFunction.get(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            syn_microlog4android.debug("AsyncFunctionService:" + e.getMessage());
        }
        return function;
    }

    public String getFunctionUrl(String code) {
        Function function = getFunction(code);
        if (function == null) {
            return baseUrl;
        }
        return function.Url;
    }

    public AuthenType getAuthenType(String code) {
        Function function = getFunction(code);
        if (function == null) {
            // Codes with no Function count as needing no authentication, which lets
            // AsyncLoginService.mayAsyncTask allow them.
            return AuthenType.None;
        }
        return function.authenType;
    }

    public int getFunctionStatus(String code) {
        Function function = getFunction(code);
        if (function == null) {
            // 0 is also what an unknown code yields.
            return 0;
        } else {
            return function.Status;
        }
    }

    public List<BusinessModule> getAppModules() {
        // An empty result is not treated as cached, so it is rebuilt on every call until some
        // module qualifies.
        if (listBusinessModule == null || listBusinessModule.size() == 0) {
            listBusinessModule = new ArrayList<BusinessModule>();
            for (int i = 0; i < listBusinessModuleBase.size(); i++) {
                // Modules other than "000000" are listed only when getFunction finds a server
                // entry for their id, directly or through its group code.
                if (listBusinessModuleBase.get(i).id.equals("000000") ||
                        getFunction(listBusinessModuleBase.get(i).id) != null) {
                    listBusinessModule.add(listBusinessModuleBase.get(i));
                }
            }
        }
        return listBusinessModule;
    }

    public String getFunctionCode(String activityClassName) {
        String code = "";
        // There is no break, so the last match wins, e.g. "ExampleActivity" yields "000000"; an
        // unknown name yields "".
        for (int i = 0; i < listBusinessModuleBase.size(); i++) {
            if (activityClassName.equals(listBusinessModuleBase.get(i).activityClassName)) {
                code = listBusinessModuleBase.get(i).id;
            }
        }
        return code;
    }
}
