/*
 * Static helpers for the UI: modal dialogs, the action bar, money conversion between cent and yuan
 * strings, and text and HTML for journal and yellow-page entries. The yellow-page HTML is built in
 * stages. getYellowPageContent writes labelled lines, and getYellowPageContentHtml linkifies and
 * converts them. It then rewrites the inside-line and address values, which it finds by their
 * entity-encoded labels.
 */
package com.brameza.ocsp.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.brameza.ocsp.models.Journal;
import com.brameza.ocsp.models.YellowPage;

import java.math.BigDecimal;

public final class SynComm {

	//显示对话框
	public static void viewDialog(Context _context, String _strMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);  
		builder.setTitle("提示信息");
		builder.setMessage(_strMsg);  
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {  
				dialog.cancel();
			}  
		});  
		AlertDialog mDialog = builder.create();
		// The system-alert window type lets the dialog be shown from a context that is not an
		// Activity, as StoreService does with the application context.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	
	//对话框响应后关闭activity
	public static void doDialog(final Context _context, String _strMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);  
		builder.setTitle("提示信息");
		builder.setMessage(_strMsg);  
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(DialogInterface dialog, int which) {  
				dialog.cancel();
				((Activity)_context).finish();
			}  
		});  
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	
	public static void setBar(SherlockActivity _activity, String _title){
		_activity.getSupportActionBar().setTitle(_title);
        _activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	
    // 对金额字符串进行本地化展示(分-->元)
    public static String getViewMoney(String _money) {
        // Null, empty and "0" give "", and so does any input that throws, such as a blank string
        // or a lone "-". Traces: "5" becomes "005" and then "0.05"; "-12" becomes "-0.12"; "12345"
        // becomes "123.45".
        String reData = "";
        String sign = "";
        if (_money == null) {
            return reData;
        }
        if (_money.equals("")) {
            return reData;
        }
        if (_money.equals("0")) {
            return reData;
        }
        try {
            if (_money.trim().subSequence(0, 1).equals("-")) {
            	sign = "-";
                _money = _money.trim().substring(1, _money.trim().length());
            }
            // Padding to three digits makes the yuan part at least "0".
            if (_money.trim().length() == 1) {
                _money = "00" + _money.trim();
            }
            if (_money.trim().length() == 2) {
                _money = "0" + _money.trim();
            }
            String yuanPart = _money.trim().substring(0, _money.trim().length() - 2);
            String centPart = _money.trim().substring(_money.trim().length() - 2,
                    _money.trim().length());
            reData = sign + yuanPart + "." + centPart;
        } catch (Exception e) {
            e.printStackTrace();
            reData = "";
        }
        return reData;
    }
	
	/**
	 * Yuan to cents, rounding half away from zero on the third decimal. "1.235" gives 1235
	 * thousandths, so 123 plus 1 = 124; "-1.235" gives -124. Thousandths beyond the int range stop
	 * at its ends.
	 */
	private static int string2Cent(String str)throws NumberFormatException{
		int money = new BigDecimal(str).movePointRight(3).max(BigDecimal.valueOf(Integer.MIN_VALUE))
				.min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue();
		// Java division truncates toward zero, so -1235/10 is -123, and abs keeps the last digit
		// between 0 and 9 for negatives too. intValue drops digits past the third decimal, so
		// "1.2349" gives 1234, which rounds to 123.
		int temp = money/10;
		int last = Math.abs(money)%10;
		
		int result = 0;
		if (last < 5) {
			result = temp;
		} else {
			if (money >= 0) {
				result = temp + 1;
			} else {
				result = temp - 1;
			}
		}

		return result;
	}
	
	public static String yuan2Cent(String str)throws NumberFormatException{
		return string2Cent(str)+"";
	}
	
	//格式化成#.##
	public static String int2Yuan(int cent){
		// The sign is written separately because cent/100 loses it when the amount is under one
		// yuan: -5 gives "-0.05", and 12345 gives "123.45".
		return String.format("%s%d.%02d", (cent < 0 ? "-" : ""), Math.abs(cent / 100), Math.abs(cent) % 100);
	}
	
	//金额分转元
	public static String cent2Yuan(String str)throws NumberFormatException{
		// Throws NumberFormatException on null or non-integer text; getContent catches it and
		// leaves that amount blank.
		int numCent = Integer.parseInt(str);
		return int2Yuan(numCent);
	}
	
	//格式化交易流水显示信息:[账号, 交易类型, 交易金额, 余额, 交易时间, 商户名称]
	public static String getContent(Journal _journal){
		// Null text fields are replaced with "" on the journal object itself, and an amount that
		// fails to parse shows as blank.
		String result = "";
		try {
			try{
				cent2Yuan(_journal.AccAmt);
			}catch(Exception e){
				e.printStackTrace();
			}
			if (_journal.Account == null){
				_journal.Account = "";
			}
			if (_journal.AccTypeName == null){
				_journal.AccTypeName = "";
			}
			String CardBalance = "";
			try{
				CardBalance = cent2Yuan(_journal.CardBalance);
			}catch(Exception e){
				e.printStackTrace();
			}
			if (_journal.ConsumeType == null){
				_journal.ConsumeType = "";
			}
			if (_journal.JnDateTime == null){
				_journal.JnDateTime = "";
			}
			if (_journal.MercName == null){
				_journal.MercName = "";
			}
			if (_journal.SysCode == null){
				_journal.SysCode = "";
			}
			String TranAmt = "";
			try{
				TranAmt = cent2Yuan(_journal.TranAmt);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(_journal.TranName == null){
				_journal.TranName = "";
			}
			result = "账        号:"+_journal.Account
					+"\n交易类型:"+_journal.TranName
					+"\n交易金额:"+TranAmt
					+"\n卡  余  额:"+CardBalance
					+"\n交易时间:"+_journal.JnDateTime
					+"\n发生地点:"+_journal.MercName;
			} catch(Exception e){
				e.printStackTrace();
		}
		return result;
	}
	
	//格式化黄页显示信息:[名称, 电话, 内线, 传真, 地址, 邮箱, 网址]
	public static String getYellowPageContent(YellowPage _yp){
		// Null fields are replaced on _yp itself, text with "" and coordinates with "0", so later
		// reads of the same object see those values. A null _yp gives "".
		String result = "";
		if(_yp == null){
			return result;
		}else{
			if (_yp.code == null){
				_yp.code = "";
			}
			if (_yp.name == null){
				_yp.name = "";
			}
			if (_yp.telephone == null){
				_yp.telephone = "";
			}
			if (_yp.fax == null){
				_yp.fax = "";
			}
			if (_yp.email == null){
				_yp.email = "";
			}
			if (_yp.url == null){
				_yp.url = "";
			}
			if (_yp.address == null){
				_yp.address = "";
			}
			if (_yp.insidephone == null){
				_yp.insidephone = "";
			}
			if (_yp.latitude == null){
				_yp.latitude = "0";
			}
			if (_yp.longitude == null){
				_yp.longitude = "0";
			}
			// Each field sits on its own line ending in \n except the last. This puts a <br> after
			// the inside-line and address values, which the HTML step relies on.
			result = String.format("名称:%s\n电话:%s\n内线:%s\n传真:%s\n地址:%s\n邮箱:%s\n网址:%s",
					_yp.name, _yp.telephone, _yp.insidephone, _yp.fax, _yp.address, _yp.email, _yp.url );
		}
		return result;
		
	}
	
	
	public static String getYellowPageContentHtml(String _content, String _latitude, String _longitude){
		Spannable sp = new SpannableString(_content);
		// Linkify.ALL wraps phone numbers, e-mail addresses and web addresses in links.
		// Html.toHtml then writes them as anchors, turns line breaks into <br> and writes
		// non-ASCII characters as numeric entities, which is why the labels are searched for in
		// entity form.
		Linkify.addLinks(sp, Linkify.ALL);
		String html = "<body>"+Html.toHtml(sp)+"</body>";
		
		// Each step finds its own label with indexOf, so running the inside-line step first does
		// not disturb the address search.
		html = getInsideLinePlain(_content, html);
		html = addGeoAddress(_content, html, _latitude, _longitude);
		
		html = "<head>"
				+"<style type=\"text/css\"> "
				+"body {background-color:#f7f9db;font-size:24px;padding:20px;line-height:40px;word-wrap:normal;word-break:break-all;} "
				+"</style></head>"+html;
		
		return html;
	}
	
	//抽取地址信息
	private static String getAddrString(String _content){
		String result = "";
		try{
			int posPre=0, posLast=0;
			posPre = _content.indexOf("地址:");
			if(posPre > 0){
				String temp = _content.substring(posPre);
				posLast = temp.indexOf("\n");
				if(posLast > 0){
					String address = _content.substring(posPre+3, posPre+posLast);
					if(address.trim().equals("")){
						result = "";
					}else{
						result = address;
					}
				}else{
					result = "";
				}
			}else{
				result = "";
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	//地址改为导航链接
	private static String addGeoAddress(String _content, String _html, String _latitude, String _longitude){
		String htmlAll = _html;
		try{
			int posPre=0, posLast=0;
			
			// posPre + 17 skips the 17-character label, and posLast is the distance to the next
			// <br>, so the value lies between them; a missing or blank value leaves the HTML
			// unchanged.
			posPre = _html.indexOf("&#22320;&#22336;:");
			if(posPre > 0){
				String temp = _html.substring(posPre);
				posLast = temp.indexOf("<br>");
				if(posLast > 0){
					String address = _html.substring(posPre+17, posPre+posLast);
					if(address.trim().equals("")){
						htmlAll = _html;
					}else{
						String s1 = _html.substring(0, posPre);
						String s2 = _html.substring(posPre+17, posPre+posLast);
						String s3 = _html.substring(posPre+posLast);
						
 						// Unescapes the entities so the address reads as plain text in both the
 						// URI and the link text; markup characters in it are escaped again.
 						Spanned sp = Html.fromHtml(s2);
 						s2 = TextUtils.htmlEncode(sp.toString());
 						
						// The label is written back in front of the link, and s3 starts at the
						// <br> after the value, so the following lines are kept as they were.
						String geoAddr = String.format("&#22320;&#22336;:<a href=\"google.navigation:q=%s\">%s</a>", s2, s2);
						
						htmlAll = s1 + geoAddr + s3;
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return htmlAll;		
	}
	
	//内线号码去掉链接，以纯文本显示
	private static String getInsideLinePlain(String _content, String _html){
		String htmlAll = _html;
		try{
			int posPre=0, posLast=0;
			
			// Uses the same search as addGeoAddress: the 17-character label is skipped, the value
			// runs to the next <br>, and a missing or blank value leaves the HTML as it is.
			posPre = _html.indexOf("&#20869;&#32447;:");
			if(posPre > 0){
				String temp = _html.substring(posPre);
				posLast = temp.indexOf("<br>");
				if(posLast > 0){
					String insideLine = _html.substring(posPre+17, posPre+posLast);
					if(insideLine.trim().equals("")){

					}else{
						String s1 = _html.substring(0, posPre);
						String s2 = _html.substring(posPre+17, posPre+posLast);
						String s3 = _html.substring(posPre+posLast);
						
 						// Converting to text drops the anchor tag that Linkify.ALL put around the
 						// number; markup characters in the text are escaped again.
 						Spanned sp = Html.fromHtml(s2);
 						s2 = TextUtils.htmlEncode(sp.toString());
 						
 						htmlAll = s1 + "&#20869;&#32447;:" + s2 + s3;
					}
				}
			}
			
		} catch(Exception e){
			e.printStackTrace();
		}
		return htmlAll;		
	}	
	
}
